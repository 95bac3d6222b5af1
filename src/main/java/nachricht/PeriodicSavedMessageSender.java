package nachricht;

import GUI.AddBeeMessage;
import GUI.MainWindow;

import java.util.Iterator;
import java.util.LinkedList;

import routing.Routingtable;

import verwaltung.ChannelManagement;

/**
 * Versucht nicht versendete, genackte und anonyme Nachrichten nochmals zu versenden.
 * Überprüft die Listen der Sendeversuche in einem bestimmten Zeitintervall.
 */
public class PeriodicSavedMessageSender implements Runnable {
    private static PeriodicSavedMessageSender instance;
    /**
     * Pass interval in ms. At 3000, nacked messages are retried about every 30 s (10 passes) and
     * anonymous ones about every 15 s (5 passes).
     */
    private static long TIMER = 3000;
    private LinkedList<NackInterface> savedMessage = new LinkedList<NackInterface>();
    private LinkedList<Message> notSentMessage = new LinkedList<Message>();
    private LinkedList<MessageMessage> anonymousMessage = new LinkedList<MessageMessage>();
    private LinkedList<MessageMessage> showedanonymousMessage = new LinkedList<MessageMessage>();
    private int savedtimer = 0;
    private int anonymoustimer = 0;

    public static PeriodicSavedMessageSender getInstance() {
        if (instance == null) {
            instance = new PeriodicSavedMessageSender();
        }
        return instance;
    }

    public void setInstance(PeriodicSavedMessageSender newinstance) {
        instance = newinstance;
    }

