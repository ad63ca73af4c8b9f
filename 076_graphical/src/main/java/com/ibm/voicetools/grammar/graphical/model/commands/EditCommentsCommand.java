/*
 * Replaces a model object's comment list, keeps the change undoable, and mirrors it to the grammar
 * data. setCommentManager snapshots the carrier's current comments as the undo state, and the
 * caller supplies the edited list as StringBuffer entries through setModifiedlList. On execute the
 * carrier is emptied and refilled from the edited list, and the edit part's tooltip is refreshed.
 * When message data could be built, a modify message pairs the old grammar data with a clone
 * holding the new comments; undo restores the snapshot and sends the message with old and new
 * swapped.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.ToolTipFigure;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.synchronizer.data.DefaultCommentCarrier;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IEditorPart;

public class EditCommentsCommand extends Command
{
	/**
	 * Edited comments; each entry is cast to StringBuffer when applied, so entries of any other
	 * type throw ClassCastException.
	 */
	protected List modifiedList;
	/**
	 * Snapshot taken in setCommentManager; entries are cast to String both when copied and on
	 * undo.
	 */
	protected List originalList;
	protected ICommentCarrier commentManager;
	protected EditPart parentEditPart;
	/**
	 * Set on the first prepareMessageData call, so the grammar data pair is built once and reused
	 * by every later execute.
	 */
	protected boolean messageDataPrepared = false;
	protected GrammarData oldData = null;
	protected GrammarData newData = null;
	protected GrammarMessageManager msgManager = null;
	
	public EditCommentsCommand()
	{
		super();
	}

	public EditCommentsCommand(String label)
	{
		super(label);
	}
	
	public List getModifiedlList()
	{
		return modifiedList;
	}
	
	public void setModifiedlList(List list)
	{
		modifiedList = list;
	}
	
	public ICommentCarrier getCommentManager()
	{
		return commentManager;
	}
	
	/**
	 * Must be called before execute or undo, since both use the carrier and undo needs the
	 * snapshot; a null manager throws here. Copying into a new list keeps later changes to the
	 * carrier's own list out of the snapshot.
	 */
	public void setCommentManager(ICommentCarrier manager)
	{
		commentManager = manager;
		List list = manager.getCommentsList();
		// copy the original list
		originalList = new ArrayList();
		Object o = null;
		Iterator oit = list.iterator();
		while (oit.hasNext())
		{
			o = oit.next();
			originalList.add((String)o);
		}
	}

	public List getOriginalList()
	{
		return originalList;
	}

	/**
	 * Builds oldData and newData only when the edit part's model is an IGrammarModel, the active
	 * editor is a GrammarBuilderEditor with a message manager, and that manager returns data for
	 * the model. Otherwise newData stays null and execute and undo skip the message. modifiedList
	 * must already be set.
	 */
	protected void prepareMessageData()
	{
		if(messageDataPrepared)
		{
			return;
		}
		// Set before the checks, so a failed lookup is not retried on a later execute.
		messageDataPrepared = true;
		if(parentEditPart == null)
		{
			return;
		}
		if(!(parentEditPart.getModel() instanceof IGrammarModel))
		{
			return;
		}
		IGrammarModel targetObject = (IGrammarModel)(parentEditPart.getModel());			
		IEditorPart editor = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
		if(editor instanceof GrammarBuilderEditor)
		{
			msgManager = ((GrammarBuilderEditor)editor).getMessageManager();
			if(msgManager != null)
			{
				oldData = msgManager.getGrammarData(targetObject);
				if(oldData != null)
				{
					newData = oldData.makeSimpleClone();
					//export current comment list to the new data so we can make an unambiguous message
					ICommentCarrier cc = DefaultCommentCarrier.extractCommentCarrierFrom(newData);
					if(cc != null)
					{
						cc.removeAll();
						Object o = null;
						Iterator miit = modifiedList.iterator();
						while(miit.hasNext())
						{
							o = miit.next();
							cc.addComment(((StringBuffer)o).toString());
						}
					}
				}
			}			
		}
	}
	
	/**
	 * GEF's Command.redo calls execute by default; prepareMessageData then returns at once, so the
	 * same old and new pair is sent again.
	 */
	public void execute()
	{
		prepareMessageData();
		
		//update the model by replacing its comments list with the modified list
		Iterator mit = modifiedList.iterator();
		commentManager.removeAll();
		Object o = null;
		while (mit.hasNext())
		{
			o = mit.next();
			commentManager.addComment(((StringBuffer)o).toString());
		}
		
		//update its tooltip, if it's a graphical model
		updateToolTip();

		//propagate this change to the source of it
		if (newData != null)
		{
			msgManager.sendModifyMessage("Comments Edited", oldData, newData);
		}
	}
	
	public void undo()
	{
		//update the model by replacing its comments list with the original list
		Iterator mit = originalList.iterator();
		commentManager.removeAll();
		Object o = null;
		while (mit.hasNext())
		{
			o = mit.next();
			commentManager.addComment((String)o);
		}

		//update its tooltip, if it's a graphical model
		updateToolTip();
		
		//propagate this change to the source of it
		if (newData != null)
		{
			msgManager.sendModifyMessage("Comments Edited", newData, oldData);
		}
	}
	
	/**
	 * Shows the carrier's comment string as a tooltip, and an empty string removes the tooltip
	 * rather than showing a blank one. Edit parts that are not graphical are left alone.
	 */
	protected void updateToolTip()
	{
		//update its tooltip, if it's a graphical model
		if (parentEditPart instanceof GraphicalEditPart)
		{
			String newCommentString = commentManager.getCommentString();		
			IFigure targetFigure = ((GraphicalEditPart)parentEditPart).getFigure();
			if (newCommentString.length() > 0)
			{
				ToolTipFigure tooltip = new ToolTipFigure();
				tooltip.setText(newCommentString);
				targetFigure.setToolTip(tooltip);
			}
			else
			{
				targetFigure.setToolTip(null);
			}
		}
	}
	
	public EditPart getEditPart()
	{
		return parentEditPart;
	}

	public void setEditPart(EditPart target)
	{
		this.parentEditPart = target;
	}

}
