package com.ibm.voicetools.ide;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.boot.BootLoader;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Common class to execute any work that is generic and portable for the win32 platform.
 */
public class VoiceToolkit 
{
    private static String toolkitdir   = "";
    private static String toolkitenv[] = null;
    private static String noconsoleURLString = "platform:/plugin/com.ibm.voicetools.ide/bin/noconsol.exe";
    private static String noconsolePath = null;


    /*
     * Default ctor
     */
    public VoiceToolkit()
    {
            toolkitdir = getVoiceToolkitProductDirectory();
    }
    
    /**
     * toolkitdir must be set before the environment is built, because alternatePlatformParser
     * reads it. While this block runs, toolkitenv is still null, so the noconsol child started
     * here inherits the IDE's environment.
     */
    static
    {
        toolkitdir = getVoiceToolkitProductDirectory();
        toolkitenv = createVoiceToolkitEnvironment();
    }

	public static String getVoiceToolkitProductDirectory()
	{
		String Path = "";

	    // Find installation path from the boot loader's install URL.
        Path = BootLoader.getInstallURL().getFile();
        // Use the Eclipse version of the getOSString method to 
		// correctly format the install path.
		Path = new Path(Path).toOSString();
		 
		return(Path);
	}


    /**
     * Method to return the VoiceTools directory location.
     *
     * @return String
     */
    public static String getToolkitDir() 
    {
        return (toolkitdir);
    }
    
    /*
     * Resolve a platform:/plugin/ URL to a file path by scanning the plugins
     * directory for the highest matching plugin version.
     */
    public static String alternatePlatformParser(String platformURLString)
    {
    	String uniboard;
    	
    	// "plugins" is appended directly, so the toolkit directory is expected to end with a
    	// separator.
    	uniboard = getToolkitDir() + "plugins" + File.separatorChar;

		// Example: "/C:/x/plugins\" becomes "C:/x/plugins\". The appended "plugins" guarantees
		// charAt(2) exists.
		if(uniboard.startsWith("/"))
		{
		  // Remove the extra leading forwardslash character from a
		  // Windows path if it's there. Otherwise it's not a valid
		  // file path.
		  if (uniboard.charAt(2) == ':')
		    uniboard = uniboard.substring(1);
		}

        if (platformURLString == null) 
            return (null);
        int cpos = platformURLString.indexOf(':');
        if (cpos == -1)
    	    return (null);
        String s = platformURLString.substring(0, cpos);
        if (!s.equals("platform"))
            return (null);
        	
        s = platformURLString.substring(cpos+1);
        // Expects "platform:/plugin/<name>/<rest>". For the noconsol URL, <name> is
        // "com.ibm.voicetools.ide" and rest is "/bin/noconsol.exe".
        if (!s.substring(1, 7).equals("plugin"))
            return (null);

        cpos = s.indexOf('/', 8);
        String rest = s.substring(cpos);
        s = s.substring(8, cpos);          // this is the plugin name
        		
        File f = new File(uniboard);
        		
        // make a list of matching names
        String s2[] = f.list();
        if (s2 == null || s2.length == 0)
            return (null);   // something is wrong
        boolean bMatch = false;
        String resPathStr = null;
        String maxVersionStr = "";
        for(int i=0; i<s2.length; i++)
        {
            // Matches the bare plugin name or the name followed by "_<version>". Suffixes are
            // ordered with String.compareTo. A bare name ("" suffix) ranks below any versioned
            // one, and on a tie the later directory entry wins.
            if (s2[i].startsWith(s))
            {
                String s3 = s2[i].substring(s.length());
                if ((s3.length() <= 0) || (s3.charAt(0) == '_'))
                {
                    if (s3.compareTo(maxVersionStr) >= 0)
                    {
                        maxVersionStr = s3;
                        resPathStr = s2[i];
                        bMatch = true;
                    }
                }
            }
        }
        
        if (bMatch)
        {
            rest = uniboard+resPathStr+rest;
            StringBuffer resultSB = new StringBuffer(rest);
        		   
        	// Converts URL slashes to the platform separator so the result is a file path.
        	for(int i=0; i<resultSB.length(); i++)
        		if(resultSB.charAt(i) == '/')
        		    resultSB.setCharAt(i, File.separatorChar);
        			
			return(resultSB.toString());
		}
		else
		{
		  return (null);
		}
    }
	
