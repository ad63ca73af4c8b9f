/*
 * Exposes the catch-event prompts and the goto target of a node as editable properties for an
 * Eclipse properties view. Each instance keeps its own copy of ten strings in mCatchers: nine
 * prompt texts plus the goto target name at GOTO_INDEX. The descriptor array and the goto choices
 * in mGotos are static, so all instances share them and each init replaces them. The goto target
 * is edited through a combo box as an Integer index into mGotos, and setPropertyValue turns that
 * index back into the target name stored in mCatchers, which CatchPersistentSave then writes out.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * A property source for the catch events (help, no input, no match) and the goto target
 */
public class CatchPropertySource implements IPropertySource {
    // Properties
    public static String ID_CATCH = "catch";   // all the catchers
    /**
     * Equal to the last entry of catchers, so the property lookups test ID_GOTO first to hand the
     * combo an Integer index instead of the stored name.
     */
    public static String ID_GOTO= "goto";

    // Property ids of the catchers
    public static String catchers[] = {"help 1","help 2","help 3",
                                       "no input 1","no input 2","no input 3",
                                       "no match 1","no match 2","no match 3", "goto"};

    /**
     * File stems for the audio prompts of the first nine catchers; the goto entry has none.
     */
    public static String catchNames[] = { "help_1","help_2","help_3",
                                          "noinput_1","noinput_2","noinput_3",
                                          "nomatch_1","nomatch_2","nomatch_3"};

    public static String[][] catchersCode = {{"help","1"},{"help","2"},{"help","3"},
                                             {"noinput","1"},{"noinput","2"},{"noinput","3"},
                                             {"nomatch","1"},{"nomatch","2"},{"nomatch","3"},{"goto","1"}};


    public final static int catcherSz = catchers.length;


    /** The property descriptors */
    protected static IPropertyDescriptor[] descriptors;

    protected Vector mCatchers = new Vector(catcherSz);

    protected static String mGotos[] = null;
    protected Integer mGotoInt = null;

    /** These define the indexes into the property descriptors array */
    public static final int GOTO_INDEX = 9, CATCH_SIZE = 8;

    public static Integer GOTO_NONE = new Integer(0);  // GOTO_NONE

    /**
     * Renders a combo value, an Integer index, as the matching entry of the shared mGotos array as
     * it stands when the label is requested.
     */
    public static class GotoLabelProvider extends LabelProvider {
        public String getText(Object element) {
            if (element instanceof Integer) {
                Integer inte = (Integer)element;
                return mGotos[inte.intValue()];
            } else {
                return super.getText(element);
            }
        }
    }


    /**
     * Copies the first catcherSz entries; each must be a non-null String, since new String on null
     * throws.
     */
    public CatchPropertySource(Vector theCatchers) {
        for (int i = 0; i < catcherSz; i++) {
            mCatchers.add(new String ((String)theCatchers.get(i)));
        }
        init();
    }

    /**
     * The order matters: initVars must fill mGotos before initDescriptors hands it to the combo,
     * and initVarsIndexes needs the descriptor array that initDescriptors builds.
     */
    public void init()
    {
        initVars();
        initDescriptors();
        initVarsIndexes();
    }

    public void initVars()
    {
        mGotos = LogicEditor.getIdGenerator().getPopup();
        // Finds the index of the stored goto target name among the popup choices.
        mGotoInt = LogicEditor.getIdGenerator().getPopupInt((String)mCatchers.get(GOTO_INDEX));
    }

