/*
 * Caches JSP translators per project, at most three, with the most recently used first, and
 * discards them when classpath, class file or project lifecycle changes make them stale.
 * JsvTranslatorManager is a lazily created singleton that listens to Java model changes from
 * construction onward and to workspace resource changes once its first translator is created;
 * finish and removeAllProjects undo those registrations. getJspTranslator reuses a cached
 * translator only when its JSP level, precompilation flag and server version all match; otherwise
 * it builds a new one, and either way the translator is moved to the head of the cache.
 * MyJspCompilerV6 drives the JSP tools for .jsv files and skips a full build when the project
 * holds none.
 */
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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jem.internal.adapters.jdom.JavaModelListener;

public class JsvTranslatorManager extends JavaModelListener implements IResourceChangeListener{
	/**
	 * Cached translators with the most recently used at the head; entries are matched by
	 * project.toString().
	 */
	private LinkedList jspTranslators;
	/**
	 * Non-null while this manager is registered as a resource change listener on that workspace.
	 */
	private IWorkspace currentWorkspace = null;
	private static JsvTranslatorManager jspTranslatorManager = null;
	private static final int MAXIMUM_NUM_CACHED_OBJECTS = 3;
	/**
	 * Modification stamp of .classpath recorded by the builder, or -1 when none is pending; the
	 * next IJavaProject change event uses it and then clears it.
	 */
	private long classpathTimeStamp = -1;
	/**
	 * Set when a classpath-changing root delta arrives while a stamp is pending, so the
	 * project-level handler compares stamps instead of dropping the translator at once.
	 */
	private boolean checkClassPath;
	private static final String classPath = ".classpath";


	private JsvTranslatorManager() {
		super();		
		jspTranslators = new LinkedList();
		currentWorkspace = null;			
		// Registering here means the singleton receives Java element changes for its whole life
		// unless finish is called.
		JavaCore.addElementChangedListener(this);	
	}


   	protected IJavaProject getJavaProject(){
   		return null;
   	}


	public void finish(){
		removeAllProjects();
		JavaCore.removeElementChangedListener(this);
	}

	
	public AJspTranslator getJspTranslator(IProject project, int jspLevel, boolean precompilation) {
		// A server version of -1 reuses a cached translator only if that translator also reports
		// -1; otherwise the cached one is discarded and rebuilt.
		return getJspTranslator(project, jspLevel, precompilation, -1);
	}	
	
	public AJspTranslator getJspTranslator(IProject project, int jspLevel, boolean precompilation, int serverVersion) {
		AJspTranslator translator = getTranslator(project);
		if (translator != null){//A translator for this project has already been created
			//If the JSP Level is different, terminate the registry and remove the project.
			if (translator.getJSPLevel() != jspLevel) {
				removeProject(project);
				translator=null;				
			}else if(precompilation!=translator.getPrecompilation()){
				removeProject(project);
				translator=null;
			}else if(serverVersion != translator.getServerVersion()){
				removeProject(project);
				translator=null;
			}			 
		}

		if (translator == null){				
			if (currentWorkspace == null) {//No projects have been cached, set listener to workspace
				// The resource listener is attached with the first translator created and stays
				// attached until removeAllProjects.
				currentWorkspace = project.getWorkspace();
				currentWorkspace.addResourceChangeListener(this); //JsvTranslatorManager implements IResourceChangeListener				
			}		
			try {							
				if (precompilation) {
					// Example: precompilation with server version 1 or 2 gives a JspCompilerV51
					// and version 6 gives a MyJspCompilerV6; without precompilation, JSP level 0
					// gives the classic translator and any other level gives a MyJspCompilerV6.
					if (serverVersion == 2 || serverVersion == 1){
						translator = new JspCompilerV51(project, serverVersion);
					}else{
						translator = new MyJspCompilerV6(project, precompilation,serverVersion);
					}					
				} else {
					if (jspLevel == 0) {
						translator = new JspTranslatorClassic(project);
					} else {
						translator = new MyJspCompilerV6(project, precompilation,serverVersion);
					}
				}				
			} catch (Exception e) {							
				JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write("Could not create JspTranslator for project: "+project.toString());
				JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
				// A failed construction returns null and adds nothing to the cache.
				return null;
			}
		}	
		// This also runs for reused translators, moving them to the head so they are the last to
		// be evicted.
		updateCache(translator);		
		return translator;
	}	
 	
    public static JsvTranslatorManager getSingleton(){
   		if (jspTranslatorManager == null)
			jspTranslatorManager = new JsvTranslatorManager();
	   	
    	return jspTranslatorManager;
    }
     
