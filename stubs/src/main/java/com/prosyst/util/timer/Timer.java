/*
 * Stand-in for the ProSyst util library's Timer service: only the members the platform manager calls.
 */
package com.prosyst.util.timer;

public interface Timer {

    /**
     * Calls the listener's timer(event) every period until the listener is removed for that event.
     */
    void addNotifyListener(TimerListener listener, int priority, int timerType, long periodMillis, int event);

    void removeListener(TimerListener listener, int event);
}
