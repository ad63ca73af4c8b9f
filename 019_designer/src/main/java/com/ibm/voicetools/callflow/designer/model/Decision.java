/*
 * Models a decision element of a call flow, which holds a conditional variable, operator and
 * value. Its label children are the output choices, and wires lead to the elements that follow. In
 * simulation, play shows a dialog through getUserSelection and keeps the answer in userSelection.
 * getNext then plays the element wired from the matching label or, failing that, from the decision
 * itself. parse and persistentSave walk the flow depth-first over outgoing wires: parse stops on a
 * second visit through validateCntr, and persistentSave writes each element once per run number
 * through runCount. The operator index and operator string are kept in step through
 * DecisionPropertySource.mConditionals.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.edit.PromptEditPolicy;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

/** 
 * Decision element of the call flow: tests a conditional variable against a
 * value and links to the next element.
 */
public class Decision extends Editable {

	static final long serialVersionUID = 1;

    // input terminals
	public static String[] TERMINALS_IN = new String [] {"A", "B"};

    // output terminals
	public static String[] TERMINALS_OUT = new String [] {"1", "2"};
	
	/**
	 * Loaded once when the class loads, from the icons resource relative to LogicDiagram, and
	 * shared by every Decision.
	 */
	private static Image ICON =
		new Image(
			null,
			LogicDiagram.class.getResourceAsStream("icons/Decision16.gif"));
    
    public int count;
    /**
     * Index into DecisionPropertySource.mConditionals; setConditionalOperatorIndex and init copy
     * the matching entry into sConditionalOperator.
     */
    protected Integer nConditionalOperatorIndex = new Integer( 0);
    protected String sConditionalOperator = new String("");
	protected String sConditionalValue = new String("");
    protected String sConditionalVariable = new String("");
    /**
     * Written as the goto attribute of each link element in persistentSave; no method in this
     * class changes it.
     */
    protected boolean GotoElementValue=true;

	/**
	 * Transient, so it is not serialized; a restored element starts again at 0, and any positive
	 * run number then saves it.
	 */
	transient int runCount = 0;

	public Decision() {
		super();
		init("","");
        setHeight();
	}

	/**
	 * Unlike the default constructor it does not call setHeight after init, since init already
	 * sizes the height from the label count.
	 */
	public Decision(String id,String a,String t,String b,
                    String sVariable,String sValue) {
		super(id,a,b);
		setText(t);
		init(sVariable, sValue);
	}
    /** 
     * Set the Conditional operator value
     * 
     * @param newValue java.lang.String
     */
    public void setConditionalOperator(String newValue) 
    {
        // An equal value returns without firing, so listeners only see real changes; the event
        // carries null as the old value.
        if( sConditionalOperator.equals( newValue)) return;

        sConditionalOperator = newValue;
        firePropertyChange(DecisionPropertySource.ID_COND, null, sConditionalOperator);
    }
    /** 
     * Return the Conditional operator value
     * 
     * @return java.lang.String
     */
    public String getConditionalOperator() 
    {
        return sConditionalOperator;
    }
    /** 
     * Sets the conditional operator index.
     * 
     * @param newValue java.lang.Integer
     */
    public void setConditionalOperatorIndex(Integer newValue) 
    {
        // The index must lie within mConditionals or the lookup below throws
        // ArrayIndexOutOfBoundsException, and setting it also overwrites the operator string.
        if( nConditionalOperatorIndex.equals( newValue)) return;
        Integer oldValue = nConditionalOperatorIndex;
        nConditionalOperatorIndex = newValue;
        sConditionalOperator = DecisionPropertySource.mConditionals[ nConditionalOperatorIndex.intValue()];

        // Fires the old and new index under the same ID_COND that setConditionalOperator uses with
        // the operator string and a null old value.
        firePropertyChange( DecisionPropertySource.ID_COND, oldValue, nConditionalOperatorIndex);
    }
    /** 
     * Return the conditional operator index.
     * 
     * @return java.lang.Integer
     */
    public Integer getConditionalOperatorIndex() 
    {
        return nConditionalOperatorIndex;
    }
	/**
	 * Makes the element expand based on the number of parts
	 */
	public void setHeight() {
		int sz = getChildren().size();
		// Height grows with the label count: 0 labels give 69, 1 gives 87, 2 gives 106, and 3 or
		// more give 125, the MAX_SZ height.
		switch (sz) {
			case 1 :
				{
				size.height=87;
				break;
				}
			case 2 :
				{
				size.height=106;
				break;
				}
			case 3 :
				{
				size.height=125;
				break;
				}
			default :
				{
				if(sz>3){
					size.height=125;
				}else{
					size.height=69;
				}
				}
		}
		setSize(size);
	}

