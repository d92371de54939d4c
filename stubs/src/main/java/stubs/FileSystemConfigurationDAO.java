/*
 * Stand-in for the host's SystemConfigurationDAOService: keeps the default hostname in a file.
 */
package stubs;

import com.welvera.osgi.fw.services.platform.system.configuration.SystemConfigurationDAOService;
import com.welvera.osgi.fw.services.platform.system.configuration.entity.SystemConfiguration;
import com.welvera.osgi.fw.services.platform.system.configuration.exception.SystemConfigurationException;
import com.welvera.osgi.fw.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileSystemConfigurationDAO implements SystemConfigurationDAOService {

    private final File file;
    private final FileUtils fileUtils = new FileUtils();

    public FileSystemConfigurationDAO(File file) {
        this.file = file;
    }

    @Override
    public String getDefaultHostname() throws SystemConfigurationException {
        try {
            return file.exists() ? fileUtils.getFirstLine(file.getParent(), file.getName()) : null;
        } catch (IOException e) {
            throw new SystemConfigurationException("Cannot read " + file, e);
        }
    }

    @Override
    public void updateSystemConfiguration(SystemConfiguration systemConfiguration)
            throws SystemConfigurationException {
        try {
            fileUtils.writeFile(file.getParent(), file.getName(), systemConfiguration.getDefaultHostname());
        } catch (IOException e) {
            throw new SystemConfigurationException("Cannot write " + file, e);
        }
    }
}
