package com.obvezo.app;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * A Handler that can be paused. When paused, messages are queued up
 * until it is resumed.
 */
public class PausableHandler extends Handler {

    private final Vector<Message> pendingMessages = new Vector<>();
    private boolean paused;

    public final void flushPending() {
        this.paused = false;
        // Messages are resent in the order they were queued. paused is cleared first so they
        // dispatch instead of being queued again.
        while (this.pendingMessages.size() > 0) {
            Message message = this.pendingMessages.elementAt(0);
            this.pendingMessages.removeElementAt(0);
            sendMessage(message);
        }
    }

    protected boolean shouldQueue(Message message) {
        return true;
    }

    public final void pause() {
        this.paused = true;
    }

    @Override
    public void dispatchMessage(Message msg) {

        // If paused, queue messages and deliver when resumed, otherwise
        // dispatch as normal.
        if (this.paused) {
            if (this.shouldQueue(msg)) {
                // The Looper recycles msg after dispatch, so a copy is queued.
                this.pendingMessages.add(Message.obtain(msg));
            }
        } else {
            super.dispatchMessage(msg);
        }
    }
}
