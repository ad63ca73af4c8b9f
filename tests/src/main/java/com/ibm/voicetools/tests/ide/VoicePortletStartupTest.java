/*
 * Tests that the voice portlet plug-in, once active, gives a new project with the web nature two
 * builders in a fixed order and opens its perspective, and that its bundle restarts with such a
 * project lying closed in the workspace. Both tests get their project from webProject, which first
 * waits for the bundle to be active. They read the builders back through builders, which turns an
 * unreadable description into an empty array. Each test deletes the project it made, and the first
 * test also returns the window to the Voice Toolkit perspective.
 */
package com.ibm.voicetools.tests.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The voice portlet plug-in starts with the workbench and gives web projects the grammar and audio builders. */
public class VoicePortletStartupTest {

	@Test
	public void addsBuildersToWebProjects() throws Exception {
		IProject project = webProject("PortletWeb");
		project.open(null);
		// The builder count is awaited rather than read once, and builders reports zero while the
		// description can't be read.
		assertTrue(Ui.waitFor(() -> builders(project).length == 2));
		// Lists compare in order, so the audio builder id must come before the grammar one in the
		// build spec.
		assertEquals(Arrays.asList("com.ibm.voicetools.audiomanager.APM", "com.ibm.voicetools.grammar.builder.bnf"),
				Arrays.asList(builders(project)));
		// With force set to true, the project is deleted even if it is out of sync, which leaves
		// the name free for later tests.
		project.delete(true, new NullProgressMonitor());

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		String portlet = "com.ibm.wpstools.voiceportletperspective.VoicePortletPerspective";
		assertEquals(portlet, PlatformUI.getWorkbench().showPerspective(portlet, window).getPerspective().getId());
		// Switches back so later tests do not start in the portlet perspective.
		PlatformUI.getWorkbench().showPerspective(VoiceToolkitPerspectiveTest.PERSPECTIVE, window);
	}

	@Test
	public void startsWithAClosedWebProjectInTheWorkspace() throws Exception {
		// webProject creates the project but never opens it, so the restart below sees a closed
		// web project.
		IProject project = webProject("ClosedWeb");
		Bundle bundle = Platform.getBundle("com.ibm.wpstools.voiceportletperspective");
		try {
			bundle.stop();
			bundle.start();
			assertEquals(Bundle.ACTIVE, bundle.getState());
		} finally {
			// Runs even when stop, start or the state check throws, so a rerun can create the
			// project again.
			project.delete(true, new NullProgressMonitor());
		}
	}

	/** Waits for the portlet plug-in to start, then creates a project of this name with the web nature. */
	static IProject webProject(String name) throws Exception {
		Bundle bundle = Platform.getBundle("com.ibm.wpstools.voiceportletperspective");
		assertTrue("started by the workbench", Ui.waitFor(() -> bundle.getState() == Bundle.ACTIVE));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		// Only the web nature is set, so any builder found in the spec later was added after
		// create.
		description.setNatureIds(new String[] { "com.ibm.etools.j2ee.WebNature" });
		// create throws if a project of this name already exists, so every caller must delete what
		// it gets.
		project.create(description, null);
		return project;
	}

	/**
	 * Returns the builder ids of the build spec in order. getDescription throws for a closed or
	 * missing project, and that case yields an empty array so a polling caller sees zero instead
	 * of an exception.
	 */
	static String[] builders(IProject project) {
		try {
			ICommand[] spec = project.getDescription().getBuildSpec();
			String[] names = new String[spec.length];
			for (int i = 0; i < spec.length; i++)
				names[i] = spec[i].getBuilderName();
			return names;
		} catch (Exception e) {
			return new String[0];
		}
	}
}
