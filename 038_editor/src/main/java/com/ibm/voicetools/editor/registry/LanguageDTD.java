package com.ibm.voicetools.editor.registry;

import org.eclipse.wst.xml.core.internal.catalog.provisional.ICatalog;
import org.eclipse.wst.xml.core.internal.catalog.provisional.ICatalogEntry;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import com.ibm.voicetools.editor.VoicetoolsEditorPlugin;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;

import java.io.Serializable;

import org.eclipse.swt.graphics.Image;

/**
 * Purpose: A DTD of LanguageVersion and contains a key for the XML Catalog to
 * look it up.
 * 
 * 
 * @extends LanguageObject
 *  
 */
public class LanguageDTD extends LanguageObject implements Serializable {

	/** tagname for xml file serialization */
	public static final String TAG = "dtd";
	/**
	 * Serialized into the catalog file with the user registry. Everything except the static images
	 * and the transient flag is persisted.
	 */
	public static final String LOCAL = "local";
	public static final String REMOTE = "remote";

	private String key; // the key in to the DTD/XSD store
	private String uri; // the local URI
	private String webUrl;
	
	private boolean isDefault;
	//-- store information on how to create a file of this type
	private String language;
	private String namespace;
	private String rootElement;
	private String metaName;
	private String metaContent;
	private String mimeType;
	private LanguageVersion version;

	private String name;

	private static Image dtdImage = null;
	private static Image defaultDTDImage = null;
	/**
	 * Transient, so it is false again after the catalog is loaded.
	 */
	private transient boolean isPending;
	/*******************************************************************************
	 * Purpose: Constructor taking the key, local uri and web url, and
	 * registering them with the XML catalog
	 *  
	 */
	public LanguageDTD(String newKey, String fileUrl, String newWebUrl) {
		key = newKey;
		uri = fileUrl;
		webUrl = newWebUrl;
		// Catalog entries are added only when a local uri is set.
		registerWithXMLCatalog();
	}

	/**
	 * sets only the key value
	 * 
	 * @param newKey
	 */
	LanguageDTD(String newKey) {
		// Does not register with the XML catalog. The reader fills in uri and webUrl, and readDTDs
		// registers afterwards.
		key = newKey;
		
	}

	
	/**
	 * @param obj
	 */
	public LanguageDTD( LanguageDTD obj) {
		// The super call marks the copy as user defined. The version, the default flag and the
		// pending flag are not copied, so the new parent must call setVersion. obj.key must be
		// non-null.
		super(obj );
		
		key = new String( obj.key );
		if (obj.name != null)
			name = new String( obj.name );
		if (obj.uri != null)
			uri = new String( obj.uri );
		if (obj.webUrl != null)
			webUrl = new String( obj.webUrl );

		if (obj.rootElement != null)
			rootElement = new String( obj.rootElement );
		if (obj.namespace != null)
			namespace = new String( obj.namespace );
		if (obj.metaName != null)
			metaName = new String( obj.metaName );
		if (obj.metaContent != null)
			metaContent = new String( obj.metaContent );
		if (obj.mimeType != null)
			mimeType = new String( obj.mimeType );
		if (obj.language != null)
			language = new String( obj.language );

	}
	public String getContentTypeId(){
		// Requires setVersion to have been called first.
		return getVersion().getContentTypeId();
	}
	/**
	 * @param newKey
	 */
	public void setKey(String newKey) {
		key = newKey;
	}
	/**
	 * @param ver
	 */
	void setVersion(LanguageVersion ver) {
		version = ver;

	}

