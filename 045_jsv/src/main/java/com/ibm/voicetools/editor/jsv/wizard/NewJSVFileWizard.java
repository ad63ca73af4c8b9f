/*
 * Wizard that creates a new .jsv or .jsvf page, either as a full XML document or as a JSP
 * fragment, chosen with a checkbox on the file creation page. addAdditionalComposite must run
 * before getFileContent, since getIsFragmentDesired reads the checkbox built there. The choice is
 * copied into a static field, so later wizards in the same run start with it. performFinish first
 * lets the parent wizard create the file, then runs a JsvCompilationBuilderOperation on the
 * project that holds it.
 */
package com.ibm.voicetools.editor.jsv.wizard;

import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.vxml.wizard.NewVoiceXMLFileWizard;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;
import com.ibm.voicetools.model.jsv.Logger;
import com.ibm.voicetools.model.jsv.format.FormatProcessorJSV;
import com.ibm.voicetools.model.jsv.validation.JsvCompilationBuilderOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;

public class NewJSVFileWizard extends NewVoiceXMLFileWizard
{
    /**
     * Created in addAdditionalComposite and read by getIsFragmentDesired.
     */
    private Button isFragmentCheckBox;
    //whether to make the document fragment or full document
    //setting is kept for the application's lifetime
    private static boolean fragmentCheckBoxValue = false;
    
    // need a global control that we can ask if chosen
    protected void addAdditionalComposite(Composite parent)
    {
       Composite composite = new Composite(parent, SWT.LEFT);
       GridLayout layout = new GridLayout();
       layout.numColumns = 2;
       composite.setLayout(layout);
       composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING));
       
       isFragmentCheckBox = new Button(composite, SWT.CHECK);
       // Starts from the last choice made, so the box keeps its state between wizards.
       isFragmentCheckBox.setSelection(fragmentCheckBoxValue);
       isFragmentCheckBox.setToolTipText(VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageCreateFragmentToolTip")); //$NON-NLS-1$
       isFragmentCheckBox.setText(VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageCreateAsFragment")); //$NON-NLS-1$
	   isFragmentCheckBox.setToolTipText(VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageCreateFragmentToolTip")); //$NON-NLS-1$
    }    

    public boolean getIsFragmentDesired()
    {
        // Reads the live checkbox and stores it in the static field, which is the only place the
        // remembered choice is updated.
        fragmentCheckBoxValue = isFragmentCheckBox.getSelection();
        return fragmentCheckBoxValue;
    }
    
    protected String[] getFileExtensions()
    {
        // Both extensions are offered for new files.
        return new String[]{".jsv", ".jsvf"}; //$NON-NLS-1$
    }
    
    protected String getFileContent(LanguageDTD languageDTD)
    {
        NewFileContentGenerator generator = new NewFileContentGenerator(languageDTD);
        String fileContentOut;
        StringWriter stringWriter = new StringWriter();
        PrintWriter fileContent = new PrintWriter(stringWriter);
        
        // A full document gets an XML header, DOCTYPE and root element, while a fragment gets only
        // a JSP page directive and a comment.
        if (!getIsFragmentDesired())
        {
            generator.writeXMLHeader(fileContent);
            generator.writeDocType(fileContent);
            generator.writeRootElement(fileContent, true);
        }
        else
        {
            generator.writeJSPPageDirective(fileContent);
            generator.writeComment(fileContent);
        }        
        
        // Flushing makes sure everything the generator wrote has reached the StringWriter before
        // its text is read.
        fileContent.flush();
        fileContentOut = stringWriter.toString();
        return fileContentOut;
    }
    
    /**
     * The new page's project gets the JSV compilation builder, which translates its pages.
     */
    public boolean performFinish()
    {
        // If the parent wizard fails to create the file, no builder operation is run.
        if (!super.performFinish())
            return false;
        JsvCompilationBuilderOperation operation = new JsvCompilationBuilderOperation();
        // The project is named by the first segment of the container path, so a container of
        // /Voice/pages gives the project Voice.
        operation.setOperationDataModel(new WTPOperationDataModel(ResourcesPlugin.getWorkspace().getRoot().getProject(newFilePage.getContainerFullPath().segment(0))));
        try
        {
            // The operation runs with no progress monitor.
            operation.run(null);
        }
        catch (Exception e)
        {
            // A failure here is only logged, and the wizard still reports success because the file
            // already exists.
            Logger.logException(e);
        }
        return true;
    }

    protected IStructuredFormatProcessor getFormatter()
    {       
        return new FormatProcessorJSV();
    }	
	
    protected String injectNameFromContentType(String key)
    {
		String languageName = "VoiceXML JSP";
        // MessageFormat puts the language name into the {0} placeholder, so "New {0} File" becomes
        // "New VoiceXML JSP File".
        String injection = MessageFormat.format((key), new Object[] { languageName });
        return injection;		
	}
 
    protected String editorUniqueGetHelpExtensions()
    {
        return ".jsv_create"; //$NON-NLS-1$
    }
      
    protected Bundle getBundle()
    {
        // The bundle is looked up by its symbolic name.
        return Platform.getBundle("com.ibm.voicetools.editor.jsv"); //$NON-NLS-1$
    }

    protected String getIcon()
    {
		String icon = "icons/JSVNewFile.gif"; //$NON-NLS-1$
		return icon;
    }
}
