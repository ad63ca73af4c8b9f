/*
 * Models the transfer step of a call-flow diagram: a fixed-size node that holds speech text, an
 * alias, a back reference and one phone-number item, and renders itself as a report entry and as
 * XML. The phone number lives in the items vector, which init fills with empty strings before
 * setItems compares against it. Edits arrive through TransferPropertySource, which
 * createPropertySource builds from the node's current fields and setPropertyValue copies back.
 * persistentSave writes this node's element and then recurses into every connected Editable, using
 * runCount so that each node is written once per save pass.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

/**
 * Transfer
 */
public class Transfer extends Editable
{
	static final long serialVersionUID = 1;
	/**
	 * Output terminal names; update pairs them by index with TERMINALS_IN, so the two arrays must
	 * stay the same length.
	 */
	public static String[] TERMINALS_OUT = { "1", "2" };
	public static String[] TERMINALS_IN = { "A", "B" };
	public int count = 0;

	private static Image ICON;
	/**
	 * Written as the goto attribute value of every link element that persistentSave emits.
	 */
	protected boolean GotoElementValue = true;
	/**
	 * Highest save pass already written by this node; transient, so it is 0 again after
	 * deserialization.
	 */
	transient int runCount = 0;

	static
	{
		// Runs once when the class loads, so all Transfer nodes share one icon image.
		java.io.InputStream is1 = LogicDiagram.class.getResourceAsStream("icons/Transfer16.gif");
		ICON = new Image(null, is1);
	}
	
	public Transfer()
	{
		super();
		init();
	}

	public Transfer(String speech, String AliasName)
	{
		super();		
		init();
		setText(speech);
		vsetAlias(AliasName);
	}
	protected Vector items = new Vector(TransferPropertySource.itemSz);
public void setHeight(){}
	public Image getIconImage()
	{
		return ICON;
	}

	/**
	 * Compares entry by entry and, for each changed entry, stores a copy and fires a change named
	 * after that item's property key; v must hold at least itemSz entries.
	 */
	public void setItems(Vector v) 
	{
		for (int i = 0; i < TransferPropertySource.itemSz; ++i)
			if (!items.get(i).equals(v.get(i)))
			{
				items.set(i, new String((String)v.get(i)));
				firePropertyChange(TransferPropertySource.items[i], null, v.get(i));
			}
	}
	public Vector getItems() { return items; }

	public String getNewID()
	{
		return LogicEditor.getActiveIdGenerator().getNewID(this);
	}

	/**
	 * For the whole-object property, val must be a TransferPropertySource, whose text, alias, back
	 * value and items are copied in; the call is then passed to the superclass in every case.
	 */
	public void setPropertyValue(Object prop, Object val)
	{
		if (LogicSubpart.ID_OBJECT.equals(prop)) {
			TransferPropertySource spts = (TransferPropertySource)val;
			setText(new String(spts.getText()));
			vsetAlias(new String(spts.getAlias()));
			setBackInt(new Integer(spts.getBackInt().intValue()));
			setItems(spts.getItems());
		}
		super.setPropertyValue(prop, val);
	}

	/**
	 * Copies prompts, text and items from s, which must be a Transfer, and takes only its width;
	 * this node keeps its own height.
	 */
	public void clone (Editable s)
	{
		Transfer l = (Transfer)s;
		addPromptsFrom(s.prompts);
		setText(l.getText());
		setItems(l.items);
		Dimension d = getSize();
		d.width = s.getSize().width;
		setSize(d);		
	}

