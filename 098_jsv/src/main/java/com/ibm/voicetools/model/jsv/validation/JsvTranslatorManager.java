package com.ibm.voicetools.model.jsv.validation;

import com.ibm.etools.validation.jsp.AJspTranslator;
import com.ibm.etools.validation.jsp.JspCompilerV51;
import com.ibm.etools.validation.jsp.JspCompilerV6;
import com.ibm.etools.validation.jsp.JspTranslationContext;
import com.ibm.etools.validation.jsp.JspTranslatorClassic;
import com.ibm.etools.validation.jsp.JspValidationCorePlugin;
import com.ibm.etools.validation.jsp.JspValidationLogger;
import com.ibm.wsspi.jsp.tools.JspTools;
import com.ibm.wsspi.jsp.tools.JspToolsFactoryHelper;
import com.ibm.wsspi.jsp.tools.JspToolsOptionKey;
import com.ibm.wsspi.jsp.tools.JspToolsOptionsMap;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jem.internal.adapters.jdom.JavaModelListener;

/**
 * Caches the Jsp translators based on the project
 */

public class JsvTranslatorManager extends JavaModelListener implements IResourceChangeListener {

	/**
	 * Most recently used first, at most MAXIMUM_NUM_CACHED_OBJECTS translators, one per project
	 * matched by project toString.
	 */
	private LinkedList jspTranslators = null;
	/**
	 * Non-null exactly while a resource listener is registered, so the listener is added at most
	 * once at a time.
	 */
	private IWorkspace currentWorkspace = null;
	private static JsvTranslatorManager jspTranslatorManager = null;
    private static final int MAXIMUM_NUM_CACHED_OBJECTS = 3;

    /**
     * -1 means no stamp is pending from the builder.
     */
    private long classpathTimeStamp = -1;
    private boolean checkClassPath = false;
    private static final String classPath = ".classpath";

  /**
   * Constructor.
   */
  private JsvTranslatorManager() {
    super();
    
    jspTranslators = new LinkedList();
    this.currentWorkspace = null;
    // finish() removes this listener again.
    JavaCore.addElementChangedListener(this);
  }
  
  protected IJavaProject getJavaProject() {
	  return null; //Note: can't get Java project for JSP though it can live in a Java project
  }
  /**
   * Removes all cached translators and stops listening for Java element changes.
   */
  public void finish() {  
	  this.removeAllProjects();
	  JavaCore.removeElementChangedListener(this);
  }

  /**
   * <p>This is the single access point to obtain an IJspTranslator implementation.</p>
   *
   * <p>Obtains a translator without a specific server version.</p>
   */
  public AJspTranslator getJspTranslator(IProject project, int jspLevel, boolean precompilation) {
	  // -1 is passed as the server version. A cached translator with another version is rebuilt,
	  // so mixing the two overloads for one project replaces it each time.
	  return getJspTranslator(project, jspLevel, precompilation, -1);
  }

  /**
   * <p>Obtain an IJspTranslator implementation based on the given serverVersion.</p>
   */
  public AJspTranslator getJspTranslator(
      IProject project,
      int jspLevel,
      boolean precompilation,
      int serverVersion) {

    // A cached translator is reused only when level, precompilation mode and server version all
    // match; any mismatch terminates it and creates a new one.
    AJspTranslator translator = getTranslator(project);

    if (translator != null) {
      // The level of JSP specification has changed within the translator, so 
      // re-initialize the translator, which means that we will clean up and
      // remove the existing translator
      if (translator.getJSPLevel() != jspLevel) {
        this.removeProject(project);
        translator = null;
      }
      // The mode to translator precompilation has changed, so re-intialize
      // the translator
      else if (precompilation != translator.getPrecompilation()) {
        this.removeProject(project);
        translator = null;
      }
      else if (serverVersion != translator.getServerVersion()) {
          this.removeProject(project);
          translator = null;
      }
    }
    
    if (translator == null) {
      // The resource listener is registered lazily, on the workspace of the first project that
      // needs a translator.
      if (this.currentWorkspace == null) {
        this.currentWorkspace = project.getWorkspace();
        this.currentWorkspace.addResourceChangeListener(this);
      }

      try {
          // Create the JSP Translator in the precompilation mode if we are
          // bulding, or create the translator for runtime operation
          if (precompilation) {
              // Only precompilation with server version 1 or 2 uses JspCompilerV51; every other
              // version, including -1, gets MyJspCompilerV6.
              if ((serverVersion == 2)||(serverVersion == 1)) {
            	  translator = new JspCompilerV51(project
                           , serverVersion
                           );
              }
              else {
            	  translator = new MyJspCompilerV6(project, precompilation, serverVersion);    	
                  
              }
          }
          else if (jspLevel == 0) {
              // JSP level 0 - JspTranslatorClassic can handle this
        	  translator = new JspTranslatorClassic(project);      	
          }
          else {
        	  translator = new MyJspCompilerV6(project, precompilation, serverVersion);     	
          }
      }
      catch (Exception e) {
        // Initialization of the translator will not work, so return as gracefully 
        // as possible
    	  JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write("Could not create JspTranslator for project: " + project.toString());
    	  JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
        // On creation failure null is returned and the cache is left unchanged.
        return null;
      }
    }
    
    // Moves the translator to the front, possibly evicting the least recently used one.
    if (translator != null) {
        // Lets maintain the cache
        this.updateCache(translator);
    }
    
    // Guarenteed to be an instance of the translator
    return translator;
  }

