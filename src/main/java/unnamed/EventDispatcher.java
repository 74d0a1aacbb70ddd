/*
 * Moves command handling onto a background thread. commandAction queues each command with its
 * displayable, wakes the worker and starts one if none exists. The worker runs entries in arrival
 * order through the wrapped listener and ignores any exception it throws. The worker thread and
 * both locks are static, so all instances share them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class EventDispatcher implements CommandListener, Runnable {
    private Vector queue;
    private static final Object waitLock = new Object();
    private CommandListener listener;
    /**
     * Set by the worker each time it finishes an entry or wakes from a wait; commandAction reads
     * it to judge whether the worker has stalled.
     */
    public long lastActive;
    private static Thread worker = null;
    private static final Object queueLock = new Object();

    public EventDispatcher(CommandListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        } else {
            this.listener = listener;
            this.queue = new Vector();
        }
    }

    public final void run() {
        CommandEntry entry = null;
        this.lastActive = System.currentTimeMillis();

        // a worker lowered to another priority has been replaced and leaves the loop
        do {
            synchronized (queueLock) {
                if (this.queue.size() > 0) {
                    // Takes the oldest entry first, so commands run in the order they arrived.
                    entry = (CommandEntry) this.queue.elementAt(0);
                    this.queue.removeElementAt(0);
                }
            }

            if (entry != null) {
                try {
                    this.listener.commandAction(entry.command, entry.displayable);
                } catch (Exception e) {
                    ;
                }
            }

            entry = null;
            this.lastActive = System.currentTimeMillis();
            if (this.queue.size() == 0) {
                try {
                    synchronized (waitLock) {
                        // Waits at most 4 seconds and returns early on a notifyAll from
                        // commandAction, so an idle worker still refreshes lastActive every few
                        // seconds.
                        waitLock.wait(4000L);
                    }
                } catch (InterruptedException e) {
                    ;
                }
            }
        } while (Thread.currentThread().getPriority() == Thread.NORM_PRIORITY);

    }

    public final void commandAction(Command command, Displayable displayable) {
        this.queue.addElement(new CommandEntry(command, displayable));
        synchronized (waitLock) {
            waitLock.notifyAll();
            long idleTime;
            // A running worker comes round its loop within about 4 seconds, so a gap over 8
            // seconds means it has not done so, for example while blocked inside a listener call.
            if ((idleTime = System.currentTimeMillis() - this.lastActive) > 8000L) {
                if (worker != null && worker.isAlive()) {
                    // Lowering the priority makes the loop condition fail at its next check, so
                    // the stalled thread exits once its current call returns while a new worker
                    // takes over.
                    worker.setPriority(Thread.MIN_PRIORITY);
                }

                worker = null;
            }

            if (worker == null) {
                worker = new Thread(this);
                worker.setPriority(Thread.NORM_PRIORITY);
                worker.start();
            }
        }
    }

}
