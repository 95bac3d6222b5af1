/*
 * Holds one entry of a channel's chat view and renders it as an HTML fragment through toString.
 * The first constructor makes a user message with sender, timestamp and a coloured marker cell.
 * The second makes an announcement in a given colour. toString chooses the form by whether a
 * colour was given, and escapeHtml keeps the inserted text from being read as markup.
 */
package GUI;

public class AddBeeMessage {
    
    private String channelName;
    private String userID;
    private String timestamp;
    private String messageText;
    private String colorhex;
    private String delay;
    private MainWindow mw;
    
    public AddBeeMessage(MainWindow mw, String channelName, String userID, String timestamp, String messageText, String delay) {
	this.mw = mw;
	this.channelName = channelName;
	this.userID = userID;
	this.timestamp = timestamp;
	this.messageText = messageText;
	this.colorhex = null;
	// Opens a two-cell table whose first cell is filled with the given colour, and renderMessage
	// closes it; e.g. "#ffffff" gives a white marker cell beside the text.
	this.delay = "<table><tr><td bgcolor=\"" + delay + "\">&nbsp;</td><td>";
    }

    /**
     * Announcement form: the non-null colorhex makes toString render an announcement, and userID,
     * timestamp and delay stay null.
     */
    public AddBeeMessage(MainWindow mw, String colorhex, String channelName, String messageText) {
	this.mw = mw;
	this.colorhex = colorhex;
	this.channelName = channelName;
	this.messageText = messageText;
    }

    private String renderMessage() {
	// Font face, size and colour are read from the settings at each render, so every repaint
	// follows the current settings.
	Object[] item = {mw.getSettings().getFontName(), mw.getSettings().getFontSize(), Settings.getColorInHex(mw.getSettings().getFontColor()), escapeHtml(userID), escapeHtml(timestamp), escapeHtml(messageText)};
	return delay+String.format("<font face=\"%s\" size=\"%s\" color=\"%s\"><b>&nbsp;%s</b>&nbsp;<i>(%s)</i>:&nbsp;&nbsp;%s</font><br>", item)+"</td></tr></table>";
    }

    private String renderAnnouncement() {
	Object[] item = {mw.getSettings().getFontName(), mw.getSettings().getFontSize(), colorhex, escapeHtml(messageText)};
	return String.format("<font face=\"%s\" size=\"%s\" color=\"%s\"><b>&nbsp;****</b>&nbsp;%s</font><br>", item);
    }

    private static String escapeHtml(String text) {
	// Null passes through as null rather than as an empty string.
	if (text == null) return null;
	StringBuilder sb = new StringBuilder(text.length());
	for (int i = 0; i < text.length(); i++) {
	    char ch = text.charAt(i);
	    switch (ch) {
	    // Characters are replaced one at a time, so an existing entity is escaped again, e.g.
	    // "&amp;" becomes "&amp;amp;".
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(ch);
	    }
	}
	return sb.toString();
    }

    public String getChannelName() { return channelName; }

    public String toString() {
	if (colorhex == null) { return renderMessage(); } else { return renderAnnouncement(); }
    }
}
