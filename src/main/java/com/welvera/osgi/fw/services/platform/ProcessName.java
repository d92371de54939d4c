package com.welvera.osgi.fw.services.platform;

/**
 * The daemons the platform paths know.
 */
public enum ProcessName {
    /**
     * PlatformPathLinux has a ProcessInfo for both values; anything else, null included, gets
     * null.
     */
    SAMBA, WATCHDOG
}
