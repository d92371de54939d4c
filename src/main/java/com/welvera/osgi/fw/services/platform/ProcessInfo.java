package com.welvera.osgi.fw.services.platform;

/**
 * How a daemon is started and stopped (init script folder, script, commands) and the name it
 * shows in the process listing.
 */
public class ProcessInfo {

    /**
     * Folder of the init scripts; it ends with a separator, so path + exec names the script.
     */
    private final String path;
    private final String exec;
    private final String commandStart;
    private final String commandStop;
    /**
     * The name looked up in the process listing, which can differ from exec: smbd for samba.
     */
    private final String watch;

    public ProcessInfo(String path, String exec, String commandStart, String commandStop, String watch) {
        this.path = path;
        this.exec = exec;
        this.commandStart = commandStart;
        this.commandStop = commandStop;
        this.watch = watch;
    }

    public String getPath() {
        return path;
    }

    public String getExec() {
        return exec;
    }

    public String getCommandStart() {
        return commandStart;
    }

    public String getCommandStop() {
        return commandStop;
    }

    public String getWatch() {
        return watch;
    }
}
