/*
 * Represents one version of a language in the registry tree, between its parent LanguageSpec and
 * its LanguageDTD children. Adding a DTD sets the DTD's back-reference to this version. A DTD
 * flagged default and not pending becomes the default through setDefaultDTD, which also marks this
 * version as its language's default and tells LanguageCatalog. Removing a default-flagged DTD
 * clears the default and resets the catalog's plugin default for the content type. Content type,
 * display and detail text come from the parent language, so setLanguage must run before those
 * calls and before a default DTD is added.
 */
package com.ibm.voicetools.editor.registry;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LanguageVersion extends LanguageObject implements Serializable
{
    private String name;
    private String message;
    private boolean isDefault = false;
    private List dtds = new ArrayList();
    /**
     * Parent back-reference set by LanguageSpec.addVersion; it is null until then, and
     * getContentTypeId, setDefaultDTD, toString and getDetailText all dereference it.
     */
    private LanguageSpec language;
    /**
     * Null means no explicit default; getDefaultDTD then returns the first DTD in the list.
     */
    private LanguageDTD defaultDTD;

    public LanguageDTD[] getDTDs() {
        return (LanguageDTD[]) dtds.toArray(new LanguageDTD[0]);
    }

    public String getContentTypeId() {
		// Throws NullPointerException if no language has been set yet.
		return getLanguage().getContentTypeId();
    }
    public String getName() {
        return name;
    }


    public String getMessage() {
        return message;
    }

    public boolean isDefault() {
        return isDefault;
    }

    void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setDefaultDTD(LanguageDTD defaultDTD){
        // A DTD not in this version's list, as judged by LanguageDTD's equals, is ignored, and the
        // version, language and catalog stay unchanged.
        if (dtds.contains(defaultDTD)) {

	        this.defaultDTD = defaultDTD;
	        // The order is: record the DTD here, promote this version within its language, then
	        // make the DTD the default in the catalog.
	        getLanguage().makeDefaultVersion(this);
	        LanguageCatalog.makeDefault(defaultDTD);
        }
    }

    /**
     * @param name
     * @param message
     */
    public LanguageVersion(String name, String message) {
        super();
        this.name = name;
        this.message = message;
    }


    /**
     * @param srcVersion the version to copy
     */
    public LanguageVersion(LanguageVersion srcVersion) {
        // The language is not copied and the default flag stays false. DTDs are copied one by one;
        // a copied default DTD becomes this copy's default DTD, without touching language or catalog.
        super(srcVersion);

        if (srcVersion.name != null)
        {
            name = new String(srcVersion.name);
        }

        if (srcVersion.message != null)
        {
            message = new String(srcVersion.message);
        }
        LanguageDTD[] srcDtds = srcVersion.getDTDs();
        if (srcDtds != null)
        {
            for (int i = 0; i < srcDtds.length; i++)
            {
                LanguageDTD  cloned = new   LanguageDTD(srcDtds[i]);
                dtds.add(cloned);
                cloned.setVersion(this);
                // A pending DTD keeps its default flag in the copy but is not made the copy's
                // default.
                if (cloned.isDefault() && !cloned.isPending()) {
                    defaultDTD = cloned;
                }
            }
        }
    }

    public void addDTD(LanguageDTD dtd) {
        dtds.add(dtd);
        dtd.setVersion(this);
        // Pending or non-default DTDs are only added. A default, non-pending one goes through
        // setDefaultDTD, which needs the language already set.
        if(dtd.isDefault() && !dtd.isPending()) {
            setDefaultDTD(dtd);
        }
    }


	public LanguageDTD getDefaultDTD() {

        if(defaultDTD == null) {
            // With no DTDs at all, get(0) throws IndexOutOfBoundsException.
            return (LanguageDTD) dtds.get(0);
        } else {
            return defaultDTD;
        }
    }

	public void setLanguage(LanguageSpec language) {
        this.language = language;
    }

    public LanguageSpec getLanguage() {
        return language;
    }

    public String getDisplayText() {
        return new StringBuffer().
        		append(VoicetoolsResourceHandler.getString("LanguageVersion.VERSION_TREE")).
				append(getName()).
				toString();
    }

    public int compareTo(Object o) {
        if (o == null) return -1;
        if (o == this) return 0;
        // Orders by name only; a null argument sorts as -1 and a non-LanguageVersion argument
        // throws ClassCastException.
        return getName().compareTo(((LanguageVersion)o).getName());
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object) {
  		if (object == null) return false;
        if (object == this) return true;
        if (object instanceof LanguageVersion)
            return getName().equals(((LanguageVersion)object).getName());
        return false;
    }
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return getName().hashCode();
    }

    public String toString() {
    	// For example, a language named "Lang" with version "1" gives "Lang/V1".
    	return new StringBuffer().
                   append(getLanguage().toString()).
                   append("/V").
                   append(getName()).
                   toString();
    }

    public LanguageObject[] getChildren() {
        return getDTDs();
    }

    public boolean hasChildren() {
        return (dtds.size() > 0) ;
    }

    public LanguageObject getParent()
    {
        return getLanguage();
    }

    public StringBuffer getDetailText()
    {
        // Builds on the fresh buffer from the language, so the result reads the language detail
        // followed by the version detail.
        StringBuffer sb = getParent().getDetailText();
        sb.append(VoicetoolsResourceHandler.getString("LanguageVersion.VERSION_DETAIL"));
        sb.append(getName());
        return sb;
    }

    protected void remove(LanguageObject child) {
    	// The decision uses the child's own isDefault flag, not whether it is the stored
    	// defaultDTD. A non-LanguageDTD argument throws ClassCastException. The default is cleared
    	// and the catalog reset before the child leaves the list.
    	if(((LanguageDTD)child).isDefault()) {
    		defaultDTD = null;
    		LanguageCatalog.resetPluginDefaultFor(getContentTypeId());
    	}

        dtds.remove(child);
    }

    public boolean allowUserCopy()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.voicetools.editor.registry.LanguageObject#isValidChild(com.ibm.voicetools.editor.registry.LanguageObject)
     */
    public boolean isValidChild(LanguageObject checkObject) {
        if(checkObject instanceof LanguageDTD) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.voicetools.editor.registry.LanguageObject#clone()
     */
    public Object clone() {
        LanguageVersion l = new LanguageVersion(this);
        return l;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.voicetools.editor.registry.LanguageObject#add(com.ibm.voicetools.editor.registry.LanguageObject)
     */
    public void add(LanguageObject object) {
        // Checks the type directly rather than through isValidChild; the outcome is the same.
        if (object instanceof LanguageDTD) {
            addDTD((LanguageDTD)object);
        }
    }


    /*
     * (non-Javadoc)
     * @see com.ibm.voicetools.editor.registry.LanguageObject#setUserDefined(boolean)
     */
    public void setUserDefined(boolean yes) {
        super.setUserDefined(yes);

        // All children take the same user defined flag.
        Iterator iter = dtds.iterator();
        while (iter.hasNext()) {
            LanguageObject dtd = (LanguageObject)iter.next();

            dtd.setUserDefined(yes);
        }
    }

    public LanguageDTD findLanguageDTDWithKey(String key) {
        Iterator iter = dtds.iterator();
        while (iter.hasNext()) {
            LanguageDTD dtd = (LanguageDTD)iter.next();
            // Pending DTDs match here too. A DTD with a null key throws NullPointerException, and
            // a null key matches nothing.
            if (dtd.getKey().equals(key)) {
                return dtd;
            }
        }

        return null;
    }


    public LanguageDTD findByKey(String key) {
        Iterator iter = dtds.iterator();
        while (iter.hasNext()) {
            LanguageDTD dtd = (LanguageDTD)iter.next();
            // Pending DTDs are skipped, so a pending DTD earlier in the list does not hide a later
            // non-pending one with the same key.
            if (dtd.getKey().equals(key) && !dtd.isPending()) {
                return dtd;
            }
        }

        return null;
    }
}