    /**
     * Common method to add messages to the Task List for the Voice Toolkit.  If buildproblems is true then any existing
     * VoiceToolkit messages in the TaskList for the specified resource will be removed before new ones are added.
     */
	public static void
	addToTaskLists(IResource resource, String markerType, VoiceToolkitTask tasks[], boolean buildproblems)
	{
		try {
			// Old markers are removed only for a build pass; otherwise the new ones are added to
			// the existing ones.
			if (buildproblems == true) {
				cleanTaskLists(resource, markerType);
			}

			// The tasks array must end with a null entry. Without one the index runs off the end,
			// the exception is logged below, and markers already created stay.
			for(int x = 0; tasks[x] != null; x++)
			{
				IMarker marker = resource.createMarker(markerType);

				HashMap	hash = new HashMap();
				hash.put(IMarker.SEVERITY,   new Integer(tasks[x].severity));
				hash.put(IMarker.MESSAGE,    tasks[x].message);
				hash.put(IMarker.LINE_NUMBER,new Integer(tasks[x].lineNumber));
				hash.put(IMarker.LOCATION,   tasks[x].location);

				marker.setAttributes(hash);
			}
		} catch (CoreException ce) {
			// markerType is the "who", so Log.log writes it as given.
			Log.log(markerType, ce);
		} catch (Exception e) {
			Log.log(markerType, e);
		}
	}

    /**
     * Common method to remove TaskList entries of the given marker type from a resource.
     */
	public static void
	cleanTaskLists(IResource resource, String markerType) throws CoreException
	{
		// Only markers of exactly this type on this resource are removed: subtypes and child
		// resources are untouched.
		IMarker m[] = resource.findMarkers(markerType, false, IResource.DEPTH_ZERO);

		if(m != null)
			for(int x = 0; x < m.length; x++)
				m[x].delete();
	}

    /**
     * Common method to spawn a process.
     */
	public static Process
	exec(String cmd[], File dir) {
		// cmd[0] is rewritten in place, so the caller's array is changed.
		if (cmd[0].toLowerCase().startsWith("platform:")) {
			try {
				java.net.URL url = Platform.resolve(new java.net.URL(cmd[0]));
				// A URL that does not resolve to a file returns null without launching anything.
				if (url == null || !url.getProtocol().equals("file"))
					return null;
				cmd[0] = url.getFile().replace('/', File.separatorChar);
				// On Windows: If platform plugin spec starts with "/C:" or "\C:" strip the
				// leading separator
				if (cmd[0] != null && cmd[0].length() > 2
						&& (cmd[0].charAt(0) == '/' || cmd[0].charAt(0) == '\\')
						&& (cmd[0].charAt(2) == ':'))
					cmd[0] = cmd[0].substring(1);
			} catch (java.net.MalformedURLException e) {
				// If the fallback also fails, cmd[0] keeps the platform: text and the launch is
				// still attempted.
				String res = alternatePlatformParser(cmd[0]);
				if (res != null) {
					cmd[0] = res;
				}
			} catch (Exception e) {

			}
		}
			try {
				// Any launch failure returns null, so callers must check. A null environment makes
				// the child inherit the IDE's environment.
				return Runtime.getRuntime().exec(cmd, getVoiceToolkitEnvironment(), dir);
			} catch (Exception e) {
				return null;
			}

	}

	public static Process
	exec(String cmdline, File dir) {
		// The line is split on whitespace with no quoting, so "a b c" becomes three arguments. A
		// path containing spaces is split too.
		String s[] = new String[new StringTokenizer(cmdline).countTokens()];

		StringTokenizer st = new StringTokenizer(cmdline);
		for(int x=0; st.hasMoreTokens(); x++)
			s[x] = st.nextToken();

		return exec(s, dir);
	}

	public static Process
	exec(String cmd[]) {
		return exec(cmd, null);
	}
	
	public static Process
	exec(String cmdline) {
		return exec(cmdline, null);
	}

    /**
     * Common method to determine if the project is a VoiceTools project and if so, then what type of nature is associated with the project.
     */
	public static String getNatureID(IProject project)
	{
		try
		{
			// Only the multimodal nature is recognised. A CoreException gives null, the same as a
			// non-VoiceTools project.
			if (project != null && project.hasNature("com.ibm.voicetools.mmide.MultimodalNature"))
			{
			    return("com.ibm.voicetools.mmide.MultimodalNature");
			}
		} catch (CoreException ce) {
		}
		
		return(null);
	}

    /**
     * Common method to determine if the resource's project is a VoiceTools project and if so, then what type of nature is associated with the resource.
     */
	public static String getNatureID(IResource resource) {
		if (resource != null) {
			return getNatureID(resource.getProject());
		}
		return (null);
	}
	
	private static String stripDriveSeparator(String path)
	{
		// On Windows: If the path starts with "/C:" or "\C:" strip the leading separator
		if (path != null && path.length() > 2
				&& (path.charAt(0) == '/' || path.charAt(0) == '\\')
				&& (path.charAt(2) == ':'))
			return path.substring(1);
		return path;
	}

