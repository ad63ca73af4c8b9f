/*
 * Lets the properties view edit a draw2d Dimension as two text fields, width and height. The
 * constructor copies the model, property edits change only that private copy, and getValue hands
 * back a further copy, so the caller's Dimension is never changed in place. Values travel as
 * decimal strings in both directions.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property source for a width/height dimension.
 */
public class DimensionPropertySource 
	implements IPropertySource {
	public static String ID_WIDTH = "width"; //$NON-NLS-1$
	public static String ID_HEIGHT = "height"; //$NON-NLS-1$

	/**
	 * Static, so all instances share these two descriptors.
	 */
	protected static IPropertyDescriptor[] descriptors =						
		 {			
			new TextPropertyDescriptor(ID_WIDTH, CallFlowResourceHandler.getString("Properties.Width")), //$NON-NLS-1$
			new TextPropertyDescriptor(ID_HEIGHT, CallFlowResourceHandler.getString("Properties.Height")), //$NON-NLS-1$
		};

	protected Dimension dimension = null;
	
	
	/**
 	 * Constructor for PropertySource.
 	 */
	public DimensionPropertySource(Dimension model) {
		super();
		// Copies the model, so edits stay out of the caller's Dimension until it reads getValue.
		dimension = new Dimension(model);		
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
		if (dimension == null)
		{
			return false;
		}

		// Ids that are not Strings, and any other names, report not set.
		if (id instanceof String) {
			String oid = (String) id;
			
			if (oid.equals(ID_HEIGHT) || oid.equals(ID_WIDTH)) {
				return true;
			}
			if (id.toString().equals(ID_HEIGHT) || id.toString().equals(ID_WIDTH)) {
				return true;
			}
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		// A non-String id throws ClassCastException. The value must be decimal text, for example
		// "120" sets the field to 120, while text such as "abc" makes new Integer throw
		// NumberFormatException.
		String valid = (String) id;
		
		if (ID_HEIGHT.equals(valid)) {
			Integer val = new Integer((String) value);
			dimension.height = val.intValue();
		}
		if (ID_WIDTH.equals(valid)) {
			Integer val = new Integer((String) value);
			dimension.width = val.intValue();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
	 */	
	public Object getPropertyValue(Object id) {
		// Returns decimal text, for example height 77 gives "77"; an unknown id gives null.
		String vid = (String) id;
		
		if (ID_HEIGHT.equals(vid)) {
			return new String(new Integer(dimension.height).toString());
		}
		if (ID_WIDTH.equals(vid)) {
			return new String(new Integer(dimension.width).toString());
		}
		return null;
	}


	public Dimension getValue()
	{
		return new Dimension(dimension);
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
		// Formats as "(width,height)", for example "(99,77)".
		StringBuffer myString = new StringBuffer();
		myString.append("(");
		myString.append(dimension.width);
		myString.append(",");
		myString.append(dimension.height);
		myString.append(")");
		return new String(myString.toString());
	}

	

}
