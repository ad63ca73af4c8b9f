/*
 * Supplies the property-sheet descriptors for a confirmation element, on top of the prompt
 * property source. initDescriptors fills a static array that every instance shares, so each call
 * replaces what all instances return from getPropertyDescriptors. The back-target and barge combo
 * boxes take their choice lists from mBacks and mBarges as they stand when initDescriptors runs.
 * initVarsIndexes casts the first two entries to combo-box descriptors, so it needs
 * initDescriptors to have run first and that order of entries kept.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/** 
 * Property source for the confirmation model class.
 */
public class ConfirmationPropertySource extends PromptPropertySource implements IPropertySource {

    /**
     * Static and null until initDescriptors runs, so getPropertyDescriptors returns null before
     * that first call.
     */
    protected static IPropertyDescriptor[] descriptors = null;

public ConfirmationPropertySource() {
    super();
}

public ConfirmationPropertySource(String ID,
								  String alias ,
								  String text ,
								  String back ,
								  String p ,
												Integer i ,
												String s ,
												Integer j , 
                                                String reason) {
	super(ID,alias,text,back,p,i,s,j, reason);
}

/**
 * Returns the source itself, so the property sheet edits this object directly.
 */
public java.lang.Object getEditableValue() {
	return this;
}

public IPropertyDescriptor[] getPropertyDescriptors() {
	return descriptors;
}
/**
 * Creates the property descriptors; the ID descriptor rejects every edit.
 */
public void initDescriptors() {
    
    TextPropertyDescriptor descScore = new TextPropertyDescriptor(ID_SCORE,CallFlowResourceHandler.getString("Properties.Score")
                                                                ); 
    descScore.setValidator(new NumberValidator());
    
    TextPropertyDescriptor descID = new TextPropertyDescriptor(ID,CallFlowResourceHandler.getString("Properties.ID"));
    
    // The validator ignores the value and always returns the cannot-modify message, so the ID cell
    // editor never accepts an edit.
    descID.setValidator(new ICellEditorValidator() {
            public String isValid(Object value) {
            	return CallFlowResourceHandler.getString("Properties.CannotModify");
            }
        });
    
	// Order matters: initVarsIndexes casts entries 0 and 1 to ComboBoxPropertyDescriptor, so the
	// two combo boxes must stay first.
	descriptors = new IPropertyDescriptor[] {
			new ComboBoxPropertyDescriptor(ID_BACK,CallFlowResourceHandler.getString("Properties.TargetIDGoBack"), mBacks),
            new ComboBoxPropertyDescriptor(ID_BARGE,CallFlowResourceHandler.getString("Properties.Barge"), mBarges),
			descID,
			new TextPropertyDescriptor(ID_TEXT,CallFlowResourceHandler.getString("Properties.PromptDefault")),
			new TextPropertyDescriptor( ID_ALIAS,CallFlowResourceHandler.getString("Properties.Name")),
            descScore
			};
	
}

public void initVars() {
		// Loads the back-target choices and the combo index for the current mBack from the active
		// editor's id generator.
		mBacks   = LogicEditor.getActiveIdGenerator().getPopup();
		mBackInt  = LogicEditor.getActiveIdGenerator().getPopupInt(mBack);
}

public void initVarsIndexes() {
	((ComboBoxPropertyDescriptor) descriptors[0]).setLabelProvider(new GotoLabelProvider());
    ((ComboBoxPropertyDescriptor) descriptors[1]).setLabelProvider(new BargeLabelProvider(this));
}
}
