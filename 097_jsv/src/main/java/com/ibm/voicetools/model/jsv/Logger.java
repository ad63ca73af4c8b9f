/*
 * Writes messages to this plugin's Eclipse log as Status entries, using the plugin and bundle id
 * resolved once when the class loads. Debug severities are written only while the plugin's
 * debugging flag is on. Trace calls also need the method name to appear in the comma-separated
 * debug option "<pluginId>/debug/tracefilter".
 */
package com.ibm.voicetools.model.jsv;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class Logger 
 { 
	/**
	 * Resolved during class initialisation, so JsvModelPlugin must already have a default
	 * instance; otherwise the getBundle call on the next line fails and the class cannot load.
	 */
	private static Plugin fPlugin = JsvModelPlugin.getDefault();
	private static final String fPluginId = fPlugin.getBundle().getSymbolicName(); 
	private final static String TRACEFILTER_LOCATION = "/debug/tracefilter"; 
	
	/**
	 * These values equal IStatus.OK, INFO, WARNING and ERROR, so after mapping they can go
	 * straight into a Status.
	 */
	public static final int OK = 0; 
	public static final int INFO = 1; 
	public static final int WARNING = 2; 
	public static final int ERROR = 4; 
	
	/**
	 * Each debug code is 200 plus its plain severity, so ERROR_DEBUG (204) is logged as ERROR (4).
	 */
	public static final int OK_DEBUG = 200; 	
	public static final int INFO_DEBUG = 201; 
	public static final int WARNING_DEBUG = 202; 
	public static final int ERROR_DEBUG = 204; 
  
	protected static void _log ( int severity, String message, Throwable exception )
     {
     // Debug severities are dropped entirely when debugging is off; plain severities are always
     // logged.
     if ( severity == OK_DEBUG || 
     	 severity == INFO_DEBUG || 
     	 severity == WARNING_DEBUG || 
     	 severity == ERROR_DEBUG )
     	{ 
     	if ( ! isDebugging() )
     		return; 
     	}
     // debug severities map onto their plain counterparts, anything unknown becomes OK
     switch ( severity )
     	{
     	// For example, WARNING_DEBUG (202) becomes WARNING (2), while an unlisted value such as 3
     	// falls to the default and is logged as OK.
     	case INFO: case INFO_DEBUG: severity = INFO; break; 
     	case WARNING: case WARNING_DEBUG: severity = WARNING; break; 
     	case ERROR: case ERROR_DEBUG: severity = ERROR; break;
     	default: severity = OK; break; 
     	} 	
	    // A null message is logged as the literal text "null".
	    if (message == null) message = "null"; 
        // The mapped severity also serves as the status code.
        IStatus status =
            new Status(
                severity,
                fPluginId,
                severity,
                message,
                exception);
        fPlugin.getLog().log(status);
     } // log
     
     
	protected static void _trace ( String methodName, String message, Throwable exception )
     {
	    // Needs both plugin debugging and a matching filter entry; see isTracing.
	    if ( ! isTracing ( methodName ))	    		
	    	return; 	
  	    if (message == null) message = "null"; 
        IStatus status =
            new Status(
                IStatus.OK,
                fPluginId,
                IStatus.OK,
                message,
                exception);
        fPlugin.getLog().log(status);
     }
    
     public static boolean isDebugging () 
   	     {
   	     return fPlugin.isDebugging();
   	     }       
	       		    
     /**
      * With the option set to "load, save", the tokens are trimmed to "load" and "save", so
      * isTracing("save") is true. The match is exact and case-sensitive. An unset option yields
      * false.
      */
     public static boolean isTracing ( String methodName )
   	     {
   	     if ( ! isDebugging() ) 
   	     	return false; 
   	     String tracefilterStr = 
   	     	Platform.getDebugOption 
   	     		(fPluginId 
   	     		+
   	     		TRACEFILTER_LOCATION    	     		
   	     		);
   	     if (tracefilterStr != null)
   	     	{
     	    StringTokenizer tz = new StringTokenizer ( tracefilterStr, "," ); 
     	    while ( tz.hasMoreTokens() )
     	     	{ 
     	     	String temp = tz.nextToken().trim(); 
     	     	if ( methodName.equals( temp ))
     	     		return true; 	
     	     	} // while
   	     	}
   	     return false; 
   	     } // isTracing     
      
	public static void log ( int severity, String message )
	 {
	 _log ( severity, message, (Throwable) null ); 
	 } // log
	 
		public static void log ( int severity, String message, Throwable exception )
	 {
	 _log ( severity,message, exception ); 
	 } // log 
	 
	public static void logException ( String message, Throwable exception ) {
		_log( ERROR, message, exception );
	}

	public static void logException ( Throwable exception ) {
		// getMessage may be null, and it is then logged as "null".
		_log( ERROR, exception.getMessage(), exception );
	}


	public static void traceException ( String methodName, String message, Throwable exception )
	 {
	 _trace ( methodName, message, exception ); 
	 }
	 
	public static void traceException ( String methodName, Throwable exception )
	 {
	 _trace ( methodName, exception.getMessage(), exception ); 
	 }
	 	 
	    
	/**
	 * The parms text is logged as the message, with no exception attached.
	 */
	public static void trace ( String methodName, String parms )
	 {
	 _trace ( methodName, parms, (Throwable) null ); 
	 } // trace

 } // class
