/*
 * Drives the ECMAScript Editor view through its public entry points. A selection event hands the
 * view a content provider, the view's error table is read back, and the toolbar's Apply action
 * writes the edited text into that provider. The nested Script class is a minimal provider that
 * holds the script in one field, so a test compares what Apply stored against the text it started
 * with. Each test shows the view with showView and feeds it a selection made in the Content
 * Outline part.
 */
package com.ibm.voicetools.tests.editors;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;

import com.ibm.voicetools.editor.ecmascript.views.ECMAScriptEditorView;
import com.ibm.voicetools.editor.ecmascript.views.IECMAScriptViewContentProvider;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** Window > Show View > ECMAScript Editor: the script of the selected element, its errors, Apply. */
public class ECMAScriptEditorViewTest {

	/**
	 * A content provider that keeps the script in a plain field, so a test reads what Apply wrote
	 * straight from text without going back through the view.
	 */
	static class Script implements IECMAScriptViewContentProvider {
		String text;

		Script(String text) {
			this.text = text;
		}

		public String getContentAsString() {
			return text;
		}

		public void setContentAsString(String ecmaScript) {
			text = ecmaScript;
		}
	}

	@Test
	public void listsTheErrorLineAndAppliesTheEditedScript() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ECMAScriptEditorView view = (ECMAScriptEditorView) page.showView("com.ibm.voicetools.editor.ecmascript.views.ECMAScriptEditorView");
		Script script = new Script("var a = 1;\nvar b = ;\nvar c = 3;\n");
		// the page's selection service hands the view what another part selects
		view.selectionChanged(page.showView("org.eclipse.ui.views.ContentOutline"), new StructuredSelection(script));

		// The view is climbed three parents up from the source viewer's text control and the table
		// at index 0 is taken as the error list, so a change to the view's widget nesting changes
		// which table this reads.
		Table errors = Ui.all(view.getSourceViewer().getControl().getParent().getParent().getParent(), Table.class).get(0);
		assertEquals(1, errors.getItemCount());
		// Column 2 holds the line number as text; the next assert checks that column's header, so
		// a reordering of the columns fails there rather than comparing the wrong cell.
		assertEquals("2", errors.getItem(0).getText(2));
		assertEquals("Line", errors.getColumn(2).getText());

		// Only the document is replaced, with no Apply, yet the table must empty, so the view
		// checks the script again as the document changes.
		view.getSourceViewer().getDocument().set("var a = 1;\nvar b = 2;\n");
		assertEquals(0, errors.getItemCount());
		// Apply is found by its label; every toolbar item is cast to ActionContributionItem, so an
		// item of another kind on this toolbar would throw ClassCastException.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if ("Apply".equals(((ActionContributionItem) item).getAction().getText()))
				((ActionContributionItem) item).getAction().run();
		assertEquals("var a = 1;\nvar b = 2;\n", script.text);
	}

	@Test
	public void listsTheLineOfEveryError() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ECMAScriptEditorView view = (ECMAScriptEditorView) page.showView("com.ibm.voicetools.editor.ecmascript.views.ECMAScriptEditorView");
		view.selectionChanged(page.showView("org.eclipse.ui.views.ContentOutline"), new StructuredSelection(new Script("var a = ;\nvar b = ;\nvar c = 3;\n")));

		Table errors = Ui.all(view.getSourceViewer().getControl().getParent().getParent().getParent(), Table.class).get(0);
		assertEquals(2, errors.getItemCount());
		assertEquals("1", errors.getItem(0).getText(2));
		assertEquals("2", errors.getItem(1).getText(2));
	}

	@Test
	public void applyAfterAnotherSelectionLeavesTheScript() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ECMAScriptEditorView view = (ECMAScriptEditorView) page.showView("com.ibm.voicetools.editor.ecmascript.views.ECMAScriptEditorView");
		Script script = new Script("var a = 1;\n");
		view.selectionChanged(page.showView("org.eclipse.ui.views.ContentOutline"), new StructuredSelection(script));
		// A String is not a content provider, so this second selection must leave the view with no
		// script to write back to.
		view.selectionChanged(page.showView("org.eclipse.ui.views.ContentOutline"), new StructuredSelection("not a script"));
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if ("Apply".equals(((ActionContributionItem) item).getAction().getText()))
				((ActionContributionItem) item).getAction().run();
		// Apply after the non-script selection must not have written the view's text into the
		// earlier provider.
		assertEquals("var a = 1;\n", script.text);
	}
}
