package com.ibm.voicetools.editor.registry;

import com.ibm.voicetools.editor.Logger;
import com.ibm.voicetools.editor.VoicetoolsEditorPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Registry of all the content type id's, version numbers and dtd's for use by
 * the editor. Registry can be altered to add new content types at run time.
 */
public class LanguageCatalog {

	/**
	 * A null systemRegistry means the catalog has not been loaded yet. initRegistry tests only
	 * this map, so userRegistry and defaults are valid only once it is non-null.
	 */
	static HashMap systemRegistry = null;
	static HashMap userRegistry = null;
	static HashMap defaults = null;
	private static boolean resettingDefaults;
	
	public static LanguageSpec[] getLanguages(boolean isUserDefined) {
		initRegistry();
		return getEntries( (isUserDefined) ? userRegistry : systemRegistry);
	}

	private static LanguageSpec[] getEntries( HashMap registry ){
		// Sorting uses LanguageSpec's own compareTo, so callers get a stable display order
		// whatever the hash order.
		LanguageSpec[] result = (LanguageSpec[])registry.values().toArray(new LanguageSpec[0]);
		Arrays.sort( result );
		return result;
	}
	/**
	 * Purpose: Returns the registered element for the content type id
	 * @param: contentTypeId - the content type id that will be used
	 * @return: The matching LanguageSpec or null
	 */
	public static LanguageSpec findLanguageForContentTypeId(String contentTypeId, boolean isUserDefined) {
		initRegistry();
		if (isUserDefined)
			return (LanguageSpec) userRegistry.get( contentTypeId);
		return (LanguageSpec) systemRegistry.get(contentTypeId);
	}

