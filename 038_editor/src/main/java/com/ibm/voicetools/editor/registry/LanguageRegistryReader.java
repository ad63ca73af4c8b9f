/*
 * Builds the language catalog from the plugin's "language" extension point. readRegistry stores
 * every configuration element in the shared elements array and starts a language for each
 * languagespec element. Version and dtd elements are not nested under their language; they are
 * found by rescanning that same array and matching their contentTypeId and version attributes.
 * Each language is handed to LanguageCatalog.addLanguage before its versions and DTDs are
 * attached, and each DTD is registered with the XML catalog once its version is complete.
 */
package com.ibm.voicetools.editor.registry;

import com.ibm.voicetools.editor.Logger;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/** * Purpose: The registry reader for a languagespec
	* Example:
	* <ibmvoicetools-editor:language>
	*   <languagespec contentTypeId="content-type-id" name="jsp"/>
	*   <version number 1.0> * <dtd publicKey="key" name="standard jsp schema" webUrl="url to dtd" rootElement="jsp:root"/>
	*    * </version>
	* </ibmvoicetools-editor:language> */public class LanguageRegistryReader {

	// static variables
	private static final String EXTENSIONPOINT = "language";
	private static final String PLUGINID = "com.ibm.voicetools.editor";

	// tag references
	private static final String TAG_LANGUAGESPEC = "languagespec";
	private static final String TAG_VERSION = "version";
	private static final String TAG_DTD = "dtd";
	private static final String TAG_NEWFILE = "newfile";
	private static final String TAG_META = "meta";
	
	// attribute references
	private static final String ATT_NAME = "name";
	private static final String ATT_CONTENT = "content";

	private static final String ATT_CATALOGID =
		"catalogId";
	private static final String ATT_KEY = "publicKey";
	private static final String ATT_URI = "uri";
	private static final String ATT_WEBURL = "webUrl";
	private static final String ATT_NUMBER = "number";
	private static final String ATT_MESSAGE = "message";
	private static final String ATT_DEFAULT = "default";
	private static final String ATT_CONTENTTYPEID = "contentTypeId";
	private static final String ATT_VERSION = "version";
	private static final String ATT_LOCALDESC = "localDescription";
	private static final String ATT_REMOTEDESC = "remoteDescription";

	private static final String ATT_ROOT = "rootelement";
	private static final String ATT_NAMESPACE = "namespace";
	private static final String ATT_MIME = "mime";
	private static final String ATT_LANGUAGE = "language";
	private static final String ATT_EXTENSIONS = "extensions";
	private static final String ATT_IMAGE = "icon";

	/**
	 * Set only by readRegistry, so readVersions and readDTDs work only after it has run.
	 */
	private IConfigurationElement[] elements = null;
	
	public LanguageRegistryReader()
		{
	}
	/**
	 * read the registry and build the language list
	 *  
	 */
	public void readRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(PLUGINID,EXTENSIONPOINT);

		// With no extension point, nothing is registered and elements stays null.
		if (extensionPoint != null) {
			elements = extensionPoint.getConfigurationElements();
			for (int i = 0; i < elements.length; i++) {
			    if (elements[i].getName().equals( TAG_LANGUAGESPEC)){
			        readLanguage(elements[i]);
			    }
			}

		}
	}
	/**
	 * @param element
	 */
	private void readLanguage(IConfigurationElement element) {
		String name = element.getAttribute(ATT_NAME);
		String id = element.getAttribute(ATT_CONTENTTYPEID);
		String fileExtensions = element.getAttribute(ATT_EXTENSIONS);
		
		
		
		// A spec without contentTypeId is logged and skipped, so none of its versions or DTDs are
		// read.
		if (id != null) {
			LanguageSpec lang = new LanguageSpec(name, id);
			lang.setFileExtensions( fileExtensions );
			// In addLanguage a non-user spec goes into the system registry and, unless defaults
			// are being restored, a copy goes into the user registry.
			LanguageCatalog.addLanguage(lang);
			readVersions(lang);
			initImageDescriptor( element, id );
			
		} else
			Logger.log( 4 , "A languagespec element must have a contentTypeId attribute.");
	}
	/**
	 * @param element
	 * @param id
	 */
	private void initImageDescriptor(
		IConfigurationElement element,
		String id) {
		String iconPath = element.getAttribute(ATT_IMAGE);
		if (iconPath != null) {
			// The icon path is taken relative to the extension that declared the element, not to
			// this plugin.
			LanguageSpec.setImageDescriptor( id, AbstractUIPlugin.imageDescriptorFromPlugin(
				element.getDeclaringExtension().getNamespace(),
				iconPath));
		}
		
	}
	/**
	 * @param lang
	 */
	private void readVersions(LanguageSpec lang) {
		for (int i = 0; i < elements.length; i++) {
			//-- NOTE: that all versions must match the contentTypeId of the language
			if (elements[i].getName().equals( TAG_VERSION)) {
			    String id = elements[i].getAttribute( ATT_CONTENTTYPEID );
			    
			    // The id comes first in the comparison, so a version element without contentTypeId
			    // never matches and is never attached to any language.
			    if (lang.getContentTypeId().equals( id )){
					String version = elements[i].getAttribute(ATT_NUMBER);
					String message = elements[i].getAttribute(ATT_MESSAGE);
					LanguageVersion info = new LanguageVersion(version, message);
					lang.addVersion(info);
					readDTDs(lang,info);
			    } 
			}

		}
	}
	/**
	 * @param lang
	 * @param info
	 */
	private void readDTDs(LanguageSpec lang, LanguageVersion info) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].getName().equals( TAG_DTD)) {
			    String id = elements[i].getAttribute( ATT_CONTENTTYPEID );
			    String version = elements[i].getAttribute( ATT_VERSION );
			    
			    // A dtd must match both the content type and info.getName(). A dtd with
			    // version="2.0" joins only the version whose name is "2.0", even if other versions
			    // share its contentTypeId.
			    if (lang.getContentTypeId().equals( id ) && info.getName().equals( version))
					readDTD(info, elements[i]);
			}
		}
		LanguageDTD[] dtds = info.getDTDs();
		for (int i = 0; i < dtds.length; i++) {
			//-- register each dtd and pick the default (or the only one)
			dtds[i].registerWithXMLCatalog();
			// This runs after every matching dtd is attached. A lone DTD becomes the default even
			// without default="true". With several DTDs and none marked, setDefaultDTD is never
			// called for this version.
			if (dtds[i].isDefault() || dtds.length == 1) 
				info.setDefaultDTD( dtds[i]);
		}
	}
	/**
	 * @param info
	 *            the language version object
	 * @param element
	 *            the dtd element
	 */
	private void readDTD(LanguageVersion info, IConfigurationElement element) {
		LanguageDTD dtd = null;

		String key = element.getAttribute(ATT_KEY);
		// Without publicKey the element cannot be looked up or keyed in the catalog, so it is
		// logged and dropped.
		if (key == null) {
			Logger.log(4, "DTD must have a key attribute");
			return;
		}

		String name = element.getAttribute(ATT_NAME);
		String webUrl = element.getAttribute(ATT_WEBURL);
		String isdefault = element.getAttribute( ATT_DEFAULT );
		
		// Null when the attribute is missing or empty, or when its path does not resolve.
		String uri = getURI( element, ATT_URI );
		
		// A DTD needs at least one place to load from. A uri that failed to resolve counts as
		// missing here.
		if (webUrl == null && uri == null) {
		    Logger.log( 4, "DTD must at least one of the uri or webUrl attributes");
			return;
		} else {
			// A repeated key within one version updates the existing DTD instead of adding a
			// duplicate. Non-empty attributes overwrite earlier values, while empty ones keep
			// them.
			dtd = info.findByKey(key);
			if ( dtd == null ) {
				// This constructor only sets the key and does not register with the XML catalog.
				// Registration waits for the loop in readDTDs.
				dtd = new LanguageDTD(key);
				info.addDTD(dtd);
			}
			
			if (notEmpty( uri )) {
				dtd.setUri(uri);
			}
			
			if (notEmpty( webUrl )) {
				dtd.setWebUrl(webUrl);
			}
			
			if (notEmpty( name )) {
				dtd.setName(name);
			}

			if(notEmpty( isdefault ) ){
				// new Boolean gives true only for "true" in any letter case. For example, "yes"
				// yields false.
				dtd.setDefault( new Boolean( isdefault ).booleanValue() );
			}

			readNewFile(element, dtd);

		}
	}
	/**
	 * @param element
	 * @param attr
	 * @return the resolved uri, or null
	 */
	private String getURI(IConfigurationElement element, String attr) {
		String path = element.getAttribute(attr);
		if (path != null && path.length() > 0) {
			try {
				path = resolve(element.getDeclaringExtension(), path);
			} catch (IOException ex) {
				path = null;
				// The DTD can still be kept if it has a webUrl, because only the uri is dropped.
				Logger.logException("Skipping DTD because uri does not resolve.", ex );
			} 
		} else 
			path = null;
		return path;				
	}
	/**
	 * @param path
	 * @return
	 */
	private boolean notEmpty(String path) {
		return path != null && path.length() > 0;
	}
	/**
	 * Resolve the given URI which is relative to this plug-in. Answer null if the
	 * string corresponds to a file that does not exist locally or cannot be
	 * found.
	 * 
	 * @param uri
	 *            String
	 * @return String
	 */
	public String resolve(IExtension ext, String uri)
		throws IOException {
		// If the bundle or the entry is missing, the result is null, which getURI treats like an
		// absent uri.
		Bundle b = Platform.getBundle(ext.getNamespace());
		if (b == null)
			return null;
		URL urlVal = b.getEntry(uri);
		if (urlVal == null)
			return null;
		URL urlFileVer = Platform.resolve(urlVal);
		return urlFileVer.toString();
	}
	/**
	 * @param element
	 * @param info
	 */
	private void readNewFile(IConfigurationElement element, LanguageDTD info) {
		// Only the first newfile child and its first meta child are read. Any further ones are
		// ignored.
		IConfigurationElement[] newfile = element.getChildren( TAG_NEWFILE );
		if (newfile.length > 0) {
			String root = newfile[0].getAttribute(ATT_ROOT);
			String namespace = newfile[0].getAttribute(ATT_NAMESPACE);
			String typ = newfile[0].getAttribute(ATT_MIME);
			String language = newfile[0].getAttribute(ATT_LANGUAGE);
			info.setNewFileData(root, namespace, language, typ);
			IConfigurationElement[] meta = newfile[0].getChildren( TAG_META );
			if (meta.length > 0) {
				String name = meta[0].getAttribute(ATT_NAME);
				String content = meta[0].getAttribute(ATT_CONTENT);
				info.setMetaData(name, content);
			}
		}
	}
}
