package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.voicetools.analysis.database.MrcpDAO;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditor;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;
import com.ibm.voicetools.analysis.graphical.WTAEmbeddedGraphicalEditor;
import com.ibm.voicetools.analysis.graphical.models.CallElement2;
import com.ibm.voicetools.analysis.graphical.models.GenericCallElement;
import com.ibm.voicetools.analysis.graphical.models.LogAnalyzerElement;
import com.ibm.voicetools.analysis.graphical.models.NoInput;
import com.ibm.voicetools.analysis.graphical.models.NoMatch;
import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.model.synthesis.Synthesis;
import com.ibm.voicetools.analysis.ui.outline.Outline;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This tab draws the selected session's call flow, merging synthesized prompts with recognition
 * turns into one sequence of elements.
 */
public class CallFlowTabItem extends MyTabItem implements IAdaptable
{
	protected WTAEditorData editorData;
	protected Outline sessionList = null;
	protected boolean initialRefresh = false;
	protected WTAEmbeddedGraphicalEditor embeddedGraphicalEditor = null;
	protected IWorkbenchPart workbenchPart;

	public CallFlowTabItem(CTabFolder parent, int style, IWorkbenchPart workbenchPart)
	{
		super(parent, style);
		
		this.workbenchPart = workbenchPart;
		
		createContent(container);
		
		this.setControl(container);
	}
	
	private void createContent(Composite container)
	{
		setHelp("com.ibm.voicetools.mrcp.trace.doc.trace_analyzer_callflow"); //$NON-NLS-1$
		
		embeddedGraphicalEditor = new WTAEmbeddedGraphicalEditor(container, SWT.NONE);
		embeddedGraphicalEditor.init(this.getWorkbenchPart());
	}
		
