/*
 * Tests the hostname operations on the copied board, checking the rewritten files, the samba
 * restart and the posted event, and that refused or failing changes post no event.
 */
package com.welvera.osgi.fw.services.platform.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

import com.welvera.osgi.fw.services.platform.exception.PlatformException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.event.Event;

public class HostnameTest extends BoardTestBase {

    @Test
    public void getHostnameReadsTheHostnameFile() throws Exception {
        assertEquals("robot01", manager.getHostname());
    }

    @Test
    public void setHostnameChangesTheBoardThenPostsTheEvent() throws Exception {
        manager.setHostname("robot02");

        assertEquals("robot02", manager.getHostname());
        assertEquals("robot02\n", read("proc/sys/kernel/hostname"));
        assertEquals("127.0.0.1\tlocalhost\trobot02\n127.0.1.1\trobot02\n192.168.0.10\trobot02.local robot02-data\n"
                + "::1\tlocalhost ip6-localhost\n", read("etc/hosts"));
        assertFalse(file("etc/hosts.backup").exists());
        assertTrue("samba restarted", file("run/smbd.pid").exists());
        ArgumentCaptor<Event> event = ArgumentCaptor.forClass(Event.class);
        // A plain verify means exactly one postEvent call.
        verify(eventAdmin).postEvent(event.capture());
        assertEquals("com/welvera/osgi/fw/services/platformmanager/HostnameEvent/CHANGED", event.getValue().getTopic());
        assertEquals("robot02", event.getValue().getProperty("name"));
    }

    @Test
    public void theFirstNameIsTheDefaultAndAnEmptyNameSetsItBack() throws Exception {
        // With no default stored, the current name counts as the default, and the later changes
        // must keep robot07 rather than robot02.
        write("etc/hostname", "robot07\n");
        assertEquals("no default stored yet", "robot07", manager.getDefaultHostname());
        manager.setHostname("robot02");
        manager.setHostname("robot03");
        assertEquals("robot07", manager.getDefaultHostname());

        // The empty name restores robot07, not the previous robot03.
        manager.setHostname("");
        assertEquals("robot07", manager.getHostname());
    }

    @Test
    public void invalidNamesAreRefusedAndChangeNothing() throws Exception {
        // null with no stored default, a character outside the regexp, 16 characters
        for (String name : new String[] { null, "bad_name", "robot-0123456789" }) {
            assertRefused(name);
        }
        // The three refusals wrote nothing, and no default file was created even by the first
        // call.
        assertEquals("robot01\n", read("etc/hostname"));
        assertFalse(file("etc/hostname.default").exists());
        verifyNoInteractions(eventAdmin);
    }

    @Test
    public void aFailingStepRaisesAndPostsNoEvent() throws Exception {
        // A hostname command that exits 1 makes the change fail before samba is restarted.
        write("bin/hostname", "#!/bin/sh\nexit 1\n");
        assertRefused("robot02");
        assertFalse("samba not restarted", file("run/smbd.pid").exists());

        // With the command still failing and the hosts file gone, the second change is refused
        // too, and neither attempt posts an event.
        assertTrue(file("etc/hosts").delete());
        assertRefused("robot03");
        verifyNoInteractions(eventAdmin);
    }

    @Test
    public void hostsLinesFollowTheLoopbackAndReplaceRules() throws Exception {
        // The old name is replaced even inside words, so bold becomes bnew; a loopback line
        // lacking the name gets a tab and the name; a line already naming it stays.
        HostnameLineProcessor processor = new HostnameLineProcessor("old", "new");
        for (String line : new String[] { "127.0.0.1 localhost", "127.0.0.1 localhost new", "127.0.1.1 other",
                "10.0.0.1 old.lan bold", "::1 localhost", "::1 localhost" }) {
            assertTrue(processor.processLine(line));
        }
        // The expected list is in text order, with the repeated ::1 line kept once.
        assertEquals(Arrays.asList("10.0.0.1 new.lan bnew", "127.0.0.1 localhost\tnew", "127.0.0.1 localhost new",
                "127.0.1.1\tnew", "::1 localhost"), new ArrayList<String>(processor.getResult()));
    }

    /**
     * Only PlatformException counts as a refusal; any other exception escapes and errors the test.
     */
    private void assertRefused(String name) {
        try {
            manager.setHostname(name);
            fail("accepted " + name);
        } catch (PlatformException expected) {
            // refused
        }
    }
}
