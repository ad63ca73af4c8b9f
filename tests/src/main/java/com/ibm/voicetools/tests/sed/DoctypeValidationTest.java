package com.ibm.voicetools.tests.sed;

import static org.junit.Assert.assertEquals;

import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/** The workbench's validation of VoiceXML files puts a doctype marker on a file without a DOCTYPE. */
public class DoctypeValidationTest {
	/** Validates the file's project as Validate of its context menu does (WTP's validation framework, which the tests bundle reaches by name). */
	static IMarker[] validate(IFile file) throws Exception {
		Class<?> framework = Platform.getBundle("org.eclipse.wst.validation").loadClass("org.eclipse.wst.validation.ValidationFramework");
		Object instance = framework.getMethod("getDefault").invoke(null);
		framework.getMethod("validate", IProject[].class, boolean.class, boolean.class, IProgressMonitor.class)
				.invoke(instance, new IProject[] {file.getProject()}, true, false, new NullProgressMonitor());
		return file.findMarkers("com.ibm.voicetools.sed.editor.doctypemarker", false, IResource.DEPTH_ZERO);
	}

	@Test
	public void fileWithoutDoctypeGetsAMarkerThatGoesWhenTheDoctypeIsAdded() throws Exception {
		String body = "<vxml version=\"2.1\">\n<form><block>Hi</block></form>\n</vxml>\n";
		IFile file = RDCWizardTest.file("nodoctype.vxml", "<?xml version=\"1.0\"?>\n" + body);
		// WTP's validation decides once which validators a project needs; reopening the project has it look again
		file.getProject().close(null);
		file.getProject().open(null);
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
