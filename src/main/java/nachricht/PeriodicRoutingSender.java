package nachricht;

import routing.Routingtable;

/**
 * Sendet in einer bestimmten Periode Routingmessages an alle Nachbarn (Kommuniziert ueber den SendManager)
 * die Rouitngmessages werden in der Routingtabelle erstellt
 */
public class PeriodicRoutingSender implements Runnable {

    public void run() {
        while (true) {
            // The routing table builds a fresh message on every cycle. An interrupt during the
            // sleep ends the thread.
            RoutingMessage routingmsg = Routingtable.getInstance().getRoutingMessage();
            SendManagement.getInstance().addUnpreparedMessage(routingmsg);
            try {
                Thread.sleep(NachrichtSettings.getInstance().getRoutingPeriod());
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
