/*
 * Immutable carrier of the default hostname passed to
 * SystemConfigurationDAOService.updateSystemConfiguration; the constructor accepts any value, null
 * included, without checks.
 */
package com.welvera.osgi.fw.services.platform.system.configuration.entity;

/**
 * The persisted system configuration: the default hostname.
 */
public class SystemConfiguration {

    private final String defaultHostname;

    public SystemConfiguration(String defaultHostname) {
        this.defaultHostname = defaultHostname;
    }

    public String getDefaultHostname() {
        return defaultHostname;
    }
}