 	//Get the translator corresponding to the project
	private AJspTranslator getTranslator(IProject project){
		ListIterator li = jspTranslators.listIterator();
		AJspTranslator jspTranslator = null;
		boolean found = false;
		while (found == false && li.hasNext()) {
			jspTranslator = (AJspTranslator) li.next();
			// Projects are compared by their string form, and the first match in list order wins.
			if (jspTranslator.getProject().toString().equals(project.toString())) found = true;
		}
		if (found == false) jspTranslator = null;

		return jspTranslator;		
	}

	protected boolean isClassPathChange(IJavaElementDelta delta){
		int flags = delta.getFlags();
		// Returns true for a CHANGED delta flagged as added to the classpath, or for a delta of
		// any kind flagged as removed from the classpath, reordered, or with source attached or
		// detached, since && binds tighter than ||.
		return (delta.getKind() ==  IJavaElementDelta.CHANGED && (flags & IJavaElementDelta.F_ADDED_TO_CLASSPATH) != 0|| ((flags & IJavaElementDelta.F_REMOVED_FROM_CLASSPATH) != 0)||((flags & IJavaElementDelta.F_CLASSPATH_REORDER) != 0)||((flags & (IJavaElementDelta.F_SOURCEATTACHED | IJavaElementDelta.F_SOURCEDETACHED)) != 0));
	}	


	protected void processJavaElementChanged(IClassFile classfile, IJavaElementDelta delta){
		// Any class file change clears every cached translator and unregisters the resource
		// listener.
		removeAllProjects();//Remove everything
	}	

	protected void processJavaElementChanged(IPackageFragmentRoot packRoot, IJavaElementDelta delta){
		if(isClassPathChange(delta)){
			// When the builder has recorded a .classpath stamp, the decision is left to the
			// project-level handler; otherwise only this project's translator is dropped.
			if (classpathTimeStamp != -1)
				checkClassPath = true;
			else
				removeProject(packRoot.getJavaProject().getProject());//Otherwise remove reference to specific translator				
		}						
	}

	public void setLastClasspathTimeStamp(long timeStamp){
		classpathTimeStamp = timeStamp;
	}

	protected void processJavaElementChanged(IJavaProject javaProject, IJavaElementDelta delta){
		// Children are processed first so the package-fragment-root handler can set checkClassPath
		// before it is read below.
		processChildren(javaProject, delta);//Process PackageFragmentRoots first
		if (classpathTimeStamp != -1) {
			if (checkClassPath) {
				checkClassPath = false;
				IResourceDelta[] resDeltas = delta.getResourceDeltas();				
				if (resDeltas != null) {//If a resource has changed
					IProject project = javaProject.getJavaProject().getProject();
					IPath myClassPath = project.getFullPath().append(".classpath");//Get the path to the .classpath file for this project
					//Loop the list of changed files
					boolean found = false;
					for (int i = 0; i < resDeltas.length && !found; i++) {
						//If the changed file is a .classpath file
						if (resDeltas[i].getFullPath().equals(myClassPath)) {
							IFile changedClassPath = project.getFile(".classpath");
							if (changedClassPath != null) {
								// Example: the builder recorded stamp 42. If .classpath still has
								// stamp 42, the builder already dropped and rebuilt the
								// translator, so it is kept; a stamp of 43 means a later edit, and
								// the translator is removed.
								if (changedClassPath.getModificationStamp() != classpathTimeStamp) {
									removeProject(project);
								}
							}
							//If it wasn't this modification timestamp then we'll deal with it when the actual java element change comes in.  We don't know that it's a classpath change yet.
							found = true;
						}
					}
				}
			}
			// The stamp is cleared after any project event, whether or not a comparison took
			// place, so it applies to at most one event.
			classpathTimeStamp = -1;
		}
	}


