package nachricht;

import java.util.LinkedList;
import java.util.List;

import verwaltung.Channel;
import verwaltung.ClosedChannel;
import verwaltung.UserManagement;

/**
 * Sendet in einer bestimmten Periode Channelmessages des uebergebenen Channels an alle Nutzer (Kommuniziert ueber den SendManager)
 */
public class PeriodicChannelSender implements Runnable {

    private Channel channel;

    public PeriodicChannelSender(Channel channel) {
        this.channel = channel;
    }

    public void run() {
        while (true) {
            // Sends before sleeping, so the first channel message goes out as soon as the thread
            // starts.
            sendChannelMessage();
            try {
                // The period is read again on every pass, so a changed setting applies from the
                // next cycle. An interrupt ends the thread.
                Thread.sleep(NachrichtSettings.getInstance().getChannelPeriod());
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Die Logik der Channelmessage
     * Die erzeugte Channelmessage wird ueber den SendManger gesendet
     */
    public void sendChannelMessage() {
        List<String> userlist = channel.getNameList();
        // Copies the names into a new list, so the message does not hold the channel's own list.
        LinkedList<String> mem = new LinkedList<String>();
        for (String user : userlist) {
            mem.add(user);
        }
        String myuserid = UserManagement.getInstance().getActiveUser().getId();
        Message msg = new ChannelMessage(myuserid, channel.getName(), channel.getId(), channel.getDescription(), mem,
                channel instanceof ClosedChannel);
        SendManagement.getInstance().addUnpreparedMessage(msg);
    }
}
