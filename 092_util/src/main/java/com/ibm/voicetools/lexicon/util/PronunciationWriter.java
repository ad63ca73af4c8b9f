package com.ibm.voicetools.lexicon.util;

import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Utility for writing pronunciations to any product
 *
 */
public abstract class PronunciationWriter
{
    /**
     * A null array means any non-empty name is accepted. Otherwise the first entry is the default
     * extension added to names without one.
     */
    private String []validExtensions = null;
    private String resourceDialogTitle;
    private String errorMessageTitle;

    /**
     * <p>
     * action code indicating user should be 
     * prompted for duplicate actions
     * </p>
     */
    public static final int PROMPT_DUPLICATE = 0;

    /**
     * <p>
     * action code indicating that duplicate 
     * pronunciations should be added
     * </p>
     */
    public static final int ADD_DUPLICATE = 1;

    /**
     * <p>
     * action code indicating that duplicate 
     * pronunciations should replace existing
     * pronunciations
     * </p>
     */
    public static final int REPLACE_DUPLICATE = 2;

    /**
     * <p>
     * action code indicating that duplicate 
     * pronunciations should be canceled
     * </p>
     */
    public static final int CANCEL_DUPLICATE = 3;

    private int defaultDuplicateAction = PROMPT_DUPLICATE;

    /**
     * Static, so every writer instance shares it. writePronunciation clears it before writing and
     * reads it after, so it only means anything between those two points.
     */
    private static boolean cancelOnReplace = false;

    private ArrayList editorsToInit;
    protected String []fileNames;
    protected boolean retval;

    /**
     * <p>
     * construct a pronunciation writer object
     * </p>
     * @param dialogTitle title for file selection dialog
     * @param errTitle title for error message box
     */
    public PronunciationWriter(String dialogTitle, String errTitle)
    {
	setResourceDialogTitle(dialogTitle);
	setErrorMessageTitle(errTitle);
    }

    /**
     * Returns true if the listener applied at least one pronunciation. An empty or all-null array
     * returns false, which checkEditors records as a cancel.
     */
    protected boolean applyPronunciations(final PronunciationListener listenerToUse, 
                                          final Pronunciation[] pronsToUse, 
                                          final int duplicateActionToUse)
    {
        
        /*
         * return value for applyPronunciations()
         */
        retval = false;

        /*
         * apply pronunciations to file that is in use
         */
        Display display = Display.getCurrent();
        // Off the UI thread there is no current display, so the default one is used.
        if (display == null)
        {
            display = Display.getDefault();
        }

        for (int i = 0; i < pronsToUse.length; i++)
        {
            final Pronunciation pron = pronsToUse[i];
            if (pron != null)
            {
                // syncExec blocks until the listener has run on the UI thread, so retval is final
                // by the time of the return.
                display.syncExec(new Runnable()
                {
                    public void run()
                    {
                        if (listenerToUse.applyLexicon(pron, duplicateActionToUse))
                        {
                            // Assigned to the field because the anonymous Runnable cannot assign a
                            // local.
                            retval = true;
                        }
                    }
                });
            }
        }
        return retval;
    }

