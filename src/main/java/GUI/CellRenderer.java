/*
 * Renders each list entry as a channel name coloured by the channel's kind, with a 16x16 status
 * icon beside it. The entry's text is looked up in ChannelManagement, and the foreground,
 * background, text and icon state are then set on this single label, which is returned for every
 * row. The icon state is kept in a field and handed to a fresh ConnectIcon on each call.
 */
package GUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import verwaltung.AnonymousChannel;
import verwaltung.Channel;
import verwaltung.ChannelManagement;
import verwaltung.ClosedChannel;
import verwaltung.OpenChannel;
import verwaltung.UserManagement;


public class CellRenderer extends JLabel implements ListCellRenderer {

	private JList list;
	// icon state: 'f' filled box, 'e' empty box, 'b' red crossed circle
	private char connected;

	CellRenderer(JList list1) {
		setOpaque(true);
		list = list1;
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// The row's text is the lookup key; when no channel matches, the colours, text and icon
		// state keep whatever the previous call set.
		Channel chan = ChannelManagement.getInstance().getChannelByName(value.toString());
		if (chan != null) {
			if (chan instanceof ClosedChannel)
				setForeground(new Color(170, 0, 0));
			if (chan instanceof AnonymousChannel)
				setForeground(new Color(0, 170, 0));
			if (chan instanceof OpenChannel)
				setForeground(Color.black);
			// Selection is read from the list itself rather than from the isSelected argument.
			if (list.isSelectedIndex(index)) {
				setBackground(new Color(200, 221, 242));
			} else {
				setBackground(Color.white);
			}
			setText(value.toString());
			if (chan.contains(UserManagement.getInstance().getActiveUser())) {
				connected = 'f';
			} else {
				connected = 'e';
			}
			// Closed channels override the open-channel choice: they default to the red 'b' mark,
			// members get 'e', and a visible closed channel gets 'f' whatever its membership,
			// since that test runs last.
			if (chan instanceof ClosedChannel) 
			{
				connected = 'b';
				if (chan.contains(UserManagement.getInstance().getActiveUser())) {
					connected = 'e';
				}
				
				if (chan.isVisible()) {
					connected = 'f';
				}
			}
		}

		// Each icon copies the state when it is built, so icons created for earlier rows keep
		// their own shape.
		class ConnectIcon implements Icon {
			private char connected;

			ConnectIcon(char connected) {
				this.connected = connected;
			}

			public int getIconWidth() {
				return 16;
			}

			public int getIconHeight() {
				return 16;
			}

			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(Color.black);
				// 'f' is a solid 12x12 box inset by 2 px, and 'e' is the same box with a white 8x8
				// centre, which leaves a 2 px black frame.
				if(connected == 'f')
					g.fill3DRect(2, 2, 12, 12, true);
				if(connected == 'e') {
					g.fill3DRect(2, 2, 12, 12, true);
					g.setColor(Color.white);
					g.fillRect(4, 4, 8, 8);
				}
				if(connected == 'b') {
					g.setColor(new Color(170, 0, 0));
					g.drawOval(2, 2, 12, 12);
					g.drawOval(3, 3, 10, 10);
					g.drawLine(4, 4, 11, 11);
					g.drawLine(5, 4, 12, 11);
					g.drawLine(4, 5, 11, 12);
				}
			}
		}
		setIcon(new ConnectIcon(connected));
		return this;
	}
}
