/*
 * Stand-in for the JDK's former sun.misc.BASE64Decoder, which JDK 17 no longer ships and no
 * registry serves. Only the members the message classes call; java.util.Base64 does the work.
 */
package sun.misc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

public class BASE64Decoder {

	/** Line breaks and other characters outside the Base64 alphabet are ignored. */
	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	public byte[] decodeBuffer(InputStream in) throws IOException {
		return decodeBuffer(new String(in.readAllBytes(), "US-ASCII"));
	}
}
