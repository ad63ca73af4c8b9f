/*
 * Holds one editor language as a named node in a registry tree. It owns an ordered list of
 * LanguageVersion children, each of which owns LanguageDTD entries, and it answers key lookups by
 * searching those children in insertion order. Adding a version sets that version's back-reference
 * to this language and may make it the default. Removing the default version clears the default.
 * Identity, ordering and hashing use the name alone. Icons come from two static maps keyed by
 * content type id, so every spec sharing a content type shares one descriptor and one cached
 * image.
 */
package com.ibm.voicetools.editor.registry;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class LanguageSpec extends LanguageObject
{
    private String name;
    /**
     * Versions are kept in insertion order; getDefaultVersion falls back to the first entry and
     * both find methods search in this order.
     */
    private List versions = new ArrayList();
    /**
     * Null means no explicit default; it is set by addVersion or makeDefaultVersion and cleared by
     * remove.
     */
    private LanguageVersion defaultVersion = null;
    private String contentTypeId;
    private String[] fileExtensions;

    /**
     * Static and keyed by content type id, so entries are shared by every LanguageSpec; images
     * caches the Image built from each descriptor so later getImage calls reuse it.
     */
    private static HashMap imageDescriptors = new HashMap();
    private static HashMap images = new HashMap();


    LanguageSpec(String name, String contentTypeId) {
        super();
        this.name = name;
        this.contentTypeId = contentTypeId;
    }

    /**
     * @param source the language to copy
     */
    LanguageSpec(LanguageSpec source) {
        // The copy carries only the name, content type id and extensions; versions and the default
        // are not copied, so the copy starts with no children.
        super(source);
        name = new String(source.name);
        contentTypeId = new String(source.contentTypeId);
        // A spec without extensions yields a copy whose extensions are also null.
        if (source.fileExtensions != null)
        {
            fileExtensions = new String[source.fileExtensions.length];
            for (int i = 0; i < source.fileExtensions.length; i++)
            {
                fileExtensions[i] = new String(source.fileExtensions[i]);
            }
        }
    }

    public String getName() {
        return name;
    }


    public String getContentTypeId() {
        return contentTypeId;
    }

    public String[] getFileExtensions() {
        return fileExtensions;
    }

    /**
     * A null or empty string leaves the previous extensions unchanged. Tokens are split on commas
     * without trimming, and StringTokenizer skips empty tokens, so "vxml,,xml" gives {"vxml",
     * "xml"} while "vxml, xml" keeps the leading space in " xml".
     */
    void setFileExtensions(String extensionsCSV) {
        if ((extensionsCSV != null) && (extensionsCSV.length() > 0)) {

            // set file extensions
            StringTokenizer tokenizer = new StringTokenizer(extensionsCSV, ",");

            fileExtensions = new String[tokenizer.countTokens()];
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                fileExtensions[i++] = tokenizer.nextToken();
            }

        }
    }

    public LanguageVersion[] getVersions() {
        return (LanguageVersion[]) versions.toArray(new LanguageVersion[0]);
    }

    public void addVersion(LanguageVersion version) {
        versions.add(version);
        // The back-reference must be set here because the version's getContentTypeId,
        // setDefaultDTD and toString all go through getLanguage.
        version.setLanguage(this);
        // A later default-flagged version replaces an earlier one, so the last one added wins.
        if(version.isDefault()) {
            defaultVersion = version;
        }
    }

    public void makeDefaultVersion(LanguageVersion version) {
        // Versions not in the list are ignored; contains uses LanguageVersion.equals, which
        // compares names, so a different instance with a listed name is accepted and stored as the
        // default.
        if(versions.contains(version)) {
            defaultVersion = version;
        }
    }

    public LanguageVersion getDefaultVersion() {
        if(defaultVersion != null) {
            return defaultVersion;
        } else {
            // With no explicit default, the first added version is returned; with no versions at
            // all, get(0) throws IndexOutOfBoundsException.
            return (LanguageVersion) versions.get(0);
        }
    }

    public boolean hasMultipleVersions() {
            return (versions.size() > 1) ? true : false;
    }


    public String getDisplayText() {
        return getName();
    }

    /**
     * Orders by name only; a null argument sorts as -1 and a non-LanguageSpec argument throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        if (o == null) return -1;
        if (o == this) return 0;
        return getName().compareTo(((LanguageSpec)o).getName());
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object) {
        // Equality and hashCode both depend only on the name, so two specs with the same name are
        // interchangeable as map or set keys.
        if (object == null) return false;
        if (object == this) return true;
        if (object instanceof LanguageSpec)
            return (((LanguageSpec)object).getName().equals(getName()));
        return false;
    }


    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return getName().hashCode();
    }

    public String toString() {
        return getName();
    }

    public LanguageObject[] getChildren() {
        return getVersions();
    }

    public boolean hasChildren() {
        return versions.size() > 0;
    }


    public StringBuffer getDetailText()
    {
        StringBuffer sb = new StringBuffer();
        // Starts a fresh buffer on each call; LanguageVersion.getDetailText appends its own text
        // to this result.
        sb.append(VoicetoolsResourceHandler.getString("LanguageSpec.LANGUAGE_DETAIL"));
        sb.append(getName());
        return sb;
    }



    protected void remove(LanguageObject child) {
        versions.remove(child);
        // Clears the default only when the removed version was that default, so getDefaultVersion
        // then falls back to the first remaining version.
        if (defaultVersion != null && !versions.contains(defaultVersion))
            defaultVersion = null;
    }

	/**
	 * Registers an image descriptor
	 * @param key <code>String</code>
	 */
	static void setImageDescriptor( String key, ImageDescriptor descriptor )
	{
		// A later call with the same key replaces the descriptor for every spec using that content
		// type id.
		imageDescriptors.put( key, descriptor );
    }

	/**
	 * @see com.ibm.voicetools.editor.registry.LanguageObject#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor()
	{
      	return (ImageDescriptor )imageDescriptors.get(contentTypeId);
	}
	public Image getImage()
	{
        // The cache is checked first. On a miss with a descriptor, the image is created and
        // stored. With no descriptor, null is returned and nothing is cached.
        Image img = (Image)images.get(getContentTypeId());
        if ( img == null )
        {
            ImageDescriptor ID = getImageDescriptor();
            if (ID != null) {
	            img = ID.createImage();
	            synchronized (images)
	            {
	                images.put(getContentTypeId(), img);
	            }
            }
        }
        return img;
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

        // add relies on this check to ignore anything other than a LanguageVersion.
        if(checkObject instanceof LanguageVersion) {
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
        // Goes through the copy constructor, so the clone has no versions.
        LanguageSpec l = new LanguageSpec(this);
        return l;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.voicetools.editor.registry.LanguageObject#add(com.ibm.voicetools.editor.registry.LanguageObject)
     */
    public void add(LanguageObject object) {

        if (isValidChild(object)) {
            addVersion((LanguageVersion)object);
        }


    }

    /**
     * Returns the first DTD with a matching key from any version, pending ones included, or null
     * when none matches.
     */
    public LanguageDTD findLanguageDTDWithKey(String key) {
        LanguageDTD foundDTD = null;

        Iterator iter = versions.iterator();
        while (iter.hasNext()) {
            foundDTD = ((LanguageVersion)iter.next()).findLanguageDTDWithKey(key);
            if (foundDTD != null)
                return foundDTD;
        }
        return foundDTD;
    }


    /**
     * Same search as findLanguageDTDWithKey, but LanguageVersion.findByKey skips pending DTDs.
     */
    public LanguageDTD findByKey(String key) {
        LanguageDTD foundDTD = null;

        Iterator iter = versions.iterator();
        while (iter.hasNext()) {
            foundDTD = ((LanguageVersion)iter.next()).findByKey(key);
            if (foundDTD != null)
                break;
        }
        return foundDTD;
    }
}
