/*
 * Entry node of the call-flow diagram. It draws a fixed icon and label, and each of its traversal
 * methods (Validate, parse, persistentSave, playAudio) walks its outgoing wires and hands the work
 * to the Editable nodes those wires reach. Validate and parse first reset the validate counter of
 * every Editable child of the current editor's diagram, so both need
 * LogicEditor.getCurrentEditor() to return an open editor. persistentSave records the last run
 * number in runCount, and a call whose number is not higher returns the resource handler's repeat
 * text instead of writing the element again.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

public class Start extends SimpleOutput 
{
	static final long serialVersionUID = 1L;
	private static Image START_ICON;
	private static String START_TXT = null;
	private static Dimension START_ICON_SIZE;

	/**
	 * Highest run number persistentSave has accepted; transient, so it is not serialized and
	 * starts again at 0.
	 */
	transient int runCount = 0;

	/**
	 * Node size is fixed at 59 by 66, which leaves room around the 49 by 50 icon.
	 */
	public Start() 
	{
		size.width = 59;
		size.height = 66;
	}

	/**
	 * Runs once per class, so every Start node shares one icon image and one label string.
	 */
	static 
	{
		START_ICON =
				new Image(
					null,
					Start.class.getResourceAsStream("icons/start50.jpg"));
		START_TXT =
				new String(
					CallFlowResourceHandler.getString("Start.LabelText"));
		START_ICON_SIZE = new Dimension(49, 50);
	}

	public Image getIconImage() 
	{
		return START_ICON;
	}

	public Dimension getIconSize() 
	{
		return START_ICON_SIZE;
	}

	/**
	 * For the ID_OBJECT key a new property source is built on every call; other keys go to
	 * SimpleOutput.
	 */
	public Object getPropertyValue(Object key) 
	{
		if (ID_OBJECT.equals(key))
			return createPropertySource();
		return super.getPropertyValue(key);
	}

	public boolean getResult() 
	{
		return false;
	}

	public Dimension getSize()
	{
		return size;
	}

	public String getText() 
	{
		return START_TXT;
	}

  	/**
  	 * With no outgoing wire an error is shown and nothing is checked. Otherwise the counters are
  	 * reset, and each Editable wire target validates in wire order. The first target that returns
  	 * false ends the method, so the success message appears only when every Editable target
  	 * passed. Targets that are not Editable are skipped.
  	 */
  	public void Validate()
  	{
  		ValidationDialog vD = new ValidationDialog(
  		LogicEditor.getCurrentEditor().getEditorSite().getShell(), CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle"));
  	 
      List sourceConnections = getSourceConnections();

	  if(sourceConnections.size()==0)
	  {
        vD.showMessage(CallFlowResourceHandler.getString("Start.Error1"));
	    return;
	  }

	  //
	  //  reset all validate counters to zero
	  //
      List ll = LogicEditor.getCurrentEditor().getLogicDiagram().getChildren();
      for (int i = 0; i < ll.size(); i++) 
      {
        Object obj = ll.get(i);
        if (obj instanceof Editable)  ((Editable)obj).resetValidateCounter();
      }
	    
      for(int i=0; i<sourceConnections.size(); i++) 
      {
    	Wire wire = (Wire)sourceConnections.get(i);
        if(wire.getTarget() instanceof Editable)
        {         	
 	       if(!((Editable)wire.getTarget()).Validate()){ return; }
        }
	  }
      vD.showMessage(CallFlowResourceHandler.getString("Start.Success"));
    }

	public Object createPropertySource() 
	{
		return new
			ObjectPropertySource(
				CallFlowResourceHandler.getString("Start.LabelText"));
	}

	/**
	 * Joins the parse text of each Editable target in wire order and skips null results. An
	 * exception stops the loop, and its message is appended after the text already collected, so
	 * the result can mix generated text with an error message.
	 */
	public String parse()
	{
		StringBuffer output = new StringBuffer("");
	    
        List ll = LogicEditor.getCurrentEditor().getLogicDiagram().getChildren();
        for (int i = 0; i < ll.size(); i++) 
        {
          Object obj = ll.get(i);
          if (obj instanceof Editable)  ((Editable)obj).resetValidateCounter();
        }

	    List sourceConnections = getSourceConnections();
		try
		{
			for(int i=0; i<sourceConnections.size(); i++) 
			{
			    Wire wire = (Wire)sourceConnections.get(i);
			    if(wire.getTarget() instanceof Editable)
			    {
			        String tempStr = ((Editable)wire.getTarget()).parse();
			        if(tempStr != null)
			            output.append(tempStr);
			    }
		  	}
		}
		catch (Exception e)
		{
			output.append(e.getMessage());
		}
	    return output.toString();
	}

	/**
	 * Example: a save with run 1 sets runCount to 1. A second call with 1 or 0 returns the repeat
	 * text, and a call with 2 writes the element again.
	 */
	public String persistentSave(int runCountIn)
	{
		if(runCountIn <= runCount)
		{
		  return CallFlowResourceHandler.persistentSaveCalledBefore("Start", runCountIn, runCount);
		}
		else runCount = runCountIn;

		StringBuffer output = new StringBuffer("");
		// The opening tag is left open so that the branches below can add attributes before
		// closing it with " >".
		output.append("<" + CallFlowResourceHandler.getString("StartElement") + " " + CallFlowResourceHandler.getString("TypeAttribute") + "=\"Start\" " + CallFlowResourceHandler.getString("LocationAttribute") + "=\"" + getLocation().x + "," + getLocation().y + "\" " + CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + getSize().width + "," + getSize().height + "\" " + "version=\"" +  CallFlowResourceHandler.getString("Version") + "\" " );

		List sourceConnections1 = getSourceConnections();
		// With no wires the tag is closed here; otherwise the loop closes it.
		if(sourceConnections1.size()==0)
    	{
				output.append(" >\n");
    	}

		for(int i=0; i<sourceConnections1.size(); i++) 
		{ 
				Wire wire = (Wire)sourceConnections1.get(i);
				LogicSubpart ls = wire.getTarget();

				// For a Goto target the tag is closed and a self-closing link element is written
				// with the Goto's converted label and id. The break then stops the loop, so later
				// wires are not written.
				if(ls instanceof Goto)
				{
					Goto goto1 = (Goto)ls;
					output.append(" >\n");
					output.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " + CallFlowResourceHandler.getString("NextAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(goto1.persistentSaveGetLabel()) + "\" " + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" " + CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" " + CallFlowResourceHandler.getString("GotoAttribute") + "=\"" + goto1.getId() + "\" />");
					break;
				} 
				else if(ls instanceof Editable)
				{
				    // For an Editable target the next-node attributes go on the Start element
				    // itself and close it, and the target's own save, given the current runCount,
				    // is nested inside.
				    if(sourceConnections1.size() > 0)
				    {
				    	Editable editable1 = (Editable)wire.getTarget();
			        	output.append(CallFlowResourceHandler.getString("NextAttribute") + "=\"" +
			        		editable1.getId() + "\" " +
							CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" " +
							CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" >\n");
				    }

					String editableOut = ((Editable)wire.getTarget()).persistentSave(runCount);
					if(editableOut != null)
					{
						output.append(editableOut);
					}
			    }
		}
                                                                                                                
		// The closing tag is written on every path that reaches this point.
		output.append("</" + CallFlowResourceHandler.getString("StartElement") + ">\n");
		return output.toString();

	}

	/**
	 * Passes the run number unchanged to play on each Editable target. Unlike the other
	 * traversals, it resets no counters and checks no run number.
	 */
	public void playAudio(Integer runCountIn)
	{
		List nextTerminalPoints = getSourceConnections();
	    	
		for(int i=0; i <nextTerminalPoints.size(); i++)
		{
		    Wire wire = (Wire)nextTerminalPoints.get(i);
		    if(wire.getTarget() instanceof Editable)
		    {
				((Editable)wire.getTarget()).play(runCountIn);
		    }
	    }
	}

	public String toString() 
	{
		return
			CallFlowResourceHandler.getString("Start.LabelText");
	}

}
