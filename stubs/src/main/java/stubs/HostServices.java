/*
 * Stand-in for the host's services that the platform manager binds: registers a Timer, a
 * SystemService, a WatchService and a SystemConfigurationDAOService that keeps the default hostname
 * in etc/hostname.default of the stand-in board.
 */
package stubs;

import com.prosyst.util.system.SystemService;
import com.prosyst.util.timer.Timer;
import com.welvera.osgi.fw.file.services.watchservice.WatchService;
import com.welvera.osgi.fw.services.platform.system.configuration.SystemConfigurationDAOService;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class HostServices implements BundleActivator {

    @Override
    public void start(BundleContext context) {
        context.registerService(Timer.class, new ScheduledTimer(), null);
        context.registerService(SystemService.class, new SystemService() {
        }, null);
        context.registerService(WatchService.class, new WatchService() {
        }, null);
        context.registerService(SystemConfigurationDAOService.class,
                new FileSystemConfigurationDAO(
                        new File(context.getProperty("com.welvera.platform.root"), "etc/hostname.default")), null);
    }

    @Override
    public void stop(BundleContext context) {
        // the framework unregisters the services
    }
}
