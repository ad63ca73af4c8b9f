/*
 * Models a response label in a call flow: a named outgoing branch that holds seven text items
 * (five synonyms, a DTMF key and a confidence score) and follows its outgoing wires to the next
 * elements. Property edits arrive as a LogicLabelPropertySource whose vector is merged into the
 * items by setItems, which fires one event for each changed slot. Validate, parse and
 * persistentSave each walk the source connections to reach the targets. persistentSaveGetLabel
 * writes the label itself as a response element with alternates and a link to the first target. A
 * run counter stops persistentSave from visiting the same label twice in one save pass, and the
 * static GotoElementValue flag is shared by all labels and reset to true after each label is
 * written.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;

public class LogicLabel extends LogicSubpart
{
    static final long serialVersionUID = 1L;
    public static String TERMINAL_OUT = "OUT"; //$NON-NLS-1$
    /**
     * Loaded once in the static block and shared by all labels.
     */
    private static Image LOGIC_LABEL_ICON;
    /**
     * Shared counter behind getNewID, so IDs are unique across all labels rather than per diagram;
     * it is static and not saved, so it starts at 0 each time the class is loaded.
     */
    private static int count = 0;
    static {
        Class logicLabelClass;
        try {
            logicLabelClass = Class.forName("com.ibm.voicetools.callflow.designer.model.LogicLabel"); //$NON-NLS-1$
        }
        catch (ClassNotFoundException e) {
            //Should not occur, but the compiler needs to wrap it
            throw new NoClassDefFoundError(e.getMessage());
        }

        // getResourceAsStream resolves the relative path against this class's package; the finally
        // block closes the stream whether or not the Image constructor succeeds.
        InputStream iconStream = logicLabelClass.getResourceAsStream("icons/label24.gif"); //$NON-NLS-1$
        try {
            LOGIC_LABEL_ICON = new Image(null, iconStream);
        }
        finally {
            if (iconStream != null) {
                try {
                    iconStream.close();
                }
                catch (IOException e) {
                    // Nothing more to release
                }
            }
        }
        // Static initializers run in textual order, so this runs before the GotoElementValue
        // initializer below, which then sets the flag to true again.
        LogicLabel.setGotoValue(true);
    }

    /**
     * Written into the goto attribute of every link element; persistentSaveGetLabel sets it back
     * to true after each label, so a false value lasts only until the next label is saved.
     */
    protected static boolean GotoElementValue = true;
    public boolean editable = true;
    protected Goto gotoLink = null;
    /**
     * Seven slots, indexed as in LogicLabelPropertySource: 0 to 4 are synonyms, 5 is the DTMF key
     * and 6 is the confidence score.
     */
    protected Vector items = new Vector(7);
    /** runCount is used to detected more than one persistentSave of same model. */ 
    transient int runCount = 0;  

    // Parent model
    private LogicDiagram parentModel = null;

    
    private String filename = CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.LogicLabel"); //$NON-NLS-1$
    private String labelname=  CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.LogicLabel");  //$NON-NLS-1$
    
    private boolean enableProps = false;
    /**
     * Constructor
     */
    public LogicLabel() {
        // Make sure all our items are initialized
        for (int i=0; i<7; i++) {
            // Every slot starts as an empty string, so setItems, the property source and
            // persistentSaveGetLabel can read indices 0 to 6 without bounds or null failures.
            items.add(new String("")); //$NON-NLS-1$
        }
    }
    
    /**
     * 
     * @param gotoLink Reference to a goto that will be executed when this button
     * is pressed.
     */
	public void setGoto(Goto gotoLink) {
		this.gotoLink = gotoLink;
	}

	public Goto getGoto() {
		return gotoLink;
	}
    
    /**
     * @see com.ibm.voicetools.callflow.designer.model.LogicSubpart#getIconImage()
     */
    public Image getIconImage() {
        return LOGIC_LABEL_ICON;
    }

    public void setItems(Vector newItems) {
        Object newItem = null;
        // Support undo/redo
        for (int i=0; i<7; i++) {
            // Only slots whose text differs are copied and announced, and each event is named by
            // the matching entry of LogicLabelPropertySource.synonyms, with a null old value.
            // newItems must hold at least seven strings. Example: if only slot 5 changes from ""
            // to "1", one event named by synonyms[5] fires with "1".
            if (!items.get(i).equals(newItems.get(i))) {
                items.set(i, new String((String)newItems.get(i)));
                newItem = newItems.get(i);
                firePropertyChange(LogicLabelPropertySource.synonyms[i], null, newItem);
            }
        }
    }
    
    public Vector getItems() {
        // The live vector is returned, so callers that change it bypass the change events fired by
        // setItems.
        return (items);
    }
    
    /**
     * Set file name
     */
	public void setLabelContents(String filename) {
		String oldFilename = getLabelContents();
		this.filename = filename;
        // Fired under ID_LABEL_CONTENTS with the previous text, so listeners receive both the old
        // and the new contents.
        firePropertyChange(ID_LABEL_CONTENTS, oldFilename, filename);
	}
    
	public String getLabelContents() {
		return this.filename;
	}
    
    public void setLabelLocation(Point newLocation) {
        // Returning early when the location has not changed avoids firing a redundant location
        // event.
        if (location.equals(newLocation))
        {
            return;
        }
        this.location = newLocation;
        firePropertyChange("location", null, newLocation); //$NON-NLS-1$
    }
    
	public void setLabelName(String filename) {
		// Unlike setLabelContents, this fires no event.
		this.labelname = filename;
	}
    
	public String getLabelName() {
		return this.labelname;
	}
    
    public void setLabelSize(Dimension newSize) {
        if (this.size.equals(newSize)){
            return;
        }
        this.size = newSize;
        firePropertyChange("size", null, this.size); //$NON-NLS-1$
    }


    /**
     * Ignored; the location is changed through setLabelLocation.
     * @param newLocation the element's new location
     */
    public void setLocation(Point newLocation) {
    }

    public String getNewID() {
        // The post-increment returns the current value and then advances the shared counter: the
        // first call gives "0" and the next gives "1", across all labels.
        return Integer.toString(count++);		
	}

    
    public void setParentModel(LogicDiagram parentModel) {
    	this.parentModel = parentModel;
    }
    
    public void setPropertyValue(Object id, Object value) {
    	// For ID_OBJECT the value must be a LogicLabelPropertySource; its synonym vector is merged
    	// through setItems, so only changed slots fire events.
    	if (ID_OBJECT.equals(id))
    		setItems(((LogicLabelPropertySource)value).getSynonyms());
    	else
    		super.setPropertyValue(id, value);
    }
     
    public Object getPropertyValue(Object id) {
    	if (ID_OBJECT.equals(id)) {
    		// A new property source is built on every request and copies the current items, so
    		// edits made in it reach this label only through setPropertyValue.
    		return createPropertySource();
        }
        return super.getPropertyValue(id);
	}
     

    /**
     * @see com.ibm.voicetools.callflow.designer.model.LogicSubpart#getResult()
     */
    public boolean getResult() {
        return true;
    }

    /**
     * Ignored; the size is changed through setLabelSize.
     * @param newSize  the size of this element
     */
    public void setSize(Dimension newSize) {
    } 
    
    public boolean Validate() {
        String errorMsg = null;
                  
        // Only one outgoing connection is allowed
        if (this.getSourceConnections().size() > 1)
            errorMsg = new String (CallFlowResourceHandler.getString("LogicLabel.Error1") + getLabelContents() + CallFlowResourceHandler.getString("LogicLabel.Error2")); //$NON-NLS-1$ //$NON-NLS-2$
         
        // More than one outgoing wire is an error: the message, built from two localized fragments
        // around the label text, is shown in a dialog on the current editor's shell, and
        // validation stops with false.
        if (errorMsg != null) {
            ValidationDialog inconsistencies = new ValidationDialog(LogicEditor.getCurrentEditor().getEditorSite().getShell(), CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle")); //$NON-NLS-1$
            inconsistencies.showMessage(errorMsg);
            return false;
        }
                   
        // Validate all elements following this label
        List connections = this.getSourceConnections();
        // Each Editable target other than the label itself is validated in turn, and the first
        // false result ends the walk; targets that are not Editable are skipped.
        for (int i=0; i<connections.size(); i++) {
            Wire wire = (Wire)connections.get(i);
            LogicSubpart target = wire.getTarget();
            if ((target != this) && (target instanceof Editable)) {
                if (((Editable)wire.getTarget()).Validate() == false)
                    return false;
            }
        }
                 
        return true;
    }         


    public Object createPropertySource() {
    	
          // Once enableProps becomes true it is never cleared, so a label that once had a Prompt,
          // Confirmation or Link parent keeps the editable synonym sheet.
          if ((parentModel != null)
            && ((parentModel instanceof Prompt) ||  
            (parentModel instanceof Confirmation) ||
            (parentModel instanceof Link)))
           enableProps = true;
          
          Object propertySource = null;
        // Editable labels get the seven-slot synonym sheet; all others get a read-only source that
        // shows the localized label tool name.
        if (enableProps)
          propertySource = new LogicLabelPropertySource(items);
        else
          propertySource = new ObjectPropertySource(CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.LogicLabel")); //$NON-NLS-1$
           return(propertySource);
    }
    

    /**
     *
     * @return parsed code based on elements connected to this label.
     */
    public String parse()
    throws Exception {
        // The report line starts with the parent's id, or with a localized user text when the
        // label has no parent model.
        String fromId = "";    //$NON-NLS-1$
        if (parentModel != null)
        	fromId = parentModel.getId();
        else
            fromId = CallFlowResourceHandler.getString("ReportText.User"); //$NON-NLS-1$


        StringBuffer parsedText = new StringBuffer();

        // Return the parent's ID and this label's name
        parsedText.append("\t" + fromId + ": "); //$NON-NLS-1$ //$NON-NLS-2$
        // toString gives the label contents, so the line reads as a tab, the parent id, a colon
        // and the label text.
        parsedText.append(toString());

        // Now get the target
        List connections = this.getSourceConnections();
        for (int i=0; i<connections.size(); i++) {
            Wire wire = (Wire)connections.get(i);
            LogicSubpart target = wire.getTarget();
            if ((target != this) && (target instanceof Editable)) {
				Editable editable = (Editable)wire.getTarget();
                String id = editable.getId();
                parsedText.append("\t  " + CallFlowResourceHandler.getString("ReportText.Next")); //$NON-NLS-1$ //$NON-NLS-2$
                parsedText.append(id);
                // No newline is written after the id when the target is a Goto, so the Goto's
                // parse output follows directly on the same line.
                if (!(editable instanceof Goto))
                	parsedText.append("\n"); //$NON-NLS-1$
                // Each Editable target appends its own parse output, so the report follows the
                // flow depth first from this label.
                parsedText.append(editable.parse());
            }
        }

        // If there are no outgoing connections, end the line
        if (connections.size() == 0)
            parsedText.append("\n"); //$NON-NLS-1$

        return parsedText.toString();
    }

    // LogicLabel.persistentSave
    public String persistentSave(int runCount)
    {

    	// runCount identifies the current save pass. A call whose number is not greater than the
    	// stored one means this label was already saved in this pass, so a marker string is
    	// returned instead of walking on, which stops cycles from recursing forever. Example: a
    	// first call with 3 stores 3 and continues; a second call with 3 returns the marker.
    	if (runCount <= this.runCount) {
			return (CallFlowResourceHandler.persistentSaveCalledBefore("LogicLabel",runCount,this.runCount)); //$NON-NLS-1$
        }
        this.runCount = runCount;
        
        StringBuffer xml = new StringBuffer();
        
        List connections = this.getSourceConnections();
        LogicSubpart target = null;
        // we are expecting at most one goto element on output wire but there could be none
        for (int i=0; i<connections.size(); i++) {
            Wire wire = (Wire)connections.get(i);
            target = wire.getTarget();
            if ((target != this) && (target instanceof LogicSubpart)) {

                // Only the first wire whose target is non-null and not this label is followed, and
                // the same pass number is passed on so the target can detect repeats too.
                xml.append(wire.getTarget().persistentSave(this.runCount));
                break;
            }
        }

        return xml.toString();
    }

    // LogicLabel.persistentSaveGetLabel
    public String persistentSaveGetLabel(String xmlFromPropertyTag, String xmlFormPropertyValue) 
    {
        StringBuffer xml = new StringBuffer();

        // The response element carries the label text as its value attribute, passed through
        // utteranceStringReplacement like the other spoken texts.
        xml.append("<" + CallFlowResourceHandler.getString("ResponseElement") + " ");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        xml.append(CallFlowResourceHandler.getString("ValueAttribute") + "=\"" +ConversionStringReplacement.utteranceStringReplacement(this.getLabelContents()) + "\" ");         //$NON-NLS-1$ //$NON-NLS-2$

        // Add in the items from that array
        if (items.size() > 0) {
            // Attributes a0 to a6 carry all seven slots; the loop assumes at least seven items
            // whenever the vector is non-empty.
            for (int i=0; i<7; i++) {
                xml.append("a"+new Integer(i).toString()+"=\"" + ConversionStringReplacement.utteranceStringReplacement((String)items.get(i)) + "\" "); //$NON-NLS-1$//$NON-NLS-2$
            }
        }
        // The extra attribute is written only when both its name and its value are given.
        if (xmlFromPropertyTag != null && xmlFormPropertyValue != null)
        {
            xml.append(xmlFromPropertyTag + "=\""+xmlFormPropertyValue+"\" "); //$NON-NLS-1$ //$NON-NLS-2$
        }

        xml.append(">\n"); //$NON-NLS-1$

        

        String dtmfValue = LogicLabelPropertySource.getDTMFValue(items);
        // A DTMF child element is written only when slot 5 holds non-empty text.
        if ( dtmfValue != null && dtmfValue.compareTo("")!= 0){ //$NON-NLS-1$
            xml.append("<"+CallFlowResourceHandler.getString("DTMFElement") +" " + CallFlowResourceHandler.getString("ValueAttribute") +"=\"" +  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$
                        LogicLabelPropertySource.getDTMFValue(items)+ "\"" +"/>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        
        String confidenceScoreValue = LogicLabelPropertySource.getConfidenceScoreValue(items);
        // In the same way, slot 6 yields a confidence score child, and its value is written
        // without utteranceStringReplacement.
        if (  confidenceScoreValue != null &&  confidenceScoreValue.compareTo("")!= 0){ //$NON-NLS-1$
            xml.append("<" + CallFlowResourceHandler.getString("ConfidenceScore") +" "+CallFlowResourceHandler.getString("ValueAttribute")+"=\"" + confidenceScoreValue + "\"" +"/>");          //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
        }
        
        // With the usual seven items this is 5, so the loop covers slots 0 to 4 and skips the DTMF
        // key and the score; empty synonyms produce no alternate element.
        int count = LogicLabelPropertySource.getSynonymCount(items);
        
        for (int i = 0; i < count; i++) {        
            String synString = LogicLabelPropertySource.getSynonymValue(items, i);
            if (synString.compareTo("")!= 0){ //$NON-NLS-1$
                xml.append("<" + CallFlowResourceHandler.getString("AlternateElement")+" "+CallFlowResourceHandler.getString("ValueAttribute")+"=\"" +  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
                            ConversionStringReplacement.utteranceStringReplacement(synString) + "\"" +"/>");              //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        List connections = this.getSourceConnections();
        LogicSubpart target = null;
        // we are expecting at most one goto element on output wire but there could be none
        for (int i=0; i<connections.size(); i++) 
        {
            Wire wire = (Wire)connections.get(i);
            target = wire.getTarget();
            // As in persistentSave, this test excludes only null and this label, so one link is
            // written for the first such wire and the loop then breaks.
            if ((target != this) && (target instanceof LogicSubpart)) 
            {
            	target = wire.getTarget();
            	if (target instanceof Goto)
            	{            		
                    // For a Goto target, the next attribute holds the Goto's own label text and
                    // the goto attribute holds its id.
                    Goto gotoElement = (Goto) target;
                    xml.append("<" + CallFlowResourceHandler.getString("LinkElement") + " "+CallFlowResourceHandler.getString("NextAttribute")+"=\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + ConversionStringReplacement.utteranceStringReplacement(gotoElement.persistentSaveGetLabel())+ "\" "+ CallFlowResourceHandler.getString("GotoElement")+"=\"" + LogicLabel.GotoElementValue + "\" "+ CallFlowResourceHandler.getString("WireSourceTerminalAttribute")+"=\"" +  wire.sourceTerminal + "\" " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                            + CallFlowResourceHandler.getString("WireTargetTerminalAttribute")+"=\"" +  wire.targetTerminal + "\" " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + CallFlowResourceHandler.getString("ResponseValue")+"=\"" +  //$NON-NLS-1$ //$NON-NLS-2$
                            ConversionStringReplacement.utteranceStringReplacement(this.getLabelContents())
                    + "\" "+CallFlowResourceHandler.getString("GotoAttribute")+"=\"" + //$NON-NLS-1$ //$NON-NLS-2$
                    gotoElement.getId()
                    + "\" />"); //$NON-NLS-1$
            	}
            	else if (target instanceof Editable)
            	{
            		// For an Editable target, the next attribute holds the target's id and no goto
            		// attribute is written.
            		Editable editTarget = (Editable)target;
            		xml.append("<" + CallFlowResourceHandler.getString("LinkElement") +" " + CallFlowResourceHandler.getString("NextAttribute") +"=\"" //$ //$NON-NLS-1$ //$NON-NLS-2$
                            + ConversionStringReplacement.utteranceStringReplacement(editTarget.getId()) + "\" " + CallFlowResourceHandler.getString("GotoElement") + "=\"" + LogicLabel.GotoElementValue  + "\" "//$ //$NON-NLS-1$ //$NON-NLS-2$
                            + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" +  wire.sourceTerminal  + "\" " //$ //$NON-NLS-1$ //$NON-NLS-2$
                            + CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" +  wire.targetTerminal  + "\" "  //$ //$NON-NLS-1$ //$NON-NLS-2$
                            + CallFlowResourceHandler.getString("ResponseValue") + "=\"" +  //$ //$NON-NLS-1$ //$NON-NLS-2$
                            ConversionStringReplacement.utteranceStringReplacement(this.getLabelContents())
                    + "\" "  //$NON-NLS-1$
                    + "/>"); //$NON-NLS-1$
                }
            	else
            	{
                    // Any other target gets a debug XML comment and a next value built from "a"
                    // followed by its ID.
                    xml.append("<!-- DebugMsg: LogicLabel needs to know what this is " + target + "-->"); //$NON-NLS-1$ //$NON-NLS-2$
            		xml.append("<" + CallFlowResourceHandler.getString("LinkElement")+" "+CallFlowResourceHandler.getString("NextAttribute")+"=\"" +"a"+ 
            				ConversionStringReplacement.utteranceStringReplacement(target.getID()) + "\" "+ CallFlowResourceHandler.getString("GotoElement")+"=\"" + LogicLabel.GotoElementValue  + "\" "
            				+ CallFlowResourceHandler.getString("WireSourceTerminalAttribute")+"=\"" +  wire.sourceTerminal  + "\" "
            				+ CallFlowResourceHandler.getString("WireTargetTerminalAttribute")+"=\"" +  wire.targetTerminal  + "\" "
            				+ CallFlowResourceHandler.getString("ResponseValue")+"=\"" +
            				ConversionStringReplacement.utteranceStringReplacement(this.getLabelContents())
            		+ "\" "
            		+ "/>");
            	}
            	break;
            }
        }
        
        xml.append("</" + CallFlowResourceHandler.getString("ResponseElement") + ">");     //$NON-NLS-1$ //$NON-NLS-2$
      
        // The shared flag is reset after each label, so the next label starts from true.
        LogicLabel.setGotoValue(true);

        return xml.toString();
    }



    public String toString() {
        return getLabelContents();
    }
    
    public void update () {
        // getResult always returns true, so the OUT terminal is always set to true.
        setOutput(TERMINAL_OUT, getResult());
    }
    
    protected static void setGotoValue(boolean bool) {
        // Static, so the value affects the link elements of every label until
        // persistentSaveGetLabel resets it.
        LogicLabel.GotoElementValue = bool;
    }
}
