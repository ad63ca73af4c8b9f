package com.ibm.voicetools.engines.services;

import java.util.Properties;

/**
 * Base contract shared by IRecognizer and ISynthesizer. The registry calls initialize with the
 * service id and options.
 */
public interface IService {
    /**
     * Key names for service properties. As interface fields they are implicitly public static
     * final.
     */
    public static final String P_ENCODING = "encoding"; //$NON-NLS-1$
    public static final String P_LANGUAGE = "language"; //$NON-NLS-1$
    public static final String P_LOGFILE  = "logFile";//$NON-NLS-1$

    /**
     * Initializes the service with the Id and options.  This method gets called automatically by the registry.
     * @param id the Identifier of the service
     * @param options additional options
     */
    public void initialize(String id, Properties options);

    /**
     * This method returns a speech request header containing the default
     * properties associated with this engine.
     * 
     * 
     * @return IR request header
     */
    public IRequestHeader getRequestHeader();

	/**
	 * Checks if service has successfully connected and all resources have been loaded.
	 * 
	 * @return boolean flag indicating if resources have been loaded
	 */
	public boolean isValid();

	/**
	 * This method is used to initiate all resources required for a recognition or
	 * speech synthesis session. This operation is expensive and should
	 * be used sparingly.
	 * 
	 * 
	 * @return true if started succesfully
	 */
	public boolean startSession(); 

	/**
	 * This method frees all resources used by the command and control service. 
	 * 
	 */
	public void stopSession();

}
