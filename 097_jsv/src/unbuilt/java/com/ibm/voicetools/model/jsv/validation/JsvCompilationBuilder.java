/*
 * Incremental project builder that precompiles .jsv files when the project's precompile-JSPs
 * preference is on and either the JSV validator is off or the build arguments force it. build
 * chooses between compiling the whole project and compiling only the .jsv files in the resource
 * delta. The delta visitor switches to a full compile when the project's .classpath changes.
 * Before it does, it hands the .classpath modification stamp to the JsvTranslatorManager singleton
 * and drops the project's cached translator, so the manager's later Java-model event can tell this
 * change was already handled.
 */
package com.ibm.voicetools.model.jsv.validation;

import com.ibm.etools.validate.ValidationUtility;
import com.ibm.etools.validation.jsp.JspValidationCorePlugin;
import com.ibm.etools.validation.jsp.JspValidationPreferencesUtility;
import com.ibm.etools.validation.jsp.JspValidationServerUtility;
import com.ibm.etools.validation.jsp.JspValidationUtility;
import com.ibm.etools.validation.jsp.nls.ResourceHandler;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class JsvCompilationBuilder extends IncrementalProjectBuilder {
	
	// This field set when the preference is saved.  Set it to the default
	int jspLevel = 1;
	/**
	 * Target server version, read again at the start of each compiling build and passed to every
	 * classpath lookup and CompileJsvOp.
	 */
	int serverVersion;

   	/**
   	 * Debug-JSP preference seen on the previous compiling build; because it starts at true, a
   	 * first build with debug generation off is forced to compile everything.
   	 */
   	private boolean lastDebugStatus = true;

	/**
	 * Asks the validation framework whether the JSV validator is switched on for the project.
	 */
	public static boolean isJsvValidatorEnabled(IProject project) {
		return ValidationUtility.isEnabled(project, new String[]{"com.ibm.voicetools.editor.jsv.validation.JsvValidator"});
	}

	public JsvCompilationBuilder() {}

    public IProject[] build(int kind, Map args, IProgressMonitor monitor) {
        IProject project = getProject(); //project in which build process was triggered
        if (project == null)
            return null;

		if (JspValidationPreferencesUtility.isPreferencePrecompileJSPs(project)) {
			//Re-invoke compilation if full build occurs, etc.
        	boolean override = false;
        	// Any non-null value under the override key forces compilation even when the JSV
        	// validator is enabled; the value must be a String or the cast throws.
        	if(args != null && ((String)  args.get("override")) != null){
            	override = true;
        	}
          	// If jsv validation is on, don't do the precompile just return
          	// as it would have already been called.
          	if (!isJsvValidatorEnabled(project) || override) {
    	  		serverVersion = JspValidationServerUtility.getTargetServerVersion(project);
    	       	jspLevel = 1;

    	       	IResourceDelta delta = getDelta(project);
    	       	// A full build, or a missing delta such as on a first build, leaves nothing to
    	       	// compile incrementally.
    	       	boolean compileAll = (kind == IncrementalProjectBuilder.FULL_BUILD) || (delta == null);

    	       	boolean debugNow = JspValidationPreferencesUtility.isPreferenceGenerateDebugJSPs(project);
    	       	if (lastDebugStatus != debugNow) {
    	       		// if this value changes, we don't want to compile incrementally
    	       		compileAll = true;
    	       	}
    	       	lastDebugStatus = debugNow;  		       	
    			try {
					boolean collectErrors = true;
		  			if (compileAll) {
		  				compileAll(project, monitor, collectErrors);
		  			}else{
		  				compileJSPs(project, delta, monitor, collectErrors);	
		  			}
	  			} catch (OperationCanceledException e) {
    				// Cancellation is rethrown so the build framework sees it; any other failure
    				// is only logged and the build still returns normally.
    				throw e;  
	  			} catch(Exception e){
	  				JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(ResourceHandler.getString("The_JSP_compilation_could_not_be_completed_3_EXC_")); 
	  				JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);	  				
	  			}
          	}
      	}
		// Returning null asks for no deltas of other projects on the next build.
		return null;
	}
	
	protected void compileAll(IProject project, IProgressMonitor monitor, boolean containerWorkspace){
		String path;
		try {
			// If the classpath cannot be computed, compilation still runs with an empty classpath.
			path = JspValidationUtility.getProjectClasspath(project, serverVersion, true);	
		} catch (Exception e) {
			path = "";
		}
		CompileJsvOp op = new CompileJsvOp(jspLevel);
		// No single file is given here and the last argument is true, whereas the per-file call in
		// compileJSPs passes the file and false.
		op.execute(null, project, path, monitor, containerWorkspace, true, serverVersion, true);
	}
	
	protected void compileJSPs(IProject project, IResourceDelta delta, final IProgressMonitor monitor, final boolean containerWorkspace) throws CoreException {
		class ResourceDeltaVisitor implements IResourceDeltaVisitor {
			boolean jspCompiled = false;
			public boolean visit(IResourceDelta delta) throws CoreException {
				IResource resource = delta.getResource();
				if (resource.getType()==IResource.FILE) {	
					switch(delta.getKind()){
						case IResourceDelta.ADDED:
						case IResourceDelta.CHANGED://Added or changed resource
							IFile file = (IFile)resource;
							if("jsv".equalsIgnoreCase(file.getFileExtension())){
								String strN;
								try {
									strN = JspValidationUtility.getProjectClasspath(project, serverVersion, true);
								} catch (Exception e) {
									strN = "";
								}
								CompileJsvOp op = new CompileJsvOp(jspLevel);
								op.execute(file, project, strN, monitor, containerWorkspace, true, serverVersion, false);
								// jspCompiled stays set on this visitor for the rest of the
								// traversal, so a .classpath change met after any .jsv file was
								// compiled does not trigger the full rebuild below.
								jspCompiled = true;
								break;
							}
							if (!jspCompiled && resource.getName().equals(".classpath")){
								IFile changedClassPath = project.getFile(".classpath");
								if (changedClassPath != null){
									long timeStamp = changedClassPath.getModificationStamp();

									// The recorded stamp lets JsvTranslatorManager recognise this
									// .classpath change when its Java-model event arrives, and
									// dropping the project's translator makes compileAll build a
									// fresh one.
									JsvTranslatorManager manager = JsvTranslatorManager.getSingleton();
									manager.setLastClasspathTimeStamp(timeStamp);																			
									manager.removeProject(project);
									compileAll(project, monitor, containerWorkspace);
									// Returning false only skips the children of this file;
									// sibling resources in the delta are still visited.
									return false;
								}
							}
							break;
						default:
							break;
					}
				}
				return true;
			}
		}

		// Walks every changed resource in the delta and compiles each added or changed .jsv file
		// on its own.
		delta.accept(new ResourceDeltaVisitor());
	}	
	

}
