package com.ibm.voicetools.model.jsv.validation;

import com.ibm.etools.j2ee.validation.J2EEValidator;
import com.ibm.etools.validate.IWorkbenchHelper;
import com.ibm.etools.validate.WorkbenchFileDelta;
import com.ibm.etools.validation.IFileDelta;
import com.ibm.etools.validation.IHelper;
import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.IValidator;
import com.ibm.etools.validation.Message;
import com.ibm.etools.validation.MessageLimitException;
import com.ibm.etools.validation.ValidationException;
import com.ibm.etools.validation.jsp.CompileJavaOp;
import com.ibm.etools.validation.jsp.IJspValidationOperation;
import com.ibm.etools.validation.jsp.JavaCompilationContext;
import com.ibm.etools.validation.jsp.JavaCompilationResult;
import com.ibm.etools.validation.jsp.JspCompilationResult;
import com.ibm.etools.validation.jsp.JspTranslationResult;
import com.ibm.etools.validation.jsp.JspValidationConstants;
import com.ibm.etools.validation.jsp.JspValidationContext;
import com.ibm.etools.validation.jsp.JspValidationCorePlugin;
import com.ibm.etools.validation.jsp.JspValidationPreferencesUtility;
import com.ibm.etools.validation.jsp.JspValidationServerUtility;
import com.ibm.etools.validation.jsp.JspValidationUtility;
import com.ibm.etools.validation.jsp.TranslateJspOp;
import com.ibm.etools.validation.jsp.nls.ResourceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;

/**
 * The JsvValidator class allows validation of file deltas. This is accomplished
 * by compiling the deltas and examining the success or failure of the operation.
 * This class also handles any messages or exceptions that result from the compilation operations.
 */

public class JsvValidator extends J2EEValidator implements IValidator, JspValidationConstants {

	/**
	 * Group key for compilation messages that are not tied to a source line; validateDelta and
	 * validateDeltaPrecompilation remove this group with the literal "COMPILATIONERROR", so both
	 * values must stay equal.
	 */
	private final static String        COMPILATION_ERROR_STR = "COMPILATIONERROR"; //$NON-NLS-1$
	int jspLevel = 1;
	int serverVersion;
	
	/**
	 * Debug preference seen on the previous run of this instance. It starts false, so a first run
	 * with debug generation enabled counts as a change and forces a full validation.
	 */
	private boolean lastDebugStatus; 
	
	/**
	 * A compilation error in generated Java code that is reported after all other errors.
	 */
	class GeneratedJavaError {
	    String errID;
	    String[] parameters;
	    JavaCompilationResult compResult;
	    GeneratedJavaError(String i, String[] p, JavaCompilationResult compResult){
	        errID = i;
	        parameters = p;
	        this.compResult = compResult;
	    }
	}
	
