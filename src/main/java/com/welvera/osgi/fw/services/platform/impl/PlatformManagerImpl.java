/*
 * Runs a Linux platform manager as an OSGi component. Activation reads the configuration,
 * registers this object as an event handler, records the OS version and picks one of two watchdog
 * modes. In the first mode a timer calls timer() every period, which writes to the watchdog
 * device. In the second mode the timer is removed and the watchdog daemon is started instead.
 * Other members rewrite the hosts file on a hostname change, read the serial number and BSP
 * version from files under the proc folder, return or delete the framework log file, zip the
 * configured log paths in memory, and run the sync command when file-system or power-down events
 * arrive.
 */
package com.welvera.osgi.fw.services.platform.impl;

import com.google.common.io.Files;
import com.welvera.osgi.fw.file.services.watchservice.WatchService;
import com.welvera.osgi.fw.services.platform.WatchdogState;
import com.welvera.osgi.fw.services.platform.exception.PlatformException;
import com.welvera.osgi.fw.services.platform.impl.util.PlatformPathLinux;
import com.welvera.osgi.fw.services.platform.impl.util.ProcessParserLinux;
import com.welvera.osgi.fw.services.platform.system.configuration.SystemConfigurationDAOService;
import com.welvera.osgi.fw.services.power.PowerEvents;
import com.prosyst.util.system.SystemService;
import com.prosyst.util.timer.Timer;
import com.prosyst.util.timer.TimerListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Modified;
import org.apache.felix.scr.annotations.Properties;
import org.apache.felix.scr.annotations.Property;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.joda.time.DateTime;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Platform manager implementation component.
 */
@Component(name = "com.welvera.osgi.fw.services.platform.PlatformManager.pid", description = "com.welvera.osgi.fw.services.platform.PlatformManager.pid", metatype = true)
@Properties({
                // These defaults are the same values readComponentProperties falls back to when a
                // key is missing or has another type, so the two places must be changed together.
                @Property(label = "Watchdog Monitoring", description = "Property that indicate if application should manage the system watchdog", name = "watchdogenabled", boolValue = true),
                @Property(label = "Watchdog Monitoring Period", description = "Property that indicate the period of the timer monitoring the watchdog", name = "watchdogperiod", longValue = 15000),
                @Property(label = "The framework logs file.", description = "The path to the framework logs file.", name = "frameworklogs", value = PlatformManagerImpl.DEFAULT_LOGS_FILE_PATH),
                @Property(label = "The logs files.", description = "All the files to add to the logs archives, it can be folders or file paths.", name = "archivelogs", value = {
                                "/root/data/logs",
                                "/root/app/mbsa/bin/logs",
                                "/data/var/log/update",
                                "/var/log/kern.log" }) })
@Service
public class PlatformManagerImpl extends AbstractPlatformManager implements TimerListener {

    // The logger is created from getClass(), so a subclass logs under its own name.
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The default logs file path.
     */
    protected static final String DEFAULT_LOGS_FILE_PATH = "/root/data/logs/logs.txt";

    /**
     * The default logs archive files path.
     */
    protected static final String[] DEFAULT_LOGS_ARCHIVE_PATH = new String[]{
                    "/root/data/logs",
                    "/root/app/mbsa/bin/logs",
                    "/data/var/log/update",
                    "/var/log/kern.log" };

    // The sync handler subscribes to this prefix plus "*", and doHandleEvent tests for the same
    // prefix with startsWith, so both sides stay in step.
    public static final String FILE_SYSTEM_EVENT_TOPIC_PREFIX = "com/welvera/osgi/fw/services/FileSystemEvent/";

    /**
     * Watch service used by this component
     */
    @Reference
    WatchService watchService;

    /**
     * Event admin used by this component
     */
    @Reference
    EventAdmin eventAdmin;

    /**
     * System Service used by this component
     */
    @Reference
    SystemService systemService;

    /**
     * Timer used by this component
     */
    @Reference
    Timer timerService;

    // The getter below hands this reference to the base class; it is cleared only when the exact
    // bound instance is unbound.
    @Reference
    SystemConfigurationDAOService systemConfigurationDAOService;

    /**
     * Bundle context used to get the OSGi properties
     */
    BundleContext bundleContext;

