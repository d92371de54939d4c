/*
 * Stand-in for the ProSyst util library's PropertyUtils: only the member the platform manager calls.
 */
package com.prosyst.util.common;

import org.osgi.framework.BundleContext;

public class PropertyUtils {

    /**
     * @return the framework property (or system property), or null
     */
    public static String getProperty(BundleContext bundleContext, String key) {
        return bundleContext.getProperty(key);
    }
}
