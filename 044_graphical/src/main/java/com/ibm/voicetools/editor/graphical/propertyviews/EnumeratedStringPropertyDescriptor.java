package com.ibm.voicetools.editor.graphical.propertyviews;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A property whose value is one of a list of strings, chosen in the property sheet from a combo
 * box; the value stays the string itself.
 */
public class EnumeratedStringPropertyDescriptor extends PropertyDescriptor {

	protected String[] choices;

	public EnumeratedStringPropertyDescriptor(Object id, String displayName, String[] choices) {
		super(id, displayName);
		this.choices = choices;
	}

	public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new StringComboBoxCellEditor(parent, choices, SWT.READ_ONLY);
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}
}
