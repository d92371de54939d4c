package com.welvera.osgi.fw.services.platform.impl.util;

import com.welvera.osgi.fw.services.platform.ProcessInfo;
import com.welvera.osgi.fw.services.platform.ProcessName;

/**
 * The paths of the Linux board. Every board path lies under the folder named by the system property
 * {@value #ROOT_PROPERTY}, empty by default, so that on the board the paths are the real ones.
 */
public class PlatformPathLinux extends AbstractPlatformPath {

    public static final String ROOT_PROPERTY = "com.welvera.platform.root";

    /**
     * Read once, when the instance is made, so setting the property later does not move an
     * existing instance's paths. With root empty, the hostname path is /etc/; with root
     * /tmp/x/board, it is /tmp/x/board/etc/.
     */
    private final String root = System.getProperty(ROOT_PROPERTY, "");

    @Override
    public String getShellCommand() {
        // Not under root: the running machine's shell is always used.
        return "/bin/sh";
    }

    @Override
    public String getShellOption() {
        return "-c";
    }

    @Override
    public String getHostnamePath() {
        return root + "/etc/";
    }

    @Override
    public String getHostnameFile() {
        return "hostname";
    }

    @Override
    public String getHostsFile() {
        return "hosts";
    }

    @Override
    public String getHostnameExecPath() {
        return root + "/bin/";
    }

    @Override
    public String getHostnameExecFile() {
        return "hostname";
    }

    @Override
    public String getDaemonsPath() {
        return root + "/etc/init.d/";
    }

    @Override
    public String getSambaDaemonName() {
        return "samba";
    }

    @Override
    public String getSambaRestartCommand() {
        return "restart";
    }

    @Override
    public String getSyncPath() {
        return root + "/bin/";
    }

    @Override
    public String getSyncExec() {
        return "sync";
    }

    @Override
    public ProcessInfo getWatchDogInfos() {
        return new ProcessInfo(getDaemonsPath(), "watchdog", "start", "stop", "watchdog");
    }

    @Override
    public ProcessInfo getProcessInfo(ProcessName processName) {
        if (processName == ProcessName.SAMBA) {
            // The init script is named samba, but the daemon shows as smbd in the listing.
            return new ProcessInfo(getDaemonsPath(), getSambaDaemonName(), "start", "stop", "smbd");
        }
        if (processName == ProcessName.WATCHDOG) {
            return getWatchDogInfos();
        }
        // Reached for a null name as well.
        return null;
    }

    @Override
    public String existProcessExec(String processName) {
        // -x also finds daemons that are scripts
        return "pidof -x " + processName;
    }

    @Override
    public String getListProcessExec() {
        // pid,comm prints one header line, then the pid and command name of each process, which is
        // the layout ProcessParserLinux expects.
        return "ps -e -o pid,comm";
    }

    /**
     * Folder of the serial number and BSP version files; it ends with a separator like the other
     * folders.
     */
    public String getProcFolder() {
        return root + "/proc/";
    }

    public String getSerialNumberFile() {
        return "serialnumber";
    }

    /**
     * @return the framework property that holds the serial number when the board has no serial
     *         number file
     */
    public String getSerialNumberProperty() {
        // Used only when the serial number file is missing.
        return "com.welvera.serialnumber";
    }

    public String getBspVersionFile() {
        return "bspversion";
    }

    public String getDevWatchdog() {
        // The keep-alive target; under a root folder it is a plain file whose content changes on
        // each write.
        return root + "/dev/watchdog";
    }
}