	/********************************************************************************
	 * Purpose: Returns the first LanguageDTD matching the key, else null
	 *
	 *
	 */
	public static LanguageDTD findLanguageDTDWithKey(String key) {
		initRegistry();
		for (Iterator iter = userRegistry.values().iterator(); iter.hasNext();) {
			LanguageDTD userDTD = ((LanguageSpec) iter.next()).findLanguageDTDWithKey( key);
			if (userDTD != null)
				return userDTD;
		}
		for (Iterator iter = systemRegistry.values().iterator(); iter.hasNext();) {
			LanguageDTD systemDTD = ((LanguageSpec) iter.next()).findLanguageDTDWithKey( key);
			if (systemDTD != null)
				return systemDTD;
		}
		return null;
	}

/********************************************************************************
* Purpose: Adds a new LanguageSpec to the list of languages
* @param: info - the language spec to add
* 
* 
*/
	public static void addLanguage(LanguageSpec info) {
	    initRegistry();
		if (info != null) {
			if (info.isUserDefined()){
				userRegistry.put( info.getContentTypeId(), info);
			} else {
				systemRegistry.put( info.getContentTypeId(), info);
				// Outside a reset, every system spec also gets a copy under the same content type
				// id in userRegistry. During restoreDefaults the existing user copies are left in
				// place.
				if (!resettingDefaults)
					userRegistry.put(info.getContentTypeId(), new LanguageSpec(info));
			}
		}
	}

/********************************************************************************
 * Purpose: Reads in the registry from the plugin location
 * 
 * 
 */
	public static void initRegistry() {
	    // The three maps must exist before readRegistry runs. The reader calls back into
	    // addLanguage, which calls initRegistry again, and the non-null map stops that from
	    // rebuilding the registry.
	    if (systemRegistry == null){
	        systemRegistry = new HashMap();
	        userRegistry = new HashMap();
	        defaults = new HashMap();
	        
			LanguageRegistryReader reader = new LanguageRegistryReader();
	        reader.readRegistry();
	        
	        // On the first run, the catalog built from the plugin entries is written out. On later
	        // runs, the saved user entries are laid over it.
	        if (getCatalogFile().exists())
	            loadUserCatalog();
	        else
	            saveCatalog();
	    }
	}
    public static void makeDefault(LanguageDTD dtd) {
        initRegistry();

        if (dtd != null)
            defaults.put(dtd.getContentTypeId(), dtd.getInternalID());
    }
    public static boolean isDefault(LanguageDTD dtd) {
        initRegistry();
        if (dtd == null)
            return false;

        // This searches the defaults of every content type, not only the DTD's own.
        return defaults.containsValue(dtd.getInternalID());
    }
    public static LanguageDTD getDefaultDTDForContentType(String contentTypeId){
        initRegistry();
        String internalId= (String)defaults.get(contentTypeId);
        if (internalId == null)
            return null;
        LanguageSpec spec = null;
        String key = null;
        // Internal ids are "user@" or "system@" followed by the DTD key, so "user@K" looks up key
        // "K" in the user spec.
        if (internalId.startsWith("user@")){
            spec = (LanguageSpec)userRegistry.get( contentTypeId );
            key = internalId.substring( "user@".length() );
        } else {
            spec = (LanguageSpec)systemRegistry.get( contentTypeId );
            key = internalId.substring( "system@".length() );
        }
        return spec.findByKey( key );
    }
/********************************************************************************
 * Purpose: Save the User Catalog to the plugin's state location.
 * 
 * 
 */
	public static synchronized void saveCatalog() {
		if (userRegistry != null) {
			try {
				File stateFile = getCatalogFile();
				
				FileOutputStream file = new FileOutputStream(stateFile);
				ObjectOutputStream out = new ObjectOutputStream(file);
				// The write order (user map, then defaults) must match the read order in
				// loadUserCatalog.
				out.writeObject(userRegistry); // save the object table
				out.writeObject(defaults); // save the object table
				out.close();
			} catch (Exception e) { // catch the exception if anything goes wrong
				Logger.logException("Error writing language catalog", e);
			}
		}
	}

/********************************************************************************
 * Purpose: Loads in the User Catalog state obj for subsequent changes
 * 
 * 
 */
	private static synchronized void loadUserCatalog() {
		File catalogLocation = getCatalogFile();
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		boolean changed = false;
		// try and find the file
		try {
			fileIn = new FileInputStream(catalogLocation);
			in = new ObjectInputStream(fileIn);
			// Objects are read back in the order saveCatalog wrote them.
			HashMap localCopy = (HashMap) in.readObject();
			defaults = (HashMap) in.readObject();
			//-- remove any user items that have been removed from the system
			for (Iterator iter = localCopy.keySet().iterator(); iter.hasNext();) {
				Object key =  iter.next();
				
				// Saved user entries are kept only while a system spec with that content type id
				// exists. Defaults are keyed by the same id, so a dropped spec also loses its
				// default, and the file is rewritten.
				if (systemRegistry.containsKey( key)) {
					userRegistry.put(key, localCopy.get(key));
					//-- the XML catalog keeps no entry from the last run: register the user DTDs again
					LanguageVersion[] versions = ((LanguageSpec) localCopy.get(key)).getVersions();
					for (int i = 0; i < versions.length; i++) {
						LanguageDTD[] dtds = versions[i].getDTDs();
						for (int j = 0; j < dtds.length; j++)
							dtds[j].registerWithXMLCatalog();
					}
				} else {
				    //-- remove it from the defaults list.
				    defaults.remove( key );
				    changed = true;
				}
			}
			if (changed)
			    saveCatalog();

		} catch (InvalidClassException ex) {
			try {
				//-- close out the stream
				in.close();
				//-- delete the obsolete file
				if (catalogLocation.delete()) {
					//-- reset so we can re-init the registry
					systemRegistry = null;
					LanguageCatalog.initRegistry();
				} else
					Logger.log(4,
							"Could not delete obsolete catalog file");
			} catch (IOException ioex) {
				Logger.logException(ioex);
			}
		}
		//-- catch the exception if anything goes wrong
		catch (Exception e) {
			Logger.logException("Error loading language catalog", e);
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException ioex) {
					Logger.logException(ioex);
				}
			}
		}
	}
	private static File getCatalogFile() {
		
		File stateFile = VoicetoolsEditorPlugin.getInstance().getStateLocation().append("language.catalog").toFile();
		//-- make sure parent dir exists
		if (!stateFile.getParentFile().exists())
			stateFile.getParentFile().mkdirs();
		return stateFile;

	}
	public static void reloadUserCatalog() {
		// Expects initRegistry to have run, since loading checks keys against systemRegistry. The
		// defaults map is also replaced from the file.
		userRegistry = new HashMap();
		loadUserCatalog();
	}
    public static void restoreDefaults() {
        
        // The flag keeps addLanguage from overwriting user copies while the plugin specs are read
        // again. It must be cleared afterwards.
        resettingDefaults = true;
        LanguageRegistryReader reader = new LanguageRegistryReader();
        reader.readRegistry();
        saveCatalog();
        resettingDefaults = false;
    }
	/**
	 * @param contentTypeId
	 */
	static void resetPluginDefaultFor(String contentTypeId) {
		// Makes the default DTD of the spec's default version the default for this content type
		// again.
		LanguageSpec spec = findLanguageForContentTypeId(contentTypeId, false);
		makeDefault( spec.getDefaultVersion().getDefaultDTD());
	}
}
