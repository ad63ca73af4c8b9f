/*
 * Opens the SISR editor view whenever a SISR content provider is selected in any workbench part. A
 * single lazily created instance registers as a page listener on windows and as a selection
 * listener on pages. The constructor hooks the active window directly and adds a window listener,
 * which adds and removes those registrations as windows open and close. Page open and close events
 * do the same for each page. A matching selection calls activateView, which shows the view and
 * then passes it the page's current selection.
 */
package com.ibm.voicetools.grammar.graphical.tageditor;

import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class SISREditorViewActivator implements ISelectionListener, IPageListener{

	/**
	 * Created by getDefault on its first call and reused afterwards.
	 */
	protected static SISREditorViewActivator singleton = null;
	protected SISREditorViewActivator() {
		setupListeners();
	}
	protected void setupListeners() {
		// With no workbench, nothing is registered, and the constructor does not run again to
		// retry.
		if (GrammarGraphicalEditorPlugin.getDefault().getWorkbench() != null) {
			GrammarGraphicalEditorPlugin.getDefault().getWorkbench().addWindowListener(
				new IWindowListener() {
	
					public void windowActivated(IWorkbenchWindow window) {
					}
			
					public void windowDeactivated(IWorkbenchWindow window) {
					}
			
					// Only the active page is unhooked here; other pages are unhooked through
					// pageClosed.
					public void windowClosed(IWorkbenchWindow window) {
						window.removePageListener(SISREditorViewActivator.this);
						if (window.getActivePage() != null)
							window.getActivePage().removeSelectionListener(SISREditorViewActivator.this);
					}
			
					public void windowOpened(IWorkbenchWindow window) {
						window.addPageListener(SISREditorViewActivator.this);
						if (window.getActivePage() != null)
							window.getActivePage().addSelectionListener(SISREditorViewActivator.this);
					}
				}
			);
			// A window that is already open sends no windowOpened event, so the active window and
			// its active page are hooked here directly.
			if (GrammarGraphicalEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow() != null) {
					GrammarGraphicalEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().addPageListener(this);
					if (GrammarGraphicalEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage() != null)
							GrammarGraphicalEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().addSelectionListener(this);
			}
		}

	}
	
	public void selectionChanged(final IWorkbenchPart part, ISelection selection) {
		
		// ignore self selection
		if (part.equals(this)) {
			return;
		}

		
		if (selection == null || selection.isEmpty()) {
			// nothing to activate
			
		} else {

			
			// check if it is a multi selection; if so, just pick the first one
			if( (selection instanceof IStructuredSelection)) {
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				if( obj instanceof SISRViewContentProvider ) {
					// The view opens on the page of the part that made the selection.
					activateView(part.getSite().getPage());
				} 
			} else if( selection instanceof SISRViewContentProvider )
				activateView(part.getSite().getPage());
		}		
	}

	protected void activateView(IWorkbenchPage page) {
		final String VIEW_ID = "com.ibm.voicetools.grammar.graphical.tageditor.SISREditorView";
		try
		{
			// VIEW_VISIBLE makes the view visible without activating it, so focus stays on the
			// part the user is working in.
			IViewPart view = page.showView(VIEW_ID , null, IWorkbenchPage.VIEW_VISIBLE);
			// A view made just now missed the selection that asked for it.
			if (view instanceof ISelectionListener && page.getActivePart() != null)
				((ISelectionListener) view).selectionChanged(page.getActivePart(), page.getSelection());
		} catch (PartInitException e)
		{
			// The failure is only printed, so a view that cannot open does not break selection
			// handling.
			e.printStackTrace();
		}
	}

	public static SISREditorViewActivator getDefault() {
		if (singleton == null)
			singleton = new SISREditorViewActivator();

		return singleton;
	}

	/**
	 * Registration happens on page open, so activation needs no work.
	 */
	public void pageActivated(IWorkbenchPage page) {}

	public void pageClosed(IWorkbenchPage page) {
		page.removeSelectionListener(this);
	}

	public void pageOpened(IWorkbenchPage page) {
		page.addSelectionListener(this);
	}

}