    public void run() {
        while (true) {
            Routingtable rt = Routingtable.getInstance();

            System.out.println("Near: " + rt.getNearUser());
            System.out.println("All: " + rt.getAllUser());
            testNewSends();
            try {
                Thread.sleep(TIMER);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Überprüft die Listen der Sendeversuche: wenn ein Weg zum Empfaenger bekannt ist, wird die Sendung dorthin versucht.
     * Genackte Nachrichten werden jeden zehnten, anonyme Nachrichten jeden fuenften Durchlauf erneut versucht.
     */
    public void testNewSends() {
        Routingtable rt = Routingtable.getInstance();

        synchronized (savedMessage) {

            // The counter reaches 9 once in every 10 passes. addNackedMessage resets it to 0, so a
            // new nack postpones the next retry by a full round.
            if (savedtimer == 9) {
                //try to resend
                Iterator it = savedMessage.iterator();
                while (it.hasNext()) {
                    Message tmpmsg = (Message) it.next();
                    //is the reciever in routingtable
                    if (rt.setNextReceiver(tmpmsg)) {
                        // The time, ttl and delay are renewed before the message is queued as
                        // prepared, so the ttl check runs against the new send time.
                        tmpmsg.setCurrentTime();
                        tmpmsg.setTtl(300);
                        tmpmsg.setDelay(0);
                        SendManagement.getInstance().addPreparedMessage(tmpmsg);
                        it.remove();
                        if (tmpmsg instanceof MessageMessage) {
                            MessageMessage msg = (MessageMessage) tmpmsg;

                            AddBeeMessage abm = new AddBeeMessage(MainWindow.getInstance(), "#aa0000",
                                    ChannelManagement.getInstance().getChannelById(msg.getChannelid()).getIntername(), "The Message -" + msg.getText() + "- was sent again");
                            MainWindow.getInstance().displayMessage(abm);
                        }
                    }
                }
            }
        }
        synchronized (notSentMessage) {
            Iterator notSentIterator = notSentMessage.iterator();
            while (notSentIterator.hasNext()) {
                Message tmpmsg = (Message) notSentIterator.next();
                //is the reciever in routingtable
                if (rt.setNextReceiver(tmpmsg)) {
                    SendManagement.getInstance().addUnpreparedMessage(tmpmsg);
                    notSentIterator.remove();
                } else {
                    //look over the ttl
                    // The cast wraps for gaps larger than Integer.MAX_VALUE ms (about 24.8 days).
                    int delay = (int) (System.currentTimeMillis() - tmpmsg.getLastTime());
                    if (tmpmsg.getTtl() - (delay / 1000) <= 0) {
                        //are the Nack
                        if (tmpmsg instanceof NackInterface) {
                            // Expired messages that can be nacked move to the saved list. All
                            // other expired messages are discarded. This call takes the
                            // savedMessage lock while notSentMessage is still held.
                            this.addNackedMessage((NackInterface) tmpmsg);
                        }
                        notSentIterator.remove();
                    }
                }
            }
        }


        synchronized (anonymousMessage) {
            // Both locks are held in the order anonymous, then showed, for the whole resend check.
            synchronized (showedanonymousMessage) {

                if (anonymoustimer == 4) {
                    //try to resend
                    Iterator anonymousIterator = anonymousMessage.iterator();
                    while (anonymousIterator.hasNext()) {
                        MessageMessage tmpmsg = (MessageMessage) anonymousIterator.next();
                        //look at the showedanonymousMessages
                        Iterator showedIterator = showedanonymousMessage.iterator();
                        boolean resend = true;
                        while (showedIterator.hasNext()) {
                            MessageMessage showedtmpmsg = (MessageMessage) showedIterator.next();
                            // A pending message counts as delivered once a shown message has the
                            // same text. It is then dropped without a resend.
                            if (tmpmsg.getText().compareTo(showedtmpmsg.getText()) == 0) {
                                anonymousIterator.remove();
                                resend = false;
                                break;
                            }
                        }
                        //recreate the anonymousmessage
                        if (resend) {
                            // Clears the receiver list and queues the message as unprepared, so
                            // routing is done again from scratch.
                            tmpmsg.setReceiver(new LinkedList<String>());
                            SendManagement.getInstance().addUnpreparedMessage(tmpmsg);
                            anonymousIterator.remove();
                        }
                    }
                    // Shown entries only count until this check; each window starts with an empty
                    // list.
                    showedanonymousMessage.clear();
                }
            }
        }
        // The counters wrap at 0..9 and 0..4, which sets the retry rounds. They are counted under
        // the locks that addNackedMessage and addAnonymousMessage reset them under.
        synchronized (savedMessage) {
            savedtimer = (savedtimer + 1) % 10;
        }
        synchronized (anonymousMessage) {
            anonymoustimer = (anonymoustimer + 1) % 5;
        }
    }

    /**
     * Anonymous Message Liste. Die Nachricht wird erneut gesendet, falls sie bis zur naechsten Pruefung nicht angezeigt wurde.
     *
     * @param msg Messageobjekt welches versendet wurde
     */
    public void addAnonymousMessage(MessageMessage msg) {
        synchronized (anonymousMessage) {
            anonymousMessage.add(msg);
            // Resets the counter, so the first resend check comes about five passes after the
            // newest anonymous message.
            anonymoustimer = 0;
        }
    }

    public void addShowedAnonymousMessage(MessageMessage msg) {
        synchronized (showedanonymousMessage) {
            showedanonymousMessage.add(msg);
            System.out.println(msg.getText());
        }
    }

    /**
     * Bekommt ein Objekt, welches noch nicht gesendet wurde, da kein Nachbar gefunden werden konnte.
     *
     * @param msg Message welche addiert werden soll
     */
    public void addNotSentMessage(Message msg) {
        synchronized (notSentMessage) {
            notSentMessage.add(msg);
        }
    }

    /**
     * Bekommt ein Messageobjekt, welches von einem anderen User mit einem Nack beantwortet wurde. Das Objekt
     * wird später nochmals gesendet, sobald ein Weg zu diesem User bekannt ist.
     *
     * @param msg nackierte Nachricht
     */
    public void addNackedMessage(NackInterface msg) {
        if (msg instanceof MessageMessage) {
            MessageMessage msgmsg = (MessageMessage) msg;

            // Tells the user about the nack in the message's channel before the message is saved
            // for a later resend.
            AddBeeMessage abm = new AddBeeMessage(MainWindow.getInstance(), "#aa0000",
                    ChannelManagement.getInstance().getChannelById(msgmsg.getChannelid()).getIntername(), "The Message -" + msgmsg.getText() + "- was Nacked. The Message is sent later again");
            MainWindow.getInstance().displayMessage(abm);
        }
        System.out.println("Nack added: " + msg);
        synchronized (savedMessage) {
            savedMessage.add(msg);
            // Resets the counter, so a retry comes only after a full ten-pass round.
            savedtimer = 0;
        }
    }
}
