/*
 * Tests activation, the watchdog keep-alive, version and serial number reporting, framework logs,
 * the logs archive and event-driven sync on the copied board. Tests put component or framework
 * properties in place before activate; the keep-alive test binds a timer that really schedules, so
 * device writes happen.
 */
package com.welvera.osgi.fw.services.platform.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.welvera.osgi.fw.services.platform.SoftwareVersion;
import com.welvera.osgi.fw.services.platform.WatchdogState;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

import stubs.ScheduledTimer;

public class PlatformManagerImplTest extends BoardTestBase {

    @Test
    @SuppressWarnings("rawtypes")
    public void activatesWithItsDefaultsAndDeactivates() throws Exception {
        // With an empty map the defaults must add the manager as a timer listener with exactly
        // these arguments and leave the watchdog daemon stopped.
        activate(new HashMap<String, Object>());

        verify(timer).addNotifyListener(manager, 10, 1, 15000, 0);
        assertEquals(WatchdogState.STOP, manager.getWatchdogState());
        ArgumentCaptor<Dictionary> properties = ArgumentCaptor.forClass(Dictionary.class);
        // Two event handler registrations of the manager are expected; the first must list the
        // file system wildcard topic and the power-down topic.
        verify(bundleContext, times(2)).registerService(eq(EventHandler.class.getName()), eq(manager),
                properties.capture());
        assertEquals(Arrays.asList("com/welvera/osgi/fw/services/FileSystemEvent/*",
                "com/welvera/osgi/fw/services/powermanager/PowerEvent/DOWN"),
                properties.getAllValues().get(0).get("event.topics"));

        // deactivate takes a null context here and must both remove the listener and start the
        // daemon again.
        manager.deactivate(null);
        verify(timer).removeListener(manager, 0);
        assertEquals("the daemon watches the board again", WatchdogState.START, manager.getWatchdogState());
    }

    @Test
    public void keepAliveWritesTheWatchdogDeviceEveryPeriod() throws Exception {
        // A Mockito mock never calls back, so a scheduling timer must be bound before activate for
        // keep-alive writes to occur.
        manager.bindTimerService(new ScheduledTimer());
        activate(Collections.<String, Object>singletonMap("watchdogperiod", 50L));

        // Two successive changes of dev/watchdog show that writes repeat every period, not just
        // once.
        String first = awaitWatchdogChange("");
        awaitWatchdogChange(first);
        manager.deactivate(null);
        String last = read("dev/watchdog");
        // If the file stays the same for 200 ms after deactivate, no keep-alive ran once the
        // listener was removed.
        Thread.sleep(200);
        assertEquals("the timer was removed", last, read("dev/watchdog"));
    }

    @Test
    public void disabledMonitoringStartsTheDaemonAndRemovesTheTimer() throws Exception {
        // Disabled monitoring must not add a listener, yet must still remove one with the same
        // arguments deactivate uses, and must start the daemon.
        activate(Collections.<String, Object>singletonMap("watchdogenabled", false));

        verify(timer, never()).addNotifyListener(any(), anyInt(), anyInt(), anyLong(), anyInt());
        verify(timer).removeListener(manager, 0);
        assertEquals(WatchdogState.START, manager.getWatchdogState());
    }

    @Test
    public void softwareVersionOfASnapshotGetsTheDateAndTheBspVersion() throws Exception {
        // A -SNAPSHOT version gets the application date appended after a hyphen, and the OS
        // version comes from proc/bspversion in the copy.
        frameworkProperties.put("com.welvera.application.name", "Robot controller");
        frameworkProperties.put("com.welvera.application.version", "3.1.0-SNAPSHOT");
        frameworkProperties.put("com.welvera.application.date", "20261212");
        activate(new HashMap<String, Object>());

        SoftwareVersion versions = manager.getSoftwareVersion();
        assertEquals("Robot controller", versions.getSoftwareName());
        assertEquals("3.1.0-SNAPSHOT-20261212", versions.getSoftwareVersion());
        assertEquals("bsp-4.2.1", versions.getOsVersion());
    }

