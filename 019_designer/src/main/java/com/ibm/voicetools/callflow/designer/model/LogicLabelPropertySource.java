/*
 * Provides the property sheet model for a label's seven response slots: five synonyms, a DTMF key
 * and a confidence score. Each instance copies the slots from a label's item vector into its own
 * vector, and the properties view reads and writes them by id, where the ids are the localized
 * display names in synonyms. The static helpers read the DTMF key, the score, the synonym count
 * and single synonyms directly from any such vector, and return empty text when it is null or too
 * short. LogicLabel takes the edits back through getSynonyms.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class LogicLabelPropertySource implements IPropertySource {

    public static String ID_SYNONYM = "synonym"; //$NON-NLS-1$
    /**
     * Entry i names slot i of the item vector; the same strings serve as property ids, descriptor
     * labels and the event names that LogicLabel.setItems fires.
     */
    public static String[] synonyms = {
        CallFlowResourceHandler.getString("Properties.Synonym1"),  //$NON-NLS-1$
        CallFlowResourceHandler.getString("Properties.Synonym2"),  //$NON-NLS-1$
        CallFlowResourceHandler.getString("Properties.Synonym3"),  //$NON-NLS-1$
        CallFlowResourceHandler.getString("Properties.Synonym4"), //$NON-NLS-1$
        CallFlowResourceHandler.getString("Properties.Synonym5"), //$NON-NLS-1$
        CallFlowResourceHandler.getString("Properties.DTMFKey"),    //$NON-NLS-1$
        CallFlowResourceHandler.getString("Properties.Score"),    //$NON-NLS-1$
    };
    
    private static final int DTMF_LOCATION = 5;
    public static final int SCORE_LOCATION = 6;
    
    protected Vector mSynonyms = new Vector(7);
    /**
     * Built once in the static block and shared by all instances; getPropertyDescriptors returns
     * this same array.
     */
    protected static IPropertyDescriptor[] descriptors;
    public static final int itemSz = 7;

public LogicLabelPropertySource(Vector mItems) 
{
    super();
    // The first seven strings are copied, so edits in the sheet do not touch the label's vector
    // until they are applied; mItems must hold at least seven strings.
    for (int i=0; i < itemSz; i++)
    {
        mSynonyms.add(new String((String) mItems.get(i)));
    }    
    if  ( ( ((String)mSynonyms.get(SCORE_LOCATION)).length() == 0 ))
    	setSynonym( "", SCORE_LOCATION ); //$NON-NLS-1$
}

static {
	TextPropertyDescriptor  scoreDescriptor = new TextPropertyDescriptor  (synonyms[SCORE_LOCATION], CallFlowResourceHandler.getString("Properties.Score"));  //$NON-NLS-1$
	// Only the score slot is checked by NumberValidator; the other six slots accept any text.
	scoreDescriptor.setValidator( new NumberValidator());
    descriptors = new IPropertyDescriptor[] {
    		new TextPropertyDescriptor(synonyms[0], synonyms[0]),
            new TextPropertyDescriptor(synonyms[1], synonyms[1]),
            new TextPropertyDescriptor(synonyms[2], synonyms[2]),
            new TextPropertyDescriptor(synonyms[3], synonyms[3]),
            new TextPropertyDescriptor(synonyms[4], synonyms[4]),
            new TextPropertyDescriptor(synonyms[5], synonyms[5]),
            scoreDescriptor};
}     
    public static String getConfidenceScoreValue(Vector elements)
    {
        if (elements == null)
        {
            return ""; //$NON-NLS-1$
        } 
        try 
        {
            // Vector.get throws ArrayIndexOutOfBoundsException for a vector that is too short, and
            // that case is returned as empty text.
            return (String)elements.get(SCORE_LOCATION);
        } 
        catch (ArrayIndexOutOfBoundsException e) 
        { 
            return ""; //$NON-NLS-1$
        }

    }
    public static String getDTMFValue(Vector elements)
    {
        if (elements == null)
        {
            return ""; //$NON-NLS-1$
        } 
        try 
        {
            return (String)elements.get(DTMF_LOCATION);
        } 
        catch (ArrayIndexOutOfBoundsException e) 
        { 
            return ""; //$NON-NLS-1$
        }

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
 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
 */
public boolean isPropertySet(Object id) {
    for (int i=0; i<7; i++) {
        // True for any of the seven slot ids, whether or not the slot holds text.
        if (synonyms[i].equals(id)) {
            return true;
        }
    }
    return false;
}

/* (non-Javadoc)
 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
 */
public void setPropertyValue(Object id, Object value) {
    for (int i=0; i<7; i++) {
        // A value for an unknown id is ignored; a matching slot receives a copy of the string.
        if (synonyms[i].equals(id)) {
            mSynonyms.set(i, new String((String) value)); 
        }
    }

    
}
public void setSynonym (String mString, int position) 
{
    // position must be between 0 and 6, or Vector.set throws.
    mSynonyms.set(position, new String(mString));

}
/**
 * The vector holds the synonyms followed by the DTMF key and the
 * confidence score, so those last two are left out of the count.
 */
public static int getSynonymCount(Vector elements) 
{
    int otherElements = 2;
    int len = elements.toArray().length;
   
    // The count is the vector length minus the two trailing slots: a seven-slot vector gives 5 and
    // an empty one gives 0. elements must not be null.
    if (len > 0 ) return (len-otherElements);
    else return 0;

}
public static String getSynonymValue(Vector elements, int n) 
{
    if (elements == null)
    {
        return ""; //$NON-NLS-1$
    } 
    try 
    {
        return (String)elements.get(n);
    } 
    catch (ArrayIndexOutOfBoundsException e) 
    { 
        // An out-of-range index is reported on standard output and read as empty text.
        System.out.println("LogicLabelPropertySource "); //$NON-NLS-1$
        e.printStackTrace();
        return ""; //$NON-NLS-1$
    }

}
/* (non-Javadoc)
 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
 */
public Object getPropertyValue(Object id) {
    for (int i=0; i<7; i++) {
        if (synonyms[i].equals(id)) {
            // A copy of the slot text is returned; unknown ids give null.
            return new String((String) mSynonyms.get(i));
        }
    }
    return null;
}

public Vector getSynonyms() 
{
    // The live vector is returned, and LogicLabel.setPropertyValue passes it to setItems.
    return (this.mSynonyms);

}
/* (non-Javadoc)
 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
 */
public void resetPropertyValue(Object id) {
}


public String toString(){
    return (CallFlowResourceHandler.getString("Properties.UserResponse")); //$NON-NLS-1$
}

}
