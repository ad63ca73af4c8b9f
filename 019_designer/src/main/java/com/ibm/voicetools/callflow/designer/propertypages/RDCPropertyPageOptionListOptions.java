package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.composites.RDCGenericVarsTableRecord;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * List page for options. Columns are option, DTMF and return value, all editable. No audio is
 * recorded.
 */
public class RDCPropertyPageOptionListOptions extends RDCPropertyPageListGeneric {

    /**
     * Returns the name of the property for the specified list of input variables.
     */
    public String getConfigVectorName() {
    	// These two keys choose which list in the Processing node the command reads and replaces.
    	return "Option config";
    }
    
    /**
     * Returns the name of the property.
     */
    public String getPropertyName() {
    	return "Options";
    }
				
    /**
     * Returns the text to show for the name of the variable in one entry.
     */
    public String getVariableName() {
    	// Trimmed because the name is joined into the new-item name and the default audio name.
    	return CallFlowResourceHandler.getString("RDC.Option").trim();		
    }
						
    /**
     * Returns the name of the command used for undo/redo.
     */
    public String getCommandName() {
    	return CallFlowResourceHandler.getString("RDC.optionUndoRedo");
    }

		
    /**
     * Returns the name to use for the audio file in one entry.
     */
    public String getAudioName() {
    	// An empty audio name means new items start with no audio path.
    	return "";
    }
    
    /*
     * Returns the instructions to show on the page.
     */
    public String getInstructions() {	 
	return CallFlowResourceHandler.getString("RDC.OptionInstructions");
    }
    
		
    protected Control createContents(Composite parent) {
    		
		// The cast holds because the base page returns the RDCGenericVarsTableRecord it creates.
		RDCGenericVarsTableRecord control =  (RDCGenericVarsTableRecord)super.createContents(parent);
		
		// Recording is turned off because column 3 holds a return value here, not an audio path.
		control.getBtnRecord().setEnabled(false);
		(control.getColumn1VariableName()).setText(CallFlowResourceHandler.getString("RDC.OptionColumn"));
		(control.getColumn2VariableValue()).setText(CallFlowResourceHandler.getString("RDC.DTMFColumn"));
		// Column 3 holds the return value
		(control.getColumn3VariableAudio()).setText(CallFlowResourceHandler.getString("RDC.ReturnValueColumn"));
		// Overrides the base setting so that all three columns can be edited.
		boolean bEditors[] = {true,true,true};
		cTableViewer.setTextEditors(bEditors);
		
		return control;		
    }
	
}
