package com.welvera.osgi.fw.services.platform.system.configuration.exception;

/**
 * Raised when the system configuration cannot be read or stored.
 */
public class SystemConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries the read or write failure as its cause.
     */
    public SystemConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
