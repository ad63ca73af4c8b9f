/*
 * Edit part for a diagram comment whose figure is a CommentFigure used as a Label showing the
 * comment text. Text is edited in place through a TextCellEditor. Its manager is created on the
 * first edit and reused. Editing opens on an open request or by itself when a comment with empty
 * text is activated. A label contents property change re-runs refreshVisuals, which copies the
 * text to the label and sets a tooltip. Edit policies clear the role keyed GraphicalNodeEditPolciy
 * and add the comment direct edit and component policies.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.CommentFigure;
import com.ibm.voicetools.callflow.designer.figures.TipFigure;
import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.AccessibleAnchorProvider;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;

public class CommentEditPart extends LogicEditPart {

	private static Border BORDER =
		new CompoundBorder(new LineBorder(), new MarginBorder(2));

	/**
	 * Null until the first direct edit, then kept for the life of the part.
	 */
	private DirectEditManager manager;

	public Object getAdapter(Class type) {
		if (type == AccessibleAnchorProvider.class) {
			// Anchor points for accessibility come from the node label figure's source and target
			// connection anchors.
			return new DefaultAccessibleAnchorProvider() {
				// Returns the reference point of each source anchor.
				public List getSourceAnchorLocations() {
					return anchorLocations(getNodeLabelFigure().getSourceConnectionAnchors());
				}
				public List getTargetAnchorLocations() {
					return anchorLocations(getNodeLabelFigure().getTargetConnectionAnchors());
				}
			};
		}
		return super.getAdapter(type);
	}
	
	public void activate() {
		super.activate();
		// A new comment with no text opens for editing at once, over its figure once laid out.
		if (getComment().getLabelContents().length() == 0) {
			// Lays the figure out before editing so the locator reads real bounds.
			getFigure().getUpdateManager().performUpdate();
			performDirectEdit();
		}
	}

	public void performDirectEdit() {
		if (manager == null) {
			// The locator sits over this part's figure as a Label, and is given the comment figure
			// so it can use its inner colour as the background.
			CommentCellEditorLocator l = new CommentCellEditorLocator((Label)getFigure()); 
			manager =
				new LogicLabelEditManager(
					this,
					TextCellEditor.class,
					l);
			l.setCommentFigure(getCommentFigure());
		}
		manager.show();
	}

	public void performRequest(Request req) {
		// Only open requests start editing; every other request is dropped without reaching the
		// superclass.
		if (req.getType() == REQ_OPEN) {
			performDirectEdit();
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String prop = event.getPropertyName();
		// The property name is matched ignoring case; every other property goes to the superclass.
		if (prop.equalsIgnoreCase(LogicSubpart.ID_LABEL_CONTENTS)) {
			refreshVisuals();
		} else
			super.propertyChange(event);
	}
	
	protected CommentFigure getCommentFigure() {
		return (CommentFigure)getFigure();
	}

	protected AccessibleEditPart createAccessible() {
		setAccessibleEditPart(new AccessibleGraphicalEditPart() {
			public void getValue(AccessibleControlEvent e) {
				// Screen readers get the comment text as the value and a localized tool name as
				// the name.
				e.result = getComment().getLabelContents();
			}
			/**
			 * @see org.eclipse.swt.accessibility.AccessibleListener#getName(AccessibleEvent)
			 */
			public void getName(AccessibleEvent e) {
				e.result = CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Comment");	//$NON-NLS-1$
			}				

		});
		return getAccessibleEditPart();
	}

	protected void createEditPolicies() {
		super.createEditPolicies();
		// Installing null under this role key clears whatever policy super.createEditPolicies()
		// registered under the same key.
		installEditPolicy("GraphicalNodeEditPolciy", null);
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new CommentDirectEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new CommentEditPolicy());
	}

	protected IFigure createFigure() {
		return new CommentFigure();
	}

	protected void refreshVisuals() {
		Label label = (Label) getFigure();
		// Copies the model text to the label on every refresh.
		label.setText(getComment().getLabelContents());
		super.refreshVisuals();
		String text = label.getText();
		// Empty text sets no tooltip; otherwise a fresh TipFigure with the full text is made on
		// each refresh.
		if(text.length() > 0){
			TipFigure tooltip = new TipFigure();
			tooltip.setText(text);
			label.setToolTip(tooltip);
		}
	}
	
	/**
	 * The model is cast to Comment, so this part must only be built for Comment models.
	 */
	final Comment getComment() {
		return (Comment) getModel();
	}
	

}
