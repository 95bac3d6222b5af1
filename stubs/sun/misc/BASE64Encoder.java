/*
 * Stand-in for the JDK's former sun.misc.BASE64Encoder, which JDK 17 no longer ships and no
 * registry serves. Only the member the message classes call; java.util.Base64 does the work.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	/** MIME style: lines of 76 characters joined by "\r\n". */
	public String encode(byte[] data) {
		return Base64.getMimeEncoder(76, "\r\n".getBytes()).encodeToString(data);
	}
}