    // Holds the handler registration made in registerSyncEventHandler; it is null before the first
    // activation and after deactivate.
    ServiceRegistration syncEventRegistration;

    // Caches the serial number after the first successful lookup; getSerialNumber reads it again
    // while the value is null or empty.
    String serialNumber = null;

    // component properties
    private boolean watchdogMonitorEnabled;
    // Passed to the timer as the period of the watchdog ticks; it falls back to 15000 when not
    // configured as a Long.
    private long watchdogMonitorPeriod;
    // May be null only if set that way directly, because readComponentProperties always puts the
    // default here; the log getters treat null as "no logs".
    private String frameworkLogsFile;
    // Each entry is either a directory, whose direct regular files are zipped, or a single file;
    // this can be the shared DEFAULT_LOGS_ARCHIVE_PATH array itself.
    private String[] archivePaths;

    // getSerialNumber, reloadWatchdog and getBspVersion cast platformPaths to PlatformPathLinux,
    // so they rely on the Linux implementation chosen here.
    public PlatformManagerImpl() {
        /** Initialize all the paths required by the component **/
        platformPaths = new PlatformPathLinux();
        /** Initialize the processParser **/
        processParser = new ProcessParserLinux();
    }

    /**
     * @param ctxt
     *            component context
     */
    @Activate
    @Modified
    public void activate(ComponentContext ctxt, final Map<String, Object> map) {
        // This method also serves @Modified, so it runs on each configuration change and every
        // step below has to tolerate repeating.
        logger.debug("INIT PlatformManager");

        // read component properties
        readComponentProperties(map);

        // initialize component
        if (ctxt != null) {
            // bundleContext is assigned before anything else because getBspVersion and
            // getSerialNumber fall back to its properties.
            bundleContext = ctxt.getBundleContext();

            // register handlers
            registerSyncEventHandler(bundleContext);
            // The sync handler is registered before the watchdog mode is chosen, so file-system
            // and power events are handled even if starting the watchdog fails.
            registerEventHandler(bundleContext);

            // initialize os version
            initOSVersion(bundleContext);

            //start or stop watchdog monitor
            if (this.watchdogMonitorEnabled) {
                // Monitoring enabled means this component feeds the device from the timer and the
                // daemon is stopped; disabled means the daemon takes over and the timer listener
                // is removed.
                startWatchdogMonitoring();
            }
            else {
                stopWatchdogMonitoring();
            }

            // set the BSP version as OS version
            versions.setOsVersion(this.getBspVersion());
        }
        else {
            // A null context is rejected after the properties have been read, so the configuration
            // fields are already updated even though activation fails.
            throw new IllegalArgumentException("Component Context is null");
        }
    }

    /**
     * Register the sync event handler.
     */
    private void registerSyncEventHandler(final BundleContext bc) {
        // activate runs again on a configuration change: the earlier registration goes first
        if (this.syncEventRegistration != null) {
            // Without this unregister, each reconfiguration would add one more registration, and
            // every event would trigger one sync per registration.
            this.syncEventRegistration.unregister();
        }
        final Dictionary<String, Object> dict = new Hashtable<String, Object>();
        // The handler gets every file-system event topic through the wildcard, plus only the DOWN
        // power event, which is the same pair doHandleEvent checks.
        dict.put("event.topics",
                        Arrays.asList(PlatformManagerImpl.FILE_SYSTEM_EVENT_TOPIC_PREFIX + "*", "com/welvera/osgi/fw/services/powermanager/PowerEvent/" + PowerEvents.DOWN));

        this.syncEventRegistration = bc.registerService(EventHandler.class.getName(), this,
                        dict);
    }

    @Deactivate
    public void deactivate(ComponentContext ctxt) {
        logger.debug("Deactivate PlatformManager");

        // The daemon is started again only when this component was feeding the watchdog; in the
        // disabled mode it is already running.
        if (this.watchdogMonitorEnabled) {
            stopWatchdogMonitoring();
        }

        // Setting the field back to null stops a later activation from unregistering an ended
        // registration a second time.
        if (this.syncEventRegistration != null) {
            this.syncEventRegistration.unregister();
            this.syncEventRegistration = null;
        }

        // unregister event handler
        unRegisterEventHandler();
    }