	/**
	 * 
	 * @return java.lang.Object
	 */
	public Object createPropertySource() {

		// Takes a snapshot of the current fields; edits made in the property sheet reach this node
		// only through setPropertyValue.
		TransferPropertySource rv = 
			new TransferPropertySource(Id, getAlias(), text, back, items);
		rv.setName(CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Transfer.Label"));
		return rv;
	}		 
	

	/**
	 * Right-aligns the ID over the template "T00000", e.g. ID "42" replaces the last two
	 * characters and gives "T00042"; an ID of six or more characters is returned unchanged.
	 */
	public String idString() {
		String lastID = new String(getID());
		StringBuffer idBuffer = new StringBuffer("T00000"); // fill buffer with T00000
		if (idBuffer.length() > lastID.length())
			idBuffer.replace(idBuffer.length()-lastID.length(), idBuffer.length(), lastID);
		else
			idBuffer = new StringBuffer(lastID);
		return idBuffer.toString();
	}

	/**
	 * 
	 * @return java.lang.String
	 */
	public String list() {
		StringBuffer itemBuf = new StringBuffer();
		itemBuf.append(new StringBuffer(String.valueOf(CallFlowResourceHandler.getString("ReportText.ObjectID"))).append(toString()).toString());
		itemBuf.append("\n");
		// With prompts the report lists them; without, it shows the speech text and a file name of
		// the ID plus "s.wav", e.g. "T00042s.wav" for ID "T00042".
		if (prompts != null && prompts.size() > 0) 
		{
			listPrompts(itemBuf);
		} 
		else 
		{	
			String text = getText();
			itemBuf.append(new StringBuffer(String.valueOf(CallFlowResourceHandler.getString("ReportText.Speech"))).append(text).toString());
			itemBuf.append("\n");
			itemBuf.append(new StringBuffer(String.valueOf(CallFlowResourceHandler.getString("ReportText.FileName"))).append(getId()).append("s.wav").toString());
			itemBuf.append("\n");
		}
		
		itemBuf.append("\n");
		return itemBuf.toString();
		}

	public String persistentSave(int runCount)
	{
		// end recursion on repeated calls
		if (runCount <= this.runCount)
			return CallFlowResourceHandler.persistentSaveCalledBefore("Transfer", runCount, this.runCount);
		
		this.runCount = runCount;
		
		//	The xml Element representing this Editable
		StringBuffer xmlSB = new StringBuffer();
		String al = getAlias();
		String aliasAttribute = al.length() == 0 ? "" : 
			new StringBuffer(String.valueOf(CallFlowResourceHandler.getString("AliasAttribute"))).append("=\"").append(ConversionStringReplacement.utteranceStringReplacement(al)).append("\" ").toString();
		String bi = getBack();
		String backAttribute = bi.length() == 0 ? "" : 
			new StringBuffer(String.valueOf(CallFlowResourceHandler.getString("BackIdAttribute"))).append("=\"").append(((Editable)LogicEditor.getActiveIdGenerator().get(bi)).Id).append("\" ").toString();
		xmlSB.append( new StringBuffer("<").append(CallFlowResourceHandler.getString("StatementElement")).append(" ").append(CallFlowResourceHandler.getString("IdAttribute")).append("=\"").append(getId()).append("\" ").append(aliasAttribute).append(backAttribute).append(" ")
		.append(CallFlowResourceHandler.getString("DescriptionAttribute")).append("=\"").append(ConversionStringReplacement.utteranceStringReplacement(getText())).append("\" ").append(CallFlowResourceHandler.getString("TypeAttribute")).append("=\"Transfer\" ").append(CallFlowResourceHandler.getString("LocationAttribute")).append("=\"").append(getLocation().x)
		.append(",").append(getLocation().y).append("\" ").append(CallFlowResourceHandler.getString("SizeAttribute")).append("=\"").append(getSize().width).append(",").append(getSize().height).append("\"").append(" >").toString() );
	
		if (prompts != null && prompts.size() > 0) 
		{
			xmlSB.append(persistentSavePrompts());
		}
		
		// Item 0 is the phone number; the phone element is written only when it is non-empty after
		// replacement.
		String val = ((String)getItems().get(0));
		val  = ConversionStringReplacement.utteranceStringReplacement(val);
		if (val.length()>0)
			xmlSB.append( new StringBuffer("<").append(CallFlowResourceHandler.getString("PhoneElement")).append(" ").append(CallFlowResourceHandler.getString("ValueAttribute")).append("=\"").append(val).append("\"/>").toString() );
		
		super.persistentSave(this.runCount);
		
		List cs = getSourceConnections();
		// Writes a link element for the first source wire whose target is neither this node nor of
		// another type; a Goto target is recorded by its label and ID, any other Editable by its
		// ID, and the loop then stops.
		for (int i=0; i<cs.size(); ++i) 
		{
			//	Note:  this will pick up on the 1st connected target other than this one, regardless of which terminal it is on
			Wire w = (Wire)cs.get(i);
			LogicSubpart goTarget = w.getTarget();
			if (goTarget == this)
				continue;
			
			if (goTarget instanceof Goto) 
			{
				Goto target = ((Goto)goTarget);
				xmlSB.append( new StringBuffer("<").append(CallFlowResourceHandler.getString("LinkElement")).append(" ").append(CallFlowResourceHandler.getString("NextAttribute")).append("=\"").append(ConversionStringReplacement.utteranceStringReplacement(target.persistentSaveGetLabel())).append("\" ").append(CallFlowResourceHandler.getString("GotoElement")).append("=\"").append(GotoElementValue).append("\" ")
				.append(CallFlowResourceHandler.getString("WireSourceTerminalAttribute")).append("=\"").append(w.sourceTerminal).append("\" ")
				.append(CallFlowResourceHandler.getString("WireTargetTerminalAttribute")).append("=\"").append(w.targetTerminal).append("\" ").append(CallFlowResourceHandler.getString("GotoAttribute")).append("=\"").append(target.getId()).append("\" />").toString() );
				break;
			}
			else if (goTarget instanceof Editable) 
			{
				Editable target = ((Editable)w.getTarget());
				xmlSB.append( new StringBuffer("<").append(CallFlowResourceHandler.getString("LinkElement")).append(" ").append(CallFlowResourceHandler.getString("NextAttribute")).append("=\"").append(target.getId()).append("\" ").append(CallFlowResourceHandler.getString("GotoElement")).append("=\"").append(GotoElementValue).append("\" ")
				.append(CallFlowResourceHandler.getString("WireSourceTerminalAttribute")).append("=\"").append(w.sourceTerminal).append("\" ")
				.append(CallFlowResourceHandler.getString("WireTargetTerminalAttribute")).append("=\"").append(w.targetTerminal).append("\" />").toString() );
				break;
			}
		}
		
		xmlSB.append( new StringBuffer("</").append(CallFlowResourceHandler.getString("StatementElement")).append(">\n").toString() );
		// Unlike the link loop, this one recurses into every Editable target, so the nodes that
		// follow are appended after this element's closing tag.
		for (int i=0; i<cs.size(); ++i) 
		{
			Wire w = (Wire)cs.get(i);
			LogicSubpart goTarget = w.getTarget();
			if (goTarget == this)
				continue;
			
			if (goTarget instanceof Editable) 
			{
				Editable target = ((Editable)w.getTarget());
				xmlSB.append( target.persistentSave(this.runCount));
			}
		}

		return xmlSB.toString();
	}

	
	/**
	 * 
	 * @return java.lang.String
	 */
	public String toString() {
		return new StringBuffer(String.valueOf(CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Transfer.Label"))).append(" ").append(idString()).toString();
	}		 
	

	public void update() {
		// Copies input A to output 1 and input B to output 2.
		for (int i = 0; i < 2; ++i) {
			setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
		}
	}

	private void init() 
	{
		// Minimum and maximum are equal, so the node keeps a fixed 176 by 75 size.
		MIN_SZ = new Dimension( 176, 75 );
		MAX_SZ = new Dimension( 176, 75 );
		size.height = MIN_SZ.height;
		size.width = MIN_SZ.width;
		setHeight();
		setText(CallFlowResourceHandler.getString("Transfer.Text"));
		// Fills items to itemSz entries, which setItems and persistentSave index into directly.
		for (int i = 0; i < TransferPropertySource.itemSz; ++i) 
		{ 
			items.add(new String("")); 
		}		
	}
}