	public ICatalog getCatalog() {
		return XMLCorePlugin.getDefault().getDefaultXMLCatalog();
	}
	/*******************************************************************************
	 * Purpose: adds the catalog entries when a local uri is present
	 *  
	 */
	public void registerWithXMLCatalog() {

		// Both entries map to the same local uri, so without one there is nothing to register.
		if (hasLocal())
		{
			ICatalog catalog = getCatalog();
			ICatalogEntry[] entries =  getCatalogEntries();

			catalog.addCatalogElement( entries[0]);
			if (webUrl != null) // WTP's catalog takes no entry without a key
				catalog.addCatalogElement( entries[1]);
		}
	}
	private void unregisterWithXMLCatalog(String key, String webUrl) {
		// Only entries keyed by the given key or webUrl are removed.
		ICatalog catalog = getCatalog();
		ICatalogEntry[] entries =  catalog.getCatalogEntries();
		for (int i = 0; i < entries.length; i++)
			if (key.equals(entries[i].getKey()) || (webUrl != null && webUrl.equals(entries[i].getKey())))
				catalog.removeCatalogElement( entries[i]);
	}
	public ICatalogEntry[] getCatalogEntries() {
		// Index 0 is keyed by the public key and index 1 by the web url. Callers rely on this
		// order.
		ICatalogEntry[] entries = new ICatalogEntry[2];
		//-- There are two kinds of entries added to the catalog
		//-- one keyed by the public id, one keyed by the web url.
		entries[0] = (ICatalogEntry) getCatalog().createCatalogElement(ICatalogEntry.ENTRY_TYPE_PUBLIC);
		entries[0].setKey(key); entries[0].setURI(uri);
		entries[0].setAttributeValue(ICatalogEntry.ATTR_WEB_URL, webUrl );
		
		entries[1] = (ICatalogEntry) getCatalog().createCatalogElement(ICatalogEntry.ENTRY_TYPE_SYSTEM);
		entries[1].setKey(webUrl); entries[1].setURI(uri);
		entries[1].setAttributeValue(ICatalogEntry.ATTR_WEB_URL, webUrl );
		return entries;
	}
	/*******************************************************************************
	 * Purpose: returns the key
	 *  
	 */
	public String getKey() {
		return key;
	}

	/*******************************************************************************
	 * Purpose: returns whether a webUrl is set
	 *  
	 */
	public boolean hasWebURL() {
		return webUrl != null;
	}
	/*******************************************************************************
	 * Purpose: returns whether a local uri is set
	 *  
	 */
	public boolean hasLocal() {
		return uri != null;
	}


	/*******************************************************************************
	 * Purpose: Sets whether this is the default DTD
	 *  
	 */
	public void setDefault(boolean theDefault) {
		isDefault = theDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * @param root
	 * @param namesp1
	 * @param lang
	 * @param typ
	 */
	void setNewFileData(String root, String namesp1, String lang, String typ) {
		rootElement = root;
		namespace = namesp1;
		language = lang;
		mimeType = typ;
	}
	/**
	 * @param mName
	 * @param mContent
	 */
	void setMetaData(String mName, String mContent) {
		metaName = mName;
		metaContent = mContent;

	}
	/**
	 * Returns the language.
	 * 
	 * @return String
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Sets the language.
	 * 
	 * @param language
	 *            The language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns the metaContent.
	 * 
	 * @return String
	 */
	public String getMetaContent() {
		return metaContent;
	}

	/**
	 * Sets the metaContent.
	 * 
	 * @param metaContent
	 *            The metaContent to set
	 */
	public void setMetaContent(String metaContent) {
		this.metaContent = metaContent;
	}

	/**
	 * Returns the metaName.
	 * 
	 * @return String
	 */
	public String getMetaName() {
		return metaName;
	}

	/**
	 * Sets the metaName.
	 * 
	 * @param metaName
	 *            The metaName to set
	 */
	public void setMetaName(String metaName) {
		this.metaName = metaName;
	}

	/**
	 * Returns the namespace.
	 * 
	 * @return String
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * Sets the namespace.
	 * 
	 * @param namespace
	 *            The namespace to set
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * Returns the rootElement.
	 * 
	 * @return String
	 */
	public String getRootElement() {
		return rootElement;
	}

	/**
	 * Sets the rootElement.
	 * 
	 * @param rootElement
	 *            The rootElement to set
	 */
	public void setRootElement(String rootElement) {
		this.rootElement = rootElement;
	}
	/**
	 * Returns the uri.
	 * 
	 * @return String
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * Sets the uri.
	 * 
	 * @param uri
	 *            The uri to set
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * Returns the webUrl.
	 * 
	 * @return String
	 */
	public String getWebUrl() {
		return webUrl;
	}

	/**
	 * Sets the webUrl.
	 * 
	 * @param webUrl
	 *            The webUrl to set
	 */
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public LanguageVersion getVersion() {
		return version;
	}
	public String getMimeType() {
		return mimeType;
	}
	/**
	 * @param mimeType
	 *            The mimeType to set.
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getDisplayText() {
		return getName();
	}
	/**
	 * @see LanguageObject#compareTo(Object)
	 */
	public int compareTo(Object obj) {
		// Ordering is by key alone, in line with equals and hashCode. A non-DTD argument throws
		// ClassCastException.
		if (obj == null)
			return -1;
		if (obj == this)
			return 0;
		return getKey().compareTo( ((LanguageDTD) obj).getKey());
	}
	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object o) {
		// Equality rests on the key only, so a user copy and its system original are equal.
		if (o == null)
			return false;
		if (o == this)
			return true;
		if (o instanceof LanguageDTD)
			return getKey().equals( ((LanguageDTD) o).getKey());
		return false;
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return getKey().hashCode();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Needs a version, or this throws.
		return getVersion().toString() + '/' + getKey();
	}

