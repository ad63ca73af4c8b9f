/*
 * Shows a scaled-down, scrollable picture of a GEF diagram as an Eclipse outline page. The page
 * wraps one root edit part, which the constructors limit to a ScalableRootEditPart or a
 * ScalableFreeformRootEditPart. createControl draws that part's printable layers into a thumbnail
 * on a new canvas, and getAdapter returns the same part's zoom manager. The selection methods do
 * nothing, and dispose stops the thumbnail before the page is torn down.
 */
package com.ibm.voicetools.grammar.graphical.outline;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class OverviewOutlinePage extends Page implements IContentOutlinePage, IAdaptable {

	private Canvas overview;
	/**
	 * Typed as the common interface, so each use checks which of the two constructor types it
	 * holds.
	 */
	private RootEditPart rootEditPart;
	private Thumbnail thumbnail;

	public OverviewOutlinePage(ScalableRootEditPart rootEditPart) {
		this.rootEditPart = rootEditPart;
	}
	
	public OverviewOutlinePage(ScalableFreeformRootEditPart rootEditPart) {
		this.rootEditPart = rootEditPart;
	}

	/**
	 * IAdaptable interface; can return the ZoomManager of the root edit part
	 * 
	 * @see IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type) {
		// Every other adapter type gets null.
		if (type == ZoomManager.class) {
			if (rootEditPart instanceof ScalableRootEditPart) {
				return ((ScalableRootEditPart) rootEditPart).getZoomManager();
			} else if (rootEditPart instanceof ScalableFreeformRootEditPart) {
				return ((ScalableFreeformRootEditPart) rootEditPart).getZoomManager();
			} else {
				// Reached only when the constructor was given null.
				return null;
			}
		}
		return null;
	}

	public Control getControl() {
		// Null until createControl has run, which is why setFocus checks it.
		return overview;
	}

	public void setFocus() {
		if (getControl() != null)
			getControl().setFocus();
	}
	
	public void setSelection(ISelection s) {
	}

	public ISelection getSelection() {
		// Selection is not tracked, so callers always see an empty selection whatever setSelection
		// received.
		return StructuredSelection.EMPTY;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}

	public void createControl(Composite parent) {
		overview = new Canvas(parent, SWT.NONE);
		// The lightweight system lets draw2d figures paint on the plain SWT canvas.
		LightweightSystem lws = new LightweightSystem(overview);

		if (rootEditPart instanceof ScalableRootEditPart) {
			// Bound to the editor's viewport so the thumbnail can show and move the visible
			// region, while its source is only the printable layers, not handles or feedback.
			thumbnail = new ScrollableThumbnail(
						(Viewport)((ScalableRootEditPart)rootEditPart).getFigure());
			thumbnail.setSource(((ScalableRootEditPart)rootEditPart).getLayer(LayerConstants.PRINTABLE_LAYERS));
		} else if (rootEditPart instanceof ScalableFreeformRootEditPart) {
			thumbnail = new ScrollableThumbnail(
					(Viewport)((ScalableFreeformRootEditPart)rootEditPart).getFigure());
			thumbnail.setSource(((ScalableFreeformRootEditPart)rootEditPart).getLayer(LayerConstants.PRINTABLE_LAYERS));
		}	
		// A 3-pixel margin keeps the picture off the canvas edges.
		thumbnail.setBorder(new MarginBorder(3));
		lws.setContents(thumbnail);
	}

	public void dispose() {
		// Thumbnail stays null if createControl never ran; deactivating stops it from following
		// the source figure.
		if (null != thumbnail)
			thumbnail.deactivate();
		super.dispose();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	}
}
