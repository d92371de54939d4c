package com.welvera.osgi.fw.services.platform.impl.util;

import com.welvera.osgi.fw.services.platform.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * Runs platform commands and parses the output of the process listing commands.
 */
public abstract class AbstractProcessParser {

    /**
     * Runs {@code shell option path+command} and waits for it.
     *
     * @return true when the command exited with 0
     */
    public boolean exec(String path, String command, String shell, String option) throws IOException {
        try {
            // path and command are joined into one shell argument, so the command may carry
            // arguments after the file name. inheritIO sends the child's output to this JVM's
            // streams, so only the exit code reaches the caller.
            return new ProcessBuilder(shell, option, path + command).inheritIO().start().waitFor() == 0;
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so callers still see the interrupt after the
            // IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running " + command, e);
        }
    }

    /**
     * Reads the output of the existence command to its end.
     *
     * @return true when the process runs
     */
    public abstract boolean parseExistProcess(BufferedReader input) throws IOException;

    /**
     * Reads the output of the listing command to its end.
     */
    public abstract List<Process> parseListProcess(BufferedReader input) throws IOException;
}
