/*
 * Rewrites hosts-style lines for a hostname change as a Guava LineProcessor: each line given to
 * processLine is rewritten and stored, and getResult returns the store. Being a TreeSet, the
 * result is sorted and exact duplicate lines collapse into one.
 */
package com.welvera.osgi.fw.services.platform.impl;

import com.google.common.io.LineProcessor;

import java.io.IOException;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class HostnameLineProcessor implements LineProcessor<TreeSet<String>> {

    private final static String LOOPBACK_ADDRESS = "127.0.0.1";
    private final static String LOOPBACK_ADDRESS_2 = "127.0.1.1";
    private final TreeSet<String> lines = new TreeSet<String>();

    private final String newHostName;
    private final String oldHostName;

    public HostnameLineProcessor(String oldHostname, String newHostName) {
        this.newHostName = newHostName;
        this.oldHostName = oldHostname;
    }

    @Override
    public TreeSet<String> getResult() {
        return lines;
    }

    @Override
    public boolean processLine(String line) throws IOException {
        boolean treated = false;
        if (line.startsWith(LOOPBACK_ADDRESS) && line.contains("localhost") && !line.contains(newHostName)) {
            // the old name, where it is listed after localhost, gives way to the new one
            int names = line.indexOf("localhost") + "localhost".length();
            line = line.substring(0, names)
                    + line.substring(names).replaceAll("\\s+" + Pattern.quote(oldHostName) + "(?=\\s|$)", "") + "\t" + newHostName;
            treated = true;
        }
        if (line.startsWith(LOOPBACK_ADDRESS_2)) {
            line = LOOPBACK_ADDRESS_2 + "\t" + newHostName;
            treated = true;
        }
        if (!treated && line.contains(oldHostName)) {
            line = line.replace(oldHostName, newHostName);
        }
        lines.add(line);
        return true;
    }
}
