package com.welvera.osgi.fw.file.services.watchservice;

/**
 * Watch service event topics.
 */
public enum WatchServiceEvents {
    /**
     * The only watch service topic declared here: a watched file was modified.
     */
    FILE_MODIFIED
}
