/*
 * Plain mutable bean: all eight strings start null and each getter returns what its setter last
 * stored, with no checks or derived values.
 */
package com.welvera.osgi.fw.services.platform;

/**
 * Versions of the operating system, the JVM and the application.
 */
public class SoftwareVersion {

    private String osName;
    /**
     * The platform tests expect the content of proc/bspversion here, or the framework's
     * org.osgi.framework.os.version property when that file is missing.
     */
    private String osVersion;
    private String jvmVersion;
    /**
     * The tests fill this from the application name framework property.
     */
    private String softwareName;
    /**
     * For a version ending in -SNAPSHOT the tests expect the application date property appended
     * after a hyphen; a release version is kept unchanged.
     */
    private String softwareVersion;
    private String vendor;
    private String vendorInfo;
    private String vendorURL;

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getJvmVersion() {
        return jvmVersion;
    }

    public void setJvmVersion(String jvmVersion) {
        this.jvmVersion = jvmVersion;
    }

    public String getSoftwareName() {
        return softwareName;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVendorInfo() {
        return vendorInfo;
    }

    public void setVendorInfo(String vendorInfo) {
        this.vendorInfo = vendorInfo;
    }

    public String getVendorURL() {
        return vendorURL;
    }

    public void setVendorURL(String vendorURL) {
        this.vendorURL = vendorURL;
    }
}