    /**
     * Reads the component properties from the given map.
     *
     * @param map
     *            component properties
     */
    private void readComponentProperties(final Map<String, Object> map) {
        // set watchdog enabled property
        final Object enabled = map.get("watchdogenabled");
        // An instanceof test accepts only a real Boolean; a string such as "false" falls to the
        // default of true.
        if (enabled instanceof Boolean) {
            this.watchdogMonitorEnabled = (Boolean) enabled;
        } else {
            // if this property is not set, don't bother, just use default value
            this.watchdogMonitorEnabled = true;
        }
        logger.debug("watchdog monitor enabled " + this.watchdogMonitorEnabled);

        // set the period of the watchdog timer
        final Object period = map.get("watchdogperiod");
        // Only a Long is accepted, so an Integer 5000 is ignored and the period becomes 15000.
        if (period instanceof Long) {
            this.watchdogMonitorPeriod = (Long) period;
        } else {
            // if this property is not set, don't bother, just use a default value
            this.watchdogMonitorPeriod = 15000;
        }
        logger.debug("watchdog monitor period " + this.watchdogMonitorPeriod);

        // set the framework logs file path
        final Object frameworkLogs = map.get("frameworklogs");
        if (frameworkLogs instanceof String) {
            this.frameworkLogsFile = (String) frameworkLogs;
        } else {
            // if log file path is not set, use the default one.
            this.frameworkLogsFile = DEFAULT_LOGS_FILE_PATH;
        }
        logger.debug("framework logs file " + this.frameworkLogsFile);

        // set the archive files path.
        final Object archive = map.get("archivelogs");
        // A single String value is not a String[], so it falls back to all four default paths
        // rather than being wrapped.
        if (archive instanceof String[]) {
            this.archivePaths = (String[]) archive;
        } else {
            // if the archive path is not set, use the default one.
            this.archivePaths = DEFAULT_LOGS_ARCHIVE_PATH;
        }
    }

    /**
     * Method that start the watchdog monitoring if the framework active it.
     * this monitoring is enabled by default (watchdogenabled=true).
     */
    private void startWatchdogMonitoring() {
        logger.debug("start timer with period " + this.watchdogMonitorPeriod);
        // The trailing 0 is the same id later given to removeListener(this, 0) in
        // stopWatchdogMonitoring.
        this.timerService.addNotifyListener(this, 10, 1,
                        this.watchdogMonitorPeriod, 0);

        // ensure watchdog is stopped
        logger.debug("stop watchdog deamon");
        try {
            // The daemon is stopped after the timer is added, so the device keeps being fed by one
            // side or the other; a failure is only logged.
            setWatchdogState(WatchdogState.STOP, 0);
        } catch (PlatformException e) {
            logger.error("PlatformManagerImpl: Error while starting Watchdog deamon", e);
        }
    }

    /**
     * Method that stops the watchdog monitoring.
     */
    private void stopWatchdogMonitoring() {
        // ensure watchdog is started
        logger.debug("start watchdog deamon");
        try {
            // A failure to start the daemon is logged, and the timer listener is still removed.
            setWatchdogState(WatchdogState.START, 0);
        } catch (PlatformException e) {
            logger.error("PlatformManagerImpl: Error while stopping Watchdog deamon", e);
        }

        // stop timer
        logger.debug("stop watchdog timer");
        this.timerService.removeListener(this, 0);
    }

    @Override
    protected EventAdmin getEventAdmin() {
        return eventAdmin;
    }

    @Override
    protected SystemService getSystemService() {
        return systemService;
    }

    @Override
    protected SystemConfigurationDAOService getSystemConfigurationDAOService() {
        return systemConfigurationDAOService;
    }

