/*
 * Model element for a tag inside a grammar rule, drawn by a TagEditPart and given a fixed default
 * size and location from GrammarConstants. getText never returns null, because a null text is
 * first replaced by an empty string. The two send methods report a text edit or a deletion to the
 * source side. They do so only when the active editor is a GrammarBuilderEditor that has a message
 * manager, and that manager holds TagData for this tag. Tags refuse the comment-carrier adapter,
 * so comment handling skips them.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.edit.parts.TagEditPart;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;
import com.ibm.voicetools.grammar.synchronizer.data.TagData;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.ui.IEditorPart;

public class Tag extends RuleExpansion {

	public Tag() {
		super();
		// Inherited flag, set to true for every tag created through this constructor.
		isEditable = true;
	}

	public static final int TAG_HEIGHT = 20;

	public static final int TAG_Y_LOCATION_OFFSET = 30;

	public static final int TAG_X_LOCATION_OFFSET = 5;

	public static final int TAG_WIDTH_OFFSET = 10;

	/**
	 * @return org.eclipse.gef.EditPart
	 */
	public EditPart createEditPart() {
		return new TagEditPart(this);
	}

	/**
	 * @return org.eclipse.draw2d.geometry.Dimension
	 */
	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_TAG_SIZE;
	}
	/**
	 * @return org.eclipse.draw2d.geometry.Point
	 */
	public Point getDefaultLocation() {
		return GrammarConstants.INITIAL_TAG_LOCATION;
	}
	/**
	 * @return java.lang.String
	 */
	public String getText() {
		String text = super.getText();
		// A null text is stored as an empty string through setText, then re-read, so this and
		// later calls return the stored value instead of null.
		if (text == null) {
			setText(""); //$NON-NLS-1$
			text = super.getText();
		}
		return text;
	}

	/**
	 * @param adapter
	 * @return java.lang.Object
	 */
	public Object getAdapter(Class adapter) {
		// Tags do not carry comments
		if (adapter == ICommentCarrier.class) {
			return null;
		}
		return super.getAdapter(adapter);
	}

	public void sendModifyMessage(String originalText, String newText) {

		GrammarBuilderEditor theGBEditor = null;
		GrammarData theOriginalElementInfo = null;

		IEditorPart activePart = GrammarGraphicalEditorPlugin.getDefault()
				.getActiveEditor();

		// Null arguments are normalised: the original text becomes an empty string and the new
		// text falls back to the tag's current text, so neither TagData ever receives null.
		if (originalText == null) {
			originalText = ""; //$NON-NLS-1$
		}
		if (newText == null) {
			newText = getText();
		}

		if (activePart instanceof GrammarBuilderEditor) {
			theGBEditor = (GrammarBuilderEditor) activePart;

			GrammarMessageManager theGrammarMessageManager = theGBEditor
					.getMessageManager();

			if (theGrammarMessageManager != null) {

				theOriginalElementInfo = theGrammarMessageManager
						.getGrammarData(this);

				// When the manager has no data for this tag, the method returns without sending
				// any message.
				if (theOriginalElementInfo == null) {
					return;
				}

				// The clone gives an independent second record, so original and current can carry
				// different texts; editing "a" to "b" sends original text "a" and current text
				// "b".
				GrammarData theCurrentElementInfo = theOriginalElementInfo
						.makeSimpleClone();

				// Data that is not TagData produces no message at all.
				if (theOriginalElementInfo instanceof TagData) {
					((TagData) theOriginalElementInfo).setText(originalText);
					((TagData) theCurrentElementInfo).setText(newText);

					theGrammarMessageManager.sendModifyMessage("Tag Edited",
							theOriginalElementInfo, theCurrentElementInfo);
				}
			}
		}
	}

	public void sendDeleteMessage() {

		GrammarBuilderEditor theGBEditor = null;
		GrammarData theOriginalElementInfo = null;

		IEditorPart activePart = GrammarGraphicalEditorPlugin.getDefault()
				.getActiveEditor();

		if (activePart instanceof GrammarBuilderEditor) {
			theGBEditor = (GrammarBuilderEditor) activePart;

			GrammarMessageManager theGrammarMessageManager = theGBEditor
					.getMessageManager();

			if (theGrammarMessageManager != null) {

				theOriginalElementInfo = theGrammarMessageManager
						.getGrammarData(this);

				// As with edits, nothing is sent when no grammar data is found for this tag or
				// when it is not TagData.
				if (theOriginalElementInfo == null) {
					return;
				}

				
				if (theOriginalElementInfo instanceof TagData) {
					
					theGrammarMessageManager.sendDeleteMessage("Tag Deleted",
							theOriginalElementInfo);
				}
			}
		}
	}



}
