/*
 * Exposes a Disconnect node's final action to the Eclipse properties view, alongside the id, alias
 * and text fields handled by EditablePropertySource. The action is stored as mFinalInt, an index
 * into mFinalActions, and the combo reads and writes it as an Integer. Unlike the decision source,
 * the constructor does not build the descriptors. initDescriptors must run before
 * getPropertyDescriptors returns anything but null, and initVarsIndexes only works after that,
 * because it reads descriptors[3].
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
 * Property source for a disconnect entry.
 */
public class DisconnectPropertySource 
	extends EditablePropertySource
	 implements IPropertySource {
	 	 
	 /**
	  * Maps an Integer combo index to its mFinalActions name, and leaves other elements to
	  * LabelProvider's default text.
	  */
	 private static class FinalActionProvider  extends LabelProvider
	 {
	 	final DisconnectPropertySource disconnectSource;
	 	
	 	public FinalActionProvider(DisconnectPropertySource ds)
	 	{
	 		disconnectSource  = ds;
	 	}
	     public String getText(Object element)
	     {
	         if (element instanceof Integer)
	         {
	         	Integer index = (Integer)element;	         	
	             return DisconnectPropertySource.mFinalActions[index.intValue()];
	         }
	         return super.getText(element);
	     }	    
	 }
	 
	 public static String ID_ACTION = "action";

	 protected static IPropertyDescriptor[] descriptors = null;
	 
	public static Integer COND_NONE = new Integer(0);
	/**
	 * Index 0 is "Disconnect" and 1 is "Return"; Disconnect reads its action text from this array
	 * by index.
	 */
	public static String[] mFinalActions = { 
											"Disconnect",
											"Return"	
											};
		
	 protected Integer mFinalInt = null;

	
	/**
 	 * Constructor for PropertySource.
 	 */
	public DisconnectPropertySource(	String id, 
				   					String alias, 
				   					String speech, 
				   					String label, 
									Integer act)
	{
		super(id, alias, speech, label);	
				
		// act must be non-null, because intValue() dereferences it.
		mFinalInt = new Integer(act.intValue());
	}
	
	public String getAction()
	{		
		// The index must be 0 or 1, or the array access throws.
		return new String(mFinalActions[getActionInt().intValue()]);
	}
	/**
	 * Sets the final action index.
	 * @param index the new final action index.
	 */
	public void setActionInt(Integer index)
	{
		mFinalInt = new Integer(index.intValue());
	}
	/**
	 * Returns the final action index.	 
	 * @return Integer the index.
	 */
	public Integer getActionInt()
	{
		if (mFinalInt == null)
		{
			mFinalInt = COND_NONE;
		}
		return mFinalInt;
	}

	
	/** 
	 * Returns the index of the given final action, or 0 if it is unknown.
	 * 
	 */
	public static int getActionInt(String finalAction)
	{
		int i;
		// Case-insensitive match, for example "RETURN" gives 1; unknown text such as "Hangup"
		// gives 0, and null throws NullPointerException.
		for(i = 0;i < mFinalActions.length;i++)
		{
			if (finalAction.compareToIgnoreCase(mFinalActions[i]) == 0)
			{
				return i;				
			}
		}
		return 0;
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
		// The action always reports as set.
		if (ID_ACTION.equals(id)) {
			return true;
		} else
		{			
			return super.isPropertySet(id);
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		if (ID_ACTION.equals(id)) {
			setActionInt((Integer)value);
		} else {
			super.setPropertyValue(id, value);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object id) {
		if (ID_ACTION.equals(id)) {
			return getActionInt();
		}
		return super.getPropertyValue(id);
	}
	
	/**
	 * Creates the shared property descriptors if they do not exist yet.
	 */
	public void initDescriptors()
	{
		// Static and built only once; later calls, from any instance, do nothing.
		if (descriptors == null)
		{
			TextPropertyDescriptor pd1;
			pd1 = new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID")); //$NON-NLS-1$
			// This validator rejects every value, so the ID cannot be edited.
			pd1.setValidator(
				new ICellEditorValidator() {
					public String isValid(Object value) {						
						return CallFlowResourceHandler.getString("Properties.CannotModify"); //$NON-NLS-1$
					}
				});			
			descriptors = new IPropertyDescriptor[4];			
			descriptors[0] = pd1;
			descriptors[1] =
				new TextPropertyDescriptor(ID_TEXT, CallFlowResourceHandler.getString("Properties.SpeechDefault")); //$NON-NLS-1$
			descriptors[2] =
			new TextPropertyDescriptor(ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")); //$NON-NLS-1$
			descriptors[3] = new ComboBoxPropertyDescriptor(ID_ACTION, CallFlowResourceHandler.getString("Properties.FinalValue"), mFinalActions); //$NON-NLS-1$
		}
		
	}
	public void initVars()
	{
	}
	/**
	 * Each call attaches a new provider to the shared combo descriptor, so the last instance to
	 * call it is the one bound; descriptors must already exist.
	 */
	public void initVarsIndexes()
	{
			((ComboBoxPropertyDescriptor)descriptors[3]).setLabelProvider(new FinalActionProvider(this));			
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
		return new String("Disconnect");
	}
}
