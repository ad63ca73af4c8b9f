package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.PromptConfig;
import com.ibm.voicetools.callflow.designer.figures.EditableFigure;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.widgets.Display;

/**
 * EditableEditPart
 * 
 */
public class EditableEditPart extends LogicContainerEditPart {

	protected DirectEditManager manager;
	private AudioPlayback playback = null;

	/**
	 * Sets flag for selected.
	 * 
	 * @param selType
	 *            selection state
	 */
	public void setSelected(int selType) {
		super.setSelected(selType);
		// Visuals are refreshed after the selection changes, so subclasses can redraw their
		// borders for the new selection state.
		refreshVisuals();
	}

	/**
	 * Activates the edit part and opens the direct editor if it has no text.
	 */
	public void activate() {
		super.activate();
		// A part whose model has empty text opens its direct editor as soon as it is activated.
		activateDirectEdit();
	}

	/**
	 * Bring up the direct edit if it is new & empty
	 */
	public void activateDirectEdit() {
		Editable labelPart = (Editable) getModel();
		// getText must not return null, or this call throws.
		if (labelPart.getText().length() == 0)
			performDirectEdit();
	}

	public void handleDrop(IResource dropFile) {
	}

	/**
	 * The base class returns false; this value is passed on to the PromptConfig dialog.
	 */
	public boolean enableDTMFprompts() {
		return false;
	}

	public boolean launchAudio(Point clickPoint) {
		Rectangle audRect = getAudioRect();
		// A null audio rectangle means there is no audio area. Returning true tells the caller
		// that the click was consumed.
		if (audRect != null && audRect.contains(clickPoint)) {
			PromptConfig dialog = new PromptConfig(LogicEditor
					.getCurrentEditor().getEditorSite().getShell(),
					(Editable) getModel(), enableDTMFprompts());
			dialog.open();
			return true;
		}
		return false;
	}

	public void onComplete(int id) {
		try {
			final Editable model = (Editable) getModel();

			// syncExec runs playCompleted on the UI thread and blocks the caller until it has
			// finished.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					model.playCompleted();
				}
			});
		} catch (RuntimeException e) {

			// Runtime failures are printed and swallowed, so the callback never throws back to its
			// caller.
			e.printStackTrace();
		}
	}

	/**
	 * Perform a direct edit using the DirectEditManager
	 * 
	 */
	public void performDirectEdit() {
		// The manager is created once and reused for every later direct edit.
		if (manager == null) {
			if (textCellEditorClass == null) {
				try {
					// The class is looked up once and cached in a static field that all instances
					// share.
					textCellEditorClass = Class.forName("org.eclipse.jface.viewers.TextCellEditor");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			manager = new EditableEditManager(
					this,
					textCellEditorClass,
					new EditableCellEditorLocator(getEditableFigure()));
		}
		manager.show();
	}

	static Class textCellEditorClass;

	/**
	 * @see EditPart#performRequest(org.eclipse.gef.Request)
	 */
	public void performRequest(Request req) {

		// Only REQ_OPEN requests start a direct edit; all other request types are ignored here.
		if (req.getType() == RequestConstants.REQ_OPEN)
			performDirectEdit();
	}

	/**
	 * Reset the size of its head based on its new label.
	 * 
	 * @param evt
	 *            the property change event
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		String evtType = evt.getPropertyName();

		if (Editable.ID_ALIAS.equals(evtType) || Editable.ID_BACK.equals(evtType)
				|| Editable.ID.equals(evtType))
			refreshVisuals();
		else if (Editable.ID_TEXT.equals(evtType)) {
			resetSize((String) evt.getNewValue());
			refreshVisuals();
		} else if ("Children".equals(evtType)) {
			resizeChildren();
			refreshVisuals();
		} else if (LogicSubpart.ID_SIZE.equals(evtType)) {
			resizeChildren();
			refreshVisuals();
			// Size, play-on and play-off events return early and never reach super.propertyChange.
			return;
		} else if (Editable.ID_PLAYON.equals(evtType)) {
			// While audio plays, this part becomes the only selection and is scrolled into view.
			// Play-off clears the selection.
			getRoot().getViewer().deselectAll();
			getRoot().getViewer().appendSelection(this);
			getRoot().getViewer().reveal(this);
			return;
		} else if (Editable.ID_PLAYOF.equals(evtType)) {
			getRoot().getViewer().deselectAll();
			return;
		}
		super.propertyChange(evt);
	}

	/**
	 * Reset the size of its head (Editable) when changing its label.
	 * 
	 * @param rString
	 *            string to calculate the size.
	 */
	public void resetSize(String rString) {
		Dimension txtSize = FigureUtilities.getTextExtents(rString,
				getEditableFigure().getFont());
		// In this class resetSize(Dimension) does nothing; subclasses override it to resize.
		resetSize(txtSize);
	}

	/**
	 * Reset the size of its head (Editable) when changing its label.
	 * 
	 * @param txtSize
	 *            used to resize the head.
	 */
	public void resetSize(Dimension txtSize) {
	}

	/**
	 * Fix the size & location of the children if we change our size
	 */
	public void resizeChildren() {
		// Labels take the right three quarters of the width, start at one quarter and are stacked
		// 18 pixels apart. Example: width 200 gives label width 150 and x 50, and the child at
		// index 2 gets y 36.
		Dimension origSize = ((Editable) getModel()).getSize();

		List childList = getModelChildren();
		// The index counts every child, not only labels, so non-label children leave vertical
		// gaps.
		for (int i = 0; i < childList.size(); i++) {
			// some children are logiclabels some are figures
			if (childList.get(i) instanceof LogicLabel) {
				LogicLabel label = (LogicLabel) childList.get(i);
				Dimension sze = label.getSize();
				// Integer division is done first: a width of 10 gives 10/4*3 = 6.
				sze.width = origSize.width / 4 * 3;
				label.setSize(sze);
				label.setLocation(new Point(origSize.width / 4, i * 18));
			}
		}
	}

	/**
	 * Extending classes should return their audio location.
	 * 
	 * @return Rectangle clear if no clip, else return location
	 */
	protected Rectangle getAudioRect() {
		// Returning null means no audio area, so launchAudio returns false.
		return null;
	}

	/**
	 * Returns the Editable figure
	 * 
	 * @return EditableFigure
	 */
	protected EditableFigure getEditableFigure() {
		return (EditableFigure) getFigure();
	}

	/**
	 * Stores the figure and registers the model with the active id generator.
	 */
	protected void setFigure(IFigure f) {
		// A null figure is ignored. Each non-null call adds the model to the active id generator;
		// unregister removes it again.
		if (f != null) {
			figure = f;
			Editable model = (Editable) getModel();
			LogicEditor.getActiveIdGenerator().add(model);
		}
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		// allow renaming on edit
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE,
				new EditableDirectEditPolicy());
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		// The base class supplies no figure; subclasses return the real one.
		return null;
	}

	protected void unregister() {
		// release the element's alias key, or its id if it has no alias
		Editable model = (Editable) getModel();
		// getAliasKey must not be null. An empty alias falls back to the id, so the key removed
		// here matches the one registered.
		String id = model.getAliasKey();
		if (id.length() == 0) {
			id = model.getId();
		}
		LogicEditor.getActiveIdGenerator().remove(id);
		super.unregister();
	}

}
