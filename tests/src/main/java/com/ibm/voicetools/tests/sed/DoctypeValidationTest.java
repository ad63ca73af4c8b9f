package com.ibm.voicetools.tests.sed;

import static org.junit.Assert.assertEquals;

import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/** The workbench's validation of VoiceXML files puts a doctype marker on a file without a DOCTYPE. */
public class DoctypeValidationTest {
	/** Builds the file's project with WTP's validation builder and waits for the validation to end. */
	static IMarker[] validate(IFile file) throws Exception {
		IProjectDescription description = file.getProject().getDescription();
		if (description.getBuildSpec().length == 0) {
			ICommand command = description.newCommand();
			command.setBuilderName("org.eclipse.wst.validation.validationbuilder");
			description.setBuildSpec(new ICommand[] {command});
			file.getProject().setDescription(description, null);
		}
		file.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
		long end = System.currentTimeMillis() + 30000;
		do {
			while (Display.getCurrent().readAndDispatch()) {
			}
			Thread.sleep(100);
		} while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end);
		return file.findMarkers("com.ibm.voicetools.sed.editor.doctypemarker", false, IResource.DEPTH_ZERO);
	}

	@Test
	public void fileWithoutDoctypeGetsAMarkerThatGoesWhenTheDoctypeIsAdded() throws Exception {
		String body = "<vxml version=\"2.1\">\n<form><block>Hi</block></form>\n</vxml>\n";
		IFile file = RDCWizardTest.file("nodoctype.vxml", "<?xml version=\"1.0\"?>\n" + body);
		IMarker[] markers = validate(file);
		assertEquals(1, markers.length);
		assertEquals(VoiceXMLResourceHandler.getString("VoiceXMLValidationNoDoctype"), markers[0].getAttribute(IMarker.MESSAGE));
		assertEquals(IMarker.SEVERITY_WARNING, markers[0].getAttribute(IMarker.SEVERITY, -1));
		// a DOCTYPE behind an open comment on its line does not count
		RDCWizardTest.file("nodoctype.vxml", "<?xml version=\"1.0\"?>\n<!-- old: <!DOCTYPE vxml SYSTEM \"vxml.dtd\">\n" + body);
		file.deleteMarkers("com.ibm.voicetools.sed.editor.doctypemarker", false, IResource.DEPTH_ZERO);
		assertEquals(1, validate(file).length);
		RDCWizardTest.file("nodoctype.vxml", RDCWizardTest.VXML + body);
		assertEquals(0, validate(file).length);
	}
}