	/**
	 * Determine what, if any, errors exist. If errors have occurred and need to be added
	 * then add them.
	 *
	 * @param op - The JSP translation or Java compilation operation that has just been executed.
	 */
	protected void addOpErrors(IJspValidationOperation op) {
		// Collects results that have no matching JSP line; they are reported after the loop.
		Vector generatedErrorVector = new Vector();
		for (Iterator i = op.getResult().iterator(); i.hasNext();) {
			Exception e = (Exception) i.next();

			if (e instanceof JspTranslationResult) {
				JspTranslationResult tError = (JspTranslationResult) e;
				String[] tParameter = new String[1];
				tParameter[0] = tError.getMessage();
				int statusCode = tError.getJspStatusCode();
				// Status code 3 becomes a warning, 2 a translation error, and any other value a
				// run-time translation error.
				if (statusCode == 3) {
					addWarning("JspValidation", "MESSAGE_JSP_VALIDATION_JAVA_TRANSLATION_WARNING", tParameter, tError); //$NON-NLS-1$
				} else {

					if (statusCode == 2) {
						addError("JspValidation", "ERROR_JSP_VALIDATION_JAVA_TRANSLATION", tParameter, tError); //$NON-NLS-1$
					} else {
						addError("JspValidation", "ERROR_JSP_VALIDATION_JAVA_TRANSLATION_RUN_TIME", tParameter, tError); //$NON-NLS-1$
					}
				}
			} else {
				if (e instanceof JavaCompilationResult) {
					JavaCompilationResult javaResult = (JavaCompilationResult) e;
					String[] javaParameter = new String[1];
					javaParameter[0] = javaResult.getMessage();
					int statusCode = javaResult.getJavaStatusCode();

					//Make sure that we have proper context.
					JavaCompilationContext javaContext = javaResult.getJavaContext();
					// Without a line-mapping context, the error is added with no target and goes
					// into the COMPILATION_ERROR_STR group.
					if (javaContext != null) {
						int jspLine = javaContext.getJava2JspLineMap(javaResult.getJavaLineNo());

						// Check if the line mapping problem is due to looking up
						// the line number in the wrong JSP
						if (jspLine == -1) {
							String javaMsg = javaParameter[0];

							String fileName = javaContext.getJavaLineNumberToFile(javaResult.getJavaLineNo());

							if (fileName != null) {

								javaParameter[0] = ResourceHandler.getString("Error_in_included_file", new Object[] { fileName, javaMsg }); //$NON-NLS-1$
								jspLine = 1;
							}
						}
						// Warnings in generated code without a JSP line are skipped
						if ((jspLine != 0) || (javaResult.getJavaStatusCode() != 3)) {

							String errID;
							if (statusCode == 3) {
								errID = "MESSAGE_JSP_VALIDATION_COMPILE_WARNING"; //$NON-NLS-1$
							} else {
								if (statusCode == 2) {
									errID = "ERROR_JSP_VALIDATION_JAVA_COMPILATION"; //$NON-NLS-1$
								} else {
									errID = "ERROR_JSP_VALIDATION_COMPILATION_RUN_TIME"; //$NON-NLS-1$
								}
							}
							
							// Line numbers are stored negated to mark generated-code positions,
							// e.g. Java line 42 becomes -42; a Java line of 0 or less becomes -1.
							if (jspLine == 0) {
								if (javaResult.getJavaLineNo() > 0) {
									javaResult.setJavaLineNo(0 - javaResult.getJavaLineNo());
								} else {
									javaResult.setJavaLineNo(-1);
								}
								
								generatedErrorVector.add(new GeneratedJavaError(errID, javaParameter, javaResult));
								// Skip the immediate add below; this entry is reported by the loop
								// after the main loop.
								continue;
							} else {
								javaResult.setJavaLineNo(jspLine);
								
							}
							if (javaResult.getJavaStatusCode() == 3) {
								addWarning("JspValidation", errID, javaParameter, javaResult);
							} else {
								addError("JspValidation", errID, javaParameter, javaResult);
							}

						}
					} else {
						addError("JspValidation", "ERROR_JSP_VALIDATION_JAVA_COMPILATION", javaParameter, null, COMPILATION_ERROR_STR); //$NON-NLS-1$
					}
				} else {
					String[] tParameter = new String[1];
					tParameter[0] = e.getMessage();

					// Operation type 0 is reported as a translation failure; any other type as a
					// compilation failure.
					if (op.getType() == 0) {
						addError("JspValidation", "ERROR_JSP_VALIDATION_JAVA_TRANSLATION_RUN_TIME", tParameter); //$NON-NLS-1$
					} else {
						addError("JspValidation", "ERROR_JSP_VALIDATION_COMPILATION_RUN_TIME", tParameter); //$NON-NLS-1$
					}
				}
			}
		}
		
		// Deferred generated-code problems are always reported as errors, even when errID names a
		// warning.
		for (Iterator iter = generatedErrorVector.iterator(); iter.hasNext();) {
			GeneratedJavaError gError = (GeneratedJavaError) iter.next();
			addError("JspValidation", gError.errID, gError.parameters, gError.compResult);
		}
		
	}

	/**
	 * Maps each precompilation result to a message by its type. Entries must be
	 * JspCompilationResult, otherwise the cast fails. Type 5 is a warning, type 6 joins the
	 * COMPILATION_ERROR_STR group with no target, and unlisted types become run-time translation
	 * errors.
	 */
	protected void addOpErrorsPrecompilation(ArrayList result) {
		for (int  i=0; i<result.size();i++) {
			JspCompilationResult jError =(JspCompilationResult)result.get(i);
			int errorType= jError.type;
			String [] errorParameter = new String[1];
			errorParameter[0]=jError.msg;
			
			if(errorType==2){
				addError("JspValidation", "ERROR_JSP_VALIDATION_JAVA_TRANSLATION", errorParameter,jError);//$NON-NLS-1$
			} 
			else if(errorType==3){
				addError("JspValidation", "ERROR_JSP_VALIDATION_JAVA_COMPILATION", errorParameter,jError);//$NON-NLS-1$			
			}
			else if(errorType==1){
				addError("JspValidation", "ERROR_JSP_VALIDATION_COMPILATION_RUN_TIME", errorParameter,jError);//$NON-NLS-1$							
			}
			else if(errorType==5){
				addWarning("JspValidation", "MESSAGE_JSP_VALIDATION_COMPILE_WARNING", errorParameter,jError);//$NON-NLS-1$
			} else if(errorType==6){
				addError("JspValidation","ERROR_JSP_VALIDATION_JAVA_COMPILATION", errorParameter, null, COMPILATION_ERROR_STR);//$NON-NLS-1$
			} 
		
			else if (errorType == 0) {
				addError("JspValidation", "ERROR_JSP_VALIDATION_JAVA_TRANSLATION_RUN_TIME", errorParameter);//$NON-NLS-1$
			}
			else if (errorType == 1) {
				addError("JspValidation", "ERROR_JSP_VALIDATION_COMPILATION_RUN_TIME", errorParameter);//$NON-NLS-1$
			}
			else {
				addError("JspValidation", "ERROR_JSP_VALIDATION_JAVA_TRANSLATION_RUN_TIME", errorParameter,jError); //$NON-NLS-1$
			}
	
		}
	}
	/**
	 * Retrieve the base name used in the properties file.
	 * @return the base name.
	 */
	public String getBaseName() {
		// Same bundle name that every addError and addWarning call in this class passes.
		return "JspValidation";
	}

