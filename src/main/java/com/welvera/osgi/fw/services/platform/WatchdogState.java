package com.welvera.osgi.fw.services.platform;

/**
 * State of the watchdog daemon.
 */
public enum WatchdogState {
    /**
     * After deactivate the state is START, so the daemon watches the board again.
     */
    START, STOP
}
