package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.model.LogicElementFactory;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.ui.IEditorPart;

/**
 * Extension of PasteTemplateAction that offsets repeated pastes of the same object.
 */
public class LogicPasteTemplateAction extends PasteTemplateAction {
    /**
     * This state is static, so the offsets are shared by every paste action and every editor.
     */
    static private Point oldPasteLocation = null;
    static private int deltaPasteLocation = 10;
    /**
     * @param editor
     */
    public LogicPasteTemplateAction(IEditorPart editor) {
        super(editor);
    }

    /**
     * @param obj
     * @return CreationFactory
     * 
     * Extended to include more information in the Logic Model
     */
    protected CreationFactory getFactory(Object obj) {

        return new LogicElementFactory(obj);
    }
    
	 /**
	  * Return paste location
	  * @param obj
	  * @return location Point
	  * 
	  * Allows for more than one paste of same object.  Need to remember
	  * each delta position for next paste.
	  */

	protected Point getPasteLocation(Object obj) {
		Point pst = null;
		Point loc = null;
		if (obj instanceof LogicSubpart) {
			LogicSubpart cpmodel = (LogicSubpart) obj;
			Dimension cpmden = cpmodel.getSize();
			// Model parts paste 20 pixels right and down of their source, and anything else pastes
			// at (10,10).
			pst = new Point (20,20);
			loc = (cpmodel.getLocation()).getTranslated(pst);
		}
		else loc = new Point (10,10);	
		if (oldPasteLocation != null) {
			// Repeat pastes at the same spot keep stepping, because the base is not updated. A
			// source at (100,100) gives (120,120), then (130,130), then (140,140).
			if (oldPasteLocation.equals(loc)) {
				Point loc2 = loc.getTranslated(deltaPasteLocation,deltaPasteLocation);
				deltaPasteLocation = deltaPasteLocation + 10;
				return loc2;
			}
			else deltaPasteLocation = 10;
		}
		oldPasteLocation = loc;
		return loc;
	}
	
	 /**
	  * Set paste location back to null
	  */

	public static void clrPasteLocation() {
		oldPasteLocation = null;
		deltaPasteLocation = 10;
		clrOffsetLocation();
	}
}