	/**
	 * Retrieve the JSP validation context.
	 *
	 * @param fileName - the name of the file to find the context for
	 *
	 * @return the JSV validation context.
	 */
	protected JspValidationContext getJspContext(String fileName) {
		//Use the helper to load the JSP validation context.
		Object[] params = new Object[1];
		params[0] = fileName;
		Collection c = (Collection) _helper.loadModel("helpJspContext", params); //$NON-NLS-1$
		// Only the first context is used. A null or empty result from the helper yields null.
		if ((c != null) && (!c.isEmpty())) {
			return (JspValidationContext) c.iterator().next();
		} else {
			return null;
		}
	}

	/**
	 * Perform the actual JSP validation. Nothing is validated unless the helper and
	 * reporter are non-null.
	 *
	 * @param helper - object used to retrieve underlying data components such as search helpers
	 * @param reporter - the reporter that will accept messages
	 */
	public void validate(IHelper helper, IReporter reporter, IFileDelta[] deltas) throws ValidationException {
		//Initialize helper and reporter
		super.validate(helper, reporter, deltas);

		try {
			IProject project = ((IWorkbenchHelper) _helper).getProject();

			//Make sure all is OK before continuing
			if ((helper != null) && (reporter != null)) {
				boolean precompileJSPs = JspValidationPreferencesUtility.isPreferencePrecompileJSPs(project);
		 		jspLevel = JspValidationServerUtility.getJspLevel(project);
		 		//Check if precompilation is enabled
				if ((precompileJSPs==true) || (jspLevel != 0)) {
		 		               
					//Precompilation always uses JSP level 1.
					jspLevel=1;
					serverVersion = JspValidationServerUtility.getTargetServerVersion(project);
					boolean debugStatusChanged =false;
					boolean debugProperty= JspValidationPreferencesUtility.isPreferenceGenerateDebugJSPs(project);
					//A change of the debug preference forces a full validation
					if(lastDebugStatus != debugProperty){
						debugStatusChanged =true;	
	 				}
					lastDebugStatus = debugProperty;
					
					// The following code analyzes the current delta and picks the correct
					// validation method. If a change to the classpath is detected then
					// all elements in the project must be validated. If files
					// have changed then validateDeltaPrecompilation is called.
					if (deltas.length == 1 && deltas[0].getFileName().endsWith(".classpath")) { //$NON-NLS-1$
						IFile classpath = project.getFile(".classpath"); //$NON-NLS-1$
						if (classpath != null) {
							long classpathTimeStamp = classpath.getModificationStamp(); 
							JsvTranslatorManager.getSingleton().setLastClasspathTimeStamp(classpathTimeStamp); 
							terminateValidator(project);
							validateFullPrecompilation(project,precompileJSPs);
						}
					} else if (deltas.length > 0 && debugStatusChanged==false) {
						validateDeltaPrecompilation(deltas, project, precompileJSPs);
					} else {
						validateFullPrecompilation(project,precompileJSPs);
					} 
				}
				else {
					//Normal JSP validation (necessary if we are not using precompilation)
					if ((deltas.length == 1 && deltas[0].getFileName().endsWith(".classpath"))) { //$NON-NLS-1$
						// Record the time stamp of the classpath
						IFile classpath = project.getFile(".classpath"); //$NON-NLS-1$
						if (classpath != null) {
							long classpathTimeStamp = classpath.getModificationStamp(); 
							JsvTranslatorManager.getSingleton().setLastClasspathTimeStamp(classpathTimeStamp); 
							terminateValidator(project);
							validateFull(project);
						}
					} else if (deltas.length > 0) {
						validateDelta(deltas, project);
					} else {
						validateFull(project);
					}
				}
			}
		} catch (MessageLimitException e) {
			throw e;
		} catch (OperationCanceledException e) {
			throw e;
		} catch (Exception e) {
			// Any other exception is logged and rethrown as ERROR_JSP_VALIDATION_FAILED.
			JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(ResourceHandler.getString("The_JSP_compilation_could_not_be_completed_3_EXC_")); //$NON-NLS-1$
			JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger().write(e);
			Message msg = new Message(this.getBaseName(), 1, "ERROR_JSP_VALIDATION_FAILED"); //$NON-NLS-1$
			throw new ValidationException(msg, e);
		} finally {
			//Allow helper to clean up as soon as possible.
			 _helper.loadModel("helpCleanup"); //$NON-NLS-1$
		}
	}

