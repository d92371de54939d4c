package com.welvera.osgi.fw.services.platform.impl.util;

import com.welvera.osgi.fw.services.platform.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the output of pidof and of ps.
 */
public class ProcessParserLinux extends AbstractProcessParser {

    /**
     * pidof prints the pids of the process, nothing when it does not run.
     */
    @Override
    public boolean parseExistProcess(BufferedReader input) throws IOException {
        boolean found = false;
        String line;
        while ((line = input.readLine()) != null) {
            // Reads to the end even after a match so the output is drained; blank lines do not
            // count as a pid.
            found |= !line.trim().isEmpty();
        }
        return found;
    }

    /**
     * ps prints a header line, then the pid and the name of each process.
     */
    @Override
    public List<Process> parseListProcess(BufferedReader input) throws IOException {
        final List<Process> processes = new ArrayList<Process>();
        // the header line
        input.readLine();
        String line;
        while ((line = input.readLine()) != null) {
            // A limit of 2 keeps a name with spaces whole: "  420 Web Content" gives 420 and Web
            // Content.
            final String[] fields = line.trim().split("\\s+", 2);
            // Lines without both fields, such as blank ones, are skipped.
            if (fields.length == 2) {
                // A non-numeric pid throws NumberFormatException, and that aborts the whole
                // listing.
                processes.add(new Process(Integer.parseInt(fields[0]), fields[1]));
            }
        }
        return processes;
    }
}
