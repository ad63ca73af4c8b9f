/*
 * A call-flow node that ends the flow with a final action chosen from
 * DisconnectPropertySource.mFinalActions; it declares two input terminals and no output terminals.
 * The action is held twice, as the index actionInt and as the matching text in action, and
 * setActionInt keeps the two in step and fires a property change. For the properties view the node
 * builds a DisconnectPropertySource, and setPropertyValue with LogicSubpart.ID_OBJECT copies the
 * edited values back. persistentSave writes a statement element with a link for an outgoing wire,
 * then saves the wired targets, using runCount to stop a node from being written twice in one
 * pass.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

/**
 * Disconnect node of the call flow.
 *
 */
public class Disconnect
	extends Editable
	{
	static final long serialVersionUID = 1L;

	public static String[] TERMINALS_OUT =
		new String[] { 
	};	
	public static String[] TERMINALS_IN =
		new String[] { 
		"A", //$NON-NLS-1$
		"B", //$NON-NLS-1$
	};		
	public int count = 0;
	/**
	 * Written as "true" in every link element; no shown code changes it.
	 */
	protected boolean GotoElementValue = true;

	protected Integer actionInt = new Integer(0);
	protected String  action = new String("");

	/**
	 * Text equal to the current action is ignored. Otherwise it is mapped to an index, with
	 * unknown text mapping to 0, and setActionInt sets action from the array, not from the
	 * argument. Example: "return" maps to index 1, and action becomes "Return".
	 */
	public void setAction(String value)
	{
		if (action.equals(value))
		{
			return;
		}

		setActionInt(new Integer(DisconnectPropertySource.getActionInt(value)));
	}
	
	public String getAction()
	{
		return action;
	}
	
	/**
	 * Fires only when the index really changes, passing the old and new index; the new index must
	 * be 0 or 1, or the array lookup throws.
	 */
	public void setActionInt(Integer newActionInt) {
		if (!actionInt.equals(newActionInt)) {			
			Integer N = actionInt;
			actionInt = newActionInt;
			
			action = DisconnectPropertySource.mFinalActions[actionInt.intValue()];

			firePropertyChange(DisconnectPropertySource.ID_ACTION, N, getActionInt());
		}
	}

	public Integer getActionInt() {
		return actionInt;
	}
		
	/**
	 * Returns without calling the superclass when the value equals the current alias.
	 */
	public void setAlias(String value) {
		if (alias.equals(value)) {
			return;
		} else {
			super.setAlias(value);
		}
	}

	private static Image ICON;

	static {
		// Loaded once when the class loads, from "icons/Disconnect16.gif" resolved against
		// LogicDiagram's package; the null device makes SWT use the current display.
		ICON = new Image(null,(LogicDiagram.class).getResourceAsStream("icons/Disconnect16.gif")); //$NON-NLS-1$ 		
	}

	public void setHeight()
	{}

	/**
	 * Empty override, so size requests made through this method are ignored and the 99 by 77 set
	 * in init stays unless size is written directly.
	 */
	public void setSize(Dimension size)
	{
	}

	/**
	 * Default constructor.
	 */
	public Disconnect() {
		
		init();
	}
	
	/**
	 * init runs first so that the given speech and alias replace the default text it sets.
	 */
	public Disconnect(String speech, String alias) {
		init();
		this.alias = alias;
		this.text = speech;		
	}

	public Image getIconImage() {
		return ICON;
	}

	public String getNewID()
	{
		return LogicEditor.getActiveIdGenerator().getNewID(this);
	}

	public void setPropertyValue(Object id, Object value) {
		// The ID_OBJECT value is a whole DisconnectPropertySource: its text, alias and action
		// index are copied in, and the value is then passed on to the superclass as well.
		if (LogicSubpart.ID_OBJECT.equals(id)) {
			DisconnectPropertySource ss =
				(DisconnectPropertySource) value;
			setText(new String(ss.getText()));
			vsetAlias(new String(ss.getAlias()));		
			setActionInt(ss.getActionInt());
		}
		super.setPropertyValue(id, value);
	}

	/** 
	 * Return true if this is a root node (no incoming wires).
	 * 
	 * @return true if a root node.
	 */
	public boolean isRoot() {
		// A node is a root when it has no incoming wires.
		if (getTargetConnections().size() == 0) {
			return true;
		}
		return false;
	}
	/**
	 * Verifies that every outgoing wire leads to a Processing object.
	 * @return true if good, otherwise output to messagebox and return false.
	 */			
	public boolean Validate() {		
		if (!super.Validate()) {
			return false;
		}
		// Despite its name, this list holds outgoing wires; the first target that is not a
		// Processing object shows the error dialog and returns false.
		List targetConnections = getSourceConnections();
		for (int i=0;i<targetConnections.size();i++) {
			LogicSubpart target = ((Wire)targetConnections.get(i)).getTarget();
			if (!(target instanceof Processing))
			{
				String sText = new String(CallFlowResourceHandler.getString("Disconnect.Error1") + getId() + CallFlowResourceHandler.getString("Disconnect.Error2")); //$NON-NLS-1$ //$NON-NLS-2$
				ValidationDialog TD =
					new ValidationDialog(
						LogicEditor
							.getCurrentEditor()
							.getEditorSite()
							.getShell(),						
						CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle"));
						TD.showMessage(sText);
				return false;                        		
			}		
		}
		return true;
	}


	/**
	 * Other must be a Disconnect, or the cast throws; prompts, text, width and action index are
	 * copied from it.
	 */
	public void clone(Editable Other) {	
		Disconnect s = (Disconnect)Other;
		super.addPromptsFrom(Other.prompts);

		setText(s.getText());
		Dimension N = getSize();
		N.width = Other.getSize().width;
		setSize(N);		
		setActionInt(s.getActionInt());
	}

	public Object createPropertySource() {
		DisconnectPropertySource ds =
			new DisconnectPropertySource(Id, getAlias(), text, back, actionInt );
		ds.setName(CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Disconnect.Label")); //$NON-NLS-1$
		return ds;
	}

	public String idString() {
		String sID = new String(getID());
		// Left-pads the ID over the "Z00000" template, so "42" becomes "Z00042"; an ID of six or
		// more characters, such as "1234567", is returned unchanged.
		StringBuffer sbReturn = new StringBuffer("Z00000"); //$NON-NLS-1$

		if (sbReturn.length() > sID.length()) {
			sbReturn.replace(
				sbReturn.length() - sID.length(),
				sbReturn.length(),
				sID);
		} else {
			sbReturn = new StringBuffer(sID);
		}
		return sbReturn.toString();
	}

	public String list() {
		StringBuffer sReturn = new StringBuffer();

		sReturn.append(
			CallFlowResourceHandler.getString("ReportText.ObjectID") + toString()); //$NON-NLS-1$		
		sReturn.append("\n"); //$NON-NLS-1$
		// With no prompts, the report gives the text and a file name built from the id, for
		// example id 7 gives "7s.wav"; otherwise listPrompts writes the prompt details.
		if (prompts == null || prompts.size() <= 0)
		{
			String sSpeech = getText();
			sReturn.append(
				CallFlowResourceHandler.getString("ReportText.Speech") + sSpeech); //$NON-NLS-1$
			sReturn.append("\n"); //$NON-NLS-1$
			sReturn.append(
				CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "s.wav"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			listPrompts(sReturn);
		}		
		sReturn.append("\n\n"); //$NON-NLS-1$
		return sReturn.toString();
	}

	transient int runCount = 0;
	/**
	 * count must be greater than the last run's count, otherwise the message from
	 * persistentSaveCalledBefore is returned instead of XML. runCount is transient, so it is not
	 * serialized and starts at 0 again after deserialization.
	 */
	public String persistentSave(int count) {		
		if (count <= runCount)
		{
			return (CallFlowResourceHandler.persistentSaveCalledBefore("Statement", count, runCount)); //$NON-NLS-1$
		}
		runCount=count;
		StringBuffer sb = new StringBuffer();
		String sAlias = CallFlowResourceHandler.getString("AliasAttribute"); //$NON-NLS-1$
		// The alias attribute is written only for a non-empty alias; otherwise sAlias is cleared
		// so nothing is written for it.
		if (getAlias().length() != 0)
		{
			sAlias += "=\"" + ConversionStringReplacement.utteranceStringReplacement(getAlias()) + "\" ";  //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			sAlias="";
		}
		
		String sBack = "";

		sb.append(		
			"<" + CallFlowResourceHandler.getString("StatementElement") + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			CallFlowResourceHandler.getString("IdAttribute") + "=\"" + getId() + "\" " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			sAlias + sBack +
     	    " " + CallFlowResourceHandler.getString("DescriptionAttribute") +  //$NON-NLS-1$ //$NON-NLS-2$
     	    "=\"" + ConversionStringReplacement.utteranceStringReplacement(getText()) + "\" " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
     	    CallFlowResourceHandler.getString("TypeAttribute") + "=\"Disconnect\" " +  //$NON-NLS-1$ //$NON-NLS-2$
     	    CallFlowResourceHandler.getString("LocationAttribute") + "=\"" + getLocation().x + "," + getLocation().y + "\" " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
     	    CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + getSize().width + "," + getSize().height + "\" " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
     	    CallFlowResourceHandler.getString("FinalAction") + " =\"" + getAction() + "\"" +
     	    " >");  //$NON-NLS-1$//$NON-NLS-2$
		// Prompts, when present, are nested inside the statement element.
		if (prompts != null && prompts.size() > 0)
		{
			sb.append(persistentSavePrompts());
		}

		super.persistentSave(runCount);		
		
		//Write out the wires coming from this object and child objects
		List targetConnections = getSourceConnections();
		// Self-wires are skipped, and the break means only the first outgoing wire to a Goto or an
		// Editable gets a link element.
		for (int i=0; i<targetConnections.size();i++) {
			Wire connection = (Wire)targetConnections.get(i);

			LogicSubpart target = connection.getTarget(); 
			if (target != this)
			{
				Editable e;
				// Goto is tested first so that a Goto target gets a link with its label as next
				// and its id in the goto attribute, rather than the plain Editable form.
				if ((target instanceof Goto))
				{
					Goto g = (Goto)target;
					
						sb.append(
						"<" //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("LinkElement") //$NON-NLS-1$
							+ " " //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("NextAttribute") //$NON-NLS-1$
							+ "=\"" //$NON-NLS-1$
							+ ConversionStringReplacement.utteranceStringReplacement(g.persistentSaveGetLabel())
							+ "\" " //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("GotoElement") //$NON-NLS-1$
							+ "=\"" //$NON-NLS-1$
							+ GotoElementValue
							+ "\" " //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("WireSourceTerminalAttribute") //$NON-NLS-1$
							+ "=\"" //$NON-NLS-1$
							+ connection.sourceTerminal
							+ "\" " //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("WireTargetTerminalAttribute") //$NON-NLS-1$
							+ "=\"" //$NON-NLS-1$
							+ connection.targetTerminal
							+ "\" " //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("GotoAttribute") //$NON-NLS-1$
							+ "=\"" + g.getId() + "\" />");	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$							
					break;
				}
				else if (target instanceof Editable)
				{
					e = (Editable)connection.getTarget();
					
					
					sb.append(
						"<" //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("LinkElement") //$NON-NLS-1$
							+ " " //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("NextAttribute") //$NON-NLS-1$
							+ "=\"" //$NON-NLS-1$
							+ e.getId()
							+ "\" " //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("GotoElement") //$NON-NLS-1$
							+ "=\"" //$NON-NLS-1$
							+ GotoElementValue
							+ "\" " //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("WireSourceTerminalAttribute") //$NON-NLS-1$
							+ "=\"" //$NON-NLS-1$
							+ connection.sourceTerminal
							+ "\" " //$NON-NLS-1$
							+ CallFlowResourceHandler.getString("WireTargetTerminalAttribute") //$NON-NLS-1$
							+ "=\"" //$NON-NLS-1$
							+ connection.targetTerminal																
							+ "\" />");	 //$NON-NLS-1$
					break;
				}
			}
		}
		sb.append("</" + CallFlowResourceHandler.getString("StatementElement") + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
				
		
		//Finally write out all the objects that came from here
		for (int i=0; i<targetConnections.size();i++) {
			Wire connection = (Wire)targetConnections.get(i);
			LogicSubpart target = connection.getTarget(); 
			if (target != this && (target instanceof Editable))
			{
				Editable e = (Editable)connection.getTarget();					
				sb.append(e.persistentSave(count));
			}
		}

		return sb.toString();
	}

	public String toString()
	{
		return CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Disconnect.Label") + " " + idString();		
	}	
	/**
	 * Sets the fixed 99 by 77 size and the default text, and sets action to the text for the
	 * starting index 0, which is "Disconnect".
	 */
	private void init() {
        size.width = 99;
        size.height = 77;


		setHeight();
		setText(CallFlowResourceHandler.getString("Disconnect.Text")); //$NON-NLS-1$
		
		if (DisconnectPropertySource.mFinalActions != null)
		{
			action = DisconnectPropertySource.mFinalActions[actionInt.intValue()];
		}
	    back = null;
	}
}