	/**
	 * Validate the given deltas. This is
	 * accomplished by getting the JSP validation context from the helper and using
	 * this context to translate and compile the JSPs.
	 *
	 * @param deltas - the deltas to validate
	 * @param project - the project containing the files to validate
	 */
	protected void validateDelta(IFileDelta[] deltas, IProject project) {
		Collection contexts = new Vector();

		//Use each delta to get and validate its context.
		int length = deltas.length;
		
		this._reporter.removeMessageSubset(this, null, "COMPILATIONERROR");
		
		for (int i = 0; i < length; i++) {
			IFileDelta delta = deltas[i];
			String fileName = delta.getFileName();
			// Only delta types 1 and 2 are validated; other types are skipped.
			if (delta.getDeltaType() == 1 || delta.getDeltaType() == 2) {
				//Skip files that are not jsv files.
				if (!(fileName.toLowerCase().endsWith("jsv"))) { //$NON-NLS-1$
					if (fileName.toLowerCase().endsWith(".classpath")) {
						terminateValidator(project);
					}
					continue;
				}

				//Clear any messages for the fileName.
				this._reporter.removeAllMessages(this, fileName);

				//Add the context to the collection.
				JspValidationContext c = getJspContext(fileName);
				if (c != null) {
					contexts.add(c);
				} else {
					String[] param = new String[1];
					param[0] = fileName;
					// Messages for this file were already cleared, so this error replaces them;
					// the file is left out of validateJsps.
					addError("JspValidation", "ERROR_JSP_VALIDATION_FAILED", param, fileName); //$NON-NLS-1$
					continue;
				}
			}
		}
		// Called once with all collected contexts, even when none were found.
		validateJsps(contexts, project);
	}
	
	/**
	 * Validate the given deltas. This is
	 * accomplished by using the deltas to compile the Jsvs with CompileJsvOp.
	 *
	 * @param deltas - the deltas to validate
	 * @param project - the project containing the files to validate
	 */
	protected void validateDeltaPrecompilation(IFileDelta[] deltas, IProject project, boolean precompileJsps) {
		int length = deltas.length;
		this._reporter.removeMessageSubset(this, null, "COMPILATIONERROR"); //$NON-NLS-1$
		// If the classpath cannot be built, compilation still runs with an empty classpath.
		String classPathVal = ""; //$NON-NLS-1$
	
		try {
			classPathVal = JspValidationUtility.getProjectClasspath(project, serverVersion);
	
		} catch (Exception e1) {
		//There was a complete failure of the Classpath Container.
			classPathVal = ""; //$NON-NLS-1$
		}

		
		IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();
		//Use each delta to get and validate its context.				
		for (int i = 0; i < length; i++) {
			IFileDelta delta = deltas[i];	
			String fileName = (delta.getFileName()); 
			
			//Fall back to the full workspace path of the resource if the
			//file name is not rooted in the project.
			if(!(fileName.startsWith("/"+ project.getName()))){ //$NON-NLS-1$
				fileName = ((WorkbenchFileDelta)delta).getResource().getFullPath().toString();				
			}
			
			if ( delta.getDeltaType() == 1 || delta.getDeltaType() == 2){               
				//Ensure that the fileName is a JSV otherwise continue;
				if (!(fileName.toLowerCase().endsWith("jsv"))) { //$NON-NLS-1$
					if (fileName.toLowerCase().endsWith(".classpath")) { //$NON-NLS-1$
						terminateValidator(project);
					}
					continue;
				}
	
				//Clear any messages for the fileName
				this._reporter.removeAllMessages(this, fileName);
	    
               IFile iFile = ws.getFile(new Path(fileName));
               if(iFile !=null){
               	  		CompileJsvOp jsvOp= new CompileJsvOp(jspLevel);
	               		// Compiles one file at a time. The final false, versus true in
	               		// validateFullPrecompilation, selects single-file compilation.
	               		jsvOp.execute(iFile, project, classPathVal, new NullProgressMonitor(), true, precompileJsps, serverVersion, false);
	               		ArrayList jspErrorList =jsvOp.getResult();
	               		addOpErrorsPrecompilation(jspErrorList);               		
	               		jspErrorList.clear();  
               }
			
			}	
		}
	}
	
