/*
 * Plays a simulated call, by speech or by DTMF depending on the option given at construction. When
 * the selection is the diagram itself, or an element whose model is not Editable, playback starts
 * at the diagram's first Start element. Otherwise the selected element's model plays itself. The
 * action is always enabled.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.edit.LogicDiagramEditPart;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.Start;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class SimulateAction extends SelectionAction 
{
	/**
	 * Static, so each construction overwrites it and all instances share the editor of the most
	 * recently created one.
	 */
	public static LogicEditor editor = null;
	public static final String SIMULATE_SPEECH = "SimulateSpeech";
	public static final String SIMULATE_DTMF = "SimulateDTMF";
	public static final int SIMULATE_SPEECH_OPTION = 0;
	public static final int SIMULATE_DTMF_OPTION = 1;
	
	private int option;
	
	public SimulateAction (IWorkbenchPart part, int option) 
	{
		 super(part);
		 editor = (LogicEditor) part;
		 this.option = option;
		 // Option 0 selects the speech id and labels; any other value, not only 1, takes the DTMF
		 // branch.
		 if ( this.option == SIMULATE_SPEECH_OPTION ) {
		     setId(SIMULATE_SPEECH);
		     setText( CallFlowResourceHandler.getString("SimulateAction.SpeechText") );
		     setToolTipText( CallFlowResourceHandler.getString("SimulateAction.SpeechTip") );
		 } else {
		     setId(SIMULATE_DTMF);
		     setText( CallFlowResourceHandler.getString("SimulateAction.DTMFText") );
		     setToolTipText( CallFlowResourceHandler.getString("SimulateAction.DTMFTip") );
		 }
	}

	public void run ()
	{
		List l = getSelectedObjects();
		// An empty selection does nothing.
		if (l.size() > 0) {
			EditPart ep = (EditPart)l.get(0);
			if ( ep instanceof LogicDiagramEditPart || ep.getModel() instanceof Editable == false ) {
				// Reads the diagram of the current editor, not the editor stored at construction.
				List list = LogicEditor.getCurrentEditor().getLogicDiagram().getChildren();
				for ( int i = 0; i < list.size(); i++ ) {
					Object obj = list.get(i);
					if ( obj instanceof Start ) {
						((Start)obj).playAudio(new Integer(option));
						// Only the first Start child found is played.
						break;
					}
				}
			} else {
				((Editable)ep.getModel()).play(new Integer(option));
			}
		}
	}

	protected boolean calculateEnabled() 
	{
		return true;
	}

}