	public Image getIconImage() {
		return ICON;
	}
	/**
	 * Sets the conditional variable, operator and value from the given items.
	 */
	public void setItems(Vector vCol) 
	{
		// Positions are 0 variable, 1 operator text, 2 value. An empty vector changes nothing, and
		// operator text that getConditional maps to null keeps the current operator. Only the
		// operator string is set here; nConditionalOperatorIndex is left as it was.
		int nSize = vCol.size();
        if( nSize < 1) return;

        setConditionalVariable( (String) vCol.get(0));
        
        if( nSize > 1) {
            String cond = DecisionPropertySource.getConditional( (String) vCol.get(1));
            if( cond != null) setConditionalOperator( cond);
        }
        
        if( nSize > 2) setConditionalValue( (String) vCol.get(2));
	}
/**
 * returns a new id to identify this instance
 * @return java.lang.String
 */
public String getNewID() {
	return LogicEditor.getActiveIdGenerator().getNewID(this);
}
	/**
	 * Plays the element linked to the label matching the user's selection,
	 * otherwise the element linked to this one.
	 * @param eventType java.lang.Integer
	 */
	public void getNext(Integer eventType) {
         // No selection from the dialog, for example after a cancel, means nothing further is
         // played.
         if( userSelection == null) return;
		// nMode stays 0 in this method, so only a label whose text equals the selection, ignoring
		// case, is followed.
		int nMode = 0; // 0: follow only the label whose text matches the selection
		Integer iSel = new Integer( 0);
		List aChildren = getChildren();
		// In DTMF mode the selection is read as a number and clamped to the child count. With 3
		// children, "5", "0" and "x" all become 3, while "2" stays 2.
		if (eventType.intValue() == ID_MODE_DTMF) {
			//try to read the user selection as an int -- if it is not possible or out of range the number of children is used
			try{
				iSel = new Integer (userSelection);
				if(iSel.intValue() > aChildren.size() || iSel.intValue() < 1) {
					iSel = new Integer(aChildren.size());

                }
			} catch (NumberFormatException e) {
				iSel = new Integer(aChildren.size());

			}
		}
		for (int i = 0; i < aChildren.size(); i++) {
			Object o = aChildren.get(i);
			if(o instanceof LogicLabel){
				LogicLabel currentLabel= (LogicLabel)o;
				String sContents = currentLabel.getLabelContents();
				if (sContents != null && ((nMode == 0 && sContents.equalsIgnoreCase(userSelection)) || nMode != 0)) {
					List mConnections = currentLabel.getSourceConnections();
					// A matched label with wires plays the first wired target that is an Editable
					// other than this element and returns. A matched label with no wires breaks
					// out of the search and falls through to the decision's own wires.
					if(mConnections.size()>0){
						for (int j = 0; j < mConnections.size(); j++) {
							Wire cCurrentConnection =
							(Wire) mConnections.get(j);
							LogicSubpart t = cCurrentConnection.getTarget();
							if (t != this && t instanceof Editable) {
								((Editable) cCurrentConnection.getTarget()).play(eventType);
								break; //the for loop
							}
						}
						return; //found the label we were looking for
					}else{
						break;
					}
				}
			}
		}
		// Reached when no label matched or the matched label had no wires; plays the first
		// Editable target of the decision's own wires other than itself.
		List mConnections = getSourceConnections();
		for (int i = 0; i < mConnections.size(); i++) {
			Wire cCurrent = (Wire) mConnections.get(i);
			LogicSubpart t = cCurrent.getTarget();
			if (t != this && t instanceof Editable) {
				((Editable) cCurrent.getTarget()).play(eventType);
				break;
			}
		}
	}
	/**
	 * setPropertyValue method.
	 * @param Id java.lang.Object
	 * @param value java.lang.Object
	 */
	public void setPropertyValue(Object Id, Object value) 
	{
	  	// ID_OBJECT carries a whole DecisionPropertySource. Its fields are copied into fresh
	  	// String and Integer objects, and the index setter also resets the operator string from
	  	// mConditionals; any other id goes to the superclass.
	  	if (LogicSubpart.ID_OBJECT.equals(Id)) 
		{			
			DecisionPropertySource si = (DecisionPropertySource)value;
			setText(new String(si.getText()));
			vsetAlias( new String(si.getAlias()));
			setBackInt( new Integer( si.getBackInt().intValue()) );
            setConditionalVariable( new String(si.getConditionalVariable()));
            setConditionalOperatorIndex( new Integer( si.getConditionalIndex().intValue()));
            setConditionalValue( new String(si.getConditionalValue()));	
		}else{
			super.setPropertyValue(Id, value);
		}
	}
	/**
	 * Shows the simulation dialog and stores the user's selection.
	 * @param eventType java.lang.Integer
	 * @return the dialog's return code
	 */
	public int getUserSelection(Integer eventType) 
	{
		// Cleared first, so a dialog that returns no selection leaves it null and getNext then
		// does nothing.
		userSelection = null;
		SimulationDialog sd;
		List mParts = getChildren();
		if (mParts.size() == 0) {
			sd = new SimulationDialog(text, null);
		} else {
			// One slot per child. A slot whose child is not a LogicLabel, or whose toString is
			// null, stays null in the array passed to the dialog.
			String[] sChoices = new String[mParts.size()];
			for (int i = 0; i < mParts.size(); i++) {
				Object o = mParts.get(i);
				if (o instanceof LogicLabel) {
					String sChoice = o.toString();
					if (sChoice
						!= null) {
						sChoices[i] = new String(sChoice);
					};
				}
			}
			
			sd = new SimulationDialog(text, sChoices);
		}
		// ID_PLAYON and ID_PLAYOF fire around the blocking open call, so listeners hear when the
		// dialog starts and when it ends.
		firePropertyChange(Editable.ID_PLAYON,null,null);
		int retVal = sd.open();
		firePropertyChange(Editable.ID_PLAYOF,null,null);
		if (sd.getSelection() != null) {
			userSelection = sd.getSelection();
        }
					      
		return retVal;
	}
    /** 
     * Set the Conditional value
     * 
     * @param newValue java.lang.String
     */
    public void setConditionalValue(String newValue) 
    {
        // Same early return as the operator setter: only a changed value is stored and fired, with
        // a null old value.
        if( sConditionalValue.equals( newValue)) return;

        sConditionalValue = newValue;
        firePropertyChange(DecisionPropertySource.ID_VAL, null, sConditionalValue);
    }
    /** 
     * Return the Conditional value
     * 
     * @return java.lang.String
     */
    public String getConditionalValue() 
    {
        return sConditionalValue;
    }
    /** 
     * Sets the conditional variable
     * 
     * @param newValue java.lang.String
     */
    public void setConditionalVariable(String newValue) 
    {
        // Only a changed variable is stored and fired, with a null old value under ID_VAR.
        if( sConditionalVariable.equals( newValue)) return;

        sConditionalVariable = newValue;
        firePropertyChange(DecisionPropertySource.ID_VAR, null, sConditionalVariable);
    }
    /** 
     * Gets the conditional variable
     * 
     * @return java.lang.String
     */
    public String getConditionalVariable() 
    {
        return sConditionalVariable;
    }
    /**
     * Copies the properties of the element being cloned into this element.
     * 
     * @param cloneMe Editable
     */
    public void clone(Editable cloneMe) 
    {
        // cloneMe must be a Decision or the cast throws ClassCastException. Only the width is
        // copied, and the height stays this element's own.
        Decision di = (Decision) cloneMe;
        Dimension sz          = getSize();
                  sz.width    = cloneMe.getSize().width;   // make the width of the clone the same as the original
        setSize( sz);

        setText(                   di.getText());
        // The operator string is copied first; if the index differs, the index setter then
        // overwrites it from mConditionals, so the index decides the final operator.
        setConditionalOperator(    di.getConditionalOperator());
        setConditionalOperatorIndex( di.getConditionalOperatorIndex());
        setConditionalVariable(    di.getConditionalVariable());
        setConditionalValue(       di.getConditionalValue());

        // Each label of the original becomes a new label with the same contents, added through
        // AddChildCommand; the cast requires every child to be a LogicLabel.
        List aChildren  = cloneMe.getChildren();             // clone the output children
        for (int i = 0; i < aChildren.size(); i++) 
        {                
            PromptEditPolicy.AddChildCommand cmdAddChild = new PromptEditPolicy.AddChildCommand(); 
            LogicLabel                       newChild    = (LogicLabel) aChildren.get( i);                
            cmdAddChild.setContents( newChild.getLabelContents());
            cmdAddChild.setParent( this);            
            cmdAddChild.execute();            
        }            
    }

