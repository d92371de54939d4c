/*
 * Manages the host system through shell commands and files: it reads and changes the hostname,
 * starts and stops configured processes and the watchdog, lists running processes and reports OS
 * and software versions. Subclasses supply the EventAdmin, the system service, the configuration
 * DAO and any extra hostname-related writing. Every command goes through processParser.exec with a
 * working path, a command line, a shell and a shell option, all taken from platformPaths. Process
 * and watchdog states are found by running an existence command and letting the parser read its
 * output. Hostname and watchdog changes post EventAdmin events, and the class registers itself as
 * an EventHandler for the file-modified topic.
 */
package com.welvera.osgi.fw.services.platform.impl;

import com.welvera.osgi.fw.file.services.watchservice.WatchServiceEvents;
import com.welvera.osgi.fw.services.platform.HostnameEvents;
import com.welvera.osgi.fw.services.platform.PlatformManager;
import com.welvera.osgi.fw.services.platform.ProcessInfo;
import com.welvera.osgi.fw.services.platform.ProcessName;
import com.welvera.osgi.fw.services.platform.ServiceState;
import com.welvera.osgi.fw.services.platform.SoftwareVersion;
import com.welvera.osgi.fw.services.platform.WatchdogState;
import com.welvera.osgi.fw.services.platform.exception.PlatformException;
import com.welvera.osgi.fw.services.platform.impl.util.AbstractPlatformPath;
import com.welvera.osgi.fw.services.platform.impl.util.AbstractProcessParser;
import com.welvera.osgi.fw.services.platform.system.configuration.SystemConfigurationDAOService;
import com.welvera.osgi.fw.services.platform.system.configuration.entity.SystemConfiguration;
import com.welvera.osgi.fw.services.platform.system.configuration.exception.SystemConfigurationException;
import com.welvera.osgi.fw.utils.events.AbstractEventHandlerProxy;
import com.welvera.osgi.fw.utils.file.FileUtils;
import com.prosyst.util.common.PropertyUtils;
import com.prosyst.util.system.SystemService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPlatformManager extends AbstractEventHandlerProxy implements PlatformManager {

    /**
     * Created from the runtime class, so log lines carry the concrete subclass name rather than
     * this abstract one.
     */
    private final Logger logger;
    private static final String MAVEN_DEV_SUFFIX = "SNAPSHOT";
    /**
     * Allows 1 to 15 letters, digits or hyphens: "box-01" passes, "box.lan" fails on the dot, and
     * a 16-character name fails on length.
     */
    private String hostnameFormat = "^[a-zA-Z0-9-]{1,15}$";
    /**
     * Held so unRegisterEventHandler can withdraw the registration; null while none is active.
     */
    private ServiceRegistration sr;

    /**
     * The single topic the handler registration subscribes to.
     */
    protected static final String TOPIC = "com/welvera/file/services/watchservice/WatchServiceEvent/"
	    + WatchServiceEvents.FILE_MODIFIED;

    protected abstract EventAdmin getEventAdmin();

    protected abstract SystemService getSystemService();

    protected abstract SystemConfigurationDAOService getSystemConfigurationDAOService();

    /**
     * Called by setHostname with the name read before the file was rewritten and the new name,
     * after the hostname command and whatever that command returned.
     */
    protected abstract void writeAdditionalHostnameProperties(String oldHostname, String hostName)
	    throws PlatformException;

    protected FileUtils fileUtils = new FileUtils();

    /**
     * Every path, command line and ProcessInfo used here comes from platformPaths, and every
     * command is run or parsed by processParser; neither is assigned in this class, so both must
     * be set before any method that uses them.
     */
    protected AbstractPlatformPath platformPaths;
    protected AbstractProcessParser processParser;

    /**
     * Null until initOSVersion runs.
     */
    protected SoftwareVersion versions;

    public AbstractPlatformManager() {
	logger = LoggerFactory.getLogger(this.getClass());
    }

    /**
     * Any earlier registration is withdrawn first, so repeated calls leave exactly one
     * registration of this handler.
     */
    protected void registerEventHandler(BundleContext bc) {
	unRegisterEventHandler();
	Dictionary dict = new Hashtable();
	dict.put(EventConstants.EVENT_TOPIC, TOPIC);
	sr = bc.registerService(EventHandler.class.getName(), this, dict);
    }

    protected void unRegisterEventHandler() {
	if (sr != null) {
	    sr.unregister();
	    sr = null;
	}
    }

    /**
     * Builds a fresh SoftwareVersion from framework and application properties, replacing any
     * earlier one; OSGi getProperty yields null for absent keys, which is passed on to the setters
     * as is.
     */
    protected void initOSVersion(BundleContext bundleContext) {
	versions = new SoftwareVersion();
	versions.setOsName(bundleContext.getProperty(Constants.FRAMEWORK_OS_NAME));
	versions.setOsVersion(bundleContext.getProperty(Constants.FRAMEWORK_OS_VERSION));
	versions.setJvmVersion(bundleContext.getProperty("java.specification.version"));
	versions.setSoftwareName(bundleContext.getProperty("com.welvera.application.name"));
	String applicationVersion = PropertyUtils.getProperty(bundleContext, "com.welvera.application.version");
	// development versions get the build date appended
	if (applicationVersion != null && applicationVersion.endsWith(MAVEN_DEV_SUFFIX)) {
	    String applicationDate = PropertyUtils.getProperty(bundleContext, "com.welvera.application.date");
	    applicationVersion += "-" + applicationDate;
	}
	versions.setSoftwareVersion(applicationVersion);
	versions.setVendor(bundleContext.getProperty("com.welvera.application.vendor"));
	versions.setVendorInfo(bundleContext.getProperty("com.welvera.application.info"));
	versions.setVendorURL(bundleContext.getProperty("com.welvera.application.vendorURL"));
    }

    /**
     * The order matters: a null or empty name becomes the stored default, the name is validated,
     * the default is recorded, then the file, command, extra properties and daemon restart run,
     * and the event comes last.
     */
    @Override
    public void setHostname(String hostname) throws PlatformException {
	hostname = setDefaultHostnameValue(hostname);
	verifyHostname(hostname);
	// Runs before the file is rewritten, so a default recorded here is the name in place before
	// the first change.
	persistDefaultHostname();
	try {
		// Read before writeHostNameToFile, because afterwards the file already holds the new name.
		String oldHostname = getHostname();
		writeHostNameToFile(hostname);
	    boolean success = callHostNameCommand(hostname);
		// Runs even when the hostname command returned false; that failure only surfaces through
		// success below.
		writeAdditionalHostnameProperties(oldHostname, hostname);
	    // The && short-circuits, so the daemon restart is skipped when the hostname command
	    // already failed.
	    success = success && restartSambaDaemon();
	    if (!success) {
		throw new PlatformException("SetHostname : Error while executing hostname change");
	    }
	} catch (final IOException e) {
	    throw new PlatformException("SetHostname : Error while editing Hostname", e);
	}
	// Reached only when every step succeeded; any thrown exception skips the event.
	sendEventOnHostnameChange(hostname);
    }

    /**
     * The stored default may itself be null, in which case verifyHostname rejects it.
     */
    private String setDefaultHostnameValue(String hostname) throws PlatformException {
	try {
	    if (hostname == null || hostname.isEmpty()) {
		hostname = getSystemConfigurationDAOService().getDefaultHostname();
	    }
	} catch (SystemConfigurationException e) {
	    throw new PlatformException("Impossible to set default value to hostname", e);
	}
	return hostname;
    }

    private void verifyHostname(String hostname) throws PlatformException {
	if (null == hostname || hostname.length() == 0) {
	    throw new PlatformException("SetHostname : Hostname to set is empty");
	}

	if (!hostname.matches(hostnameFormat)) {
	    throw new PlatformException(
		    "SetHostname : Hostname is not valid, it must conform to the regexp " + hostnameFormat);
	}
    }

    /**
     * Acts only while no default is stored: the current name from the hostname file is then saved
     * as the default, and later calls leave it untouched.
     */
    private void persistDefaultHostname() throws PlatformException {
	try {
	    final SystemConfigurationDAOService systemConfigurationDAOService = getSystemConfigurationDAOService();
	    String defaultHostname = systemConfigurationDAOService.getDefaultHostname();
	    if (defaultHostname == null) {
		String currentHostname = getHostname();
		systemConfigurationDAOService.updateSystemConfiguration(new SystemConfiguration(currentHostname));
	    }
	} catch (SystemConfigurationException e1) {
	    throw new PlatformException("Impossible to init default hostname in persistence", e1);
	}
    }

    /**
     * The new name travels under the key "name"; postEvent delivers asynchronously, so listeners
     * run after this method returns.
     */
    private void sendEventOnHostnameChange(String hostname) {
	final Map<String, String> props = new HashMap<String, String>();
	props.put("name", hostname);

	final Event event = new Event(
		"com/welvera/osgi/fw/services/platformmanager/HostnameEvent/" + HostnameEvents.CHANGED, props);
	getEventAdmin().postEvent(event);
    }

    /**
     * Command line is the daemon name, a space and the restart command, run from the daemons path
     * through the shell; exec's boolean is taken as success.
     */
    private boolean restartSambaDaemon() throws IOException {
	return processParser.exec(platformPaths.getDaemonsPath(),
		platformPaths.getSambaDaemonName() + " " + platformPaths.getSambaRestartCommand(),
		platformPaths.getShellCommand(), platformPaths.getShellOption());
    }

    /**
     * The hostname is appended after a space; verifyHostname has already limited it to letters,
     * digits and hyphens, so it adds no spaces or shell characters to the line.
     */
    private boolean callHostNameCommand(String hostname) throws IOException {
	return processParser.exec(platformPaths.getHostnameExecPath(),
		platformPaths.getHostnameExecFile() + " " + hostname, platformPaths.getShellCommand(),
		platformPaths.getShellOption());
    }

    private void writeHostNameToFile(String hostname) throws IOException {
	fileUtils.writeFile(platformPaths.getHostnamePath(), platformPaths.getHostnameFile(), hostname);
    }

    /**
     * Only the first line of the hostname file is read; an IOException is wrapped in
     * PlatformException.
     */
    @Override
    public String getHostname() throws PlatformException {
	String hostname;
	try {
	    hostname = fileUtils.getFirstLine(platformPaths.getHostnamePath(), platformPaths.getHostnameFile());
	    logger.debug("hostname : {}", hostname);
	    return hostname;
	} catch (IOException e) {
	    throw new PlatformException("GetHostname : Error while accessing Hostname", e);
	}
    }

    /**
     * A stored default wins; without one the current name from the hostname file is returned
     * instead.
     */
    @Override
    public String getDefaultHostname() throws PlatformException {
	String defaultName;
	try {
	    defaultName = getSystemConfigurationDAOService().getDefaultHostname();
	} catch (SystemConfigurationException e) {
	    throw new PlatformException("Impossible to get default hostname in persistence", e);
	}
	if (defaultName == null) {
	    defaultName = getHostname();
	}
	return defaultName;
    }

    /**
     * The command runs only when the requested state differs from the current one, so asking START
     * for a process whose watch string is already found does nothing.
     */
    @Override
    public void setProcessState(ProcessName processName, ServiceState state) throws PlatformException {
	ProcessInfo processInfo = platformPaths.getProcessInfo(processName);
	if (processInfo == null || state == null) {
	    throw new PlatformException("SetProcessState : Process not set " + processName);
	}
	ServiceState currentState = getProcessState(processName);
	if (!state.equals(currentState)) {
	    execProcessStateChange(state, processInfo);
	}
    }

    /**
     * Any state other than START or STOP leaves result false and ends in the exception below.
     */
    private void execProcessStateChange(ServiceState state, ProcessInfo processInfo) throws PlatformException {
	try {
	    boolean result = false;
	    if (state == ServiceState.START) {
		result = processParser.exec(processInfo.getPath(),
			processInfo.getExec() + " " + processInfo.getCommandStart(), platformPaths.getShellCommand(),
			platformPaths.getShellOption());
	    } else if (state == ServiceState.STOP) {
		result = processParser.exec(processInfo.getPath(),
			processInfo.getExec() + " " + processInfo.getCommandStop(), platformPaths.getShellCommand(),
			platformPaths.getShellOption());
	    }
	    if (!result) {
		throw new PlatformException("ExecProcessStateChange : Error while executing hostname change");
	    }
	} catch (final IOException e) {
	    throw new PlatformException("ExecProcessStateChange : Error while changing state of process",
		    e);
	}
    }

    /**
     * A process counts as started when its watch string, not its exec name, is found by the
     * existence command.
     */
    @Override
    public ServiceState getProcessState(ProcessName processName) throws PlatformException {
	ProcessInfo processInfo = platformPaths.getProcessInfo(processName);
	if (processInfo == null) {
	    throw new PlatformException("GetProcessState : Process not set " + processName);
	}
	try {
	    if (existProcess(processInfo.getWatch())) {
		logger.debug("GetProcessState : ProcessState of {}: START", processName);
		return (ServiceState.START);
	    } else {
		logger.debug("GetProcessState : ProcessState of {}: STOP", processName);
		return (ServiceState.STOP);
	    }
	} catch (final IOException e) {
	    throw new PlatformException("GetProcessState : Error while getting process State",
		    e);
	}
    }

    @Override
    public ProcessInfo getProcessInfo(ProcessName processName) throws PlatformException {
	return platformPaths.getProcessInfo(processName);
    }

    /**
     * Builds the existence command for the given string through platformPaths; the parser alone
     * decides from the output whether it was found.
     */
    private boolean existProcess(String exec) throws IOException {
	boolean found = false;
	// The process's output is read to its end by the parser; the reader is closed and the process
	// released even when the parser throws.
	final Process p = Runtime.getRuntime().exec(platformPaths.existProcessExec(exec));
	final BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
	try {
	    found = processParser.parseExistProcess(input);
	} finally {
	    input.close();
	    p.destroy();
	}
	logger.debug("existProcess {} : {}", exec, found);
	return found;
    }

    /**
     * Runs the list command and parses its standard output; the reader is closed and the process
     * destroyed in the finally block even when parsing throws.
     */
    @Override
    public List<com.welvera.osgi.fw.services.platform.Process> getRunningProcesses() throws PlatformException {
	try {
	    final Process p = Runtime.getRuntime().exec(platformPaths.getListProcessExec());
	    final BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    final List<com.welvera.osgi.fw.services.platform.Process> listProcesses;
	    try {
		listProcesses = processParser.parseListProcess(input);
	    } finally {
		input.close();
		p.destroy();
	    }
	    return listProcesses;
	} catch (final IOException e) {
	    throw new PlatformException("GetRunningProcesses : Error while getting list of process", e);
	}
    }

    @Override
    public void setWatchdogState(WatchdogState state, long duration) throws PlatformException {
	// Checked first, so a null state runs no command and posts no event.
	if (state == null) {
	    throw new PlatformException("SetWatchdogState : WatchdogState not set");
	}
	try {
	    final ProcessInfo watchdogInfos = platformPaths.getWatchDogInfos();
	    // The watchdog command runs only on an actual change, but the event below is posted in
	    // both cases.
	    if (state != getWatchdogState()) {
		boolean result = false;
		if (state == WatchdogState.START) {
		    result = processParser.exec(watchdogInfos.getPath(),
			    watchdogInfos.getExec() + " " + watchdogInfos.getCommandStart(),
			    platformPaths.getShellCommand(), platformPaths.getShellOption());
		} else if (state == WatchdogState.STOP) {
		    result = processParser.exec(watchdogInfos.getPath(),
			    watchdogInfos.getExec() + " " + watchdogInfos.getCommandStop(),
			    platformPaths.getShellCommand(), platformPaths.getShellOption());
		}
		if (!result) {
		    logger.error("SetWatchdogState : Error while executing watchdog change : {}", state);
		    throw new PlatformException("SetWatchdogState : Error while changing watchdog state");
		}
	    }
	} catch (final IOException e) {
	    throw new PlatformException("SetWatchdogState : Error while setting new Watchdog state",
		    e);
	}
	// The watchdog event carries an empty property map, so listeners learn of the change but not
	// the new state.
	final Map<String, String> properties = new HashMap<String, String>();
	final Event event = new Event(
		"com/welvera/osgi/fw/services/platformmanager/WatchdogEvent/" + HostnameEvents.CHANGED, properties);
	getEventAdmin().postEvent(event);
    }

    /**
     * START or STOP depends only on whether the watchdog info's watch string is found.
     */
    @Override
    public WatchdogState getWatchdogState() throws PlatformException {
	try {
	    if (existProcess(platformPaths.getWatchDogInfos().getWatch())) {
		logger.debug("GetWatchdogState : START");
		return (WatchdogState.START);
	    } else {
		logger.debug("GetWatchdogState : STOP");
		return (WatchdogState.STOP);
	    }
	} catch (final IOException e) {
	    throw new PlatformException("GetWatchdogState : Error while getting Watchdog state", e);
	}
    }

    /**
     * Returns the held instance itself, so it is null before initOSVersion and changes made by a
     * caller show in later calls.
     */
    @Override
    public SoftwareVersion getSoftwareVersion() {
	return versions;
    }
}
