/*
 * Command that replaces a Comment's label text and puts the previous text back on undo.
 */
package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.gef.commands.Command;

public class CommentCommand extends Command {

	private String oldName;
	private String newName;
	private Comment cCommentModel;

	public CommentCommand (Comment cCommentModel, String newName) {
		super();
		setLabel(CallFlowResourceHandler.getString("CommentTextLabelCommand.Label"));
		
		this.cCommentModel = cCommentModel;
		// A null text is stored as an empty string, so execute never sets the label to null.
		if (newName != null) {
			this.newName = newName;
		}
		else
		{
			this.newName = "";
		}
	}

	public void execute()
	{
		// Read at execute time, not construction time, so undo restores what the label held just
		// before the change.
		this.oldName = cCommentModel.getLabelContents();
		cCommentModel.setLabelContents(newName);
	}
	public void undo()
	{
		cCommentModel.setLabelContents(oldName);
	}


}