	public Object createPropertySource() 
	{
        DecisionPropertySource dps = new DecisionPropertySource(Id, getAlias(), text, back,
                                                                sConditionalVariable, sConditionalOperator,
                                                                sConditionalValue, nConditionalOperatorIndex);
		return dps;
	}
/** 
 * Method idString.
 * @return java.lang.String the id of this element to be displayed
 */
public String idString() {
	// Right-aligns the id over the template "D00000": id "42" gives "D00042" and "12345" gives
	// "D12345", while an id of six or more characters is returned as it is.
	String sID = new String(getID());
	StringBuffer initID = new StringBuffer("D00000");
	if( initID.length() > sID.length()){
		initID.replace(initID.length() - sID.length(), initID.length(), sID);
		return initID.toString();
	}else{
		return sID;
	}
}
	/**
	 * Fixes the width at 172 with a height range of 106 to 125, then sizes the height from the
	 * label count. Empty strings leave the conditional fields unchanged, so no change event fires.
	 * The operator string is refreshed from mConditionals only when that array exists.
	 */
	public void init(String sVariable,String sValue) {
		//override some of the values
		MIN_SZ = new Dimension(172, 106);
		MAX_SZ = new Dimension(172, 125);
		size.width=MIN_SZ.width;
        setHeight();

		if( sVariable.length() > 0) setConditionalVariable( sVariable);
		if( sValue.length() > 0 ) setConditionalValue( sValue);
        
        if (DecisionPropertySource.mConditionals != null ){ 
			sConditionalOperator = DecisionPropertySource.mConditionals[nConditionalOperatorIndex.intValue()]; 
        }
	}
	/**
	 * Builds the report text of this element and the elements that follow it.
	 */
	public String parse() throws Exception {
		// Throws when validateCntr is already positive, so an element reached twice, as through a
		// loop in the flow, stops the report with a message naming this id; nothing in this method
		// resets the counter.
		if( validateCntr > 0) {
	         throw new Exception( new StringBuffer( String.valueOf( CallFlowResourceHandler.getString( "StackOverflowErr"))).append( this.getId()).toString());
		}
		validateCntr++;
		StringBuffer sb = new StringBuffer();
		sb.append(getId());
		sb.append(": ");
		sb.append(text);
		sb.append("\n");
		// Names only the first Editable target as the next element. After that each label's own
		// report is appended, and then every Editable target is parsed in turn.
		List mConnections = getSourceConnections();
		for (int i = 0; i < mConnections.size(); i++) {
			Wire cCurrent = (Wire) mConnections.get(i);
			LogicSubpart t = cCurrent.getTarget();
			if (t != this && t instanceof Editable) {
				sb.append( new StringBuffer( "\t  ").
				            append( CallFlowResourceHandler.getString( "ReportText.Next")).
							toString());
				sb.append(((Editable)cCurrent.getTarget()).getId());
				sb.append("\n");
				break;
			}
		}
		List mChildren = getChildren();
		for (int i = 0; i < mChildren.size(); i++) {
			Object o = mChildren.get(i);
			if(o instanceof LogicLabel){
				LogicLabel currentLabel= (LogicLabel)o;
				String temp = currentLabel.parse();
				if(temp!=null){
					sb.append(temp);
				}
			}
		}
		mConnections=getSourceConnections();
		for (int i = 0; i < mConnections.size(); i++) {
			Wire cCurrent = (Wire) mConnections.get(i);
			LogicSubpart t = cCurrent.getTarget();
			if (t != this && t instanceof Editable) {
				String temp = ((Editable) cCurrent.getTarget()).parse();
				if(temp!=null){
					sb.append(temp);
				}
			}
		}
		return sb.toString();
	}
    public String persistentSave(int newRunCount) {
        // Each run number saves once: a run number not above runCount returns the
        // persistentSaveCalledBefore message instead of XML, which ends the recursion on cycles in
        // the flow.
        if( newRunCount <=  runCount) {
              return CallFlowResourceHandler.persistentSaveCalledBefore( 
                              new StringBuffer("Confirmation ").append(getId()).toString(), newRunCount, runCount);
        }
        runCount =  newRunCount;
		
        StringBuffer output= new StringBuffer();
		String a;
		String b;
		String s;
		// The alias and back attributes are left out entirely when empty. The back value is a key
		// in the id generator, and the attribute holds the Id of the Editable it maps to.
		if (getAlias().length()!=0){
			a = new StringBuffer( String.valueOf( CallFlowResourceHandler.getString("AliasAttribute")))
						.append("=\"")
						.append(ConversionStringReplacement.utteranceStringReplacement(getAlias()))
						.append("\" ")
						.toString();
		}else{
			a="";
		}
		if (getBack().length()!=0){
			b = new StringBuffer( String.valueOf( CallFlowResourceHandler.getString("BackIdAttribute")))
					.append("=\"")
					.append(((Editable)LogicEditor.getActiveIdGenerator().get(getBack())).Id)
					.append("\" ")
					.toString();
		}else{
			b="";
		}
		s = ConversionStringReplacement.utteranceStringReplacement(getText());
        // The opening tag ends with " >" and stays open, so the condition, link and label entries
        // are nested inside it before the closing tag.
        output.append(new StringBuffer("<")
						.append( CallFlowResourceHandler.getString( "DecisionElement"))
						.append(" ")
						.append( CallFlowResourceHandler.getString( "IdAttribute"))
						.append("=\"")
						.append(getId())
						.append("\" ")
                        .append( a)
                        .append( b)
                        .append( CallFlowResourceHandler.getString( "DescriptionAttribute"))
					    .append("=\"")
                        .append( s)
                        .append( "\" ")
                        .append( CallFlowResourceHandler.getString( "TypeAttribute"))
                        .append( "=\"Decision\" ")
                        .append( CallFlowResourceHandler.getString( "LocationAttribute"))
					    .append("=\"")
						.append(getLocation().x)
						.append(",")
						.append(getLocation().y)
						.append("\" ")
						.append( CallFlowResourceHandler.getString( "SizeAttribute"))
						.append("=\"")
						.append(getSize().width)
						.append(",")
						.append(getSize().height)
						.append("\"")
						.append(" >").toString());

        // The condition element is written when either the variable or the value is non-empty,
        // even if the other is empty.
        if( getConditionalVariable().length() != 0 || getConditionalValue().length() != 0) {

            String sVar  = ConversionStringReplacement.utteranceStringReplacement(getConditionalVariable());
            String sCond = DecisionPropertySource.getConditionalCodeRepresentation(nConditionalOperatorIndex);
                                               sCond = ConversionStringReplacement.utteranceStringReplacement(sCond);
            String sVal  = ConversionStringReplacement.utteranceStringReplacement(getConditionalValue());

            // check for indexof and convert
            if(sCond.compareTo("indexOf") != 0) {

                output.append( new StringBuffer( "<")
                .append( CallFlowResourceHandler.getString( "ConditionElement"))
                .append(" ")
                .append( CallFlowResourceHandler.getString( "LeftValueAttribute"))
                .append("=\"")
                .append( sVar)
                .append( "\" ")
                .append( CallFlowResourceHandler.getString( "ConditionalAttribute"))
                .append( "=\"")
                .append( sCond)
                .append( "\" ")
                .append( CallFlowResourceHandler.getString( "RightValueAttribute"))
                .append(" =\"")
                .append( sVal)
                .append( "\"/>")
                .toString());
            } else {

                // The indexOf operator is rewritten as a comparison: variable v and value x give
                // left value v.indexOf(x,0), operator != and right value -1.
                output.append( new StringBuffer( "<")
                .append( CallFlowResourceHandler.getString( "ConditionElement"))
                .append( " ")
                .append( CallFlowResourceHandler.getString( "LeftValueAttribute"))
                .append( "=\"")
                .append( sVar)
                .append( ".indexOf(")          // add the dot and stuff in order to get the var.indexOf( string,0)
                .append( sVal)                 // add the value to the var.indexOf(
                .append( ",0)")                // end the indexOf with the string and 0
                .append( "\" ")
                .append(CallFlowResourceHandler.getString("ConditionalAttribute"))
                .append("=\"")
                .append( "!=")                     // always use not equal for indexOf check
                .append( "\" ")
                .append( CallFlowResourceHandler.getString( "RightValueAttribute"))
                .append( " =\"")
                .append( "-1")                     // always use -1 for the indexOf check
                .append( "\"/>")                   // end the element
                .toString());
            }
        }
        super.persistentSave( runCount);
        
        // Only the first wire whose target is a Goto or an Editable other than this element yields
        // a link element. A Goto target is checked first and written with its label as next and
        // its id in the goto attribute.
        List mConnections         = getSourceConnections();
		for (int i = 0; i < mConnections.size(); i++) 
		{
			Wire cCurrent = (Wire) mConnections.get(i);
			LogicSubpart t = cCurrent.getTarget();
            if (t != this) 
		    {
			 	if (t instanceof Goto) 
                {
				    Goto g = (Goto) t;
				    output.append( new StringBuffer( "<" )
							     .append( CallFlowResourceHandler.getString( "LinkElement"))
								 .append(" ")
                                 .append( CallFlowResourceHandler.getString( "NextAttribute"))
								 .append("=\"")
                                 .append( ConversionStringReplacement.utteranceStringReplacement( g.persistentSaveGetLabel()))
								 .append( "\" ")
								 .append( CallFlowResourceHandler.getString( "GotoElement"))
								 .append( "=\"")
								 .append( GotoElementValue)
								 .append( "\" " )
                                 .append( CallFlowResourceHandler.getString( "WireSourceTerminalAttribute"))
                                 .append( "=\"")
                                 .append( cCurrent.sourceTerminal)
                                 .append( "\" " )
                                 .append( CallFlowResourceHandler.getString( "WireTargetTerminalAttribute"))
                                 .append( "=\"")
                                 .append( cCurrent.targetTerminal)
                                 .append( "\" " )
                                 .append( CallFlowResourceHandler.getString( "GotoAttribute"))
								 .append( "=\"")
								 .append( g.getId() )
								 .append( "\" />"  ).toString());
				    break;
			    } 
			    else if (t instanceof Editable) 
			    {
				    Editable e = (Editable) cCurrent.getTarget();
				    output.append( new StringBuffer( "<" )
						            .append( CallFlowResourceHandler.getString( "LinkElement"))
                                    .append( " " )
                                    .append( CallFlowResourceHandler.getString( "NextAttribute"))
                                    .append( "=\"")
                                    .append( e.getId() )
                                    .append( "\" ")
                                    .append( CallFlowResourceHandler.getString( "GotoElement"))
					                .append( "=\"")
                                    .append( GotoElementValue)
                                    .append( "\" " )
                                    .append( CallFlowResourceHandler.getString( "WireSourceTerminalAttribute"))
                                    .append( "=\"")
                                    .append( cCurrent.sourceTerminal)
                                    .append( "\" " )
                                    .append( CallFlowResourceHandler.getString( "WireTargetTerminalAttribute"))
                                    .append( "=\"")
                                    .append( cCurrent.targetTerminal)
									.append( "\" />").toString());
				    break;
			    }
            }
		}
        // Each label writes its own link entry inside this element, after the decision's link.
        List mChildren = getChildren();
		for (int i = 0; i < mChildren.size(); i++) {
			Object o = mChildren.get(i);
			if(o instanceof LogicLabel){
				output.append(((LogicLabel)o).persistentSaveGetLabel( null, null));
			}
		}

		output.append(new StringBuffer("</")
		.append( CallFlowResourceHandler.getString( "DecisionElement") )
		.append(">\n").toString());
//now write the elements linked to this one and to its labels
        mConnections=getSourceConnections();
		// After the closing tag, every Editable target is saved with the same run number, and then
		// each label's own save follows. Those elements appear as siblings after this one, and any
		// already saved in this run return only the called-before message.
		for (int i = 0; i < mConnections.size(); i++) {
			Wire cCurrent = (Wire) mConnections.get(i);
			LogicSubpart t = cCurrent.getTarget();
			if (t != this && t instanceof Editable) {
				output.append(((Editable)cCurrent.getTarget()).persistentSave(runCount));
			}
		}
		List mPersistences = getChildren();
		for (int i = 0; i < mPersistences.size(); i++) {
			Object o = mPersistences.get(i);
			if(o instanceof LogicLabel){
				output.append(((LogicLabel)o).persistentSave(runCount));
			}
		}
		return output.toString();
	}
	/**
	 * Method play.
	 * @param eventType java.lang.Integer
	 */
	public void play(Integer eventType) {
		// Blocks on the dialog, then follows the stored selection; the dialog's return code is not
		// used here.
		getUserSelection(eventType);
		getNext(eventType);
	}
	/**
	 * Returns the label text of the element followed by its id.
	 * @return java.lang.String
	 */
	public String toString() {
		return new StringBuffer(String.valueOf(CallFlowResourceHandler.getString("Decision.LabelText")))
						.append(" #").append(getID())
						.toString();
		}
	/**
	 * Copies each input terminal's value to the matching output terminal.
	 */
	public void update() {
		// Copies input A to output 1 and input B to output 2; the bound 2 matches the length of
		// both terminal arrays.
		for (int i = 0; i < 2; i++) {
			setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
		}
	}
}
