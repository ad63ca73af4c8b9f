/*
 * Validates an XML fragment file with the XML tools' Validator and reports the result as markers
 * and, when asked, in dialogs. validate builds a workspace runnable that clears the file's
 * markers, runs the validator on the file name, shifts every reported line up by three and creates
 * markers from the list. The runnable runs as one workspace operation, and its results then choose
 * which dialog to show. setContent is overridden to do nothing with the given stream.
 */
package com.ibm.voicetools.sed.validation;

import com.ibm.etools.b2b.util.UIResourcePlugin;
import com.ibm.etools.validate.xml.ValidateXMLPlugin;
import com.ibm.etools.validate.xml.ValidationMessage;
import com.ibm.etools.validate.xml.Validator;
import com.ibm.etools.validation.MessageLimitException;
import com.ibm.etools.xml.common.ui.validation.ValidateXMLFileAction;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ValidateFragmentXMLFileAction extends ValidateXMLFileAction
{
	public ValidateFragmentXMLFileAction(IFile file, boolean showDialog)
	{
		super(file, showDialog);
	}

	/**
	 * Validate an XML file given its name and content.
	 */
	protected void validate(final String file, final String content,	final IFile prefFile) throws Exception 
	{
		// The validator is final so the runnable can use it. It stays readable after
		// workspace.run, which is where the error list, the internal error and the grammar flag
		// are read.
		final Validator validator = new Validator();
        
        IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() {
            public void run(IProgressMonitor pm) throws CoreException 
            {                    
                validator.setIdResolver(validatorInput.getIdResolver());
                clearMarkers(prefFile);
                
                validator.validate(file);
                // adjust the line 
                List errorList = validator.getErrorList();
                for (int i = 0; i < errorList.size(); i++)
                {
                	ValidationMessage vMessage = (ValidationMessage) errorList.get(i); 
                
                	errorList.set(i,new ValidationMessage(vMessage.getMessage(), vMessage.getLineNumber() - 3, vMessage.getColumnNumber()));
                }
                
                // getErrorList is read again here, so the markers are built from the shifted
                // entries that were set into that list above.
                createMarkers(prefFile, content, validator.getErrorList());
            }
        };
        
        try
        {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // Running through the workspace groups the marker deletions and creations into a
            // single operation; no progress monitor is given.
            workspace.run(workspaceRunnable, null);
            String internalError = null;
            if (validator.getInternalError() != null)
            {
               String temp = ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_VALIDATION_INTERNAL_ERROR");
               internalError = temp + " : " + validator.getInternalError();
            }
                                
            // Dialogs appear only when showDialog is set; otherwise the markers are the only
            // result. An empty error list counts as success even when an internal error exists,
            // and in that case the internal error text replaces the success message.
            if (showDialog)
            {
                // Display results of validation
                if (validator.getErrorList().size() == 0 ? true : false)
                {
                    // Validation Succeeded
                    if (internalError != null)
                    {
                      String temp = ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_VALIDATION_INTERNAL_ERROR");
                      MessageDialog.openInformation(Display.getDefault().getActiveShell(), temp, internalError);
                    }
                    else
                    {
                        String title = ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_VALIDATION_SUCEEDED");
                        String message = null;
                        // With a grammar the file is reported as valid. Without one it is only
                        // well-formed, and a no-grammar warning is appended to the message.
                        if (validator.isGrammarEncountered())
                            message = ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_THE_XML_FILE_IS_VALID");
                        else
                            message = ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_THE_XML_FILE_IS_WELL_FORMED") +
                                      ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_NO_GRAMMAR_WARNING");
                        MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, message);
                    }
                }
                else
                {
                    // Validation Failed
                    String message = ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_THE_XML_FILE_IS_NOT_VALID");
                    // On failure, any internal error goes on a new line after the not-valid
                    // message.
                    if (internalError != null)
                        message = message + "\n" + internalError;
                    String title = ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_VALIDATION_FAILED");
                    MessageDialog.openError(Display.getDefault().getActiveShell(),title,message);
                }
            }
        }
        catch (MessageLimitException mle)
        {
            if (showDialog)
            {            
                String title = ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_VALIDATION_FAILED");
                String message = ((UIResourcePlugin) ValidateXMLPlugin.getInstance()).getString("_UI_MESSAGE_LIMITE_EXCEEDED");
                MessageDialog.openError(Display.getDefault().getActiveShell(),title,message);
            }
            else
            {
                // Without dialogs, reaching the message limit is passed up to the caller.
                throw mle;
            }
        }

        catch (CoreException e)
        {
            throw e;
        }
    }

	/**
	 * Ignores both the stream and the file, so nothing from them is kept for validate.
	 */
	protected void setContent(InputStream content, File file)
	{
		//do nothing
	}
}
