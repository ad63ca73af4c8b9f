package com.ibm.voicetools.editor.graphical.parts;

import com.ibm.voicetools.editor.graphical.exceptions.GraphicalEditorException;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

public class WorkspacePartEmbeddedGraphicalEditor extends
		GenericEmbeddedGraphicalEditor {

	protected IWorkbenchPart parentPart = null;

	/**
	 * Instantiates a new WorkspacePartEmbeddedGraphicalEditor
	 * @param aParentShell
	 * @param aSWTStyle
	 */
	public WorkspacePartEmbeddedGraphicalEditor(Composite aParentShell, int aSWTStyle) {
		super(aParentShell, aSWTStyle);
	}

	/**
	 * This method must not be called in this class; use init(IWorkbenchPart) instead.
	 * 
	 * @throws GraphicalEditorException always
	 */
	public final void init() throws GraphicalEditorException {
		throw new GraphicalEditorException("Invalid method call. must use public void init(IWorkbenchPart parentWorkBenchPart) instead");
	}
		

	public void dispose() {
		IWorkbenchPart parentPart = getParentWorkbenchPart();
		if (parentPart != null) {
			parentPart.getSite().getWorkbenchWindow().getSelectionService()
					.removeSelectionListener(this);
		}
		super.dispose();
	}
	
	public void init(IWorkbenchPart parentWorkBenchPart) {
		// The parent is set before super.init() because getEditDomain() reads it and caches the
		// domain on first use. A domain created before the parent is known stays a plain
		// EditDomain.
		setParentWorkbenchPart(parentWorkBenchPart);
		try {
			super.init();
		} catch (GraphicalEditorException e) {
			e.printStackTrace();
		}
		// Registration is paired with removal in dispose(). Both use the stored parent, so the
		// parent should not change between init and dispose.
		if (getParentWorkbenchPart() != null) {
			getParentWorkbenchPart().getSite().getWorkbenchWindow()
					.getSelectionService().addSelectionListener(this);
		}
	}

	protected EditDomain getEditDomain() {
		// The domain is built once. An editor parent gets a DefaultEditDomain bound to it, and any
		// other part gets a plain EditDomain.
		if (editDomain == null) {
			IWorkbenchPart parentPart = getParentWorkbenchPart();
			if (parentPart instanceof IEditorPart) {
				editDomain = new DefaultEditDomain((IEditorPart) parentPart);
			} else {
				editDomain = new EditDomain();
			}
		}
		return editDomain;
	}
	/**
	 * This method must return this editors parent editor so it can provide services to the GEF ui environment.
	 * 
	 * @return a IWorkbenchPart
	 */
	public IWorkbenchPart getParentWorkbenchPart() {
		return parentPart;
	}
	/**
	 * See getParentWorkbenchPart
	 * @param parentWorkBenchPart
	 */
	public void setParentWorkbenchPart(IWorkbenchPart parentWorkBenchPart) {
		this.parentPart = parentWorkBenchPart;
	}
}
