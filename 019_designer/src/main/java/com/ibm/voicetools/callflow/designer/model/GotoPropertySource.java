/*
 * Supplies the property sheet entries for a Go To node. It offers a combo box whose choices are
 * the active ID generator's popup list, and an ID field whose validator rejects every edit. The
 * list mGotos and the descriptors array are static, so each new instance, and each call of the
 * static getGoto, replaces them for all instances. The combo box works with indices, and
 * Goto.setPropertyValue reads the chosen index back through getGotoIndex.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class GotoPropertySource implements IPropertySource {

	public static String ID_GOTO = "goto";
	public static String ID = "id";
	
	protected static IPropertyDescriptor[] descriptors;
	/**
	 * Holds one empty entry until the first constructor or static getGoto call loads the
	 * generator's list.
	 */
	protected static String[] mGotos = null;
	protected static int numGotos = 1;
	
	protected Integer nGotoIndex = null;
	protected String mID = null;

	public static Integer GOTO_NONE = new Integer(0);
	
	static {
		mGotos = new String[numGotos];
		mGotos[0] = new String("");
		TextPropertyDescriptor td = new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID"));
		// The validator returns a message for every value, and a non-null message marks the edit
		// as invalid, so the ID cannot be changed.
		td.setValidator(new ICellEditorValidator() {
			public String isValid(Object value) {
				return CallFlowResourceHandler.getString("Properties.CannotModify");
			}
		});
		descriptors = new IPropertyDescriptor[] {
				new ComboBoxPropertyDescriptor(ID_GOTO, CallFlowResourceHandler.getString("Properties.GoTo"), mGotos),
				td
		};			
	}
	
	/**
	 * The starting index is the position of pChar in the list. The descriptors are rebuilt so the
	 * combo box holds the freshly loaded list and labels its indices through GotoLabelProvider.
	 */
	public GotoPropertySource(String pChar, String id) {
		mGotos = LogicEditor.getActiveIdGenerator().getPopup();
		nGotoIndex = LogicEditor.getActiveIdGenerator().getPopupInt(pChar);
		mID = new String(id);
		TextPropertyDescriptor td = new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID"));
		td.setValidator(new ICellEditorValidator() {
			public String isValid(Object value) {
				return CallFlowResourceHandler.getString("Properties.CannotModify");
			}
		});
				
		descriptors = new IPropertyDescriptor[] {
				new ComboBoxPropertyDescriptor(
				ID_GOTO,
				CallFlowResourceHandler.getString("Properties.GoTo"),
				mGotos),
				td
		};
				
		((ComboBoxPropertyDescriptor)
		descriptors[0]).
		setLabelProvider(new GotoLabelProvider(this));
	}
  
	public Object getEditableValue() {
		return this;
	}
	public String getGoto() {
		// Reads the shared list, which a later instance may have replaced.
		return mGotos[nGotoIndex.intValue()];
	}
   
	/**
	 * Reloads the shared list before indexing it. Any exception, including an index out of range,
	 * gives null, which Goto.setGotoInt treats as "leave unchanged".
	 */
	public static String getGoto(Integer num){
		String temp = null;
		try {
			mGotos = LogicEditor.getActiveIdGenerator().getPopup();
			temp = new String(mGotos[num.intValue()]);
		}
		catch(Exception e) {
			return null;
		}
		return temp;
	}
   
	public void setGotoIndex(Integer num) {
		nGotoIndex = new Integer(num.intValue());
	}
   
	public Integer getGotoIndex() {
		// A missing index is reported as GOTO_NONE, which is 0.
		if(nGotoIndex == null) {
			nGotoIndex = GOTO_NONE;
		}
		return nGotoIndex;
	}
   
	public void setId(String id) {
		mID = new String(id);
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}
	public boolean isPropertySet(Object id) {
		// Both properties always report as set, so the sheet shows them as non-default.
		if (ID.equals(id)) return true;
		if (ID_GOTO.equals(id)) return true;
		return false;
	}
	public void setPropertyValue(Object id, Object value) {
		// Only the target can change, and its value is the Integer index from the combo box.
		if (ID_GOTO.equals(id)) {
			setGotoIndex((Integer)value);
		}
	}
	public Object getPropertyValue(Object id) {
		if (ID.equals(id)) {
			return new String(mID);
		}
		if (ID_GOTO.equals(id)) {
			return getGotoIndex();
		}
		return null;
	}

	/**
	 * Reset has no effect on either property.
	 */
	public void resetPropertyValue(Object id) {
	}
	
	public String toString() {
		return CallFlowResourceHandler.getString("Properties.GoTo"); 
	}
	
	private static class GotoLabelProvider extends LabelProvider {
		final GotoPropertySource owner;
		public GotoLabelProvider(GotoPropertySource source) {
			super();
			owner = source;
		}
		public String getText(Object val) {
			if (val instanceof Integer) {
				Integer num = (Integer)val;
				int i = num.intValue();
				// Indices outside the shared list show as an empty string. The static list is
				// used, not the owner's.
				if (i < 0 || i >= mGotos.length) {
					return "";
				}
				return mGotos[i];
			}
			return super.getText(val);
		}
	}
}