	@Override
	public boolean sessionChanged(MrcpSession session) 
	{
		// A null argument keeps the current selection and just redraws it, which is how
		// sessionUpdated triggers a refresh.
		if (session != null)
		{
			super.sessionChanged(session);
		}
		
		if (this.selectedSession == null)
		{
			return false;
		}
		
		//--------------------------------------------------------------
		// If no one is installed, we cannot draw! Perhaps an error dialog should happen
		//--------------------------------------------------------------
		if ( embeddedGraphicalEditor == null ) return true;

		//clear the current flow chart
		embeddedGraphicalEditor.clear();

		//only do the draw if there is some data to show
		RecognitionComplete[]	completes = null;
		// setEditorData must have been called before the first session change, because the DAO is
		// looked up through it.
		MrcpDAO sessionDAO = MrcpDAOFactory.getMrcpDAO(this.editorData.getDaoID());
		completes = sessionDAO.getRecognitionCompletes(this.selectedSession.getId());
		Synthesis[] synthesis = null;
		// Prompts are drawn only when the part is a WTAEditor that reports a synthesis session.
		// Otherwise synthesis stays null and no prompts appear.
		if (this.workbenchPart instanceof WTAEditor)
		{
			WTAEditor wtaEditor = (WTAEditor) this.workbenchPart;
			String synthSession = wtaEditor.getSynthSession();
			if (synthSession != null)
			{
				synthesis = sessionDAO.getSyntheses(synthSession);
			}
		}
			
		if (completes != null && completes.length > 0)
		{
			// The order of this list is the order in which elements are handed to the graphical
			// editor, so prompts must be added before the turn they precede.
			List newElements = new ArrayList(completes.length);
			LogAnalyzerElement	newRecEl = null;
			
			int sequence = 0;
			String waveFileName = "";
			// The synthesis array is walked from its last entry down to index 0. A value of -1
			// means no prompts remain to place.
			int indexSyn = ((synthesis != null) && (synthesis.length != 0)) ? synthesis.length - 1 : -1;
			for (int index = 0; index < completes.length; index++)
			{
				boolean displayRecognition = true;
				//get the recognition
				Recognition rec = completes[index].getRecognition();
				//get the rec utterance
				String recognizedText = rec.getTranscription();
				
				//-------------------------------------------------------
				//TODO Assume the DAO knows how to sort this properly - one would hope!
				//-------------------------------------------------------
				RecognitionResult[]	results = null;
				results = sessionDAO.getRecognitionResults(rec.getSession(), rec.getTurn());

				//-------------------------------------------------------
				//first check to see if there is a prompt to draw and add it if there is
				//-------------------------------------------------------
				if (indexSyn >= 0)
				{
					Date cend = completes[index].getEndTime();
					Date send = synthesis[indexSyn].getEndTime();
					if (send == null)
					{
						send = synthesis[indexSyn].getStartTime();
					}

					// Before each recognition, every pending prompt whose end time, or start time
					// when it has no end, is not after the completion's end is emitted. A
					// completion ending at 10:00:05 takes prompts ending at 10:00:03 and 10:00:05.
					// A prompt ending at 10:00:06 waits for the next turn.
					while (indexSyn >= 0)
					{
						if (cend.before(send))
							break;

						newRecEl = WTAEmbeddedGraphicalEditor.createPromptElement("", synthesis[indexSyn].getText());
						newRecEl.addPropertyDontPropagate("ID_SYNTHESIS", synthesis[indexSyn], synthesis[indexSyn], IGraphicalLogAnalizerConstants.DISPLAY_PROP_SYNTHESIS);
						waveFileName = synthesis[indexSyn].getFilename();
						// Audio is flagged only when the filename is non-null and not blank.
						if(newRecEl instanceof GenericCallElement)
						{
							if(waveFileName == null)
								((GenericCallElement)newRecEl).setHasAudio(false);
							else if(waveFileName.trim().equals(""))
								((GenericCallElement)newRecEl).setHasAudio(false);
							else
								((GenericCallElement)newRecEl).setHasAudio(true);
						}
						newElements.add(newRecEl);
						
						indexSyn--;
						
						if (indexSyn >=0)
						{
							send = synthesis[indexSyn].getEndTime();
							if (send == null)
							{
								send = synthesis[indexSyn].getStartTime();
							}
						} else {
							indexSyn = -1;
						}
					}
				}
	
				//-------------------------------------------------------
				//now add the recognition result itself
				//-------------------------------------------------------
				if (results != null)
				{
					// A turn with at least one result is drawn from the first result, with top
					// text "confidence : mode". A turn with none falls through to the no-match or
					// no-input element.
					if (results.length > 0)
					{
						//create a recognition element
						newRecEl = WTAEmbeddedGraphicalEditor.createCall2Element("",
														   "", recognizedText);
						//make sure the right information is stored in it
						newRecEl.addPropertyDontPropagate("ID_RECOGNITION", rec, rec, IGraphicalLogAnalizerConstants.DISPLAY_PROP_RECOGNITION);
						newRecEl.addPropertyDontPropagate("ID_DAO_ID", editorData.getDaoID(), editorData.getDaoID(), "DAO ID");
						//the current element now has all the important information that was in the Recognition and 
						//the first result
						
						//now get some other information to put in the middle of the current element
						String input = results[0].getInput();
						String confidence = String.valueOf(results[0].getConfidence());
						String mode = results[0].getMode();
						
						if ((input == null) || (input.length() == 0)) {input = "";}
						if ((confidence == null) || (confidence.length() == 0)) {confidence = "";}
						
						((CallElement2)newRecEl).setTopText(new StringBuilder(String.valueOf(confidence)).append(" : ").append(mode).toString());
						((CallElement2)newRecEl).setMiddleText(input);
						waveFileName = completes[index].getFilename();
						if(newRecEl instanceof GenericCallElement)
						{
							if(waveFileName == null)
								((GenericCallElement)newRecEl).setHasAudio(false);
							else if(waveFileName.trim().equals(""))
								((GenericCallElement)newRecEl).setHasAudio(false);
							else
								((GenericCallElement)newRecEl).setHasAudio(true);
						}

					
						newElements.add(newRecEl);
						
						//a result was shown, so no no-match/no-input element is needed
						displayRecognition = false;
						
					} else {
						displayRecognition = true;
					}
				} else {
					displayRecognition = true;
				}
	
				//-----------------------------------------------------
				//display a match of some flavour if required
				//-----------------------------------------------------
				if (displayRecognition)
				{
					LogAnalyzerElement	theNewElement = null;
					// Any completion code other than "no-match", compared case-insensitively, is
					// drawn as no-input. The code must be non-null.
					if (completes[index].getCompletionCode().equalsIgnoreCase("no-match"))
					{
						theNewElement = WTAEmbeddedGraphicalEditor.createNoMatch("",
														   "", recognizedText);
						((NoMatch)theNewElement).setTopText("");
						((NoMatch)theNewElement).setMiddleText("no-match");
					} else {
						theNewElement = WTAEmbeddedGraphicalEditor.createNoInput("",
														   "", recognizedText);
						((NoInput)theNewElement).setTopText("");
						((NoInput)theNewElement).setMiddleText("no-input");
					}
					
					waveFileName = completes[index].getFilename();
					if(theNewElement instanceof GenericCallElement)
					{
						if(waveFileName == null)
							((GenericCallElement)theNewElement).setHasAudio(false);
						else if(waveFileName.trim().equals(""))
							((GenericCallElement)theNewElement).setHasAudio(false);
						else
							((GenericCallElement)theNewElement).setHasAudio(true);
					}

					
					theNewElement.addPropertyDontPropagate("ID_RECOGNITION", rec, rec, IGraphicalLogAnalizerConstants.DISPLAY_PROP_RECOGNITION);
					theNewElement.addPropertyDontPropagate("ID_DAO_ID", editorData.getDaoID(), editorData.getDaoID(), "DAO ID");
					newElements.add(theNewElement);
				}
			}		
			// Prompts left after the last recognition are appended at the end, continuing the same
			// descending walk.
			for (; indexSyn >= 0; indexSyn--)
			{
				newRecEl = WTAEmbeddedGraphicalEditor.createPromptElement("", synthesis[indexSyn].getText());
				newRecEl.addPropertyDontPropagate("ID_SYNTHESIS", synthesis[indexSyn], synthesis[indexSyn], IGraphicalLogAnalizerConstants.DISPLAY_PROP_SYNTHESIS);
				waveFileName = synthesis[indexSyn].getFilename();
				if(newRecEl instanceof GenericCallElement)
				{
					if(waveFileName == null)
						((GenericCallElement)newRecEl).setHasAudio(false);
					else if(waveFileName.trim().equals(""))
						((GenericCallElement)newRecEl).setHasAudio(false);
					else
						((GenericCallElement)newRecEl).setHasAudio(true);
				}

				newElements.add(newRecEl);
			}
			
			//-----------------------------------------------------
			//add the new elements to graphical editor at the end
			//-----------------------------------------------------
			embeddedGraphicalEditor.addConnectedChildren(newElements, new Point(10,10));
			
			//-----------------------------------------------------
			//refresh the editor to display teh elements immediately
			//-----------------------------------------------------
			if (!this.initialRefresh)
			{
				//Cannot call it all the time or it creates a layout error
				this.initialRefresh = true;
				embeddedGraphicalEditor.refresh();
			}			
			
		}

		return true;
	}
	