	public static String getNoConsolePath()
	{
		// The path is cached only after a successful resolve, so a failed lookup is retried on the
		// next call.
		if (noconsolePath == null) {
			try {
				java.net.URL url = Platform.resolve(new java.net.URL(noconsoleURLString));
				if (url == null || !url.getProtocol().equals("file"))
					;
				else
          noconsolePath = stripDriveSeparator(url.getFile().replace('/', File.separatorChar));
			} catch (java.net.MalformedURLException e) {
				String res = alternatePlatformParser(noconsoleURLString);
				if (res != null) {
					noconsolePath = res;
				}
			} catch (Exception e) {

			}
		}
		return noconsolePath;
	}
	
	
	/*
	 *  create a string array to hold the environment for the voice toolkit
	 *  based on running the noconsol program with the command "cmd.exe /c set"
	 *  so the variables defined are consistent with every invocation
	 */
	private static String[] createVoiceToolkitEnvironment()
	{
		String vtenv[] = null;
		
		try
		{
			String noconsolcmd[] = new String[2];
			noconsolcmd[0] = getNoConsolePath();
			// The whole "cmd.exe /c set" string is passed to noconsol as a single argument.
			noconsolcmd[1] = "cmd.exe /c set";

			// If exec returns null, the resulting exception is caught below and the environment
			// stays null.
			Process p = exec(noconsolcmd);
			InputStream is = p.getInputStream();
			String currentline = null;
			HashMap envsettings = new HashMap();

			// read back the environment variable this child process has just defined
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			try {
			while ( (currentline = br.readLine()) != null ) 
			{
				// Each line is split at its first '=', and keys are uppercased so the "PATH" and
				// "CLASSPATH" lookups below match. A line without '=' throws and abandons the
				// whole environment.
				int sepindex = currentline.indexOf('=');
				envsettings.put(currentline.substring(0, sepindex).toUpperCase(), currentline.substring(sepindex+1) );
			}
			} finally {
				p.destroy();
				br.close();
				p.getOutputStream().close();
				p.getErrorStream().close();
			}

			// get known files and add it to the classpath
			String jvmpathtest1 = "platform:/plugin/com.ibm.voicetools.browser.wvrsim" + 
			"/../../../voicetoolkit/jvm/jre/bin/";
			String vxipath = null;
			String jvmpath = null;
			String vtvxipath = null;

			// derive JRE and VXI path used to launch VoiceTools and place in the 
			// modified environment
			try
			{
				// Resolves the wvrsim plugin location, then climbs three levels to the
				// voicetoolkit JRE bin directory.
				java.net.URL url = Platform.resolve(new java.net.URL(jvmpathtest1));
				if (url == null || !url.getProtocol().equals("file"))
					;
				else
				{
					String unipath = stripDriveSeparator(url.getFile().replace('/', File.separatorChar));
					System.out.println("JRE path " + unipath);
					jvmpath = unipath;
				}
			}
			catch (IOException ie)
			{
			}

			try
			{
				java.net.URL url = Platform.resolve(new java.net.URL("platform:/plugin/com.ibm.voicetools.browser.wvrsim"));
				if (url == null || !url.getProtocol().equals("file"))
					;
				else
				{
					String unipath = stripDriveSeparator(url.getFile().replace('/', File.separatorChar));
					vxipath = unipath;
			    // The classpath separator is a hard-coded ';'.
			    String classpathsegment = vxipath + ";" + vxipath + File.separatorChar + "dtsim.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "ibmcctl.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "ibmdtalk.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "ibmdtext.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "ibmdtext2.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "ibmgrammar.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "js.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "vxi.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "vxiev.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "vxisrvc.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "xerces.jar";
	        classpathsegment = classpathsegment + ";" + vxipath + File.separatorChar + "xercesImpl.jar";
	        vtvxipath = classpathsegment;
	        // The first two characters of the plugin path are taken as the drive and the remainder
	        // as the directory.
	        envsettings.put("DTJ_DRIVE", vxipath.substring(0,2));
	        envsettings.put("DTJ_DIR", vxipath.substring(2));
	        envsettings.put("DTJ_HOME", vxipath);
				}
			} catch (Exception e) {
			}
			
			// modify the calculated environment entry with the path used by voicetools
			if (jvmpath != null)
	        envsettings.put("PATH",	jvmpath + ";" + envsettings.get("PATH"));
			// modify the calculated environment entry with the classpath used by voicetools
			if (vtvxipath != null)
	        envsettings.put("CLASSPATH", vtvxipath + ";" + envsettings.get("CLASSPATH"));

			// from the modified environment, create the string used by Runtime.exec to create the runtime
	        Collection vcollection = envsettings.values();
	        Set vset = envsettings.keySet();
	        Iterator iterator = vset.iterator();
	        // One "KEY=value" entry per key. Order follows HashMap iteration and is unspecified.
	        vtenv = new String[vset.size()];
	        
	        int index = 0;
	        while (iterator.hasNext()) {
	          String key = (String) iterator.next();
	          String val = (String) envsettings.get(key);
	          vtenv[index++] = key + "=" + val;
	        }
		}
		catch (Exception e)
		{
		}
		// null on any failure, which leaves launched processes with the inherited environment.
		return(vtenv);
	}
	
	public static String[] getVoiceToolkitEnvironment()
	{	
		return toolkitenv;
	}
}
