package com.ibm.voicetools.tests.ide;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBookView;
import org.junit.Test;

/** Window > Show View > Unknown Words, with no editor that supplies a word list: the default page shows. */
public class UnknownWordsViewTest {

	@Test
	public void showsTheDefaultPage() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.closeAllEditors(false);
		PageBookView view = (PageBookView) page.showView("com.ibm.voicetools.ide.views.UnknownWords");
		assertTrue(view.getCurrentPage() instanceof MessagePage);
		assertSame(view.getDefaultPage(), view.getCurrentPage());
	}
}
