/*
 * Checked exception declared by most PlatformManager operations; the two-argument constructor
 * keeps the underlying failure as its cause for callers to inspect.
 */
package com.welvera.osgi.fw.services.platform.exception;

/**
 * Raised when a platform operation fails.
 */
public class PlatformException extends Exception {

    private static final long serialVersionUID = 1L;

    public PlatformException(String message) {
        super(message);
    }

    public PlatformException(String message, Throwable cause) {
        super(message, cause);
    }
}
