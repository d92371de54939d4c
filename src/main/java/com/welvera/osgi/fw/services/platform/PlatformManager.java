package com.welvera.osgi.fw.services.platform;

import com.welvera.osgi.fw.services.platform.exception.PlatformException;

import java.util.List;

/**
 * Platform manager service: hostname, daemons, watchdog, versions and logs of the board.
 */
public interface PlatformManager {

    String getHostname() throws PlatformException;

    /**
     * Changes the hostname; a null or empty name sets the stored default back.
     */
    void setHostname(String hostname) throws PlatformException;

    /**
     * With no default stored yet, this is the current hostname, and after later changes it keeps
     * returning that first name.
     */
    String getDefaultHostname() throws PlatformException;

    ProcessInfo getProcessInfo(ProcessName processName) throws PlatformException;

    ServiceState getProcessState(ProcessName processName) throws PlatformException;

    void setProcessState(ProcessName processName, ServiceState state) throws PlatformException;

    List<Process> getRunningProcesses() throws PlatformException;

    WatchdogState getWatchdogState() throws PlatformException;

    /**
     * A null state raises PlatformException and posts no event; the tests pass a duration of 0.
     */
    void setWatchdogState(WatchdogState state, long duration) throws PlatformException;

    SoftwareVersion getSoftwareVersion();

    /**
     * Once the log file has been deleted, this returns an empty array instead of raising.
     */
    byte[] getFrameworkLogs() throws PlatformException;

    void deleteFrameworkLogs() throws PlatformException;

    /**
     * @return a zip of the configured logs files and folders
     */
    byte[] getLogsArchive() throws PlatformException;
}
