package com.ibm.voicetools.editor.registry;

import com.ibm.voicetools.editor.VoicetoolsEditorPlugin;

import java.io.Serializable;
import java.util.HashMap;

import org.eclipse.swt.graphics.Image;

/**
 * Base of the language tree. It is Serializable so the user catalog can be written to disk, and
 * Comparable for the sorted lists.
 */
public abstract class LanguageObject
	implements Serializable, Comparable, Cloneable {

    private static final LanguageObject[] EMPTY = new LanguageObject[0];
    private static HashMap images = new HashMap();
    /**
     * Package visible and false by default. It decides the "user@" or "system@" prefix and which
     * registry an entry goes to.
     */
    boolean userDefined = false;
    public LanguageObject() {
        super();
    }
    /**
	 * @see Comparable#compareTo(Object)
     */
    public abstract int compareTo( Object o);
	/**
	 * Copy constructor; the copy is marked as user defined.
	 * 
	 * @param obj
	 */
	public LanguageObject(LanguageObject obj) {
		// Nothing is copied from obj here. The only effect is that every copy counts as user
		// defined.
		userDefined = true;
	}

    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public abstract Object clone();

    /**
     * @return the userDefined
     */
    public boolean isUserDefined(){
        return userDefined;
    }
    
    /**
     * @param userDefined the userDefined
     */
    public void setUserDefined(boolean userDefined){
        this.userDefined = userDefined;
    }
    /**
     * @return the content type id
     */
    public abstract String getContentTypeId();

    
    /**
     * Returns the text to display.
     */
    public abstract String getDisplayText();
        
    
    /**
     * @return LanguageObject[] - empty if no children
     */
    public LanguageObject[] getChildren() {
        return EMPTY;
    }
    public boolean hasChildren() {
        return false;
    }
    public LanguageObject getParent() {
        return null;
    }

    /**
     * @return the details about the object
     */
    public StringBuffer getDetailText() {
        return new StringBuffer();
    }

    /**
     * Objects without a parent are left as they are.
     */
    public void remove() {
    	if (getParent() != null)
    		getParent().remove(this);
    }

	/**
	 * @param obj
	 */
	protected abstract void remove(LanguageObject obj);
    public Image getImage() {
        return VoicetoolsEditorPlugin.getInstance().getImage("icons/catalog.gif");
    }

    /**
     * @return whether or not the user can copy object
     */
    public abstract boolean allowUserCopy();

    /** return whether or not the given object should be a child */
    public abstract boolean isValidChild(LanguageObject obj);

    /**
     * @param object
     */
    public abstract void add(LanguageObject object);
}