    protected boolean checkEditors(Pronunciation[] pronsToUse, int duplicateActionToUse)
    {
        // Rebuilt on every call so initializeEditors only touches editors found in the latest
        // check.
        editorsToInit = new ArrayList();
        /*
         * if no file forget it
         */
        if (fileNames == null)
        {
            // No file names or no workbench both mean there are no open editors to reconcile, so
            // writing may proceed.
            return(true);
        }

        try
        {
            /*
             * Make sure we're in the Eclipse env
             */
            if (PlatformUI.getWorkbench() == null)
            {
                return(true);
            }
        }
        catch (Exception e)
        {
            return(true);
        }

        // Shadows the field set by applyPronunciations.
        boolean retval = true;

        int numFilesToCheck = fileNames.length;
        try
        {
            /*
             * First loop through all the windows 
             */
            IWorkbenchWindow[] windows =
                PlatformUI.getWorkbench().getWorkbenchWindows();
            for (int i = 0; i < windows.length; i++)
            {
                IWorkbenchPage[] pages = windows[i].getPages();

                // Save the matching editors of its pages
                for (int j = 0; j < pages.length; j++)
                {
                    IEditorReference[] editors = pages[j].getEditorReferences();

                    /*
                     * Loop through editors
                     */
                    for (int k = 0; k < editors.length; k++)
                    {
                        // Get editor without restoring editor
                        // if minimized.
                        IEditorPart editor =
                            editors[k].getEditor(false);
                        if (editor != null)
                        {
                            IEditorInput input =
                                editor.getEditorInput();
                            if (input instanceof IFileEditorInput)
                            {

				// Matched by exact, case-sensitive string equality against the OS path.
				IPath location = ((IFileEditorInput) input).getFile().getLocation();
				String fileName = (location == null) ? null : location.toOSString();

                                /*
                                 * see if the file is 
                                 * one of our's...
                                 */
                                if (fileNames[0].equals(fileName))
                                {
                                    /*
                                     * If it's a pronunciation listener, let the listener 
                                     * handle the pronunciation. Otherwise save as usual
                                     */
                                    if (editor instanceof PronunciationListener)
                                    {
                                        /*
                                         * see if canceled - if so, then set flag
                                         */
                                        boolean canceled = !applyPronunciations((PronunciationListener)editor,
                                                                            pronsToUse, 
                                                                            duplicateActionToUse);
                                        // Stops at the first matching listener editor. Any editors
                                        // after it are neither saved nor re-inited.
                                        setCancelOnReplace(canceled);
                                        return(false);
                                    }

				    // true asks the user before saving. A declined save makes the whole check
				    // return false, but the scan continues.
				    if (!pages[j].saveEditor(editor, true))
				    {
					retval = false;
				    }
				    else
                                    {
                                        editorsToInit.add(editor);
                                    }
                                }
                                else
                                {

                                    /*
                                     * See if it's at least included in the set of
                                     * other files...
                                     */
                                    if (numFilesToCheck > 1)
                                    {
                                        // The other names are only saved and re-inited, never
                                        // handed pronunciations.
                                        for (int c = 1; c < numFilesToCheck; c++)
                                        {
                                            if (fileNames[c].equals(fileName))
                                            {
						if (!pages[j].saveEditor(editor, true))
						{
						    retval = false;
						}
                                                else
                                                {
                                                    editorsToInit.add(editor);
                                                }
                                            }
                                        }
                                    }
                                    
                                }

                            }

                        }
                    }
                }      
            }
        }
        catch (Exception e)
        {
        }

        return(retval);
    }

        	
    /**
     * <p>
     * get default duplicate action
     * </p>
     * @return int
     */
    public int getDefaultDuplicateAction() { return(defaultDuplicateAction); }

    /**
     * <p>
     * get error message for a return code.
     * </p>
     * @return String
     */
    public abstract String getErrorMessage(int rc);

    /**
     * <p>
     * get error message title.
     * </p>
     * @return String
     */
    public String getErrorMessageTitle() { return(errorMessageTitle); }

    /**
     * <p>
     * get resource dialog title.
     * </p>
     * @return String
     */
    public String getResourceDialogTitle() { return(resourceDialogTitle); }

    /**
     * <p>
     * get the list of valid file extensions.
     * </p>
     * @return String[] array of valid extensions
     */
    public String[] getValidExtensions() { return(validExtensions); }

