/*
 * Checks cell-editor text as a whole number from 0 to 100, returning null to accept it or a
 * localized error message to reject it.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class NumberValidator implements ICellEditorValidator {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ICellEditorValidator#isValid(java.lang.Object)
     */
    public String isValid(Object value) {
        String userInput = (String) value;
        // Empty text counts as valid, so the cell may be left blank.
        if (userInput.length() == 0)
            return null;

        Integer val = null;
        try {
            val = new Integer(userInput);
        } catch (Exception e) {
            // Text that does not parse, such as "abc" or "2.5", becomes -1 so the range check
            // rejects it.
            val = new Integer(-1);
        } finally {
            // Only values from 0 to 100 are accepted
            if (val.intValue() >= 0 && val.intValue() <= 100)
                return null;
            else
                return CallFlowResourceHandler.getString("ValidateAction.ConfError");
        }

    }
}
