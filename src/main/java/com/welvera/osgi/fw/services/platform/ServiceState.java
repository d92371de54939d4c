package com.welvera.osgi.fw.services.platform;

/**
 * State of a daemon.
 */
public enum ServiceState {
    /**
     * setProcessState refuses a null state with PlatformException.
     */
    START, STOP
}
