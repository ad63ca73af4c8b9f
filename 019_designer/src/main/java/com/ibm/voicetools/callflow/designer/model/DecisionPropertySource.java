/*
 * Exposes a decision node's condition (a variable, an operator and a value) to the Eclipse
 * properties view, alongside the id, alias and text fields handled by EditablePropertySource. The
 * operator is kept both as display text and as an index into mConditionals. That array lines up
 * position for position with mConditionalCode, which holds the code form of each operator. The
 * constructor works out the index from the text when only the text is given. The first
 * construction builds one descriptor array that every instance shares, and the operator combo
 * reads and writes the index through getPropertyValue and setPropertyValue.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property source for a decision entry.
 */
public class DecisionPropertySource 
	extends EditablePropertySource
	 implements IPropertySource {
	 	 
	 /**
	  * Label provider for the operator combo: an Integer element is treated as an index into
	  * mConditionals, and any other element falls back to LabelProvider's default text.
	  */
	 private static class ConditionalProvider  extends LabelProvider
	 {
	 	final DecisionPropertySource decisionSource;
	 	
	 	public ConditionalProvider(DecisionPropertySource ds)
	 	{
	 		decisionSource  = ds;
	 	}
	     public String getText(Object element)
	     {
	         if (element instanceof Integer)
	         {
	         	Integer index = (Integer)element;	         	
	             // The index must be 0 to 9, or the array access throws; for example 4 shows "<=".
	             return DecisionPropertySource.mConditionals[index.intValue()];
	         }
	         return super.getText(element);
	     }	    
	 }
	 public static String ID_VAR = "var";
	 public static String ID_COND = "cond";
	 public static String ID_VAL = "val";

	 protected static IPropertyDescriptor[] descriptors = null;
	 
	public static Integer COND_NONE = new Integer(0);
	/**
	 * Entry i here and entry i in mConditionalCode describe the same operator, so both arrays must
	 * keep the same length and order; index 0 (COND_NONE) is the empty "no operator" entry.
	 */
	public static String[] mConditionals = { "", 
	                                         "<", 
	                                         ">", 
	                                         "=",
	                                         "<=", 
	                                         ">=", 
	                                         "!=",
	                                         "AND", 
	                                         "OR", 
	                                         "CONTAINS"};
	/**
	 * Code forms by index: for example index 3 maps display "=" to "==", 7 maps "AND" to "&&", and
	 * 9 maps "CONTAINS" to "indexOf".
	 */
	public static String[] mConditionalCode = { "", "<", ">", "==", "<=", ">=", "!=", "&&", "||", "indexOf"};
	
	 /**
	  * Stays null only until the constructor runs; getConditionalIndex also substitutes COND_NONE
	  * if it is ever null.
	  */
	 protected Integer nConditionalOperatorIndex = null;
	 protected String sConditionalOperator = null;
	 protected String sConditionalValue = null;
	 protected String sConditionalVariable = null;

	
	/**
 	 * Constructor for PropertySource.
 	 */
	public DecisionPropertySource(	String id, 
				   					String alias, 
				   					String speech, 
				   					String label, 			
				   					String variable, 
				   					String conditional, 
				   					String value, 
				   					Integer nIndex	)
	{
		super(id, alias, speech, label);	

		// Each string argument and nIndex must be non-null, because new String(...) and intValue()
		// dereference them.
		sConditionalOperator = new String(conditional);
		nConditionalOperatorIndex = new Integer(nIndex.intValue());
		sConditionalVariable = new String(variable);
		sConditionalValue = new String(value);
		// The text is used only when the index passed in is 0 and the text is not empty; a
		// non-zero index wins even if it disagrees with the text. Example: conditional "and" with
		// index 0 matches "AND" case-insensitively, and the index becomes 7. Unmatched text leaves
		// the index at 0.
		if (nConditionalOperatorIndex.intValue() == 0 && !sConditionalOperator.equalsIgnoreCase(""))
		{
			for(int i = 0;i < mConditionals.length;i++)
			{
				if (sConditionalOperator.equalsIgnoreCase(mConditionals[i]))
				{
					nConditionalOperatorIndex = new Integer(i);	
					break;
				}
			}
		}
		
		// The descriptors are static, so only the first instance builds them, and its
		// ConditionalProvider stays attached for every later instance.
		if (descriptors == null)
		{
			TextPropertyDescriptor pd1;
			pd1 = new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID")); //$NON-NLS-1$
			// The validator returns an error message for every value, so the ID cell can never be
			// committed from the editor.
			pd1.setValidator(
				new ICellEditorValidator() {
					public String isValid(Object value) {						
						return CallFlowResourceHandler.getString("Properties.CannotModify"); //$NON-NLS-1$
					}
				});			
			descriptors = new IPropertyDescriptor[6];			
			// The combo offers the mConditionals entries and reports the choice as an Integer
			// index, which is why setPropertyValue casts ID_COND values to Integer.
			descriptors[0] = new ComboBoxPropertyDescriptor(ID_COND, CallFlowResourceHandler.getString("Properties.Condition2"), mConditionals); //$NON-NLS-1$
			((ComboBoxPropertyDescriptor)descriptors[0]).setLabelProvider(new ConditionalProvider(this));			
			descriptors[1] = pd1;
			descriptors[2] =
				new TextPropertyDescriptor(ID_TEXT, CallFlowResourceHandler.getString("Properties.ObjectDescription")); //$NON-NLS-1$
			descriptors[3] =
			new TextPropertyDescriptor(ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")); //$NON-NLS-1$
			descriptors[4] = new TextPropertyDescriptor(ID_VAR, CallFlowResourceHandler.getString("Properties.Condition1")); //$NON-NLS-1$
			descriptors[5] = new TextPropertyDescriptor(ID_VAL, CallFlowResourceHandler.getString("Properties.Condition3")); //$NON-NLS-1$
		}		
	}
	
	/**
	 * Sets the logical operator.
	 * @param op the new conditional operator.
	 */
	public void setConditionalOperator(String op)
	{
		// This changes only the text; the index, which drives getConditionalCodeRespresentation
		// and the combo, is left as it was, so the two can drift apart.
		sConditionalOperator = new String(op);
	}
	/**
	 * Returns the logical operator.	 
	 * @return String the operator.
	 */
	public String getConditionalOperator()
	{
		return new String(sConditionalOperator);
	}
	
	/**
	 * The index must be 0 to mConditionalCode.length - 1, or the array access throws.
	 */
	public static String getConditionalCodeRepresentation(int index)
	{
		return mConditionalCode[index];
	}
	public static String getConditionalCodeRepresentation(Integer index)
	{
		return getConditionalCodeRepresentation(index.intValue());
	}

	public String getConditionalCodeRespresentation()
	{
		// Goes through getConditionalIndex, so a null index yields the empty code of entry 0.
		return mConditionalCode[getConditionalIndex().intValue()];
	}
	
	/**
	 * Sets the logical operator index.
	 * @param index the new conditional operator index.
	 */
	public void setConditionalIndex(Integer index)
	{
		nConditionalOperatorIndex = new Integer(index.intValue());
	}
	/**
	 * Returns the logical operator index.	 
	 * @return Integer the index.
	 */
	public Integer getConditionalIndex()
	{
		// Lazily falls back to COND_NONE (0) and keeps it.
		if (nConditionalOperatorIndex == null)
		{
			nConditionalOperatorIndex = COND_NONE;
		}
		return nConditionalOperatorIndex;
	}

	
	/** 
	 * Returns the displayed conditional for a code representation,
	 * or null if no code matches.
	 */
	public static String getConditional(String sCheckConditional)
	{
		int i;
		// Reverse lookup from code to display text, matched case-insensitively; for example "&&"
		// returns "AND", and "" matches entry 0 and returns "". A null argument throws
		// NullPointerException.
		for(i = 0;i < mConditionalCode.length;i++)
		{
			if (sCheckConditional.compareToIgnoreCase(mConditionalCode[i]) == 0)
			{
				return mConditionals[i];				
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object id) {

		// The three condition properties always report as set, whatever their values.
		if (ID_VAR.equals(id)) {
			return true;
		} else if (ID_COND.equals(id)) {
			return true;
		} else if (ID_VAL.equals(id)) {
			return true;
		}
		return super.isPropertySet(id);

	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		// ID_VAR and ID_VAL expect a String and ID_COND an Integer index from the combo; a null
		// string value throws in new String(...). Other ids go to EditablePropertySource.
		if (ID_VAR.equals(id)) {
			sConditionalVariable = new String((String) value);
		} else if (ID_COND.equals(id)) {
			setConditionalIndex((Integer)value);
		} else if (ID_VAL.equals(id)) {
			sConditionalValue = new String((String) value);
		} else {
			super.setPropertyValue(id, value);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object id) {
		// Strings are returned as new copies, and ID_COND returns the index that the combo
		// expects.
		if (ID_VAR.equals(id)) {
			return new String(sConditionalVariable);
		} else if (ID_COND.equals(id)) {
			return getConditionalIndex();
		} else if (ID_VAL.equals(id)) {
			return new String(sConditionalValue);
		}
		return super.getPropertyValue(id);
	}
	
	/**
	 * Sets the conditional value.
	 * @param value String containing the conditional value.
	 */
	public void setConditionalValue(String value)
	{
		sConditionalValue = new String(value);
	}
	/**
	 * Gets the conditional value.	 
	 * @return String containing the conditional value.
	 */
	public String getConditionalValue()
	{
		return new String(sConditionalValue);
	}
	/**
	 * Sets the conditional variable.
	 * @param var String containing the variable name.
	 */
	public void setConditionalVariable(String var)
	{
		sConditionalVariable = new String(var);
	}
	/**
	 * Gets the conditional variable.	 
	 * @return String containing the variable name.
	 */
	public String getConditionalVariable()
	{
		return new String(sConditionalVariable);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new String("Decision");
	}

	

}
