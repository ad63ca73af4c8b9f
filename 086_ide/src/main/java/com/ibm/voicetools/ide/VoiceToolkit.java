/*
 * Finds the product install directory, resolves "platform:/plugin/..." URLs to file-system paths,
 * starts external processes with a prepared environment, and manages workspace markers. The static
 * initializer runs once, and its order matters: toolkitdir is set first because the fallback URL
 * parser builds the plugins path from getToolkitDir(). createVoiceToolkitEnvironment then launches
 * a helper through exec while toolkitenv is still null, so that first child inherits the IDE's own
 * environment. Path resolution tries FileLocator.resolve first and only then scans the plugins
 * directory itself.
 */
package com.ibm.voicetools.ide;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class VoiceToolkit
{
  private static String toolkitdir="";
  /**
   * Array of "NAME=VALUE" strings handed to every exec call; it stays null when building the
   * environment fails.
   */
  private static String[] toolkitenv;
  private static String noconsoleURLString = "platform:/plugin/com.ibm.voicetools.ide/bin/noconsol.exe";
  /**
   * Filled lazily by getNoConsolePath. While it is null, each call tries to resolve the path
   * again, so a failed resolution is retried later.
   */
  private static String noconsolePath = null;
  
  static
  {
    toolkitdir = getVoiceToolkitProductDirectory();
    toolkitenv = createVoiceToolkitEnvironment();
  }
  
  /**
   * Instances only recompute the shared static directory; every other member is static.
   */
  public VoiceToolkit(){
    toolkitdir = getVoiceToolkitProductDirectory();
  }
  
  /**
   * Returns the install location's canonical path with a trailing separator. On any exception it
   * falls back to the folder holding java.home, also ending in a separator.
   */
  public static String getVoiceToolkitProductDirectory(){
    String vtpath = "";
    try
    {
      Location loc = Platform.getInstallLocation();

      URL urlnoconsole = loc.getURL();

      vtpath = new File(urlnoconsole.getFile()).getCanonicalPath();

      vtpath = vtpath + File.separatorChar;
    }
    catch (Exception e1)
    {
      vtpath = System.getProperty("java.home");
      // For example, java.home "/opt/vt/jre" gives lastIndexOf 7 and the result "/opt/vt/".
      vtpath = vtpath.substring(0, vtpath.lastIndexOf(File.separatorChar) + 1);
    }
        
    return vtpath;
  }
  
  public static String getToolkitDir(){
    return toolkitdir;
  }
  
  
  /**
   * Parse a platform: URL.
   *
   * This is a fallback routine in case FileLocator.resolve fails.
   * This routine assumes that every plugin subdirectory has a variable name.
   * In other words, there is a directory named "com.ibm.voicetools.editor_xxx"
   * in the plugins directory.
   *
   * Return the path inside the best matching plugin directory,
   * or null if the URL is not a valid platform plugin URL or no plugin matches
   *
   * @param   paramPlatformPath  the URL to parse
   * @return  resolved file system path, or null
   *
   **/

  public static String alternatePlatformParser( String paramPlatformPath ) {

     String retstr = null;
     String pathname;

     pathname = getToolkitDir() + "plugins" + File.separatorChar ;

     // strip a leading slash in front of a drive letter
     if ( pathname.startsWith( "/" ) && pathname.charAt( 2 ) == ':' ) {
        // For example, "/C:/vt/plugins/" becomes "C:/vt/plugins/".
        pathname = pathname.substring( 1 );  // 0 base
     }

     if ( paramPlatformPath == null ) {return null;}
     int colonpos;

     colonpos = paramPlatformPath.indexOf( ':' );
     if ( colonpos == -1 ) {return null;}  // no colon

     // Only the "platform" scheme is accepted, compared case-sensitively.
     if ( ! paramPlatformPath.substring( 0, colonpos ).equals( "platform" ) ) {
        return null;
     }
     String remainingPart = paramPlatformPath.substring( colonpos + 1 ); // remove scheme

     // Expects "platform:/plugin/name/sub". Here remainingPart is "/plugin/name/sub", and the
     // plugin name starts at index 8. The subpath may be missing.
     if ( ! remainingPart.substring( 1, 7 ).equals( "plugin") ) {
        return null;
     }
     // Worked example: "platform:/plugin/com.ibm.voicetools.ide/bin/noconsol.exe" gives the plugin
     // name "com.ibm.voicetools.ide" and the subpath "/bin/noconsol.exe". With no subpath,
     // nextslash is the string length and the subpath is empty.
     int nextslash = remainingPart.indexOf( '/', 8 );
     if ( nextslash == -1 ) {nextslash = remainingPart.length();}
     String sPluginName;
     sPluginName = remainingPart.substring( 8, nextslash );

     String sSubpath;
     sSubpath = remainingPart.substring( nextslash );

     File plugindir = new File(pathname);
     String directories[] = plugindir.list();

     int nbrMatches = 0;
     int i;

     String bestMatch = null;
     String alphaExtension = "";
     String bestAlphaExtension = "";

     if ( directories == null || directories.length == 0 ) {return null;}

     // An entry matches if it equals the plugin name or continues it with "_". The string-wise
     // greatest suffix wins, and on a tie the later entry wins. An empty suffix sorts below any
     // "_..." suffix, so "name_6.0" beats "name". Ordering is by characters, so "_10" sorts before
     // "_9". nbrMatches only records that some match was found.
     for ( i=0; i < directories.length; i++ ) {  // find the highest matching directory
        if ( directories[i].startsWith( sPluginName) ) {
           alphaExtension = directories[i].substring(sPluginName.length());
           if ( alphaExtension.length() > 0 ) {
             // a version suffix must start with '_'
              if ( alphaExtension.charAt(0) != '_' ) {continue;}
           }
           if ( alphaExtension.compareTo( bestAlphaExtension) >= 0 ) {
              bestAlphaExtension = alphaExtension;
              bestMatch = directories[i];
              nbrMatches++;
           }
        }
     }
     if ( nbrMatches > 0 ) {
        StringBuffer sb = new StringBuffer( pathname + bestMatch + sSubpath );
        // Turns the URL's forward slashes, including those of the subpath, into native separators.
        for ( i=0; i < sb.length(); i++ ) {
          if ( sb.charAt(i) == '/' ) {
            sb.setCharAt(i, File.separatorChar);
          }
        }
        retstr = sb.toString();
     }
    return retstr;

  }
  
  
  /**
   * Creates one marker of the given type per task, with severity, message, line number and
   * location. Tasks are read until the first null entry, so the array must hold a null after the
   * last task. setNoTasks first deletes this resource's existing markers of the type. Any
   * exception is logged under the type string, and markers created before it remain.
   */
  public static void addToTaskLists(IResource resource, String type, VoiceToolkitTask[] tasks, boolean setNoTasks){

    try {
      if (setNoTasks)
        cleanTaskLists(resource, type);
      for (int i = 0; tasks[i] != null; i++) {
        IMarker marker = resource.createMarker(type);
        Map<String, Object> attrMap = new HashMap<String, Object>();
        attrMap.put(IMarker.SEVERITY, new Integer(tasks[i].severity));
        attrMap.put(IMarker.MESSAGE, tasks[i].message);
        attrMap.put(IMarker.LINE_NUMBER, new Integer(tasks[i].lineNumber));
        attrMap.put(IMarker.LOCATION, tasks[i].location);
        marker.setAttributes(attrMap);
      }
    } catch (CoreException e) {
      Log.log(type, e);
    } catch (Exception e) {
      Log.log(type, e);
    }
  }

  /**
   * Because includeSubtypes is false and the depth is DEPTH_ZERO, only markers of exactly this
   * type on the resource itself are deleted, not those on its children.
   */
  public static void cleanTaskLists(IResource resource, String type) throws CoreException {
    IMarker[] markers = resource.findMarkers(type, false, IResource.DEPTH_ZERO);
    if (markers != null) {
      for (int i = 0; i < markers.length; i++) {
        markers[i].delete();
      }
    }
  }

  /**
   * A leading "platform:" program path is rewritten in the caller's own array when it resolves.
   * Launch failures are swallowed, so callers get null and must check for it.
   */
  public static Process exec(String[] cmdarray, File dir){
    Process p = null;

    if (cmdarray[0].toLowerCase().startsWith("platform:")) {
      String tempPath = getPlatformURLPath(cmdarray[0]);
      if (tempPath != null) {
        cmdarray[0] = tempPath;
      }
    }
    
      
    try {
      p = Runtime.getRuntime().exec(cmdarray, getVoiceToolkitEnvironment(), dir);
    } catch (Exception e) {
      // failed
    }
    return p;
  }

  /**
   * Splits on whitespace only, without honouring quotes, so an argument that contains spaces
   * becomes several tokens. The tokens are counted first to size the array.
   */
  public static Process exec(String command, File dir){
    Process p = null;
    int idx = 0;
    int count = new StringTokenizer(command).countTokens();
    String[] stoken = new String[count];
    StringTokenizer st =  new StringTokenizer(command);
    while (st.hasMoreTokens()){
      stoken[idx++] = st.nextToken(); 
    }
    p=exec(stoken,dir);
    return p;
  }

  public static Process exec(String[] cmdarray){
	  // A null directory makes Runtime.exec use the current process's working directory.
	  return exec(cmdarray,null);
  }

  public static Process exec(String command){
	  return exec(command,null);
  }

  /**
   * Reports only the multimodal nature; every other project, a null project, or a CoreException
   * from hasNature gives null.
   */
  public static String getNatureID(IProject project) {
    try{
      if ((project != null) && (project.hasNature("com.ibm.voicetools.mmide.MultimodalNature"))) {
        return "com.ibm.voicetools.mmide.MultimodalNature";
      }
    } catch (CoreException e) {
      return null;
    }
    return null;
  }
  
  public static String getNatureID(IResource resource){
    if (resource != null)
      return getNatureID(resource.getProject());
    else
      return null;
  }
  
  /**
   * The helper's location does not change during a session, so it is resolved once and then
   * reused.
   */
  public static String getNoConsolePath(){
    // caching path to noconsole.exe to save time
    if (noconsolePath == null) {
      noconsolePath = getPlatformURLPath(noconsoleURLString);
    }
    
    return noconsolePath;
  }
  
  /**
   * Turns a file URL into a native path, e.g. "file:/c:/vt/jre/bin/javaw.exe" becomes
   * "c:\vt\jre\bin\javaw.exe" on Windows. A URL that is not a valid URI, such as one with
   * unescaped spaces, is taken as it reads.
   */
  public static String getFileURLPath(URL url) {
    try {
      return new File(url.toURI()).getPath();
    } catch (URISyntaxException e) {
      return new File(url.getFile()).getPath();
    }
  }

  /**
   * True when the comma-separated list, such as an editor's "extensions" attribute, holds the
   * extension as a whole entry: "xml, srgxml" lists "xml" but not "ml".
   */
  public static boolean listsExtension(String extensions, String extension) {
    String[] parts = extensions.split(",");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].trim().equals(extension))
        return true;
    }
    return false;
  }

  /**
   * Only a resolved "file" URL is accepted, and its canonical path is returned. Any other
   * protocol, a malformed URL or an exception falls through to alternatePlatformParser, which
   * returns null when no plugin folder matches.
   */
  public static String getPlatformURLPath(String platformpath) {
    URL url;
    String tempPath = null;
    
    try {
      url = FileLocator.resolve(new URL(platformpath));
      if (url != null) {
        if (url.getProtocol().equals("file")) {
          tempPath = new File(url.getPath()).getCanonicalPath();
        }
      }
    } catch (Exception e) {
      // invalid URL
    }
    // if resolve fails try parsing manually
    if (tempPath == null) {
       tempPath = alternatePlatformParser(platformpath);
    }
    return tempPath;
  }
  
  
  /**
   * Builds the child-process environment by running the helper with "cmd.exe /c set" as one
   * argument and reading its NAME=VALUE lines. Keys are upper-cased so that later lookups such as
   * "PATH" match whatever case the shell reports. If any step throws, for example on a line
   * without '=', the result stays null and processes then inherit the IDE's environment.
   */
  private static String[] createVoiceToolkitEnvironment(){
    String[] s = null;
    String path = null;
    String classpath = null;

    try {
      String[] noconsolecmd = new String[2];
      noconsolecmd[0] = getNoConsolePath();
      noconsolecmd[1] = "cmd.exe /c set";
      Process p = VoiceToolkit.exec(noconsolecmd);
      InputStream is = p.getInputStream();

      HashMap<String,String> hmap = new HashMap<String,String>();
      
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      String line;
      try {
      while((line = br.readLine())!= null){
          int idx = line.indexOf('=');
          hmap.put(line.substring(0,idx).toUpperCase(),line.substring(idx+1));
      }
      } finally {
         // The reader is closed only after all output has been read, and then the process is
         // destroyed.
         br.close();
         p.getErrorStream().close();
         p.getOutputStream().close();
         p.destroy();
      }
      
      
      // add voice tools voicetoolkit to path
      String gotbinpath = getPlatformURLPath("platform:/plugin/" + 
                                             "com.ibm.voicetools.browser.wvrsim" +
                                             "/../../../voicetoolkit/jvm/jre/bin/" );
      if ( gotbinpath != null ) {
         path = gotbinpath;
      }
      
  
      // add voice tools simulator to classpath
      try
      {
        // The simulator plugin folder and its jars are joined with ";", the Windows separator,
        // like the PATH built below.
        String u = getPlatformURLPath("platform:/plugin/" + "com.ibm.voicetools.browser.wvrsim" );
        if ( u != null ) {
           classpath = "";
           
           classpath += u;
           classpath += ";";
           classpath += u + File.separatorChar + "dtsim.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "ibmcctl.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "ibmdtalk.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "ibmdtext.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "ibmdtext2.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "ibmgrammar.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "js.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "vxi.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "vxiev.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "vxisrvc.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "xerces.jar";
           classpath += ";";
           classpath += u + File.separatorChar + "xercesImpl.jar";
  
           
           // For example, "C:\vt\plugins\sim" gives DTJ_DRIVE "C:" and DTJ_DIR "\vt\plugins\sim".
           hmap.put("DTJ_DRIVE",u.substring(0,2));
           hmap.put("DTJ_DIR",u.substring(2));
           hmap.put("DTJ_HOME",u);

        }
      } 
      catch(Exception e){} // can't add to classpath
      
      
      if (path != null) {
        // Prepending puts the bundled JRE ahead of the inherited PATH entries when a child looks
        // up a program.
        hmap.put("PATH",path+";"+hmap.get("PATH"));
      }

      if (classpath != null) {
        hmap.put("CLASSPATH",classpath+";"+hmap.get("CLASSPATH"));
      }

      @SuppressWarnings("unused")
	Collection<String> c = hmap.values();
      // obtain an iterator over the keys
      Set<String> set = hmap.keySet();
      Iterator<String> itr = set.iterator();


      // One "KEY=VALUE" string per map entry, in HashMap order, which is the envp form
      // Runtime.exec expects.
      s = new String[set.size()];
      
      int idx = 0;
      // iterate through Map
      String key;
      String value;
      while(itr.hasNext())
      {
        key=itr.next();
        value = hmap.get(key);
        s[idx++] = key +"=" + value;
      }

    } catch (Exception e) {
      // environment could not be built
    }   

    return s;
  }
  
  public static String[] getVoiceToolkitEnvironment() {
    // Returns the shared array itself and not a copy; it is null if building failed or is still in
    // progress.
    return toolkitenv;
  }
}
