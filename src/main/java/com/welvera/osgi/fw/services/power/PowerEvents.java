package com.welvera.osgi.fw.services.power;

/**
 * Power event topics.
 */
public enum PowerEvents {
    /**
     * Only DOWN triggers a sync; other power topics, such as UP, are ignored.
     */
    DOWN
}
