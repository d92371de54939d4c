package com.welvera.osgi.fw.services.platform.system.configuration;

import com.welvera.osgi.fw.services.platform.system.configuration.entity.SystemConfiguration;
import com.welvera.osgi.fw.services.platform.system.configuration.exception.SystemConfigurationException;

/**
 * Persistence of the system configuration.
 */
public interface SystemConfigurationDAOService {

    /**
     * @return the stored default hostname, or null when none is stored yet
     */
    String getDefaultHostname() throws SystemConfigurationException;

    /**
     * Writes the default hostname. A refused name never writes it, so etc/hostname.default stays
     * absent.
     */
    void updateSystemConfiguration(SystemConfiguration systemConfiguration) throws SystemConfigurationException;
}
