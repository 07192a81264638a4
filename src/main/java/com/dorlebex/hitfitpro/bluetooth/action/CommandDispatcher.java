package com.dorlebex.hitfitpro.bluetooth.action;

import com.dorlebex.hitfitpro.common.event.SyncProgressEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Progress of a sync round with an HTSmart band, which answers settings pushes instead of GET
 * replies: dispatch(done, total) records how far the round is; reaching the total ends the
 * round once and posts SyncProgressEvent(100), as a finished KCT sync does.
 */
public class CommandDispatcher {
    private static CommandDispatcher instance;
    private int total;
    private int done;
    private boolean open;

    public static synchronized CommandDispatcher getInstance() {
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    public synchronized void dispatch(int done, int total) {
        if (done == 0) {
            open = true;
        }
        this.done = done;
        this.total = total;
        if (open && done >= total) {
            open = false;
            EventBus.getDefault().post(new SyncProgressEvent(100));
        }
    }

    /** Ends the open round. */
    public synchronized void finish() {
        if (open) {
            dispatch(total, total);
        }
    }

    public synchronized int getDone() {
        return done;
    }

    public synchronized int getTotal() {
        return total;
    }
}