	/**
	 * Perform a full validation of all JSPs and tag libraries in the specified project.
	 *
	 * @param project - the project containing the JSPs to validate
	 */
	protected void validateFull(IProject project) {
		//The helper has the JSP validation context for the project
		//so retrieve it and start the validation.

		Collection contexts = (Collection) _helper.loadModel("helpFullBuildContext"); //$NON-NLS-1$

		if (contexts != null && !(contexts.isEmpty())) {
			//validate the JSPs
			_reporter.removeAllMessages(this, null);
			validateJsps(contexts, project);
		}
	}
	
	/**
	 * Perform a full validation of all JSPs by using the JsvOps. Generates the correct Java files for
	 * all Jsps in Project.
	 *
	 * @param project - the project containing the JSPs to validate
	 */
	protected void validateFullPrecompilation(IProject project, boolean precompileJSPs) {
		// Clears every message of this validator before the whole project is recompiled.
		_reporter.removeAllMessages(this); 
		String classPathVal = ""; //$NON-NLS-1$
	
		try {
			classPathVal = JspValidationUtility.getProjectClasspath(project, serverVersion);
	
		} catch (Exception e1) {
		//There was a complete failure of the Classpath Container.
			classPathVal = ""; //$NON-NLS-1$
		}
	    		
   			CompileJsvOp jsvOp= new CompileJsvOp(jspLevel);
	   		// A null file with the final true compiles all files of the project in one operation.
	   		jsvOp.execute(null, project, classPathVal, new NullProgressMonitor(), true, precompileJSPs,serverVersion,true);
	   		ArrayList jspErrorList =jsvOp.getResult();
	   		addOpErrorsPrecompilation(jspErrorList);
	   		
	   		jspErrorList.clear();  

	}

	/**
	 * A null project is ignored. Otherwise the project's entry in the translator manager is
	 * discarded.
	 */
	public static void terminateValidator(IProject project) {
		if (project != null) {
			JsvTranslatorManager.getSingleton().removeProject(project);
		}
	}

	/**
	 * Remove all projects from the translator manager.
	 */
	public static void terminateAllValidators() {
			JsvTranslatorManager.getSingleton().removeAllProjects(); 
	}

	/**
	 * Translate and compile the JSPs running the
	 * TranslateJspOp and the CompileJavaOp. The errors returned by these
	 * operations are added to the messages for this validator.
	 *
	 * @param contexts - the JSP validation contexts to validate
	 * @param project - the project containing the JSPs
	 */
	protected void validateJsps(Collection contexts, IProject project) {        
		//Get the classpath once for both operations.
		String classPathVal = ""; //$NON-NLS-1$

	
		try {
			// Unlike the precompilation paths, this classpath is built without the server version.
			classPathVal = JspValidationUtility.getProjectClasspath(project);
	
		} catch (Exception e1) {
			
			classPathVal = ""; //$NON-NLS-1$
		}

		//Start the translation operation
		MyTranslateJspOp tOp = new MyTranslateJspOp(jspLevel);
		// Translation must run before compilation. Each operation's errors are added as soon as it
		// finishes.
		tOp.execute(contexts, project, classPathVal, this._reporter, this);
		this.addOpErrors(tOp);
		
		//Start the compilation operation
		MyCompileJavaOp compOp = new MyCompileJavaOp(jspLevel);
		compOp.execute(contexts, project, classPathVal, this._reporter, this);
		this.addOpErrors(compOp);
		
	}
	 
	 /**
	  * Subclass that only passes the JSP level to TranslateJspOp.
	  */
	 static class MyTranslateJspOp extends TranslateJspOp {
	 	MyTranslateJspOp(int level) {
			super(level);
		}
	 }
	 
	 /**
	  * Subclass that only passes the JSP level to CompileJavaOp.
	  */
	 static class MyCompileJavaOp extends CompileJavaOp {
		 	MyCompileJavaOp(int level) {
				super(level);
			}
	 }
 }
