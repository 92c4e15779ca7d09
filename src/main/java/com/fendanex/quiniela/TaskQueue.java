/*
 * Contract for queueing a Runnable with a message and enabling progress display.
 */
package com.fendanex.quiniela;

public interface TaskQueue {
    void queue(Runnable runnable, String immediateMsg);
    public void enableProgress();
}
