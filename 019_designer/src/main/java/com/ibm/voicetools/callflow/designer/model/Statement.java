/*
 * Diagram node holding spoken text or prompts, with output terminals "1" and "2" and input
 * terminals "A" and "B". It supplies a property source for editing text, alias and back reference,
 * a report entry through list, and an XML element through persistentSave that also emits the saves
 * of the nodes it links to. Both constructors call init, which fixes the size at 176 by 73.
 * runCount guards persistentSave by run number in the same way as in Start.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

public class Statement extends Editable 
{
	static final long serialVersionUID = 1L;
	private static Image ICON;
	/**
	 * Paired by index with TERMINALS_IN in update: output i receives the value of input i.
	 */
	public static String[] TERMINALS_OUT =
	{
		"1", //$NON-NLS-1$ //$NON-NLS-2$
		"2" //$NON-NLS-1$ //$NON-NLS-2$
	};
	public static String[] TERMINALS_IN =
	{
		"A", //$NON-NLS-1$ //$NON-NLS-2$
		"B" //$NON-NLS-1$ //$NON-NLS-2$
	};

	public int count = 0;
	/**
	 * Written as it stands (true by default) into the GotoElement attribute of the link element
	 * persistentSave emits.
	 */
	protected boolean GotoElementValue = true;

	/**
	 * Last accepted run number for persistentSave; transient, so it starts again at 0 after
	 * deserialization.
	 */
	transient int runCount = 0;

	static 
	{
		ICON = new Image(null, Statement.class.getResourceAsStream("icons/Statement16.gif")); //$NON-NLS-1$
	}

	/**
	 * init runs after the Editable constructor so the size limits are set last.
	 */
	public Statement(String idin, String aliasin, String textin) 
	{
		super(idin, aliasin, textin);
		init();
	}

	public Statement() 
	{
		super();
		init();
	}

	public Image getIconImage() 
	{
		return ICON;
	}

	/**
	 * Delegates to the active editor's id generator and passes this node.
	 */
	public String getNewID()
	{
		return LogicEditor.getActiveIdGenerator().getNewID(this);
	}

	/**
	 * @param key java.lang.Object
	 * @param value java.lang.Object
	 */
	public void setPropertyValue(Object key, Object value) 
	{
		// For the ID_OBJECT key the value must be an EditablePropertySource; its text, alias and
		// back value are copied out before the superclass also handles the key.
		if (ID_OBJECT.equals(key))
		{
			EditablePropertySource temp = (EditablePropertySource)value;
			setText(new String(temp.getText()));
			vsetAlias(new String(temp.getAlias()));
			setBackInt(new Integer(temp.getBackInt().intValue()));
		}
		super.setPropertyValue(key, value);
	}
	
	/**
	 * True only when no wire ends at this node.
	 */
	public boolean isRoot()
	{
		if (getTargetConnections().size() == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Snapshot of the current id, alias, text and back value, with the display name from the
	 * resource handler.
	 */
	public Object createPropertySource() 
	{
		EditablePropertySource temp =
			new EditablePropertySource(Id, getAlias(), text, back);
		temp.setName(
			CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Statement.Label"));
		return temp;
	}

	/**
	 * Right-aligns the id in the template "S00000" by replacing as many trailing characters as the
	 * id has. Example: id "12" replaces positions 4 to 6 and gives "S00012". An id at least six
	 * characters long is returned unchanged.
	 */
	public String idString()
	{
		StringBuffer output = new StringBuffer("");
		StringBuffer temp = new StringBuffer("");
		output.append(new String(getID()));
		temp.append("S00000"); //$NON-NLS-1$
		if(temp.length() > output.length())
		{
			temp.replace(temp.length() - output.length(), temp.length(), output.toString());
		}
		else
		{
			temp = new StringBuffer("").append(output); //$NON-NLS-1$
		}

		return temp.toString();
	}

	/**
	 * Report entry: an object-id line, then either the prompt listing or the speech text and a
	 * file name of the id followed by "s.au", ending with a blank line.
	 */
	public String list()
	{
		StringBuffer output = new StringBuffer();
		   
		output.append(CallFlowResourceHandler.getString("ReportText.ObjectID") + toString()); //$NON-NLS-1$
		output.append("\n"); //$NON-NLS-1$
        
        if (prompts!=null && prompts.size()>0)
        {
        	listPrompts(output);
        }
        else
        {
            String speechStr = getText();
            output.append(CallFlowResourceHandler.getString("ReportText.Speech") + speechStr); //$NON-NLS-1$
            output.append("\n"); //$NON-NLS-1$
            output.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "s" + ".au"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            output.append("\n"); //$NON-NLS-1$
        }

		output.append("\n"); //$NON-NLS-1$
		return output.toString();
	}


	/**
	 * Writes the opening element with id, optional alias and back, description, type, location and
	 * size, then any prompts, then at most one link element, and then the closing tag. The saves
	 * of the Editable targets are appended after the closing tag, so linked nodes come out as
	 * siblings rather than children.
	 */
	public String persistentSave(int runCountIn)
	{
		if(runCountIn <= runCount)
		{
		  return CallFlowResourceHandler.persistentSaveCalledBefore("Statement", runCountIn, runCount);
		}
		else runCount = runCountIn;

		StringBuffer statementOut = new StringBuffer("");

		String aliasAsc = ""; //$NON-NLS-1$
		String backAsc = ""; //$NON-NLS-1$

		// Alias and back attributes appear only when non-empty. The back value is looked up in the
		// active id generator, and the Id of the Editable found there is written.
		if(getAlias().length() != 0)
		{
			aliasAsc = CallFlowResourceHandler.getString("AliasAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getAlias()) + "\" "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if(getBack().length() != 0)
		{
			Editable temp = (Editable)(LogicEditor.getActiveIdGenerator().get(getBack()));
			backAsc = CallFlowResourceHandler.getString("BackIdAttribute") + "=\"" + temp.Id + "\" "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
    
		statementOut.append("<" + CallFlowResourceHandler.getString("StatementElement") + //$NON-NLS-1$ //$NON-NLS-2$
			" " + CallFlowResourceHandler.getString("IdAttribute") + "=\"" + getId() + "\" " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                                                                                                                                 aliasAsc +
                                                                                                                                                                  backAsc +
			" " + CallFlowResourceHandler.getString("DescriptionAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getText()) + "\" " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			CallFlowResourceHandler.getString("TypeAttribute") + "=\"Statement\" " + //$NON-NLS-1$ //$NON-NLS-2$
			CallFlowResourceHandler.getString("LocationAttribute") + "=\"" + getLocation().x + "," + getLocation().y + "\" " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + getSize().width + "," + getSize().height + "\"" + " >"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (prompts!=null && prompts.size()>0) statementOut.append(persistentSavePrompts()); 
			

		// The superclass save runs with the same run number, but its returned string is not added
		// to the output.
		super.persistentSave(runCount);

		List sourceTerminalPoints = getSourceConnections();

		// Wires that lead back to this node are skipped. The first wire whose target is a Goto or
		// an Editable produces a link element, and the break ends the scan.
		for(int i=0; i <sourceTerminalPoints.size(); i++)
		{
			Wire wire = (Wire)sourceTerminalPoints.get(i);
			LogicSubpart wireTarget = wire.getTarget();
			if(wireTarget != this)
			{
				if(wireTarget instanceof Goto)
				{
					Goto goto1 = (Goto)wireTarget;
					statementOut.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " + CallFlowResourceHandler.getString("NextAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(goto1.persistentSaveGetLabel()) + "\" " + CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue + "\" " + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" " + CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" " + CallFlowResourceHandler.getString("GotoAttribute") + "=\"" + goto1.getId() + "\" />"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
					break;
				}
				else if(wireTarget instanceof Editable)
				{
				        Editable editable1 = (Editable)wire.getTarget();
				    	statementOut.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " + CallFlowResourceHandler.getString("NextAttribute") + "=\"" + editable1.getId() + "\" " + CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue + "\" " + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" " + CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" />"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				        break;
				}
			}
		}
    
		statementOut.append("</" + CallFlowResourceHandler.getString("StatementElement") + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    
		// Second pass over all wires: each Editable target other than this node saves with the
		// same runCount, and its output is appended as it is.
		for(int i=0; i <sourceTerminalPoints.size(); i++)
		{
		    Wire wire = (Wire)sourceTerminalPoints.get(i);
		    LogicSubpart wireTarget = wire.getTarget();
			if(wireTarget != this)
			{
			    if(wireTarget instanceof Editable)
			    {
			        String editableSave = ((Editable)wire.getTarget()).persistentSave(runCount);
				    statementOut.append(editableSave);
				  }
			}
		}

		return statementOut.toString();
	}

	public String toString() 
	{
		return
			CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Statement.Label") + //$NON-NLS-1$
			" " + //$NON-NLS-1$
			idString();
	}

	/**
	 * Copies input A to output 1 and input B to output 2.
	 */
	public void update() 
	{
		for (int i = 0; i < 2; i++)
			setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
	}

	private void init() 
	{
		// Minimum and maximum are equal, which fixes the size at 176 by 73 before setHeight runs.
		MIN_SZ = new Dimension(176, 73);
		MAX_SZ = new Dimension(176, 73);
		size.height = MIN_SZ.height;
		size.width = MIN_SZ.width;

		setHeight();
	}
}
