/*
 * Stand-in for the host's SystemConfigurationDAOService: keeps the default hostname in a file.
 */
package stubs;

import com.welvera.osgi.fw.services.platform.system.configuration.SystemConfigurationDAOService;
import com.welvera.osgi.fw.services.platform.system.configuration.entity.SystemConfiguration;
import com.welvera.osgi.fw.services.platform.system.configuration.exception.SystemConfigurationException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileSystemConfigurationDAO implements SystemConfigurationDAOService {

    private final File file;

    public FileSystemConfigurationDAO(File file) {
        this.file = file;
    }

    @Override
    public String getDefaultHostname() throws SystemConfigurationException {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new SystemConfigurationException("Cannot read " + file, e);
        }
    }

    @Override
    public void updateSystemConfiguration(SystemConfiguration systemConfiguration)
            throws SystemConfigurationException {
        try {
            Files.write(file.toPath(), systemConfiguration.getDefaultHostname().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SystemConfigurationException("Cannot write " + file, e);
        }
    }
}
