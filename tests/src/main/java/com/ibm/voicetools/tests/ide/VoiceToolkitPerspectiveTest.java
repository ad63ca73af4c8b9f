/*
 * Shows the Voice Toolkit perspective in the active window and checks that its page carries the
 * listed views, the new-project wizard shortcut and the unknown-words show-view shortcut;
 * PERSPECTIVE is also used by VoicePortletStartupTest to switch back.
 */
package com.ibm.voicetools.tests.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The workbench opens on the Voice Toolkit perspective with its views and shortcuts. */
public class VoiceToolkitPerspectiveTest {

	static final String PERSPECTIVE = "com.ibm.voicetools.ide.VoiceToolkitPerspective";

	@Test
	public void opensWithItsViews() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(PERSPECTIVE, window);
		assertEquals(PERSPECTIVE, page.getPerspective().getId());
		// findViewReference gives null for a view that is not in the page layout, and the view id
		// becomes the failure message.
		for (String view : new String[] { "org.eclipse.ui.views.ResourceNavigator", "org.eclipse.ui.views.ContentOutline",
				"com.ibm.voicetools.ide.views.UnknownWords", "org.eclipse.ui.views.TaskList",
				"org.eclipse.ui.views.PropertySheet", "org.eclipse.ui.views.ProblemView" })
			assertNotNull(view, page.findViewReference(view));
		// The shortcut arrays hold ids, so these checks need an exact id match.
		assertTrue(Arrays.asList(page.getNewWizardShortcuts()).contains("VoiceToolkitProject"));
		assertTrue(Arrays.asList(page.getShowViewShortcuts()).contains("com.ibm.voicetools.ide.views.UnknownWords"));
	}
}
