/*
 * Tests the daemon operations on the copied board: process info from the Linux paths, starting and
 * stopping daemons through their init scripts, the running process listing and the watchdog event,
 * plus direct parsing of ps and pidof output.
 */
package com.welvera.osgi.fw.services.platform.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.verify;

import com.welvera.osgi.fw.services.platform.Process;
import com.welvera.osgi.fw.services.platform.ProcessInfo;
import com.welvera.osgi.fw.services.platform.ProcessName;
import com.welvera.osgi.fw.services.platform.ServiceState;
import com.welvera.osgi.fw.services.platform.WatchdogState;
import com.welvera.osgi.fw.services.platform.exception.PlatformException;
import com.welvera.osgi.fw.services.platform.impl.util.ProcessParserLinux;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.event.Event;

public class ProcessTest extends BoardTestBase {

    @Test
    public void processInfoNamesTheInitScriptAndTheWatchName() throws Exception {
        ProcessInfo samba = manager.getProcessInfo(ProcessName.SAMBA);
        // The init folder lies under the copy because the root property points PlatformPathLinux
        // there.
        assertEquals(board + "/etc/init.d/", samba.getPath());
        assertEquals("samba start", samba.getExec() + " " + samba.getCommandStart());
        assertEquals("samba stop", samba.getExec() + " " + samba.getCommandStop());
        assertEquals("smbd", samba.getWatch());
    }

    @Test
    public void setProcessStateRunsTheInitScriptAndTheListingShowsTheState() throws Exception {
        // Samba starts stopped in a fresh copy; each read-back must match the state just set.
        assertEquals(ServiceState.STOP, manager.getProcessState(ProcessName.SAMBA));
        manager.setProcessState(ProcessName.SAMBA, ServiceState.START);
        assertEquals(ServiceState.START, manager.getProcessState(ProcessName.SAMBA));
        manager.setProcessState(ProcessName.SAMBA, ServiceState.STOP);
        assertEquals(ServiceState.STOP, manager.getProcessState(ProcessName.SAMBA));
    }

    @Test
    public void setProcessStateRunsNothingWhenReachedAndRaisesOnAFailingScriptOrNullState() throws Exception {
        // Starts the watchdog with the working script, which is saved before being replaced by one
        // that exits 1.
        manager.setProcessState(ProcessName.WATCHDOG, ServiceState.START);
        String initScript = read("etc/init.d/daemon");
        write("etc/init.d/daemon", "#!/bin/sh\nexit 1\n");

        // A second START still succeeds with the failing script, so nothing runs once the state is
        // already reached.
        manager.setProcessState(ProcessName.WATCHDOG, ServiceState.START);
        // STOP does run the failing script and must raise, a null state must raise too, and the
        // watchdog keeps running.
        assertRefused(ServiceState.STOP);
        assertRefused(null);
        assertEquals(ServiceState.START, manager.getProcessState(ProcessName.WATCHDOG));
        // Restores the working script so the stop run after the test can succeed.
        write("etc/init.d/daemon", initScript);
    }

    @Test
    public void runningProcessesListTheMachinesProcesses() throws Exception {
        manager.setProcessState(ProcessName.SAMBA, ServiceState.START);
        // The pid read from run/smbd.pid after the start must appear in the listing paired with
        // the name smbd.
        int pid = Integer.parseInt(read("run/smbd.pid").trim());

        boolean listed = false;
        for (Process process : manager.getRunningProcesses()) {
            listed |= process.getPid() == pid && process.getName().equals("smbd");
        }
        assertTrue(listed);
    }

    @Test
    public void watchdogStateChangesThroughTheDaemonAndPostsTheEvent() throws Exception {
        // The duration is 0 in both calls; the verify right after START expects exactly one
        // WatchdogEvent by then.
        manager.setWatchdogState(WatchdogState.START, 0);
        assertEquals(WatchdogState.START, manager.getWatchdogState());
        ArgumentCaptor<Event> event = ArgumentCaptor.forClass(Event.class);
        verify(eventAdmin).postEvent(event.capture());
        assertEquals("com/welvera/osgi/fw/services/platformmanager/WatchdogEvent/CHANGED", event.getValue().getTopic());

        manager.setWatchdogState(WatchdogState.STOP, 0);
        assertEquals(WatchdogState.STOP, manager.getWatchdogState());
        try {
            manager.setWatchdogState(null, 0);
            fail();
        } catch (PlatformException expected) {
            // refused
        }
    }

    @Test
    public void parserSkipsTheHeaderAndKeepsNamesWithSpaces() throws Exception {
        ProcessParserLinux parser = new ProcessParserLinux();
        // Lines are trimmed and split into at most two fields, so the header is skipped, Web
        // Content keeps its space, and the blank last line, giving one field, is dropped.
        List<Process> processes = parser.parseListProcess(listing("  PID COMMAND\n    1 init\n  420 Web Content\n\n"));
        assertEquals(2, processes.size());
        assertEquals(420, processes.get(1).getPid());
        assertEquals("Web Content", processes.get(1).getName());

        // Any non-blank pidof line means running, here one with two pids; empty output means not
        // running.
        assertTrue(parser.parseExistProcess(listing("420 17\n")));
        assertFalse(parser.parseExistProcess(listing("")));
    }

    private static BufferedReader listing(String text) {
        return new BufferedReader(new StringReader(text));
    }

    private void assertRefused(ServiceState state) {
        try {
            manager.setProcessState(ProcessName.WATCHDOG, state);
            fail("accepted " + state);
        } catch (PlatformException expected) {
            // refused
        }
    }
}
