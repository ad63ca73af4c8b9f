/*
 * Converts a grammar file between formats. Output is named with a jsgf extension for bnf and gsl
 * sources and a bnf extension otherwise. The action delegate remembers the last structured
 * selection and, when invoked, hands its first IFile to run(IFile). That method stops unless the
 * workspace auto-builds, then works inside a modal progress dialog. There it offers to save a
 * dirty editor on the file and, for non-gsl files, asks before converting when error markers
 * exist. It asks again before overwriting earlier output, writes the converted file under the
 * project's conversion directory, refreshes the project, and opens and formats the result.
 */
package com.ibm.voicetools.grammar;

import com.ibm.voicetools.grammar.util.BNFCompilerPlugin;
import com.ibm.voicetools.ide.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class ConvertAction implements IActionDelegate{

	/**
	 * Set by selectionChanged and read by run(IAction); while it is null, invoking the action does
	 * nothing.
	 */
	private IStructuredSelection selection = null;
	private IEditorInput editorInput = null;
	/**
	 * Platform separator, used both to split the OS-style relative path and to join the output
	 * paths.
	 */
	private final static String SEPARATOR = System.getProperty("file.separator"); //$NON-NLS-1$
	private IFile file = null;
	
    /**
     * This method looks through all markers looking for a problem marker.
     * It returns true as soon as it finds a problem with a severity of error.
     */
    public boolean checkForErrors(IFile file) throws CoreException 
    {    	
    	// Only markers of exactly this type on the file itself count, because subtypes are
    	// excluded and the depth is zero.
    	IMarker[] markers = file.findMarkers("com.ibm.voicetools.grammar.builder.grammarmarker", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
		if (markers != null) {
			
			for (int i=0; i<markers.length; i++) {
				// The first marker with error severity ends the search; warnings and infos never
				// make this return true.
				if (((Integer) markers[i].getAttribute(IMarker.SEVERITY)).intValue() == IMarker.SEVERITY_ERROR)
				   return true;
			}
		}
		return false;
    }
    
    /**
     * Visits every editor of every page of every window, but getEditor(false) yields null for
     * editors not yet created, so those are skipped. Only the first dirty editor on this file
     * triggers the prompt: Yes saves it without a further confirmation and continues, No aborts.
     * When no editor is dirty, the method returns true.
     */
    private boolean promptForModifiedFile(IFile file)
    {
    	int i;
    	IWorkbenchWindow[] windows =  PlatformUI.getWorkbench().getWorkbenchWindows();
		for (i=0; i<windows.length; i++)
		{
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j=0; j<pages.length; j++)
			{
				IEditorReference[] editors = pages[j].getEditorReferences();
				for (int k=0; k<editors.length; k++)
				{
					IEditorPart ep = editors[k].getEditor(false);
					if (ep != null)
					{
						IEditorInput e = ep.getEditorInput();
						if (e instanceof IFileEditorInput)
						{
							IFileEditorInput fei = (IFileEditorInput) e;
							if (fei.getFile().equals(file) && ep.isDirty())
							{
						        Shell shell = null;
						        if(MessageDialog.openQuestion(shell, 
						           BNFCompilerPlugin.getResourceString("conversion.dialogname"), //$NON-NLS-1$
									BNFCompilerPlugin.getResourceString("conversion.savemsg"))) //$NON-NLS-1$
						        {
						        	// overwrite file
						        	pages[j].saveEditor(ep,false);
						        	return true;
						        }
								else
									return false; // abort
							}
						}
					}
				}
			}
		}
		return true;
    }

    public void run(IFile file)
    {
    	this.file = file;
    	if(this.file == null) 
    		return;
    		    	            
        //check to see if autobuilder is on
    	if(!file.getWorkspace().isAutoBuilding())
    	{
    		String message = new StringBuilder(String.valueOf(BNFCompilerPlugin.getResourceString("Conversion.error.error.message"))).append(" ").append(BNFCompilerPlugin.getResourceString("AutoBuilder.notOn.message")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    		Shell shell = null;
    		MessageDialog.openError(shell, 
     				   BNFCompilerPlugin.getResourceString("conversion.dialogname"), //$NON-NLS-1$
     					message);
     	    return;
    	}
    	  	

    	IRunnableWithProgress op = new IRunnableWithProgress(){
        	// The dialog runs this without forking, so it executes on the UI thread and may open
        	// message dialogs directly.
        	public void run(IProgressMonitor monitor) {
        		try {      			       			
        			String extension = file.getFullPath().getFileExtension();
        			
        			if (!promptForModifiedFile(file))
        				return; // user declined to save, abort
        			
        			boolean hasErrors = checkForErrors(file);
		            // if the file is not of type gsl && it has errors
		           	if(!extension.equals("gsl")
		           		&& hasErrors)
		           	{	           			
		           	    Shell shell = null;
		           	    // prompt user regarding unresolved errors
		           		if (false == MessageDialog.openQuestion(shell, 
		           			    BNFCompilerPlugin.getResourceString("conversion.dialogname"), //$NON-NLS-1$
				           		BNFCompilerPlugin.getResourceString("conversion.errmsg"))) //$NON-NLS-1$
		           		{
		           			// user has decided to abort conversion
		           			return;
		           		}
		           	} 
		           	
        			// Three work units are reported: after the streams open, after the project
        			// refresh, and just before formatting.
        			monitor.beginTask(BNFCompilerPlugin.getResourceString("monitor.converting"), 3); //$NON-NLS-1$

        	        final File inputFile = new File(file.getLocation().toString());
        	        String base = BNFCompilerPlugin.getConversionDirectory(file);
        	        StringBuffer fileName = new StringBuffer(file.getName());
        	        // Removes only the extension and keeps the dot, so "grammar.bnf" becomes
        	        // "grammar." and then "grammar.jsgf".
        	        fileName.delete(fileName.length()- extension.length(), fileName.length());
        	        if(extension.equals("bnf") || extension.equals("gsl")) //$NON-NLS-1$ //$NON-NLS-2$
        	        	fileName.append("jsgf"); //$NON-NLS-1$
        	        else
        	        	fileName.append("bnf"); //$NON-NLS-1$
        	        IContainer container = file.getProject();       	        	
        	        ((IResource)file).getProjectRelativePath();
        	        String relativePath = ((IResource)file).getProjectRelativePath().toOSString();	
        	        
        	        String path = ""; //$NON-NLS-1$
        	        // Keeps the folder part of the project-relative path. For example,
        	        // "grammars/sub/a.bnf" gives "grammars/sub", while a file at the project root
        	        // gives an empty path.
        	        if(relativePath.indexOf(SEPARATOR) > 0)
        	        	path = relativePath.substring(0, relativePath.lastIndexOf(SEPARATOR));
        	               	      
        	        // base already ends with the file's folder (path), as the workspace handle below does
        	        String directory = base;
        	        // create the directory as necessary
        	        new File(directory).mkdirs();
        	        
        	        // Filesystem location of the output. The workspace handle on the next line
        	        // must name the same file, or the editor opened later would show a different
        	        // resource.
        	        final Path fullPathConverted = new Path(new StringBuilder(String.valueOf(directory)).append(SEPARATOR).append(fileName.toString()).toString());
        	        final IFile convertedFile =  container.getFile(new Path(new StringBuilder(String.valueOf(BNFCompilerPlugin.getResourceString("conversion.dirname"))).append(SEPARATOR).append(path).append(SEPARATOR).append(fileName.toString()).toString())); //$NON-NLS-1$ 
        	        
        	        FileReader fr = null;
        	        FileWriter fw = null;
        	        boolean convert = true;
        	        
        	        // check to see if the file has already been converted
        	        if(convertedFile.exists())
        	        {
        	        	Shell shell = null;
        	        	// An existing output file is overwritten only if the user answers Yes.
        	        	convert = MessageDialog.openQuestion(shell, 
        	        	   BNFCompilerPlugin.getResourceString("conversion.dialogname"), //$NON-NLS-1$
							BNFCompilerPlugin.getResourceString("conversion.convertagain")); //$NON-NLS-1$
        	        }
        	        if(!convert)
        	        {
        	        	// user answered no, abort
        	        	return;
        	        }  
            	    final File convFile = new File(fullPathConverted.toString()); 

        	        try {
        	        fr = new FileReader(inputFile);
    	            // Opening the writer creates or truncates the output file before any
    	            // conversion runs.
    	            fw = new FileWriter(convFile);	        	        
    	                    	               

        			monitor.worked(1);

        	        if(extension.equals("bnf")) //$NON-NLS-1$
        	        {
        	        	StringBuffer ext = new StringBuffer(fileName.toString());
        	        	// Cuts the five characters ".jsgf" from the output name, so "grammar.jsgf"
        	        	// yields "grammar", which is passed to the converter.
        	        	ext.delete(ext.length()-5, ext.length());
        	        	new ConvertToJSGF(fr, fw, ext.toString()).doConversion();
        	        }
        	        else if(extension.equals("jsgf")) //$NON-NLS-1$
        	        {
        	        	new ConvertToBNF(fr, fw, false).doConversion();
        	        }
        	        else if(extension.equals("gsl")) //$NON-NLS-1$
        	        {        	        	
        	        	StringBuffer ext = new StringBuffer(fileName.toString());
        	        	ext.delete(ext.length() - 5, ext.length());
        	        	// The GSL converter receives file paths rather than the open reader and
        	        	// writer, while those streams stay open until the finally block.
        	        	new ConvertGSLToJSGF(inputFile.toString(), convFile.toString(), ext.toString()).doConversion();
        	        }

        	        } finally {
        	        	// Both streams are closed whether or not the conversion threw.
        	        	if (fr != null)
        	        		fr.close();
        	        	if (fw != null)
        	        		fw.close();
        	        }

        			// refresh the project
    	             container.refreshLocal(IResource.DEPTH_INFINITE, null);  	           
    	                        	        
        			// The project refresh just before this makes the newly written file known to
        			// the workspace, so the editor below can open it.
        			monitor.setTaskName(BNFCompilerPlugin.getResourceString("monitor.formatting")); //$NON-NLS-1$
        			monitor.worked(1);
        			         	        			        			
        			// open the file and do the formatting
        			IEditorPart editorPart = IDE.openEditor(BNFCompilerPlugin.getInstance().getWorkbench().getActiveWorkbenchWindow().getActivePage(), convertedFile);
        			// The cast requires that the editor opened for the output implements
        			// IGrammarFormatter; if it does not, the ClassCastException falls to the
        			// general handler and is logged.
        			IGrammarFormatter formatter = (IGrammarFormatter)editorPart;	    

    	        	monitor.worked(1);  	        	
                	formatter.formatGrammar();
	        		
        		} catch (CoreException e) {
        			Log.log(this, e);
        		} catch (FileNotFoundException e) {
        			Log.log(this, e);
        		} catch (IOException e) {
        			Log.log(this, e);
        		} catch (GSLSyntaxError e) {	        			
        			Shell shell = null;
        			// GSL syntax errors are shown to the user rather than logged.
        			MessageDialog.openError(shell, 
        				"GSL Syntax Error", //$NON-NLS-1$
							e.getMessage());
				} catch (Exception e) {
					// any other failure is logged and ends the task
					Log.log(this, e);
				} finally {
					// Runs on every path, including the early returns after a No answer.
					monitor.done();
				}
        	}
        	
        };
        
        
        // The dialog is parented to the active shell of the default display.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
        try {
			// Not forked and not cancelable, so the operation runs on the UI thread and cannot be
			// stopped from the dialog.
			dialog.run(false, false, op);
		} catch (InvocationTargetException e) {			
		} catch (InterruptedException e) {
		}

    }
	
	/**
	 * Only the first selected element is used, and only if it is an IFile; anything else leaves
	 * the action doing nothing.
	 */
	public void run(IAction action) 
	{
		IFile iFile = null;

		if(selection != null && selection.getFirstElement() instanceof IFile)
		{		
				run((IFile)selection.getFirstElement());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured leaves the previously stored selection in place.
		if(selection instanceof IStructuredSelection)
			this.selection = (IStructuredSelection)selection;
	}

}
