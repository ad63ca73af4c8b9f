/*
 * Connects to a WebSphere admin server over SOAP and reads values from two MBeans that it finds by
 * type. initConnection must run first to fill the connection properties. The AdminClient and both
 * ObjectNames are created on first use and cached in fields, so later calls reuse them.
 * getAttribute reads from the WVSAdminApp bean, and getObject calls the "get" operation on the
 * WVSAdminConfig bean.
 */
package com.ibm.voicetools.wvsjmx.v61;

import com.ibm.voicetools.engines.mrcp.jmx.WVSJMXClient;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;

import javax.management.ObjectName;

public class WVSJMX61 extends WVSJMXClient {

	private AdminClient adminClient = null;
	private ObjectName adminApp = null;
	private ObjectName adminConfig = null;

	private Properties connectionProperties; 

	protected void initConnection(String host, String port) throws IllegalArgumentException
	{
		// Create a properties object to hold the connection info 
		connectionProperties = new Properties(); 
        connectionProperties.setProperty("type", "SOAP"); 
        connectionProperties.setProperty("host", host);
        connectionProperties.setProperty("port", port);
	}
	
    protected Properties getConnectionProperties()
    {
    	return connectionProperties;  
    }

    // -------------
    // Server Helpers 
    // -------------
    protected AdminClient getAdminClient() throws ConnectorException {
    	// Once created, the client stays cached, so a later initConnection call with another host
    	// or port does not reach it.
    	if (adminClient == null) {
            adminClient = AdminClientFactory.createAdminClient(getConnectionProperties());	
    	}
    	return adminClient; 
    }
      
    protected ObjectName getWVSAdminApp(AdminClient ac ) throws Exception {
    	if(adminApp == null) {
    		// Takes the first name that queryNames returns; with no match, next() throws
    		// NoSuchElementException. After the first call, the cached name is returned whatever
    		// client is passed.
    		adminApp = (ObjectName) ac.queryNames(
                new ObjectName("*:*,type=WVSAdminApp"), null).iterator().next();
    	}
    	return adminApp;
    }
    
    protected ObjectName getWVSAdminConfig(AdminClient adminClient) throws Exception {
    	if(adminConfig == null) {
        	adminConfig = (ObjectName) adminClient.queryNames(
                    new ObjectName("*:*,type=WVSAdminConfig"), null).iterator().next();
    	}
    	return adminConfig;
    }

    public Object getAttribute(String attrName) throws Exception {
        AdminClient adminClient = getAdminClient();
        ObjectName adminApp = getWVSAdminApp(adminClient);
        return adminClient.getAttribute( adminApp, attrName); 
    }

    
    public Object getObject(String objectName) throws Exception {
        Object[] obj = {objectName};
        // The signature must list each argument's type in order, so that the server resolves the
        // "get" operation that takes one String.
        String[] sig = {"java.lang.String"};
        AdminClient adminClient = getAdminClient();
        ObjectName adminConfig = getWVSAdminConfig(adminClient);
    	return adminClient.invoke(adminConfig,"get",obj,sig); 
    }
}
