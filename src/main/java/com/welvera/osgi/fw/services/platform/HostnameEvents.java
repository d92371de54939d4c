package com.welvera.osgi.fw.services.platform;

/**
 * Hostname event topics.
 */
public enum HostnameEvents {
    /**
     * Posted after a successful hostname change, with the new name under the property name.
     */
    CHANGED
}
