/*
 * Precompiles .jsv files in a project as an Eclipse incremental builder, handing each compile to
 * CompileJsvOp. build returns early without a project or when the precompile preference is off,
 * and otherwise compiles only when the JSV validator is disabled or an override argument is
 * passed. It then picks a whole-project compile or a walk of the resource delta. The debug
 * preference is remembered between builds, so a change forces a whole-project compile. In the
 * delta walk, a changed .classpath records its modification stamp in JsvTranslatorManager, drops
 * the project's cached translator and recompiles everything.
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

/**
 * Jsv compilation builder class.
 * 
 */

public class JsvCompilationBuilder
    extends IncrementalProjectBuilder{

  /**
   * Passed to every CompileJsvOp; build resets it to 1 on each compiling run.
   */
  int jspLevel = 1;

  /**
   * Set by build before any compile, then read by compileAll and the delta visitor.
   */
  int serverVersion;

  // cached last state of isDebug...
  private boolean lastDebugStatus = true;
  
  /**
   * The builder compiles only when this returns false, unless build is given an override argument.
   */
  public static boolean isJsvValidatorEnabled(IProject project) {
	    return ValidationUtility.isEnabled(
	        project,
	        new String[] {
	            "com.ibm.voicetools.editor.jsv.validation.JsvValidator"});	
	  }
  
  
  public IProject[] build(
      int kind,
      Map args,
      IProgressMonitor monitor) {

    IProject project = getProject();

    if( project == null) {
      return null;
    }

    // Precondition: the precompile preference must be on, else nothing is compiled.
    if (!JspValidationPreferencesUtility.isPreferencePrecompileJSPs(project)){
      return null;
    }
    
    // Only the key's presence matters: any non-null value for "override" forces compilation.
    boolean override = 
    	(args != null && (String)args.get("override") != null);
    if (!isJsvValidatorEnabled(project) || override) {	     
    	this.serverVersion = JspValidationServerUtility.getTargetServerVersion(project);
    	jspLevel = 1;

    	IResourceDelta delta = getDelta(project);

    	// A missing delta, as on a first build with no saved state, falls back to a full compile.
    	boolean fullBuild = kind == FULL_BUILD || delta == null;
    	boolean isDebug = JspValidationPreferencesUtility.isPreferenceGenerateDebugJSPs(project);
    	
    	// lastDebugStatus starts true, so the first build with debug output off compiles the whole
    	// project.
    	if (lastDebugStatus !=isDebug)
    		fullBuild = true;
    	
    	lastDebugStatus = isDebug;
    	
    	try{
    		// Always true on this path.
    		boolean firstTime = true;
    		if (fullBuild)
    			compileAll(project, monitor, firstTime);
    		else
    			compileJSPs(project, delta, monitor, firstTime);
    	}
  	
    	catch(OperationCanceledException e1){
    		// the build has been cancelled
    		throw e1;
    	}
    	catch(Exception e){    	
    		// log the exception! and continue.
    		JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(ResourceHandler.getString("The_JSP_compilation_could_not_be_completed_3_EXC_"));
    		// Other failures are logged and the build still returns normally, while cancellation
    		// is rethrown to stop it.
    		JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
    	}
    }

    // Null asks for no deltas of other projects.
    return null;
  }

  protected void compileAll(IProject project, IProgressMonitor monitor, boolean firstTime ){
    IFile file = null;
    String classpath;
    try {
        // If the classpath can't be computed, an empty one is used and the compile still runs.
        classpath = JspValidationUtility.getProjectClasspath(project, this.serverVersion, true);
    }
    catch (Exception e) {
        classpath = "";
    }
    
    (new CompileJsvOp(jspLevel)).execute(file, project, classpath, monitor, firstTime, true, this.serverVersion, true);
  }

  protected void compileJSPs(IProject project, IResourceDelta delta, IProgressMonitor monitor, boolean firstTime)
      throws CoreException {
    class ResourceDeltaVisitor implements IResourceDeltaVisitor {
      /**
       * Set once a .jsv in this walk is compiled; a .classpath change visited after that does not
       * trigger the full recompile.
       */
      boolean jspCompiled = false;
      
      public boolean visit(IResourceDelta delta)
          throws CoreException {
        IResource resource = delta.getResource();
        
        if (resource.getType() == IResource.FILE) {
          switch (delta.getKind()) {
            case IResourceDelta.ADDED :
            case IResourceDelta.CHANGED :
              // The extension test ignores case, so .JSV files compile too; the classpath is
              // computed again for each file.
              if ("jsv".equalsIgnoreCase(resource.getFileExtension())) {
                IFile file = (IFile) resource;
                String classpath ;
                try {
                    classpath = JspValidationUtility.getProjectClasspath(project, serverVersion, true);
                }
                catch (Exception e) {
                    classpath = "";
                }
                
                new CompileJsvOp(jspLevel).execute(
                    file,
                    project,
                    classpath,
                    monitor,
                    firstTime,
                    true,
                	serverVersion,
                	false);
                
                
                jspCompiled = true;
              }
              else if (!jspCompiled && resource.getName().equals(".classpath")) {
                // The stamp is read from the project's root .classpath, whichever folder the
                // changed file sits in.
                IFile file = project.getFile(".classpath");
                
                if (file != null) {
                  long timeStamp = file.getModificationStamp();
                  
                  JsvTranslatorManager manager = JsvTranslatorManager.getSingleton();
                  // With a stamp pending, the manager compares it against the file's stamp when
                  // the Java delta arrives and drops the project only if they differ, then clears
                  // the stamp.
                  manager.setLastClasspathTimeStamp(timeStamp);
                  manager.removeProject(project);
                  compileAll(project, monitor, firstTime);
                  
                  return false;
                }
              }
              break;
          }
        }
        // True lets the walk descend into folders to reach files below them.
        return true;
      }
    }
    delta.accept(new ResourceDeltaVisitor());
  }

}