    @Override
    protected void writeAdditionalHostnameProperties(final String oldHostName, final String newHostName)
                    throws PlatformException {
        // The hosts file and its backup live in the same folder, the hostname path.
        Path hostsFilePath = Paths.get(this.platformPaths.getHostnamePath(), this.platformPaths.getHostsFile());
        Path backupHostsFilePath = Paths.get(this.platformPaths.getHostnamePath(), "hosts.backup");
        File hostsFile = hostsFilePath.toFile();
        File backupHostsFile = backupHostsFilePath.toFile();
        if (hostsFile.exists() && hostsFile.canWrite()) {
            // A TreeSet holds the lines that are written back, so the new file is sorted with
            // duplicate lines removed, not kept in its original order.
            TreeSet<String> lines = new TreeSet<>();
            try {
                lines = Files.readLines(hostsFile, Charset.defaultCharset(), new HostnameLineProcessor(oldHostName, newHostName));
                // The copy is taken before the file is emptied, and it is kept whenever a later
                // step throws, since only the final line deletes it.
                Files.copy(hostsFile, backupHostsFile);
            }
            catch (IOException e) {
                throw new PlatformException("Exception while reading hosts file and backuping it.", e);
            }

            // Opening a PrintWriter on an existing file truncates it to zero length, so closing it
            // at once leaves the file empty.
            deleteFileContents(hostsFile);

            writeValuesToHostsFile(hostsFile, lines);

            // The backup is deleted only after a successful write; if the delete fails, only a
            // warning is logged and the method still succeeds.
            if (!backupHostsFile.delete()) {
                logger.warn("Could not delete the backup file: " + backupHostsFilePath);
            }
        }
        else {
            // A missing file and a read-only file both give this same exception, and nothing is
            // backed up or changed.
            throw new PlatformException("The hosts file does no exist or cannot be written to:" + hostsFilePath);
        }

    }

    private void deleteFileContents(File hostsFile) throws PlatformException {
        PrintWriter pw;
        try {
            // Opening a PrintWriter can throw FileNotFoundException when the file cannot be opened
            // for writing, which is reported as an emptying failure.
            pw = new PrintWriter(hostsFile);
            pw.close();
        }
        catch (FileNotFoundException e) {
            throw new PlatformException("The hosts file could not be emptied. " + hostsFile.getAbsolutePath(), e);
        }
    }

    private void writeValuesToHostsFile(File hostsFile, TreeSet<String> lines) throws PlatformException {
        PrintWriter pw;
        try {
            pw = new PrintWriter(hostsFile);
        }
        catch (FileNotFoundException e) {
            throw new PlatformException("The hosts file could not be found at " + hostsFile.getAbsolutePath(), e);
        }
        for (String line : lines) {
            // PrintWriter does not throw IOException while writing, so write errors show up only
            // through checkError below.
            pw.write(line + System.lineSeparator());
        }
        // checkError flushes the writer and reports any earlier error; the writer is closed on
        // both paths.
        if (pw.checkError()) {
            pw.close();
            throw new PlatformException("The hosts file cannot be written to:" + hostsFile.getAbsolutePath());

        }
        pw.close();
    }

    public String getSerialNumber() {
        // An empty string counts as "not yet read", so a blank first line in the file causes a new
        // read on each call.
        if ((serialNumber == null) || (serialNumber.isEmpty())) {
            PlatformPathLinux paths = (PlatformPathLinux) platformPaths;
            // The path is plain string concatenation of the folder and the file name, and it must
            // match the two arguments given to getFirstLine below.
            File serialNumberFile = new File(paths.getProcFolder() + paths.getSerialNumberFile());
            if (serialNumberFile.exists()) {
                try {
                    // If the read throws, the error is logged and the method returns the old null
                    // or empty value, so the next call tries again.
                    serialNumber = fileUtils.getFirstLine(paths.getProcFolder(), paths.getSerialNumberFile());
                }
                catch (IOException e) {
                    logger.error("Platform manager an error occured while trying to get serial number", e);
                }
            }
            else {
                // When the file is absent, the framework property is used, which may be null if it
                // is not defined.
                serialNumber = bundleContext.getProperty(paths.getSerialNumberProperty());
            }
        }
        return serialNumber;
    }

    /**
     * Method that reload very N seconds the watchdog.
     */
    private void reloadWatchdog() {
        PlatformPathLinux paths = (PlatformPathLinux) platformPaths;
        String devWatchdog = paths.getDevWatchdog();
        logger.debug("Reload watchdog on file :" + devWatchdog);
        File watchdogFile = new File(devWatchdog);

        if (watchdogFile.exists()) {
            // A new writer is opened and closed on each tick, and the current timestamp text is
            // written to the device.
            try (FileWriter writer = new FileWriter(watchdogFile)) {
                writer.write(DateTime.now().toString());
            }
            catch (IOException e) {
                // Errors are logged at debug level only and not rethrown, so a failing device
                // never stops the timer ticks.
                logger.debug("Error while reloading watchdog ", e);
            }
        }
        else {
            logger.debug("Watchdog device doesn't exists");
        }
    }