	//Clear the cache for all projects
	public void removeAllProjects() {//Terminate the registry of every cached translator		
		try {
			ListIterator li =  jspTranslators.listIterator();
			while (li.hasNext()) {
				AJspTranslator translator = ((AJspTranslator)li.next());
				try {
					// A failure here is logged, and the translator is still removed from the list
					// on the next line.
					translator.terminateRegistry();
				}catch (Exception e) {
					JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write("Problem terminating registry for project: "+translator.getProject().toString());
					JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);						
				}
				li.remove();
			}			
		}catch (Exception e) {
			JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e.getMessage());
			JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);								
		}	
		// With the cache empty there is nothing to invalidate on project close or delete, so the
		// resource listener is detached.
		if (currentWorkspace != null) {
			currentWorkspace.removeResourceChangeListener(this);
			currentWorkspace = null;
		}
	}

	//Remove the specified project
	public void removeProject(IProject project) {
		AJspTranslator translator = getTranslator(project);
		if (translator != null) {
			try {
				translator.terminateRegistry();
				// If terminateRegistry throws, the translator stays cached, because its removal
				// comes after that call in the same try.
				jspTranslators.remove(translator);
			} catch (Exception e) {
				JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write("Problem terminating registry for project: "+translator.getProject().toString());
				JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
			}
		}
	}

	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getType() == IResourceChangeEvent.PRE_DELETE || event.getType() == IResourceChangeEvent.PRE_CLOSE) {
			IResource resource = event.getResource();
			// For pre-close and pre-delete events, the event resource is the project being closed
			// or deleted.
			removeProject((IProject)resource);
		}
	}

	private void updateCache(AJspTranslator jspTranslator) {		
		//Check to see if translator for this project is cached
		ListIterator li = jspTranslators.listIterator();
		AJspTranslator chk_jspTranslator = null;
		boolean found = false;
		while (found == false && li.hasNext()) {
			chk_jspTranslator = (AJspTranslator) li.next();
			if (chk_jspTranslator.getProject().toString().equals(jspTranslator.getProject().toString())) found = true;
		}
		if (found == false) {//Translator wasn't found in the cache add it
			// Example: with [A, B, C] cached, adding D terminates C, removes it and gives [D, A,
			// B]; if terminating C throws, C is kept and the list grows to four.
			if (jspTranslators.size() >= MAXIMUM_NUM_CACHED_OBJECTS) {//The maximum number of translators are cached. Remove one and terminate the registry					
				try {
					AJspTranslator removeTranslator = ((AJspTranslator)jspTranslators.getLast());
					try {
						removeTranslator.terminateRegistry();
						jspTranslators.removeLast();
					}catch(Exception e) {
						JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write("Problem terminating registry for project: "+removeTranslator.getProject().toString());
						JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
					}
				}catch (NoSuchElementException e) {}// list is empty so bypass
			}
			jspTranslators.addFirst(jspTranslator);
		}else {//Translator was found, move it to the head of the list											
			int position = jspTranslators.indexOf(chk_jspTranslator);
			// Example: finding B in [A, B, C] gives [B, A, C]; a translator already at the head is
			// left in place.
			if (position != 0) {
				jspTranslators.remove(chk_jspTranslator);
				jspTranslators.addFirst(chk_jspTranslator);
			}			
		}
	}

	static class MyJspCompilerV6 extends JspCompilerV6 {

		/**
		 * Stops the project walk at the first .jsv file by throwing a CoreException, which
		 * checkForJsvs catches; found stays true because the throw follows right after it is set.
		 */
		private class JsvsExistVisitor
				implements IResourceProxyVisitor {

			boolean found = false;

			public boolean foundJsps() {
				return found;
			}

			public boolean visit(IResourceProxy proxy) throws CoreException {
				found = proxy.getType() == IResource.FILE && proxy.getName().endsWith(".jsv"); //$NON-NLS-1$
				if (found)
					throw new CoreException(new Status(IStatus.OK, "jspcompilerv6", IStatus.OK, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
		}

		private class JspsExistVisitor
				implements IResourceProxyVisitor {

			boolean found = false;

			public boolean foundJsps() {
				return found;
			}

			public boolean visit(IResourceProxy proxy) throws CoreException {
				found = proxy.getType() == IResource.FILE && proxy.getName().endsWith(".jsp"); //$NON-NLS-1$
				if (found)
					throw new CoreException(new Status(IStatus.OK, "jspcompilerv6", IStatus.OK, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
		}


		private JspTools jspTools = null;
		private boolean isDebug;
		/**
		 * The flag is also kept locally because translateJsp passes it to the JSP tools as the
		 * debug class file setting.
		 */
		public void setIsDebug(boolean value) {
			super.setIsDebug(value);
			isDebug = value;
		}
		public MyJspCompilerV6(IProject project, boolean b, int sv) throws Exception {
			super(project, b, sv);
		}
		private boolean checkForJsvs(IProject project) {
			JsvsExistVisitor v = new JsvsExistVisitor();
			try {
				project.accept(v, IResource.NONE);
			} catch (CoreException e) {
				//ignore, we use CoreException to stop visiting
			}
			return v.foundJsps();
		}
		public void terminateRegistry() throws Exception {
			// Dropping the tools makes the next translateJsp call build a fresh JspTools with the
			// classpath and logger current at that time.
			jspTools = null;
		}

		public void translateJsp(JspTranslationContext context, String allClasspath, String localClasspath, Hashtable tagLibs, HashMap looseTldFiles, String jspName, IPath basePath) throws Exception, Throwable {
			try {
				if (jspTools == null) {
					// While no tools exist yet, a full build of a project that holds no .jsv file
					// returns without compiling anything.
					if(isFullBuild && !checkForJsvs(getProject())) //short circuit - if we're doing a full build, and we don't have a .jsv, don't bother
						return;
					Properties options = new Properties();

					
					options.put("deprecation", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					// Use the JDK encoding for now, but we may want to change this to use
					// the encoding in the ".project" file.
					String fileEncoding = System.getProperty("file.encoding"); //$NON-NLS-1$
					if (fileEncoding != null) {
						options.put("javaEncoding", fileEncoding); //$NON-NLS-1$
					}
					LogManager lm = LogManager.getLogManager();
					// An existing logger under this name is reused; otherwise a
					// JspValidationLogger is registered, with parent handlers off so its records
					// are not forwarded to parent handlers.
					Logger logger = lm.getLogger("com.ibm.ws.jsp"); //$NON-NLS-1$
					if (logger == null) {
						logger = new JspValidationLogger("com.ibm.ws.jsp", null, project, jspName, getErrors()); //$NON-NLS-1$
						logger.setUseParentHandlers(false);
						lm.addLogger(logger);
					}
					// Local entries come first; for example, local a.jar and all b.jar give
					// a.jar:b.jar on a system whose path separator is a colon.
					String fullPath = localClasspath + File.pathSeparatorChar + allClasspath;
					jspTools = JspToolsFactoryHelper.getJspToolsFactory().createJspTools(jspName);
					jspTools.setClasspath(fullPath);
					jspTools.setLogger(logger);
					jspTools.setForceCompilation(true);
				}
				JspValidationLogger l = (JspValidationLogger) jspTools.getLogger();
				// The logger is pointed at the current file and error list on every call, because
				// the tools object outlives a single translation.
				l.setProperties(project, jspName, getErrors(), new NullProgressMonitor());
				jspTools.setTaglibs(tagLibs);
				jspTools.setLooseLibs(looseTldFiles);
				// bit 2 of generatedTypes: keep generated class files
				boolean keepgen = ((generatedTypes & 2) == 2);
				jspTools.setKeepGeneratedclassfiles(keepgen);
				jspTools.setCreateDebugClassfiles(isDebug);
				JspToolsOptionsMap mapy = new JspToolsOptionsMap();
				// The option receives the opposite of keepgen; with generatedTypes 3, keepgen is
				// true and the option is false.
				mapy.put(JspToolsOptionKey.keepGeneratedKey, new Boolean(!keepgen));
				jspTools.setOptions(mapy);
				
				String base = "";
				if (basePath != null) {
					base = basePath.toFile().toString();
				}
				String rel;
				if (jspFile != null) {
					String file = jspFile.toString();
					// Example: base /ws/p/WebContent and file /ws/p/WebContent/a/b.jsv give rel
					// a/b.jsv once the leading separator is stripped.
					int ix = file.indexOf(base);
					if (ix != -1) {
						try {
							rel = file.substring(ix + base.length(),file.length());
							if (rel.startsWith(File.separator)) {
								rel = rel.substring(1);
							}
						} catch (IndexOutOfBoundsException e) {
							rel = jspFile.toString();
						}
					} else {
						// When base does not occur in the file path, the file's parent directory
						// becomes base, so rel is the bare file name; for example, /tmp/x.jsv
						// gives base /tmp and rel x.jsv.
						base = jspFile.getParentFile().getAbsolutePath();
						file = jspFile.getAbsolutePath();
						rel = file;
						ix = file.indexOf(base);
						if (ix != -1) {
							try {
								rel = file.substring(ix + base.length(),file.length());
								if (rel.startsWith(File.separator)) {
									rel = rel.substring(1);
								}
							} catch (IndexOutOfBoundsException e) {
								rel = jspFile.toString();
							}
						}
					}
				} else {
					if (base.equals("")) {
						// Without a target file, the project location serves as base and rel stays
						// empty.
						base = project.getLocation().toString();
					}
					rel = "";
				}
				try {
					// A full build compiles everything under base; otherwise only rel is compiled
					// relative to base.
					if (isFullBuild) {
						jspTools.compileApp(base);
					} else {
						jspTools.compileFile(base, rel);
					}
				} catch (Exception e) {
					throw e;
				}
			} catch (Throwable e) {
				throw e;
			}
		}
	}
}
