/*
 * Base for clients that read attributes and objects from a voice server's management interface.
 * getClient picks the concrete implementation from the plugin's contributed configuration
 * elements, so the class to use comes from configuration. It starts the connection with
 * initConnection on the given host and a default port. Local host names get the local port 58880,
 * and any other host gets 8880.
 */
package com.ibm.voicetools.engines.mrcp.jmx;

import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class WVSJMXClient {
	public static final String DEFAULT_REMOTE_PORT = "8880";
	public static final String DEFAULT_LOCAL_PORT = "58880";

	public static final String LOCAL_HOST = "localhost";
	public static final String LOCAL_LOOPBACK = "127.0.0.1";

	private String hostName = null;
	private String port = null;
	
	protected static final String OBJ_WVS_ADMIN_APP = "*:*,type=WVSAdminApp";
	protected static final String OBJ_WVS_ADMIN_CONFIG = "*:*,type=WVSAdminConfig";
	protected static final String TYPE_STRING = "java.lang.String";
	protected static final String OP_GET = "get";

	public abstract Object getAttribute(String aName) throws Exception;
	public abstract Object getObject(String aName) throws Exception;
	protected abstract void initConnection(String host, String port) throws IllegalArgumentException;
	
	public WVSJMXClient() throws IllegalArgumentException {
		this(LOCAL_HOST, DEFAULT_LOCAL_PORT);
	}

	public WVSJMXClient(String host) throws IllegalArgumentException {
		this(host,getDefaultPort(host));
	}

	/**
	 * Subclass constructors that chain here have initConnection called before their own field
	 * initializers run.
	 */
	public WVSJMXClient(String host, String port) throws IllegalArgumentException {
		this.hostName = host;
		this.port = port;
		this.initConnection(host,port);
	}

	protected static String getDefaultPort(String host) {
		return ((host.equals(LOCAL_HOST) || host.equals(LOCAL_LOOPBACK)) ? DEFAULT_LOCAL_PORT : DEFAULT_REMOTE_PORT);
	}

	/**
	 * Returns the first contributed object that is a WVSJMXClient, with its connection started.
	 * Elements that fail or give another type are skipped.
	 */
	public static WVSJMXClient getClient(String hostName, String port) {
		if (port == null) {
			port = getDefaultPort(hostName);
		}
		WVSJMXClient client = null;
		IConfigurationElement[] configurationElements = MRCPEnginesPlugin.getConfigurationElements();
		for (int i = 0; i < configurationElements.length; i++) {
		    try {
		        // instantiate the contributed client class
		        Object s = configurationElements[i].createExecutableExtension("class"); //$NON-NLS-1$
		        if (s instanceof WVSJMXClient) {
		        	WVSJMXClient csc = (WVSJMXClient)s;
		        	csc.initConnection(hostName, port);
		        	return csc;
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		// Still null here when no element gave a usable client, so callers must check.
		return client;
	}
	
	
}