    // Returns the first line of the BSP version file when it is readable; otherwise it returns the
    // framework's OS version property.
    protected String getBspVersion() {
        PlatformPathLinux paths = (PlatformPathLinux) platformPaths;
        File bspVersionFile = new File(paths.getProcFolder() + paths.getBspVersionFile());
        if (bspVersionFile.exists()) {
            try {
                return fileUtils.getFirstLine(paths.getProcFolder(), paths.getBspVersionFile());
            }
            catch (IOException e) {
                logger.error("Platform manager an error occured while trying to get serial number", e);
            }
        }
        // here we return the property as defined by the OSGi specification
        return bundleContext.getProperty("org.osgi.framework.os.version");
    }

    /**
     * Overriding method of the {@link TimerListener} that call repeatedly the
     * reloadWatchdog() method.
     */
    @Override
    public void timer(int timerId) {
        // Called by the timer service every watchdogMonitorPeriod while monitoring is enabled; the
        // timer id is not used.
        logger.debug("Watchdog Monitor Timer");
        // reload watchdog
        reloadWatchdog();
    }

    @Override
    public byte[] getFrameworkLogs() throws PlatformException {
        if (this.frameworkLogsFile == null) {
            // A null path and a missing file both give an empty array, never null, so callers
            // cannot tell "no file" from "empty file".
            return new byte[] {};
        }
        Path logsFile = Paths.get(this.frameworkLogsFile);

        if (java.nio.file.Files.exists(logsFile)) {
            try {
                // The whole file is loaded into memory in one call.
                return java.nio.file.Files.readAllBytes(logsFile);
            }
            catch (IOException e) {
                logger.error("PlatformManager: The framework logs read operation failed.", e);
                throw new PlatformException("PlatformManager: The framework logs read operation failed.", e);
            }
        }
        else {
            logger.debug("PlatformManager: The logs file doesn't exist, file path:{}.", this.frameworkLogsFile);
            return new byte[] {};
        }
    }

    @Override
    public void deleteFrameworkLogs() throws PlatformException {
        logger.debug("PlatformManager: Delete the framework logs file.");
        if (this.frameworkLogsFile != null) {

            Path logsFile = Paths.get(this.frameworkLogsFile);
            try {
                // deleteIfExists makes a missing file a no-op instead of an error.
                java.nio.file.Files.deleteIfExists(logsFile);
            }
            catch (IOException e) {
                logger.error("PlatformManager: The framework logs delete operation failed.", e);
                throw new PlatformException("PlatformManager: The framework logs delete operation failed.", e);
            }
        }
    }

    @Override
    public byte[] getLogsArchive() throws PlatformException {
        byte[] res = new byte[] {};

        // The whole archive is built in memory and returned as one byte array.
        try (ByteArrayOutputStream memoryStream = new ByteArrayOutputStream()) {
            // the zip stream must be closed before reading the bytes so that the archive is complete
            try (ZipOutputStream zip = new ZipOutputStream(memoryStream)) {
                // Files that fail inside addFileToZip are skipped, but an error while listing a
                // directory ends the archive and becomes a PlatformException.
                populateZipFile(zip);
            }
            res = memoryStream.toByteArray();
        }
        catch (IOException e) {
            logger.error("PlatformManager: getLogsArchive failed.", e);
            throw new PlatformException("PlatformManager: getLogsArchive failed.", e);
        }
        return res;
    }

    private void populateZipFile(ZipOutputStream zip) throws IOException {

        // Paths are processed in configured order, and that order becomes the entry order in the
        // archive.
        for (String archivePath : this.archivePaths) {

            Path archPath = Paths.get(archivePath);
            if (java.nio.file.Files.isDirectory(archPath)) {
                addDirectoryToZip(archPath, zip);
            }
            else {
                // Anything that is not a directory goes here, including missing paths, which
                // addFileToZip skips without error.
                addFileToZip(null, archPath, zip);
            }
        }
    }