    @Test
    public void releaseVersionStaysAndWithoutBspFileTheOsVersionIsTheFrameworks() throws Exception {
        frameworkProperties.put("com.welvera.application.version", "3.1.0");
        frameworkProperties.put("org.osgi.framework.os.version", "6.1");
        // Without proc/bspversion the OS version falls back to the framework os.version property;
        // a release version is returned unchanged.
        assertTrue(file("proc/bspversion").delete());
        activate(new HashMap<String, Object>());

        assertEquals("3.1.0", manager.getSoftwareVersion().getSoftwareVersion());
        assertEquals("6.1", manager.getSoftwareVersion().getOsVersion());
    }

    @Test
    public void serialNumberComesFromTheBoardFileElseTheFrameworkProperty() throws Exception {
        activate(new HashMap<String, Object>());
        assertEquals("SN-0042-7731", manager.getSerialNumber());

        // A never activated manager with only the bundle context set must read the property
        // fallback at call time, after proc/serialnumber is deleted.
        PlatformManagerImpl other = new PlatformManagerImpl();
        other.bundleContext = bundleContext;
        assertTrue(file("proc/serialnumber").delete());
        frameworkProperties.put("com.welvera.serialnumber", "SN-PROPERTY");
        assertEquals("SN-PROPERTY", other.getSerialNumber());
    }

    @Test
    public void frameworkLogsAreReadThenDeleted() throws Exception {
        activate(Collections.<String, Object>singletonMap("frameworklogs", file("root/data/logs/logs.txt").getPath()));

        assertArrayEquals(read("root/data/logs/logs.txt").getBytes("UTF-8"), manager.getFrameworkLogs());
        manager.deleteFrameworkLogs();
        assertFalse(file("root/data/logs/logs.txt").exists());
        // Once the file is deleted, getFrameworkLogs returns an empty array instead of raising.
        assertEquals(0, manager.getFrameworkLogs().length);
    }

    @Test
    public void logsArchiveZipsFoldersUnderTheirParentAndFilesAtTheRoot() throws Exception {
        activate(Collections.<String, Object>singletonMap("archivelogs", new String[] {
                file("root/data/logs").getPath(), file("var/log/kern.log").getPath(), file("missing").getPath() }));

        List<String> entries = new ArrayList<String>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(manager.getLogsArchive()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                entries.add(entry.getName());
            }
        }
        // The list held a folder, a single file and a missing path: the folder's file keeps its
        // path below the folder's parent, the single file sits at the zip root, and the missing
        // path adds no entry and no error.
        assertEquals(Arrays.asList("data/logs/logs.txt", "kern.log"), entries);
    }

    @Test
    public void fileSystemAndPowerDownEventsSyncOtherTopicsDoNot() throws Exception {
        activate(new HashMap<String, Object>());
        Map<String, Object> none = Collections.emptyMap();

        manager.handleEvent(new Event("com/welvera/osgi/fw/services/FileSystemEvent/WRITE", none));
        manager.handleEvent(new Event("com/welvera/osgi/fw/services/powermanager/PowerEvent/DOWN", none));
        manager.handleEvent(new Event("com/welvera/osgi/fw/services/powermanager/PowerEvent/UP", none));
        // Each sync appends one line to var/log/sync.log, so two lines mean the WRITE and DOWN
        // events synced and UP did not.
        assertEquals(2, read("var/log/sync.log").split("\n").length);
    }

    /**
     * Polls dev/watchdog every 20 ms, up to 100 times, and returns the first content that differs
     * from previous; after about two seconds unchanged, the assertion fails the test.
     */
    private String awaitWatchdogChange(String previous) throws Exception {
        for (int i = 0; i < 100; i++) {
            String now = read("dev/watchdog");
            if (!now.equals(previous)) {
                return now;
            }
            Thread.sleep(20);
        }
        assertNotEquals("no keep-alive", previous, read("dev/watchdog"));
        return previous;
    }
}
