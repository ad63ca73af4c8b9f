/*
 * Validates CCXML files, either per changed file from a list of deltas or, when no deltas are
 * given, across every file the helper returns for this validator. A delta names its file in one of
 * two ways: by file name, which the helper resolves to a workspace file, or by a list whose first
 * element is the file and whose optional second element is its in-memory model. Files in the Java
 * build path are validated only when they are also on the Java source path. A model, when present,
 * is validated through a model action; otherwise validation goes through the file-only path.
 */
package com.ibm.voicetools.editor.ccxml.validation;

import com.ibm.etools.validate.AWorkbenchHelper;
import com.ibm.etools.validate.ValidatorManager;
import com.ibm.etools.validate.WorkbenchFileDelta;
import com.ibm.etools.validate.xml.ValidateAction;
import com.ibm.etools.validation.IFileDelta;
import com.ibm.etools.validation.IHelper;
import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.MessageLimitException;
import com.ibm.etools.validation.ValidationException;
import com.ibm.etools.xml.common.ui.validation.ValidateXMLFileAction;
import com.ibm.etools.xml.common.ui.validation.ValidateXMLModelAction;
import com.ibm.etools.xml.common.ui.validation.XMLValidator;
import com.ibm.etools.xml.tools.validation.Helper;
import com.ibm.sed.model.StructuredModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;

public class CCXMLValidator extends XMLValidator {
	public static final String copyright = "(c) Copyright Example Corporation 2000, 2002.";
	
	public CCXMLValidator() {
		super();
	}
	
	/*
	 * Validate
	 */
	public void validate(IHelper helper, IReporter reporter, IFileDelta[] deltas) throws ValidationException {

		// Null or empty deltas mean a full pass, handled by the else branch.
		if (deltas != null && deltas.length > 0) {
			for (int i = 0; i < deltas.length; i++){
				IFileDelta delta = deltas[i];
				
				String fileName = delta.getFileName();
				
				if (fileName != null) {
					// A name the helper cannot resolve gives null, and that delta is skipped.
					IFile file = (IFile)helper.loadModel("getFile", new Object[]{fileName});
					if (file != null) {
						// The helper must be both a Helper and an AWorkbenchHelper, or the casts
						// throw ClassCastException.
						if (!((Helper)helper).isInJavaBuildPath(file) || ((AWorkbenchHelper)helper).isInJavaSourcePath(file)){
							validateIfNeeded(file, helper, reporter);
						}
					}
				} else if (delta instanceof WorkbenchFileDelta){ // the delta carries the file and, optionally, its model
					// For example, a one-element list yields the file and a null model, so
					// validation falls back to the file path.
					IFile file = getFile(((WorkbenchFileDelta)delta).getObject());
					Object model = getModel(((WorkbenchFileDelta)delta).getObject());
					if (file != null) {
						if (!((Helper)helper).isInJavaBuildPath(file) || ((AWorkbenchHelper)helper).isInJavaSourcePath(file)) {
							validateIfNeeded(file, model, helper, reporter);
						}
					}
				}
			}
		} else {
			// no deltas, so revalidate all files
			Collection list = (Collection)helper.loadModel("getAllFiles", new Object[]{this.getClass().getName()});
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				IFile file = (IFile) iter.next();
				validateIfNeeded(file, helper, reporter);
			}
		}
	}	
	
	public void validate(IFile file, IReporter reporter,int fileType){		
		ValidateAction action = new ValidateXMLFileAction(file,false);
		action.setValidator(this);
		action.setReporter(reporter);			
		action.run();
	}

	/**
	 *  file - the file that contains the model
	 *  model - the model itself
	 */
	public void validate(IFile file, Object model, IReporter reporter, int level) { 
		
		// The model must be a StructuredModel, or the cast throws ClassCastException.
		ValidateAction action = new ValidateXMLModelAction(file, (StructuredModel)model,false);
		action.setValidator(this);
		action.setReporter(reporter);
		
		action.run();
	}
	
	/**
	 * Validates the model if one is given, otherwise the file.
	 */
	protected void validateIfNeeded(IFile file, Object model, IHelper helper, IReporter reporter) { 	
		if (model==null) {
			validateIfNeeded(file, helper, reporter);
		} else {
			// This check comes before validation, so a file that has already reached its message
			// limit stops the run with MessageLimitException.
			if (ValidatorManager.getManager().isMessageLimitExceeded(file)) {
				throw new MessageLimitException();
			}
			
			validate(file, model, reporter, 3);
		}
	}		
	
	
	/**
	 * Returns the list's first element only when it is an IFile; a non-list, an empty list or
	 * another element type gives null.
	 */
	protected IFile getFile(Object object) { 
		IFile file = null;
		
		if (object instanceof List) {
			List list = (List) object;
			if (list.size() > 0) {
				Object item = list.get(0);
				if (item instanceof IFile) {
					file = (IFile) item;
				}
			}
		}
		
		return file;
	}	

	/**
	 * Returns the second element of any type when the list has at least two elements, else null.
	 */
	protected Object getModel(Object object) { 
		Object model = null;
		
		if (object instanceof List) {
			List list = (List) object;
			if (list.size() > 1) {
				model = list.get(1);
			}
		}
		
		return model;
	}	
	
}
