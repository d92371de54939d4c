/*
 * Immutable pid and name pair; ProcessParserLinux builds one from each ps line that splits into
 * two fields.
 */
package com.welvera.osgi.fw.services.platform;

/**
 * One entry of the process listing.
 */
public class Process {

    private final int pid;
    private final String name;

    public Process(int pid, String name) {
        this.pid = pid;
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }
}
