package com.ibm.voicetools.editor.multipage.srgxml.ui;

import com.ibm.voicetools.editor.multipage.DynamicEditorDescriptor;
import com.ibm.voicetools.editor.srgxml.SRGXMLMessageManager;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangePropagationManager;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;
import com.ibm.voicetools.editor.multipage.synchronizer.manager.ChangePropagationManager;
import com.ibm.voicetools.editor.multipage.synchronizer.misc.MessageSafeRunnable;
import com.ibm.voicetools.editor.srgxml.StructuredTextEditorSRGXML;
import com.ibm.voicetools.grammar.synchronizer.IGrammarSubEditor;
import com.ibm.voicetools.grammar.synchronizer.messages.GrammarMessage;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.internal.FormatProcessorsExtensionReader;

/*
 * Structured text editor extension for supporting message funcionality
 *
 */
public class StructuredTextEditorSRGXMLExt 
	extends StructuredTextEditorSRGXML
    implements IPropagationSource, IPropagationListener, IGrammarSubEditor{


	/**
	 * This is created lazily by getPropagationManager unless one is set through
	 * setPropagationManager.
	 */
	protected IChangePropagationManager propagationManager = null;
	
	protected MultiPageEditorPart cParentMultiPageEditor=null;
	/**
	 * This content type selects the format processor used in setFocus.
	 */
	protected String contentTypeId = "com.ibm.voicetools.editor.srgxml.ui.srgxmlsource";
	
	protected SRGXMLMessageManager messageManager = null;
	
	protected IEditorDescriptor editorDescriptor = null;


	// whether propagation messages are fired
	private boolean propagationOn = true;	

	// boolean variable that keeps track of whether the regenerate message should be sent
	private boolean shouldSendForceRegenerate = true;
	
	// boolean variable that keeps track of whether a reformat command needs to be sent to the selected resource
	private boolean reFormatOnNextFocus = false;
	
	// boolean variable with default value for the above variable
	private boolean reFormatOnFocusDefault = true;

    /**
     * The internal document listener (for forcing regeneration)
     */
	private IDocumentListener fInternalSRGXMLDocumentListener;
		
	
	public StructuredTextEditorSRGXMLExt() {
		super();
		// sendMessageTo and the document listener do nothing while this is null.
		messageManager = new SRGXMLMessageManager(this);
		setPropagationON();
	}
	
	
	public void firePropagationMessage(IChangeMessage message)
	{
		// While propagation is off, messages are dropped, not queued.
		if(!propagationOn) return;
		getPropagationManager().firePropagationMessage(message);
	}
	
	
	public String getMessageSourceId() {		
		return "com.ibm.voicetools.editor.srgxml.StructuredTextEditorSRGXML"; //$NON-NLS-1$	
		}
	
	
	public IChangePropagationManager getPropagationManager()	{
		
		// A manager supplied later through setPropagationManager replaces this lazily created one.
		if(propagationManager == null) {		
			propagationManager = new ChangePropagationManager();		
		}
	
		return propagationManager;
	}
	
	
	public void init(Object input) {		
		// The input argument is ignored.
		messageManager.sendCreationMessages();	
		}
	
	public boolean isPropagationON()
	{
		return propagationOn;	
	}
	
	public void sendMessageTo(IChangeMessage message,IPropagationListener listener) {	
		if (messageManager == null) {
			return;
		}
		getPropagationManager().sentMessageTo(message,listener);	
		}
	
	
	public void setPropagationManager(IChangePropagationManager propagationManager) {		
		this.propagationManager = propagationManager;	
		}
	
	public void setPropagationOFF() 
	{
		propagationOn = false;
	}
	
	public void setPropagationON() 
	{
		propagationOn = true;
	}
		
	
	public void changeOccurred(final IChangeMessage message) {
		
		// SafeRunner contains any failure, so an exception while processing one message is not
		// thrown back to its sender.
		SafeRunner.run(new MessageSafeRunnable("ERROR WHEN PROCESSING MESSAGE", message) {
			
			public void run() {
			// Only GrammarMessage instances are processed; any other message type is ignored.
			if (changeMessage instanceof GrammarMessage) {
				messageManager.processMessage((GrammarMessage) changeMessage);
			}
			}
			
			public void handleException(Throwable e) {
				// A failure is only printed, and the message is not processed again.
				System.out.println("EXCEPTION ERROR PROCESSING MESSAGE");
				e.printStackTrace();
			}
				
		});
		
	}
	
	
	
	public String getDefaultSaveFormat() {
		return "SRGXML";
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.multipage.IMultiPageSubEditorPart#getEditorDescriptor()
	 */
	public IEditorDescriptor getEditorDescriptor() {
		// The descriptor is built once and reused on later calls.
		if (editorDescriptor == null) {
			editorDescriptor = createEditorDescriptor();
		}
		return editorDescriptor;
	}


protected IEditorDescriptor createEditorDescriptor() {
	DynamicEditorDescriptor ed = new DynamicEditorDescriptor();
	// The reported id is the generic structured text editor id, not one specific to SRGXML.
	ed.setId("org.eclipse.wst.sse.ui.StructuredTextEditor"); //$NON-NLS-1$
	return ed;
 }


	/**
	 * Returns the parentEditor.
	 * @return MultiPageEditorPart
	 */
	public MultiPageEditorPart getMultiPageEditor() {
		return cParentMultiPageEditor;
	}
	
	
	/* (non-Javadoc)
	* @see com.ibm.voicetools.editor.multipage.IMultiPageSubEditorPart#getPageName()
	*/
	public String getPageName() {
		return "SRGXML";
	}
	
	
	/**
	 * Saves the editor if the given format is the default save format
	 */
	public boolean saveAsFormat(IProgressMonitor monitor, String format, boolean overwrite)
	{
		// Only the "SRGXML" format is saved; any other format returns false without saving. A null
		// format throws NullPointerException.
		if(!format.equals(getDefaultSaveFormat()))
			return false;
		
		doSave(monitor);
		return true;
	}
	
	/**
	 * Sets the parentEditor.
	 * @param parentEditor The parentEditor of the editor to set.
	 */
	public void setMultiPageEditor(MultiPageEditorPart parentEditor) {
		this.cParentMultiPageEditor = parentEditor;
	}
	
	/**
	 * Returns the internal document listener that forces a regeneration
	 *
	 * @return IDocumentListener The internal document listener that forces a regeneration
	 */
	private IDocumentListener getSRGXMLInternalDocumentListener()
	{
		if (fInternalSRGXMLDocumentListener == null)
		{
			fInternalSRGXMLDocumentListener = new SRGXMLInternalDocumentListener();
		}

		return fInternalSRGXMLDocumentListener;	
	}
	
	/**
	 * Sets whether the model is reformatted on the next focus
	 *
	 * @param reFormatOnNextFocusArg The value to set reFormatOnNextFocus to
	 */
	public void setReFormatOnNextFocus(boolean reFormatOnNextFocusArg)
	{
		reFormatOnNextFocus = reFormatOnNextFocusArg;	
	}
	
	/**
	 * Returns the boolean variable that represents whether the regenerate
	 * message should be sent
	 *
	 * @return boolean variable that represents whether the regenerate message should be sent
	 */
	public boolean shouldSendForceRegenerate()
	{
		return shouldSendForceRegenerate;
	}
	
	/**
	 * Sets the shouldSendForceRegenerate boolean
	 *
	 * @param shouldSendForceRegenerateArg The value to set shouldSendForceRegenerate to
	 */
	public void setShouldSendForceRegenerate(boolean shouldSendForceRegenerateArg)
	{
		shouldSendForceRegenerate = shouldSendForceRegenerateArg;	
	}
	   

	/**
	 * Get the file for a project.
	 * 
	 * @return IResource The workspace resource for the file in the editor, null if not a workspace file.
	 */
	public IResource getFileInEditor() {
		IResource resource;
		IEditorInput input = getEditorInput();		
		// An input that does not adapt to a workspace resource gives null.
		if ((resource = input.getAdapter(IResource.class)) != null) 
		{
			return resource;
		}
		else
			return null;
	}
	
	
	// Method that adds the internal document listener
	protected void doSetInput(IEditorInput input) throws CoreException 
	{
		IStructuredModel oldModel = getModel();
		if ((oldModel != null) && (oldModel.getStructuredDocument() != null))
		{
			oldModel.getStructuredDocument().removeDocumentListener(getSRGXMLInternalDocumentListener());
		}
		super.doSetInput(input);

        IStructuredModel model = getModel();
        
        if ((model != null) && (model.getStructuredDocument() != null))
        {
	        // Add the internal document listener
	        model.getStructuredDocument().removeDocumentListener(getSRGXMLInternalDocumentListener());
	        // This follows a matching remove, so setting the same document again leaves a single
	        // registration.
	        model.getStructuredDocument().addDocumentListener(getSRGXMLInternalDocumentListener());	        	
        }
	}
	
	/**
	 * Returns the format processor.
	 *
	 * @param contentTypId ID of the content type that is associated with the desired format processor
	 * @return IStructuredFormatProcessor
	 */
	protected IStructuredFormatProcessor getFormatProcessor(String contentTypId) 
	{
	    return FormatProcessorsExtensionReader.getInstance().getFormatProcessor(contentTypId);
	 
	}	

	
	// Reformats the model when focus is set on the SRGXML editor,
	// if a reformat was requested for the next focus
	public void setFocus()
	{
		super.setFocus();
		
		// Every focus sets the regenerate flag to true again.
		shouldSendForceRegenerate = true;
		
		// A reformat needs both a pending request and the default to allow it. The request is
		// cleared before formatting, so a format that throws is not attempted again on the next
		// focus.
		if ((reFormatOnNextFocus) && (reFormatOnFocusDefault))
		{
			// Turn off the re-format on next focus boolean
			reFormatOnNextFocus = false;
			
			if (getModel() != null)
			{
				// Formatting edits the document, so the internal listener also sends a
				// force-regenerate message.
				getFormatProcessor(contentTypeId).formatModel(getModel());				
			}
		}

	}	
	
	
	public Object getAdapter(Class adapterType)
	{
	     
	    return super.getAdapter(adapterType); 
	    
	 } 
	

	/**
     * Internal document listener class.
     */
    class SRGXMLInternalDocumentListener implements IDocumentListener
    {
        /**
         * Constructor
         */		
		public SRGXMLInternalDocumentListener()
		{
			super();
		}
					
		/* (non-Javadoc)
		 * DocumentListener::documentAboutToBeChanged
		 */
		public void documentAboutToBeChanged(DocumentEvent e)
		{
		}
		
		/* (non-Javadoc)
		 * DocumentListener::documentChanged
		 */
		public void documentChanged(DocumentEvent e)
		{
			if (messageManager != null)
			{
				// Every document edit, including one made by a reformat, sends a force-regenerate
				// message.
				messageManager.sendForceRegenerateMessage();	
			}
		}	

	}	

}
