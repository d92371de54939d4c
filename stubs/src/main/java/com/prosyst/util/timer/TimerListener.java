/*
 * Stand-in for the ProSyst util library's TimerListener: only the member the platform manager has.
 */
package com.prosyst.util.timer;

public interface TimerListener {

    /**
     * Called by the {@link Timer} at each tick with the event the listener was added for.
     */
    void timer(int event);
}