    public void initDescriptors() //initDescriptors()
    {
    	// Descriptor positions follow the catchers array, so the combo for the goto target lands
    	// at GOTO_INDEX 9.
    	descriptors = new IPropertyDescriptor[]{
    			new TextPropertyDescriptor(catchers[0],
                        CallFlowResourceHandler.getString("Properties.CatchHelp1")),
                new TextPropertyDescriptor(catchers[1],
                        CallFlowResourceHandler.getString("Properties.CatchHelp2")),
                new TextPropertyDescriptor(catchers[2],
                        CallFlowResourceHandler.getString("Properties.CatchHelp3")),
                new TextPropertyDescriptor(catchers[3],
                        CallFlowResourceHandler.getString("Properties.CatchNoInput1")),
                new TextPropertyDescriptor(catchers[4],
                        CallFlowResourceHandler.getString("Properties.CatchNoInput2")),
                new TextPropertyDescriptor(catchers[5],
                        CallFlowResourceHandler.getString("Properties.CatchNoInput3")),
                new TextPropertyDescriptor(catchers[6],
                        CallFlowResourceHandler.getString("Properties.CatchNoMatch1")),
                new TextPropertyDescriptor(catchers[7],
                        CallFlowResourceHandler.getString("Properties.CatchNoMatch2")),
                new TextPropertyDescriptor(catchers[8],
                        CallFlowResourceHandler.getString("Properties.CatchNoMatch3")),
                new ComboBoxPropertyDescriptor(ID_GOTO,
	                    CallFlowResourceHandler.getString("Properties.CatchGoTo"),
	                    mGotos)
    	};
    } //initDescriptors

    public void initVarsIndexes()
    {
        IPropertyDescriptor id;

        id = descriptors[GOTO_INDEX];
        ((ComboBoxPropertyDescriptor) id).setLabelProvider(new GotoLabelProvider());
    } //initVarsIndexes


    public Object getEditableValue() {
        return this;
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        return descriptors;
    }

    public Object getPropertyValue(Object id) {
        if (ID_GOTO.equals(id)) {
            return getGotoInt();
        }
        for (int i = 0; i < catcherSz; i++) {
            if (catchers[i].equals(id)) {
                // Returns a new String copy of the stored text; an id that matches nothing falls
                // through to null.
                return new String ((String)mCatchers.get(i));
            }
        }
        return null;
    }

    public Vector getCatchers() { return mCatchers; }

    // sets mCatchers[index] to value.
    public void setCatcher(String value, int index) {
        mCatchers.set(index, new String (value));
    }

    /**
     * Reports true for every id this source knows, so the view treats all of them as set.
     */
    public boolean isPropertySet(Object id) {
        for (int i = 0; i < catcherSz; i++) {
            if (catchers[i].equals(id)) {
                return true;
            }
        }
        if (ID_GOTO.equals(id)) {
            return true;
        }
        return false;
    }

    public void resetPropertyValue(Object id) { }

    public void setPropertyValue(Object id, Object value) {
        if (ID_GOTO.equals(id)) {
            // The combo delivers an Integer index; it is stored and then resolved to the target
            // name, which replaces the string at GOTO_INDEX.
            setGotoInt((Integer)value);
            mCatchers.set(GOTO_INDEX,getGoto());
            return;
        }

        for (int i = 0; i < catcherSz; i++) {
            if (catchers[i].equals(id)) {
                // Each id appears once in catchers, so at most one slot is replaced; a null value
                // throws in new String.
                mCatchers.set(i, new String ((String)value));
            }
        }
    }

    public String toString() {
        return CallFlowResourceHandler.getString("Properties.Catch");
    }


    public static String getCatchEventName(int index) { return catchersCode[index][0];}
    public static String getCatchEventCount(int index){ return catchersCode[index][1];}


    public Integer getGotoInt() {
        if (null == mGotoInt) {
            mGotoInt = GOTO_NONE;
        }
        return mGotoInt;
    }
    public String getGoto() {
        return mGotos[mGotoInt.intValue()];
    }

    /**
     * Reloads the shared mGotos from the id generator and returns a copy of the entry at inte, or
     * null if anything fails, such as an index outside the list.
     */
    public static String getGoto(Integer inte) {
        try {
            mGotos = LogicEditor.getIdGenerator().getPopup();
            return new String (mGotos[inte.intValue()]);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Stores a copy of the index; getGoto later reads it against mGotos.
     */
    public void setGotoInt(Integer inte) {
        mGotoInt = new Integer(inte.intValue());
    }

    
}
