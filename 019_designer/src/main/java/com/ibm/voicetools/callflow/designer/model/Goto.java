/*
 * Models a Go To node of the call flow. It keeps the target's name in mGoto and that name's index
 * in the active ID generator's popup list in mGotoInt, and shows the name as its text with any
 * leading '@' removed. The target can be set by name through setGoto, or by index through
 * setGotoInt, which is the path a property sheet edit takes via setPropertyValue. Both setters
 * update the text and fire ID_GOTO. Saving and playback look the name up in the active ID
 * generator: the saved value is the found Editable's id, and playback passes on to that node.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class Goto extends Editable {
	static final long serialVersionUID = 1;
	/**
	 * One image is created in the static block and returned for every instance.
	 */
	private static Image ICON;
	public static String[] TERMINALS_IN;
	
	public int count = 0;
	protected Integer mGotoInt = new Integer(0);
	protected LogicLabel labelLink = null;
	protected String mGoto = new String("");
	
	/**
	 * Highest index persistentSave has run with. It is transient, so it starts again at 0 after
	 * deserialization.
	 */
	transient int runCount = 0;
	
	static {
		
		//	Static Constructor
		Class clazz = Goto.class;
		ICON = ImageDescriptor.createFromFile(clazz, "icons/Goto16.gif").createImage();
		
		TERMINALS_IN = new String[] {"A", "B"};
	}
	
	public Goto() {
		super();
		init();
		// The id is built only after init, from getID padded by idString.
		Id = idString();
	}
	
	/**
	 * When the name equals the current one, the stored index is returned without a lookup or an
	 * event. When the generator gives index 0, the name is refused and 0 is returned, except
	 * "???", which is stored as a placeholder.
	 */
	public int setGoto(String input) {
		if(mGoto.equals(input)) {
			return mGotoInt.intValue();
		}
		Integer popInt = LogicEditor.getActiveIdGenerator().getPopupInt(input);
		if(popInt.intValue() == 0 && !input.equals("???")) {
			return 0;
		}
		mGotoInt = popInt;
		mGoto = input;
		
		
		setText(mGoto);
		// The old value is passed as null, so listeners always see a change.
		this.firePropertyChange(GotoPropertySource.ID_GOTO, null, mGoto);
		return mGotoInt.intValue();
	}
	public String getGoto() {
		return mGoto;
	}
	
	/**
	 * An index of -1 is ignored. An index that GotoPropertySource.getGoto turns into null is also
	 * ignored, since that method returns null on any exception, such as an index past the end of
	 * the list. In both cases the node is unchanged.
	 */
	public void setGotoInt(Integer num) {
		Integer popChar;
		if((popChar = num).intValue() == -1) {
			return;
		}
		String temp = GotoPropertySource.getGoto(popChar);
		if(temp == null) {
			return;
		}		
		Integer val = mGotoInt;
		mGotoInt = popChar;
		
		// The stored name drops a leading '@', so a list entry "@X" is kept as "X".
		if (temp.startsWith("@")) {
			mGoto = temp.substring(1);
		}
		else {				
			mGoto = temp;	
		}			
		setText(mGoto);
		// Unlike setGoto, this event carries the old and new indices rather than the name.
		firePropertyChange(GotoPropertySource.ID_GOTO, val, mGotoInt);
	}
	
	public Integer getGotoInt() {
		return mGotoInt;
	}
	
	public Image getIconImage() {
		return ICON;
	}
	
	public void setLabel(LogicLabel l) {
		labelLink = l;
	}
	
	public LogicLabel getLabel() {
		return labelLink;
	}
	
	public String getNewID() {
		return LogicEditor.getActiveIdGenerator().getNewID(this);
	}
	
	/**
	 * For ID_OBJECT the value is the whole GotoPropertySource, and its chosen index is applied
	 * before the superclass handles the property.
	 */
	public void setPropertyValue(Object property, Object value) {
		if (LogicSubpart.ID_OBJECT.equals(property)) {
			GotoPropertySource ps = (GotoPropertySource)value;
			setGotoInt(new Integer(ps.getGotoIndex().intValue()));
		}
		super.setPropertyValue(property,value); 
	}

	public boolean getResult() {
		return false;
	}
	
	public String getText() {
		//strip a leading '@'
		if (text.startsWith("@")) {
			return text.substring(1);
		}
		else {
			return text;
		}
	}

	public boolean Validate() {
		if (!super.Validate()) {
			return false;
		}
		
		// "???" marks a target that was never chosen, so validation shows a dialog naming this
		// node's id and fails.
		if(mGoto.equals("???")) {
			String message = new String(
					CallFlowResourceHandler.getString("Goto.Error1") + getId()
					+ CallFlowResourceHandler.getString("Goto.Error2"));
		
			ValidationDialog vdlg = new ValidationDialog(
					LogicEditor.getCurrentEditor().getEditorSite().getShell(),
					CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle"));

			vdlg.showMessage(message);
			return false;
		}
		return true;
	}
	
	/**
	 * The target goes through setGoto, so its index is looked up again for this node. Only the
	 * width is copied and the height is kept. The label reference is shared with the source node,
	 * not copied.
	 */
	public void clone(Editable f) {
		Goto g = (Goto) f;
		
		this.setGoto(g.getGoto());

		Dimension d = this.getSize();
		d.width = f.getSize().width;
		this.setSize(d);
				
		this.setLabel(g.getLabel());
	}

	public Object createPropertySource() {
		
		return new GotoPropertySource(mGoto, Id);
	}
	
	/**
	 * Right-aligns getID inside "G00000". For example, "7" gives "G00007", while an id of six or
	 * more characters replaces the whole pattern.
	 */
	public String idString() {
		String nToString = new String(this.getID());
		StringBuffer buffer = new StringBuffer("G00000");
		if(buffer.length() > nToString.length()) {
			buffer.replace(buffer.length() - nToString.length(),
					buffer.length(), nToString);
		}
		else {
			buffer = new StringBuffer(nToString);
		}
		return buffer.toString();
	}
	   
	public String parse() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getText());
		buffer.append("\n");
		return buffer.toString();
	}

	/**
	 * A call whose index is not above runCount returns the persistentSaveCalledBefore result
	 * instead of the element. Otherwise one self-closing element is written with the target, type
	 * GoTo, location, size and id.
	 */
	public String persistentSave(int index) {
		if (index <= runCount)
			return CallFlowResourceHandler.persistentSaveCalledBefore("Goto", index, runCount);
		runCount = index;
		StringBuffer buffer = new StringBuffer("<"); //$NON-NLS-1$
		buffer.append(CallFlowResourceHandler.getString("GotoElement")); //$NON-NLS-1$
		buffer.append(" ");  //$NON-NLS-1$
	   
		
		buffer.append(CallFlowResourceHandler.getString("ValueAttribute")); //$NON-NLS-1$
		buffer.append("=\""); //$NON-NLS-1$
		buffer.append(persistentSaveGetLabel());
	   
		buffer.append("\" "); //$NON-NLS-1$
		buffer.append(CallFlowResourceHandler.getString("TypeAttribute")); //$NON-NLS-1$
		buffer.append("=\"GoTo\" ");  //$NON-NLS-1$
		buffer.append(CallFlowResourceHandler.getString("LocationAttribute")); //$NON-NLS-1$
		buffer.append("=\""); //$NON-NLS-1$
		buffer.append(getLocation().x);
		buffer.append(",");  //$NON-NLS-1$
		buffer.append(getLocation().y);
		buffer.append("\" ");  //$NON-NLS-1$
		buffer.append(CallFlowResourceHandler.getString("SizeAttribute")); //$NON-NLS-1$
		buffer.append("=\""); //$NON-NLS-1$
		buffer.append(getSize().width);
		buffer.append(","); //$NON-NLS-1$
		buffer.append(getSize().height);
	   
		buffer.append("\""); //$NON-NLS-1$
		buffer.append(" "); //$NON-NLS-1$
		buffer.append(CallFlowResourceHandler.getString("IdAttribute")); //$NON-NLS-1$ 
		buffer.append("=\""); //$NON-NLS-1$
		buffer.append(getId());
	   
		buffer.append("\" />"); //$NON-NLS-1$
		return buffer.toString();
	}

	public String persistentSaveGetLabel() {
		
		// When the name resolves to an Editable, that node's id is saved; otherwise the name
		// itself is saved.
		Object obj = LogicEditor.getActiveIdGenerator().get(mGoto);
		if (obj instanceof Editable) {
			return ((Editable)obj).getId();
		}
		else {
			return mGoto;
		}
	}

	protected void playAudio() {
		playNext(playMode);
	}
	
	public void playNext(Integer playMode) {
		Object popChar;
		// Skips the case where the name resolves to this node, so the node doesn't call play on
		// itself.
		if((popChar = LogicEditor.getActiveIdGenerator().get(getGoto())) != this) {
			if (popChar instanceof Editable) {
				((Editable)popChar).play(playMode);
			}
		}
	}
	
	public String toString() {
		return CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Goto.Label") + " #" + idString(); 
	}
	
	protected void init(String name, String text, String label) {
		super.init(name, text, label);
	}
	
	private void init() {
		// Default size is 90 by 39.
		size.width = 90;
		size.height = 39;
	}
}
