package nachricht;

import verwaltung.UserManagement;

/**
 * Sendet in einer bestimmten Periode HelloMessages an alle Nutzer (Kommuniziert ueber den SendManager)
 */
public class PeriodicHelloSender implements Runnable {

    public void run() {
        while (true) {
            // Sends first and then sleeps. The period is read again on every pass, and an
            // interrupt ends the thread.
            sendHelloMessage();
            try {
                Thread.sleep(NachrichtSettings.getInstance().getHelloPeriod());
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Die Logik der HelloMessage
     * Die erzeugte HelloMessage wird ueber den SendManger gesendet
     */
    public void sendHelloMessage() {
        // The active user is looked up on every send, so a change of user is picked up.
        String myuserid = UserManagement.getInstance().getActiveUser().getId();
        HelloMessage hellomsg = new HelloMessage(myuserid);
        SendManagement.getInstance().addUnpreparedMessage(hellomsg);
    }
}
