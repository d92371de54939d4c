package com.welvera.osgi.fw.services.platform.impl.util;

import com.welvera.osgi.fw.services.platform.ProcessInfo;
import com.welvera.osgi.fw.services.platform.ProcessName;

/**
 * The files, folders and commands of a platform. Folders end with a separator, so a folder and a
 * file name are joined by concatenation.
 */
public abstract class AbstractPlatformPath {

    /**
     * Together with the shell option, this runs a whole command line passed as one argument, as
     * with /bin/sh -c.
     */
    public abstract String getShellCommand();

    public abstract String getShellOption();

    public abstract String getHostnamePath();

    public abstract String getHostnameFile();

    public abstract String getHostsFile();

    public abstract String getHostnameExecPath();

    public abstract String getHostnameExecFile();

    /**
     * Init script folder; ProcessInfo.getExec names are appended to it, so it must end with a
     * separator.
     */
    public abstract String getDaemonsPath();

    public abstract String getSambaDaemonName();

    public abstract String getSambaRestartCommand();

    public abstract String getSyncPath();

    public abstract String getSyncExec();

    public abstract ProcessInfo getWatchDogInfos();

    /**
     * @return the daemon's info, or null when this platform does not know it
     */
    public abstract ProcessInfo getProcessInfo(ProcessName processName);

    /**
     * @return the command whose output is not empty when a process of that name runs
     */
    public abstract String existProcessExec(String processName);

    /**
     * @return the command that lists the running processes, one header line then pid and name
     */
    public abstract String getListProcessExec();
}
