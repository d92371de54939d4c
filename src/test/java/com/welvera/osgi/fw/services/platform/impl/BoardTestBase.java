/*
 * Gives each test a fresh PlatformManagerImpl working on a private copy of the stubs/board folder
 * inside a JUnit temporary folder. The root property points the Linux paths at that copy,
 * framework properties come from a map the test fills, and activation is left to subclasses so
 * they can set the properties they need first. After each test the init scripts stop both daemons.
 */
package com.welvera.osgi.fw.services.platform.impl;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.prosyst.util.system.SystemService;
import com.prosyst.util.timer.Timer;
import com.welvera.osgi.fw.file.services.watchservice.WatchService;
import com.welvera.osgi.fw.services.platform.impl.util.PlatformPathLinux;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.EventAdmin;

import stubs.FileSystemConfigurationDAO;

/**
 * Binds a PlatformManagerImpl as SCR does, on a copy of the stand-in board, and stops the board's
 * daemons afterwards.
 */
public abstract class BoardTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File board;
    protected final Map<String, String> frameworkProperties = new HashMap<String, String>();
    protected final BundleContext bundleContext = mock(BundleContext.class);
    protected final EventAdmin eventAdmin = mock(EventAdmin.class);
    protected final Timer timer = mock(Timer.class);
    protected PlatformManagerImpl manager;

    @Before
    public void bindOnBoardCopy() throws Exception {
        board = new File(folder.getRoot(), "board");
        // cp -a keeps the executable bits of the copied scripts, which the manager runs; a nonzero
        // exit fails the setup before anything is bound.
        assertEquals(0, new ProcessBuilder("cp", "-a", "stubs/board", board.getPath()).start().waitFor());
        // PlatformPathLinux reads this property once per instance, so it must be set before any
        // PlatformPathLinux is created.
        System.setProperty(PlatformPathLinux.ROOT_PROPERTY, board.getPath());
        // Absent keys answer null, so tests put properties into the map before calling activate.
        when(bundleContext.getProperty(anyString())).thenAnswer(call -> frameworkProperties.get(call.getArgument(0)));
        when(bundleContext.registerService(anyString(), any(), any())).thenReturn(mock(ServiceRegistration.class));
        manager = new PlatformManagerImpl();
        manager.bindWatchService(mock(WatchService.class));
        manager.bindEventAdmin(eventAdmin);
        manager.bindSystemService(mock(SystemService.class));
        manager.bindTimerService(timer);
        manager.bindSystemConfigurationDAOService(new FileSystemConfigurationDAO(file("etc/hostname.default")));
    }

    @After
    public void stopDaemons() throws Exception {
        // Runs each stop even when the test never started that daemon, and ignores the exit code.
        for (String daemon : new String[] { "samba", "watchdog" }) {
            new ProcessBuilder(file("etc/init.d/" + daemon).getPath(), "stop").start().waitFor();
        }
    }

    /**
     * Each call wraps the shared bundle context in a fresh mocked ComponentContext.
     */
    protected void activate(Map<String, Object> properties) {
        ComponentContext context = mock(ComponentContext.class);
        when(context.getBundleContext()).thenReturn(bundleContext);
        manager.activate(context, properties);
    }

    protected File file(String path) {
        return new File(board, path);
    }

    protected String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    protected void write(String path, String text) throws IOException {
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