	/**
	 * @see LanguageObject#getParent()
	 */
	public LanguageObject getParent() {
		return getVersion();
	}
	/**
	 * @see LanguageObject#getDetailText()
	 */
	public StringBuffer getDetailText() {
		// The parent's details come first. Unset fields are appended as the text "null".
		StringBuffer result = getParent().getDetailText();
		result.append('\n');
		result.append(getName());
		result.append(VoicetoolsResourceHandler.getString( "LanguageDTD.KEY_DETAIL" ));
		result.append(getKey());
		result.append(VoicetoolsResourceHandler.getString( "LanguageDTD.URI_DETAIL" ));
		result.append(getUri());
		result.append(VoicetoolsResourceHandler.getString( "LanguageDTD.WEB_ADDRESS_DETAIL" ));
		result.append(getWebUrl());
		result.append(VoicetoolsResourceHandler.getString( "LanguageDTD.MIME_DETAIL" ));
		result.append(getMimeType());
		result.append(VoicetoolsResourceHandler.getString( "LanguageDTD.ROOT_DETAIL" ));
		result.append(getRootElement());
		return result;
	}
	/**
	 * @see LanguageObject#remove(LanguageObject obj)
	 */
	protected void remove(LanguageObject obj) {
	}
	/**
	 * Detaches from the parent first, then removes the XML catalog entries.
	 */
	public void remove() {
		super.remove();
		unregisterWithXMLCatalog(key, webUrl);
	}
	/**
	 * @param entries
	 * @param info
	 */
	public void redoXMLCatalog(ICatalogEntry[] entries, LanguageDTD info) {

		getCatalog();
		boolean regDTD = false;
		
		//-- check the PUBLIC key
		if (!key.equals(entries[0].getKey())) {
			regDTD = true;
		}
		
		if (webUrl != null && webUrl.length() > 0 && !webUrl.equals( entries[0].getAttributeValue(ICatalogEntry.ATTR_WEB_URL))) {
			regDTD = true;
		}
		//-- check for removal of webUrl
		if ((webUrl ==null || webUrl.length() == 0) && (entries[0].getAttributeValue(ICatalogEntry.ATTR_WEB_URL) != null && entries[0].getAttributeValue(ICatalogEntry.ATTR_WEB_URL).length() > 0)) {
			regDTD = true;
		}
		
		if (regDTD) {
			unregisterWithXMLCatalog(entries[0].getKey(), entries[0].getAttributeValue(ICatalogEntry.ATTR_WEB_URL));
			registerWithXMLCatalog();
		}
	}
	public org.eclipse.swt.graphics.Image getImage() {
		if (dtdImage == null) {
			dtdImage = VoicetoolsEditorPlugin.getInstance().getImage("icons/doctype.gif");
			defaultDTDImage = VoicetoolsEditorPlugin.getInstance().getImage("icons/def_doctype.gif");	
		}
		// Checking the default goes through LanguageCatalog, which loads the registry if needed.
		return LanguageCatalog.isDefault( this ) ? defaultDTDImage : dtdImage;
	}
	public String getName() {
		// The name falls back to the key, so the key must be set before this is called.
		if (name == null)
			name = new String( key );
		return name;
	}
	/**
	 * @param string
	 */
	public void setName(String string) {
		name = string;
	}
	public boolean allowUserCopy() {
		return true;
	}
	public boolean isValidChild(LanguageObject obj) {
		return false;
	}
	public Object clone() {
		return new LanguageDTD(this);
	}
	/**
	 * @param object
	 */
	public void add(LanguageObject object) {
		// do nothing
		
	}
	
	/**
	 * Produces the "user@" or "system@" form that LanguageCatalog parses, e.g. a user DTD with key
	 * "K" gives "user@K".
	 */
	public String getInternalID() {
		String prefix = "";
        if (isUserDefined()) prefix = "user@";
        else prefix = "system@";
		return prefix +getKey();
	}
	public boolean isPending() {
		return isPending ;
	}
	/**
	 * @param isPending
	 */
	public void setPending( boolean isPending) {
		this.isPending = isPending;
	}
}