  /**
   * Obtain the singleton or instance of the cache
   */
  public static JsvTranslatorManager getSingleton() {
    // Created on first call; construction also registers a Java element listener.
    if (jspTranslatorManager == null) {
      jspTranslatorManager = new JsvTranslatorManager();
    }
    
    return jspTranslatorManager;
  }

  /**
   * @return AJspTranslator if found, null otherwise
   */
  private AJspTranslator getTranslator(IProject project) {
    // Linear search by project toString; returns the first match or null.
    ListIterator iterator = jspTranslators.listIterator();
    AJspTranslator translator = null;
    boolean foundTranslator = false;
    
    while ((!foundTranslator) && (iterator.hasNext())) {
      translator = (AJspTranslator) iterator.next();
      if (translator.getProject().toString().equals(project.toString())) {
        foundTranslator = true;
      }
    }

    if (!foundTranslator) {
      translator = null;
    }
    return translator;
  }
  protected boolean isClassPathChange(IJavaElementDelta delta) {
    final int flags = delta.getFlags();

    // 0x40/0x80/0x100: added to, removed from or reordered on the classpath;
    // 0x3000: source attached or detached
    if (delta.getKind() == IJavaElementDelta.CHANGED && (flags & 0x40) != 0
        || (flags & 0x80) != 0
        || (flags & 0x100) != 0
        || (flags & 0x3000) != 0) {
      return true;
    }

    return false;
  }
  /**
   * Any class file change drops every cached translator and the resource listener.
   */
  protected void processJavaElementChanged(IClassFile classFile, IJavaElementDelta delta) {
	  removeAllProjects();
  }
  protected void processJavaElementChanged(IPackageFragmentRoot packageFragmentRoot, IJavaElementDelta delta) {
	  // With a stamp recorded by the builder, the decision waits for the Java project delta;
	  // otherwise the project's translator is dropped at once.
	  if (isClassPathChange(delta)) {
		  // Defer the check until the Java project delta is processed
		  if (this.classpathTimeStamp != -1) {
			  this.checkClassPath = true;		  
		  } else {
			  this.removeProject(packageFragmentRoot.getJavaProject().getProject());
		  }
	  } 
  }
  public void setLastClasspathTimeStamp(long classpathTimeStamp) {
	  this.classpathTimeStamp = classpathTimeStamp;
  }
  /**
   * Children are processed first so package root deltas can set checkClassPath before it is read.
   * The stamp is reset to -1 afterwards, so a recorded stamp covers only one project delta.
   */
  protected void processJavaElementChanged(IJavaProject javaProject, IJavaElementDelta delta) {
	  processChildren(javaProject, delta);
	  if (this.classpathTimeStamp != -1) {
		  if (this.checkClassPath) {
			  this.checkClassPath = false;
			  IResourceDelta resourceDelta[] = delta.getResourceDeltas();
			  if (resourceDelta != null) {
					IProject project = javaProject.getJavaProject().getProject();
				    IPath classPathPath = project.getFullPath().append(JsvTranslatorManager.classPath);
				    boolean projectCached = false;
					
				    // Only the project's own .classpath delta matters, and the loop stops at the
				    // first match. The translator is dropped only when the file's stamp differs
				    // from the one the builder recorded, meaning it changed again after the
				    // builder's full rebuild.
				    for (int index = 0; (index < resourceDelta.length) && (!projectCached); index++) {
				      if (resourceDelta[index].getFullPath().equals(classPathPath)) {
				        IFile classPathFile = project.getFile(JsvTranslatorManager.classPath);
				        
				        if ((classPathFile != null) && (classPathFile.getModificationStamp() != this.classpathTimeStamp)) {
				        	removeProject(project);
				        }
				       
				        // Set true to exit the loop
				        projectCached = true;
				      }
				    }
			  }
		  }
		  this.classpathTimeStamp = -1;
	  }	  
  }
  /**
   * Remove and terminate the JspTranslator for all projects.
   */
  public void removeAllProjects() {
    // Each translator is terminated; a failure is logged but the entry is still removed. The
    // resource listener is then removed, and the next translator request registers it again.
    try {
      ListIterator iterator = jspTranslators.listIterator();
      
      while (iterator.hasNext()) {
        AJspTranslator translator = (AJspTranslator) iterator.next();
        
        try {
        	translator.terminateRegistry();
        }
        catch (Exception e) {
        	JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write("Problem terminating registry for project: " + translator.getProject().toString());
        	JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
        }
        iterator.remove();
      }
    }
    catch (Exception e) {
    	JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e.getMessage());
    	JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
    }
    if (this.currentWorkspace != null) {
      this.currentWorkspace.removeResourceChangeListener(this);
      this.currentWorkspace = null;
    }
  }

  /**
   * Remove and terminate the JspTranslator for the given project.
   */
  public void removeProject(IProject project) {
    // The entry is removed only after terminateRegistry returns; if it throws, the entry stays
    // cached.
    AJspTranslator translator = this.getTranslator(project);
    
    if (translator != null) {
      try {
    	  translator.terminateRegistry();
    	  jspTranslators.remove(translator);
      }
      catch (Exception e) {
    	  JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write("Problem terminating registry for project: " + translator.getProject().toString());
    	  JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
      }
    }
  }  

  /**
   * Drops the cached translator when a project is closed or deleted.
   */
  public void resourceChanged(IResourceChangeEvent event) {
    // Remove the project object ONLY when we close or remove the project
    if ((event.getType() == IResourceChangeEvent.PRE_CLOSE) 
        || (event.getType() == IResourceChangeEvent.PRE_DELETE)) {
      // For PRE_CLOSE and PRE_DELETE the event resource is the project; other event types are
      // ignored.
      this.removeProject((IProject) event.getResource());
    }
  }

  /**
   * Update the cache based on precedence - Set the parameter item at the begineing of the list
   * since the item is currently being used
   */
  private void updateCache(AJspTranslator translator) {
    // Example with limit 3: cache [A, B, C] plus new D evicts C and gives [D, A, B]; reusing B
    // gives [B, A, C].
    ListIterator iterator = jspTranslators.listIterator();
    AJspTranslator prevTranslator = null;
    boolean foundTranslator = false;

    while ((!foundTranslator) && (iterator.hasNext())) {
      prevTranslator = (AJspTranslator) iterator.next();
      if (prevTranslator.getProject().toString().equals(translator.getProject().toString())) {
        foundTranslator = true;
      }
    }

    if (!foundTranslator) {
      if (jspTranslators.size() >= MAXIMUM_NUM_CACHED_OBJECTS) {
        /* --------------------------------------------------------------------------- */
        /* Remove the last element in the cache and terminate the registry for that    */
        /* element. The translator element is a valid object                           */
        /* --------------------------------------------------------------------------- */

        try {
          AJspTranslator oldTranslator = (AJspTranslator) jspTranslators.getLast();
          try {
            oldTranslator.terminateRegistry();
            jspTranslators.removeLast();
          }
          catch (Exception e) {
        	  JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write("Problem terminating registry for project: " + oldTranslator.getProject().toString());
        	  JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
          }
        }
        catch (NoSuchElementException e) {
          // nothing to evict
        }
      }
      
      // Add to the front of the list
      jspTranslators.addFirst(translator);
    }
    else {
      /* --------------------------------------------------------------------------- */
      /* Translator has been previously cached. Move the object to the front of list */
      /* --------------------------------------------------------------------------- */

      if (jspTranslators.indexOf(prevTranslator) != 0) {
        // Moved to the front only when not already first.
        jspTranslators.remove(prevTranslator);
        jspTranslators.addFirst(prevTranslator);
      }
    }
  }
  /**
   * V6 Jsp Compiler that compiles JSV files
   */
  static class MyJspCompilerV6 extends JspCompilerV6   {
    /**
     * Created lazily on the first translateJsp call and reused; terminateRegistry discards it so
     * the next call builds a new one.
     */
    private JspTools jspTools = null;
    private boolean isDebug;

    /**
     * Kept locally so it can be passed to setCreateDebugClassfiles.
     */
    public void setIsDebug(boolean isDebug){
    	super.setIsDebug(isDebug);
    	this.isDebug = isDebug;
    }
    
    public MyJspCompilerV6(IProject project,
                    boolean precompilation,
                    int    serverVersion)
      throws Exception {
      super(project, precompilation, serverVersion);
    }
    
    /**
     * The visitor throws a CoreException to stop the walk at the first .jsv file. The exception is
     * swallowed and the flag read afterwards.
     */
    private boolean checkForJsvs(IProject project) {
      JsvsExistVisitor visitor = new JsvsExistVisitor();
      try
      {
          project.accept(visitor, IResource.NONE);
      }
      catch (CoreException e)
      {}
      
      return visitor.foundJsps();
    }
    
    public void terminateRegistry() throws Exception
    {
    	// Only drops the tools reference; they are rebuilt on next use.
    	jspTools = null;
    }
    
    public void translateJsp(        JspTranslationContext context,
            String dependencyClasspath,
            String className,
            Hashtable taglibs,
            HashMap   looseLibs,
            String jspFile,
            IPath resourcesPath)throws Exception, Throwable
    {

      try{
        if(jspTools == null){
          if (isFullBuild) {
            // On a full build of a project with no .jsv file, nothing is created or compiled, so
            // the check runs again on the next call.
            if (!checkForJsvs(getProject())) {
              return;
            }
          }
          Properties config = new Properties();
          config.put("deprecation", "true");
          String enc = System.getProperty("file.encoding");
          if(enc != null){
            config.put("javaEncoding", enc);          
          }
          LogManager lm = LogManager.getLogManager();
          // A logger with this name, once added to the LogManager, stays there and is reused by
          // later translators; setProperties below points it at the current file and error list.
          Logger logger = lm.getLogger("com.ibm.ws.jsp");
          if(logger == null){
              logger = new JspValidationLogger("com.ibm.ws.jsp", null, project, jspFile, getErrors());
              
              // Do not use parent handlers, to prevent output to the console
              logger.setUseParentHandlers(false);                
              
              lm.addLogger(logger);
          }

      // Example: className "a" and dependencyClasspath "b" give "a:b" on Unix and "a;b" on
      // Windows.
      String fullClasspath = className + File.pathSeparatorChar + dependencyClasspath;
      
      jspTools = JspToolsFactoryHelper.getJspToolsFactory().createJspTools(jspFile);
      jspTools.setClasspath(fullClasspath);
      
      jspTools.setLogger(logger);
      jspTools.setForceCompilation(true);
        }
      ((JspValidationLogger)jspTools.getLogger()).setProperties(project, jspFile, getErrors(), new NullProgressMonitor());
      jspTools.setTaglibs(taglibs);
      jspTools.setLooseLibs(looseLibs);
      boolean keepGenerated = false;
      // Bit 2 of generatedTypes selects keeping generated class files.
      if ((generatedTypes & 2) == 2) {
    	  keepGenerated = true;
      }
      jspTools.setKeepGeneratedclassfiles(keepGenerated);
      jspTools.setCreateDebugClassfiles(isDebug);
      JspToolsOptionsMap options = new JspToolsOptionsMap();
      options.put(JspToolsOptionKey.keepGeneratedKey, new Boolean(!keepGenerated));
      jspTools.setOptions(options);
   
      // Work out the root folder and the path of the jsp file relative to it: the web project's
      // publishable folder, else the project's folder, as a full build takes it
      String jspRoot = project.getLocation().toOSString();
      // Example on Unix: root "/w/p/Web" and file "/w/p/Web/a/b.jsv" give "a/b.jsv" once the
      // leading separator is stripped.
      if (resourcesPath != null) {
    	  jspRoot = resourcesPath.toFile().toString();
      }
      String jspFileRelativeToAbsFolder = null;
      if (this.jspFile != null) {
    	  // attempt to use the jsp file to obtain both root dir and relative jsp file path to root dir
          String absJspFile = this.jspFile.toString();
          int startIndex = absJspFile.indexOf(jspRoot);
          if (startIndex != -1) {
        	  try {
        		  jspFileRelativeToAbsFolder = absJspFile.substring(startIndex + jspRoot.length(), absJspFile.length());
        		  
          		// get rid of leading file separator
        		  if (jspFileRelativeToAbsFolder.startsWith(java.io.File.separator)) {
        			  jspFileRelativeToAbsFolder = jspFileRelativeToAbsFolder.substring(1);
        		  }
        		  
        	  } catch (IndexOutOfBoundsException ex2) {
        		  jspFileRelativeToAbsFolder = this.jspFile.toString();
        	  }					        	  
          }
          
          else {
        	  // use file API to obtain jsp root given absolute file path
        	  jspRoot = this.jspFile.getParentFile().getAbsolutePath();

        	  // use root to obtain relative file path
        	  jspFileRelativeToAbsFolder = this.jspFile.getAbsolutePath();
        	  // When the root is not found in the file path, the parent folder becomes the root,
        	  // so the relative path is just the file name.
        	  startIndex = jspFileRelativeToAbsFolder.indexOf(jspRoot);
        	  if (startIndex != -1) {
        		  try {
        			  jspFileRelativeToAbsFolder = jspFileRelativeToAbsFolder.substring(startIndex + jspRoot.length(), jspFileRelativeToAbsFolder.length());
	        		  
	          		// get rid of leading file separator
	        		  if (jspFileRelativeToAbsFolder.startsWith(java.io.File.separator)) {
	        			  jspFileRelativeToAbsFolder = jspFileRelativeToAbsFolder.substring(1);
	        		  }
	        		  
	        	  } catch (IndexOutOfBoundsException ex2) {
	        		  jspFileRelativeToAbsFolder = this.jspFile.toString();
	        	  }					        		  
        	  }
          }
      }
      else {
    	  // Without a jsp file the relative path is empty, which only suits compileApp.
    	  jspFileRelativeToAbsFolder = "";
      }
      
    try
    {
        // A full build compiles everything under the root; otherwise only the one relative file.
        if (isFullBuild) {
          jspTools.compileApp(jspRoot);
        } else {
          jspTools.compileFile(jspRoot, jspFileRelativeToAbsFolder);
        }
    }
    catch(Exception e){
        throw e;
    }
      }
      catch(Throwable t){
        throw t;
      }
    }
    private class JspsExistVisitor implements IResourceProxyVisitor {
        boolean found = false;
        
        public boolean foundJsps() {
          return found;
        }
        
        public boolean visit(IResourceProxy proxy) throws CoreException {
          // Reassigned on every visit, but the throw on the first match ends the walk, so a true
          // value is never overwritten.
          found = (proxy.getType() == IResource.FILE && proxy.getName().endsWith(".jsp"));
          
          if (found) {
            throw new CoreException(new Status(Status.OK, "jspcompilerv6", Status.OK, "", null));
          }

          return true;
        }
      }
    private class JsvsExistVisitor implements IResourceProxyVisitor {
        boolean found = false;
        
        public boolean foundJsps() {
          return found;
        }
        
        public boolean visit(IResourceProxy proxy) throws CoreException {
          // Same early exit as above, matching .jsv files by case-sensitive suffix.
          found = (proxy.getType() == IResource.FILE && proxy.getName().endsWith(".jsv"));
          
          if (found) {
            throw new CoreException(new Status(Status.OK, "jspcompilerv6", Status.OK, "", null));
          }

          return true;
        }
      } 
  }
}