	/**
	 * This is called when the currently selected session
	 * is updated.
	 * @param session the session updated.
	 */
	public void sessionUpdated(MrcpSession session) 
	{
		// Identity is compared, not equality, so only the exact instance currently selected causes
		// a redraw.
		if (session == this.selectedSession)
		{
			//refresh the current contents of the panel
			sessionChanged(null);
		}
	}	

	/**
	 * Tells the tab item the source of the session data
	 */
	public void setSessionList(Outline theSessionList)
	{
		this.sessionList = theSessionList;
	}
		
	/**
	 * Tells the tab item the source of the editor data
	 */
	public void setEditorData(WTAEditorData data)
	{
		this.editorData = data;
	}
	
	public IWorkbenchPart getWorkbenchPart() {
		return workbenchPart;
	}
	
	public void setWorkbenchPart(IWorkbenchPart workbenchPart) {
		this.workbenchPart = workbenchPart;
	}
	
	/**
	 * The embedded editor's adapter is returned for any requested type. Null is returned when the
	 * editor is absent or offers none.
	 */
	public Object getAdapter(Class adapter)
	{
		Object result = null;		
		
		//because the tab item is not an element of the workbench, we cannot use
		//it to take the actions proposed by the embedded viewer
		// so as a hack, we pass up whatever adapter is returned - this is
		//very limiting and should be readdressed if possible
		if (adapter == IPropertySource.class && embeddedGraphicalEditor != null)
		{
			result = embeddedGraphicalEditor.getAdapter(adapter);
			if (result != null)
			{
				return result;
			}
		}
		if (embeddedGraphicalEditor != null)
		{
			result = embeddedGraphicalEditor.getAdapter(adapter);			
		}
		if (result != null)
			return result;
		//if nothing could be returned, returned nothing!		
		return null;
	}

}