    private void addDirectoryToZip(Path archPath, ZipOutputStream zip) throws IOException {
        // Entries are named after the last two path elements; for example "/root/data/logs" gives
        // the folder "data/logs" and "/data/var/log/update" gives "log/update".
        String folderName = archPath.getFileName().toString();

        String parentName = null;
        if (archPath.getParent() != null) {
            parentName = archPath.getParent().getFileName().toString();
        }

        String folder = parentName == null ? folderName : parentName + "/" + folderName;
        // Only the direct regular files are added, so subdirectories and their contents are left
        // out of the archive.
        try (DirectoryStream<Path> stream = java.nio.file.Files.newDirectoryStream(archPath)) {
            for (Path file : stream) {
                if (java.nio.file.Files.isRegularFile(file)) {
                    addFileToZip(folder, file, zip);
                }
            }
        }

    }

    // With a null folder the entry is just the file name, so "/var/log/kern.log" is stored as
    // "kern.log" at the root of the zip.
    private void addFileToZip(String folder, Path filePath, ZipOutputStream zip) {

        if (java.nio.file.Files.exists(filePath)) {
            String fileName = filePath.getFileName().toString();
            try {
                // If two paths produce the same entry name, ZipOutputStream throws a ZipException
                // here; it is caught below, so the second file is skipped.
                zip.putNextEntry(new ZipEntry(folder == null ? fileName : folder + "/" + fileName));
                byte[] bytes = java.nio.file.Files.readAllBytes(filePath);
                zip.write(bytes);
                zip.closeEntry();
            }
            catch (IOException e) {
                // The error is logged and the loop goes on, so one unreadable file does not cancel
                // the whole archive.
                logger.error(String.format("PlatformManager: an error occured while trying to add a file into the zip. folder=%s, filePath=%s.", folder, filePath), e);
            }
        }
    }

    @Override
    public void doHandleEvent(final Event event) {
        // The two tests match the two topics subscribed in registerSyncEventHandler; any other
        // topic reaching this method is ignored.
        if ((event != null) && (
        // sync event
                        event.getTopic().startsWith(FILE_SYSTEM_EVENT_TOPIC_PREFIX) ||
                        // power manager event
                        event.getTopic().equals("com/welvera/osgi/fw/services/powermanager/PowerEvent/" + PowerEvents.DOWN))) {
            syncFileSystem();
        }
    }

    /**
     * Flush the buffers save the data on the disk.
     */
    private void syncFileSystem() {
        logger.debug("PowerManager: call the sync command.");
        try {
            // The sync command runs through the platform shell; a false result and an IOException
            // are both only logged.
            boolean result = processParser.exec(platformPaths.getSyncPath(), platformPaths.getSyncExec(),
                            platformPaths.getShellCommand(), platformPaths.getShellOption());
            if (!result) {
                logger.error("SyncFileSystem : Error while executing sync ");
            }
        }
        catch (IOException e) {
            logger.error("SyncFileSystem : Error while synch filesystem", e);
        }
    }

    /** Service binding/unbinding methods */
    protected void bindWatchService(final WatchService watchService) {
        this.watchService = watchService;
    }

    protected void unbindWatchService(final WatchService service) {
        // The field is cleared only when the unbound service is the one held, so a late unbind of
        // an old instance does not wipe a newer binding.
        if (this.watchService == service) {
            this.watchService = null;
        }
    }

    protected void bindEventAdmin(final EventAdmin eventAdmin) {
        this.eventAdmin = eventAdmin;
    }

    protected void unbindEventAdmin(final EventAdmin admin) {
        if (this.eventAdmin == admin) {
            this.eventAdmin = null;
        }
    }

    protected void bindSystemService(final SystemService systemService) {
        this.systemService = systemService;
    }

    protected void unbindSystemService(final SystemService service) {
        if (this.systemService == service) {
            this.systemService = null;
        }
    }

    protected void bindTimerService(final Timer timerService) {
        this.timerService = timerService;
    }

    protected void unbindTimerService(final Timer timer) {
        if (this.timerService == timer) {
            this.timerService = null;
        }
    }

    protected void bindSystemConfigurationDAOService(final SystemConfigurationDAOService systemConfigurationDAOService) {
        this.systemConfigurationDAOService = systemConfigurationDAOService;
    }

    protected void unbindSystemConfigurationDAOService(final SystemConfigurationDAOService service) {
        if (this.systemConfigurationDAOService == service) {
            this.systemConfigurationDAOService = null;
        }
    }

}
