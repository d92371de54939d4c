package com.welvera.osgi.fw.file.services.watchservice;

/**
 * Watch service of the file system.
 */
public interface WatchService {
}
