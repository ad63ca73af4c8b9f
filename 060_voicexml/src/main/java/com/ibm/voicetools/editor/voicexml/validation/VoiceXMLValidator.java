/*
 * Validates VoiceXML files through the XML validation framework. When there are file deltas, each
 * changed file is found either by name through the helper or from a workbench delta whose object
 * is a list holding the file and, optionally, a model. With no deltas, every file the helper
 * returns for this validator class is validated. Files in the Java build path are skipped unless
 * they are also in the Java source path. Files with a model go through a model-based action, the
 * rest through a file-based action, and each action gets this validator and the reporter before it
 * runs.
 */
package com.ibm.voicetools.editor.voicexml.validation;

import com.ibm.etools.xml.tools.validation.Helper;

import java.util.List;

/**
 * A extended class for plugging into WebTooling ValidateXMLFileAction.
 */
public class VoiceXMLValidator extends com.ibm.etools.xml.common.ui.validation.XMLValidator {
	public static final java.lang.String copyright = "(c) Copyright Sample Vendor 2000, 2002.";
public VoiceXMLValidator() {
	super();
}
	/**
	 * Validates the changed files, or all files when there are no deltas.
	 * @param helper The helper that loads the files.
	 * @param reporter The reporter that receives the messages.
	 * @param deltas The changed files.
	 */
public void validate(com.ibm.etools.validation.IHelper helper, com.ibm.etools.validation.IReporter reporter, com.ibm.etools.validation.IFileDelta[] deltas)
    throws com.ibm.etools.validation.ValidationException {

    // A null or empty delta array means a full validation, handled by the else branch.
    if ((deltas != null) && (deltas.length > 0))
    {
        for (int i = 0; i < deltas.length; i++)
        {
            com.ibm.etools.validation.IFileDelta delta = deltas[i];

            String fileName = delta.getFileName();
            org.eclipse.core.resources.IFile file = null;
            // A named delta is loaded as a file through the helper's "getFile" model; a nameless
            // workbench delta carries its file and model in its object instead.
            if (fileName != null) {
                file = (org.eclipse.core.resources.IFile) helper.loadModel("getFile",
                    new Object[] {fileName});
                // The helper must be both a Helper and an AWorkbenchHelper, since it is cast to
                // each for the path checks.
                if ((file != null)
                    && ((!((Helper)helper).isInJavaBuildPath(file)) || ((com.ibm.etools.validate.AWorkbenchHelper)helper).isInJavaSourcePath(file))) {
					validateIfNeeded(file, helper, reporter);
				}
            }
            else if (delta instanceof com.ibm.etools.validate.WorkbenchFileDelta) {
    			// The delta object is read as a list with the file at index 0 and an optional
    			// model at index 1.
    			file = getFile(((com.ibm.etools.validate.WorkbenchFileDelta)delta).getObject());
				Object model = getModel(((com.ibm.etools.validate.WorkbenchFileDelta)delta).getObject());
    			if (file != null
                  && ((!((Helper)helper).isInJavaBuildPath(file)) || ((com.ibm.etools.validate.AWorkbenchHelper)helper).isInJavaSourcePath(file))) {
					validateIfNeeded(file, model, helper, reporter);
				}
			}
        }
    }
    else 
    {
    	// The class name keys the request, so the helper returns the files registered for this
    	// validator.
    	java.util.Collection c = (java.util.Collection) helper.loadModel("getAllFiles",
        		new Object[] {getClass().getName()});
    	
		java.util.Iterator iterator = c.iterator();
		while (iterator.hasNext()) 
		{
			org.eclipse.core.resources.IFile file = (org.eclipse.core.resources.IFile)iterator.next();
			validateIfNeeded(file, helper, reporter);
        }
    }
    
}
public void validate(org.eclipse.core.resources.IFile file, com.ibm.etools.validation.IReporter reporter, int newFileFlag) {
	com.ibm.etools.validate.xml.ValidateAction validateAction = 
			new com.ibm.etools.xml.common.ui.validation.ValidateXMLFileAction(file, false);
		validateAction.setValidator(this);
		validateAction.setReporter(reporter);
		validateAction.run();
	}
	public void validate(org.eclipse.core.resources.IFile file, Object model, com.ibm.etools.validation.IReporter reporter, int newFileFlag) {
    	com.ibm.etools.validate.xml.ValidateAction validateAction = 
       	new com.ibm.etools.xml.common.ui.validation.ValidateXMLModelAction(file, (com.ibm.sed.model.StructuredModel)model, false);
		validateAction.setValidator(this);
		validateAction.setReporter(reporter);
       	validateAction.run();
    }   
	
	protected void validateIfNeeded(org.eclipse.core.resources.IFile file, Object model, com.ibm.etools.validation.IHelper helper, com.ibm.etools.validation.IReporter reporter) {
    	// Without a model, the file-only path is used instead.
    	if (model==null){
    		validateIfNeeded(file, helper, reporter);
    	}
    	else {
    		// Throwing here aborts the rest of the run once this file has already reached its
    		// message limit.
    		if(com.ibm.etools.validate.ValidatorManager.getManager().isMessageLimitExceeded(file))
    			throw new com.ibm.etools.validation.MessageLimitException();
    		validate(file, model, reporter, 3);
    	}
    }
	protected org.eclipse.core.resources.IFile getFile(Object obj) {
		org.eclipse.core.resources.IFile file = null;
		// For example, a list holding one file yields that file, while an empty list or a non-file
		// first element yields null, and the file is then skipped.
		if(obj instanceof List) {
			List  l = (List)obj;
			if (l.size()>0) {
				Object fobj = l.get(0);
				if (fobj instanceof org.eclipse.core.resources.IFile) {
					file = (org.eclipse.core.resources.IFile)fobj;
				}
			}
		}
		return file;
	}
    protected Object getModel(Object obj) {
        Object model = null;
        if(obj instanceof List) {
            List  l = (List)obj;
            // A one-element list yields null here, so the caller falls back to file-only
            // validation.
            if (l.size()>1) {
                model = l.get(1);
            }
        }
        return model;
    }
}
