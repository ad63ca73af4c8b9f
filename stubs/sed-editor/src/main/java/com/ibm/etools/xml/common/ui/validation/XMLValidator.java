/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.xml.common.ui.validation;

import com.ibm.etools.validate.WorkbenchFileDelta;
import com.ibm.etools.validation.IFileDelta;
import com.ibm.etools.validation.IHelper;
import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.IValidator;
import com.ibm.etools.validation.ValidationException;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;

/** The XML validator of the validation framework: validates each changed file, or all files. */
public class XMLValidator implements IValidator {
	public void validate(IHelper helper, IReporter reporter, IFileDelta[] deltas) throws ValidationException {
		if (deltas != null && deltas.length > 0) {
			for (int i = 0; i < deltas.length; i++) {
				IFile file = deltas[i] instanceof WorkbenchFileDelta && ((WorkbenchFileDelta) deltas[i]).getObject() instanceof IFile ? (IFile) ((WorkbenchFileDelta) deltas[i]).getObject() : (IFile) helper.loadModel("getFile", new Object[] {deltas[i].getFileName()});
				if (file != null)
					validateIfNeeded(file, helper, reporter);
			}
		} else {
			Collection files = (Collection) helper.loadModel("getAllFiles", new Object[] {getClass().getName()});
			for (Iterator i = files.iterator(); i.hasNext();)
				validateIfNeeded((IFile) i.next(), helper, reporter);
		}
	}

	protected void validateIfNeeded(IFile file, IHelper helper, IReporter reporter) {
		if (file.exists())
			validate(file, reporter, 1);
	}

	public void validate(IFile file, IReporter reporter, int newFileFlag) {
		ValidateXMLFileAction action = new ValidateXMLFileAction(file, false);
		action.setValidator(this);
		action.setReporter(reporter);
		action.run();
	}

	public void cleanup(IReporter reporter) {
	}
}