    protected void initializeEditors()
    {
        try
        {
            for (int i = 0; i < editorsToInit.size(); i++)
            {
                IEditorPart editor = (IEditorPart)editorsToInit.get(i);
                // Re-inits with the editor's existing site and input. One failure ends the loop
                // for the editors after it.
                editor.init(editor.getEditorSite(), editor.getEditorInput());
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * <p>
     * indicate whether or not the user canceled when it came to replacing duplicate
     * pronunciations.
     * </p>
     * @param canceled true if user canceled, false otherwise
     */
    public static void setCancelOnReplace(boolean canceled) { cancelOnReplace = canceled ; }

    /**
     * <p>
     * set default duplicate action.
     * </p>
     * @param action to perform when duplicate entry is found.
     */
    public void setDefaultDuplicateAction(int action) { defaultDuplicateAction = action; }

    /**
     * <p>
     * set error message title.
     * </p>
     * @param title for error message
     */
    public void setErrorMessageTitle(String title) { errorMessageTitle = title; }

    //
    // set the single file name to check against open editors
    //
    protected void setFileName(String filename)
    {
        fileNames = new String[1];
        fileNames[0] = filename;
    }

    /**
     * <p>
     * set resource dialog title
     * </p>
     * @param title for resource dialog
     */
    public void setResourceDialogTitle(String title) { resourceDialogTitle = title; }

    /**
     * <p>
     * set valid extensions for resource dialog
     * </p>
     * @param extensions array of valid file extensions
     */
    public void setValidExtensions(String [] extensions)
    {
        validExtensions = extensions; 
    }

    /**
     * <p>
     * validate filename <CODE>filename</CODE>, returning a valid
     * file spec or null if invalid
     * </p>
     * @param filename the name of the file to write
     * @return valid file name or null
     */
    public String validateFileSpec(String filename) 
    {
	String retval = null;
	if ((filename != null) && (filename.length() > 0))
	{
	    String [] extensions = getValidExtensions();
	    /*
	     * if no constraints, then definitely valid
	     */
	    if (extensions == null)
	    {
		retval = filename;
	    }
	    else
	    {
		// Only a backslash counts as a path separator here. A dot that sits before the last
		// backslash, as in a directory name, still counts as dotIdx and then fails the test
		// further down, giving null.
		int dotIdx = filename.lastIndexOf('.');
		int slashIdx = filename.lastIndexOf('\\');
		/*
		 * see if they forgot the extension 
		 * so we can add it for them...
		 */
		if (dotIdx == -1)
		{
		    if ((slashIdx == -1) || (slashIdx < filename.length() - 1))
		    {
			/*
			 * no extension and not ending in a
			 * slash - add the default extension.
			 */
			retval = 
			    filename + extensions[0].substring(1);
		    }
		}
		/*
		 * if the dot is the first character or follows the
		 * slash, then it's not a valid filename.
		 */
		else if ((dotIdx > 0) &&
			 ((slashIdx == -1) || (slashIdx < dotIdx - 1)))
		{

		    String extension = filename.substring(dotIdx);

		    if (extension == null)
		    {
			retval = null;
		    }
		    else
		    {
			retval = null;

			for (int ext = 0; ext < extensions.length; ext++)
			{
			    // Both sides include the dot and are compared ignoring case. With {"*.lex"},
			    // "a.LEX" passes and "a.txt" returns null.
			    if (extension.equalsIgnoreCase(extensions[ext].substring(1)))
			    {
				retval = filename;
				break;
			    }
			}

		    }
		}
	    }
	}
	return(retval);
    }

    /**
     * <p>
     * write pronunciation to a file using the resource chooser.  The title should describe the
     * action to be performed.
     * </p>
     * @param shell Shell to use for resource dialog
     * @param locale of the lexicon
     * @param project IProject to use
     * @param pron Pronunciation to write
     * @return true if write completed and operation not canceled, false otherwise
     */
    public boolean writePronunciation(Shell shell, Locale locale, IProject project, Pronunciation pron)
    {
	String lexFile = null;
	Shell ownShell = null;

        if (shell == null)
        {
            // The new shell on the default display also parents the error box below.
            shell = new Shell(Display.getDefault());
            ownShell = shell;
        }
	try
	{
	    // Use the goto resource dialog box with the title
	    // specifying the type of transfer operation...
	try
	{
	    ToolsGotoResourceDialog rd = 
		new ToolsGotoResourceDialog(shell, 
					    getValidExtensions(), 
					    getResourceDialogTitle(), project);
            // The dialog blocks until closed. A dialog exception leaves lexFile null and the
            // method returns false.
            rd.open();
            if (rd.getReturnCode() == IDialogConstants.OK_ID)
	    {
		IResource res = rd.getSelection();
                String str = null;
                if (res != null)
                {
                    str = res.getLocation().toOSString();
                }
		lexFile = str;
	    }
	} 
	catch (Exception e) 
	{
	}
						
	if (lexFile != null) 
	{
            // Cleared so a cancel from an earlier write cannot leak into this result.
            setCancelOnReplace(false);

	    int rc = writePronunciationToFile(locale, lexFile, pron);
            if (rc == 0)
	    {
                /*
                 * if we canceled, then we return false.
                 */
		return(!cancelOnReplace);
	    }
            else
            {
                String errTitle = getErrorMessageTitle();
		MessageBox mb = new MessageBox(shell, SWT.OK);
                if (errTitle != null)
                {
                    mb.setText(errTitle);
                }
		mb.setMessage(getErrorMessage(rc));
		mb.open();
            }
	}
	// Reached on dialog cancel, no selection, or a non-zero code after its message has been shown.
	return(false);
	}
	finally
	{
	    if (ownShell != null)
	    {
		ownShell.dispose();
	    }
	}
    }

    /**
     * <p>
     * write list of pronunciations to file <code>fileSpec</code> in
     * workspace.  Errors are indicated in the return code.
     * </p>
     * @param locale of pronunciations
     * @param fileSpec the name of the file to write
     * @param pron Pronunciations to write
     * @return error code or 0 for success
     */
    public int writePronunciationToFile(Locale locale, String fileSpec, Pronunciation [] pron) 
    {
        return(writePronunciationToFile(locale, fileSpec, pron, getDefaultDuplicateAction()));
    }

    /**
     * <p>
     * write list of pronunciations to file <code>fileSpec</code> in
     * workspace.  Errors are indicated in the return code.
     * </p>
     * @param locale of pronunciations
     * @param fileSpec the name of the file to write
     * @param pron Pronunciations to write
     * @param duplicateAction the action to take when encountering a duplicate
     * @return error code or 0 for success
     */
    public int writePronunciationToFile(Locale locale, String fileSpec, Pronunciation [] pron, int duplicateAction) 
    {
        // Without a workspace, a prompt request becomes a replace, so the write goes ahead without
        // asking.
        if ((ResourcesPlugin.getWorkspace() == null) && (duplicateAction == PROMPT_DUPLICATE))
        {
            duplicateAction = REPLACE_DUPLICATE;
        }

        if (fileSpec != null)
        {
            /*
             * strip quotes surrounding the file spec
             */
            if (fileSpec.startsWith("\""))
            {
                // Everything after a closing quote is dropped. For example, "\"C:\\a.lex\"" becomes
                // C:\a.lex.
                int endQuote = fileSpec.lastIndexOf("\"");
                fileSpec = fileSpec.substring(1, (endQuote > 0) ? endQuote : fileSpec.length());
            }
	    
	    fileSpec = validateFileSpec(fileSpec);
	    if (fileSpec == null)
	    {
		// Also returned when validateFileSpec rejects the name.
		return(64);
	    }
		
	    // Must come before checkEditors, which reads fileNames.
	    setFileName(fileSpec);

            // A false result skips writing the file, yet 0 is still returned. That covers both a
            // PronunciationListener editor taking the pronunciations and a declined save. A
            // listener cancel is reported only through cancelOnReplace.
            if (!checkEditors(pron, duplicateAction))
            {
                return(0);
            }

            int rc = writeToFile(locale, fileSpec, pron, duplicateAction);
            if (rc == 0)
            {
                // Re-inits only the editors saved in checkEditors, so they pick up the file just
                // written.
                initializeEditors();
                // refresh the workspace so the written file is picked up
                try
                {
                    // A failed refresh is ignored and the write still reports success.
                    ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
                }
                catch (Exception e)
                {
                }

                return(0);
            }
            else
            {
                return(rc);
            }
        }
	else
	{
	    return(64);
	}
    }

    /**
     * <p>
     * write pronunciation to file <code>fileSpec</code> in
     * workspace.  Errors are indicated in the return code.
     * </p>
     * @param locale of pronunciation
     * @param fileSpec the name of the file to write
     * @param pron Pronunciation to write
     * @return error code or 0 for success
     */
    public int writePronunciationToFile(Locale locale, String fileSpec, Pronunciation pron) 
    {
        // Duplicates follow the writer's default action, which is PROMPT_DUPLICATE unless changed.
        return(writePronunciationToFile(locale, fileSpec, pron, getDefaultDuplicateAction()));
    }

    /**
     * <p>
     * write pronunciation to file <code>fileSpec</code> in
     * workspace.  Errors are indicated in the return code.
     * </p>
     * @param locale of pronunciation
     * @param fileSpec the name of the file to write
     * @param pron Pronunciation to write
     * @param duplicateAction the action to take when encountering a duplicate
     * @return error code or 0 for success
     */
    public int writePronunciationToFile(Locale locale, String fileSpec, Pronunciation pron, int duplicateAction)
    {
        // Wrapped in a one-element array so the array overload handles both forms. A null pron is
        // skipped by applyPronunciations.
        Pronunciation [] pronList = new Pronunciation[1];
        pronList[0] = pron;
        return(writePronunciationToFile(locale, fileSpec, pronList, duplicateAction));
    }

    /**
     * <p>
     * write list of pronunciations to file <code>fileSpec</code> in
     * workspace.
     * </p>
     * @param locale of pronunciations
     * @param fileSpec the name of the file to write
     * @param pron array of Pronunciations to write
     * @param duplicateAction the action to take when encountering a duplicate
     * @return error code or 0 for success
     */
    public abstract int writeToFile(Locale locale, String fileSpec, Pronunciation [] pron, int duplicateAction);
}
