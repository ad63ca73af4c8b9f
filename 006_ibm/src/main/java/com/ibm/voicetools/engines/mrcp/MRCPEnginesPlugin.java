/*
 * Acts as the Eclipse UI plugin for the MRCP engines. The constructor records the shared instance,
 * loads an optional resource bundle and keeps the first configuration element of each extension to
 * the wvsjmxclient point. Static accessors then hand out shared state: a lazily created
 * MRCPInterface for grammar tests, resource strings that fall back to their key, the plugin URL
 * and a cached Java executable path. TTS voices and installed languages are kept in the preference
 * store under keys built from a constant, a dot and a locale; loadVoicesFrom fills them from a
 * TTSVoiceFinder and clearVoiceCache resets them. Locale listeners sit in a static list and are
 * told of changes through notifyLocale.
 */
package com.ibm.voicetools.engines.mrcp;

import com.ibm.voicetools.engines.EngineGrammarTestInterface;
import com.ibm.voicetools.engines.EngineLocaleListener;
import com.ibm.voicetools.engines.mrcp.actions.MRCPTestDialog;
import com.ibm.voicetools.engines.mrcp.jmx.TTSVoiceFinder;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class MRCPEnginesPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static MRCPEnginesPlugin plugin;
	//Resource bundle.
	private static ResourceBundle resourceBundle = null;
	/**
	 * Stays null until the first call to getGrammarTestInterfaceInstance; stop releases its RMI
	 * client if it was created.
	 */
	private static MRCPInterface mrcpInstance = null;
	private static String stringJavaExecutablePath = null;
	public static final String ID = "com.ibm.voicetools.engines.mrcp";
	/**
	 * Filled by the constructor, so getConfigurationElements depends on the plugin having been
	 * constructed first.
	 */
	private static Vector extensionPoints = null;
	public static int MAX_TIMEOUT = 10 * 60000; // 10 min = (10*60000)

    /**
     * Shared by all callers; addLocaleListener accepts the same listener twice, and
     * removeLocaleListener drops only its first occurrence.
     */
    private static ArrayList localeListeners = new ArrayList();


	/**
	 * The constructor.
	 */
	public MRCPEnginesPlugin() {
		super();
		plugin = this;
		try {
			// The bundle is static, so a later construction reuses it; if the bundle is missing it
			// stays null, and getResourceString then returns keys unchanged.
			if (resourceBundle == null)
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.engines.mrcp.MRCPEnginesPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		// Recreated on each construction, so elements gathered by an earlier instance are dropped.
		extensionPoints = new Vector();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(
				"com.ibm.voicetools.engines.mrcp.wvsjmxclient");
		if (point != null) {
			IExtension[] extensions = point.getExtensions();
			for (int i=0; i < extensions.length; i++) {
				IConfigurationElement[] elements =
					extensions[i].getConfigurationElements();
				// Only the first element of each extension is kept, and extensions with no
				// elements add nothing.
				if (elements.length > 0) {
				extensionPoints.add(elements[0]);
				}
			}
		}
	}

	public static IConfigurationElement[] getConfigurationElements() {
		IConfigurationElement[] elements = 
			new IConfigurationElement[extensionPoints.size()];
		// Copies the Vector into a fresh array, so writing into the returned array does not alter
		// the stored list.
		for (int i = 0; i < extensionPoints.size(); i++) {
			elements[i] = (IConfigurationElement)extensionPoints.get(i);
		}
		return elements;
	}

			
	/**
	 * Returns the shared instance.
	 */
	public static MRCPEnginesPlugin getDefault() {
		return plugin;
	}
		
	/**
	 * Gets the EngineGrammarTestInterface instance
	 */

	public static EngineGrammarTestInterface getGrammarTestInterfaceInstance()
	{
		
		// Created on first request and reused afterwards; the MRCPInterface constructor tries to
		// set up its RMI client at that moment and keeps a null client if that fails.
		if (mrcpInstance == null)
		{
			mrcpInstance = new MRCPInterface();
		}
		
		
		return mrcpInstance;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getResourceBundle();
		try {
			// The key itself comes back both when no bundle was loaded and when the bundle lacks
			// the key.
			return bundle != null ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public static ResourceBundle getResourceBundle() { 
		return resourceBundle;
	}	
	/*
	 * @see AbstractUIPlugin#getWorkbench()
	 */
	public IWorkbench getWorkbench() {
		return super.getWorkbench();
	}
	
	public void stop(BundleContext context) throws CoreException{
	    // The shared interface and the test dialog's own interface each hold an RMI client, so
	    // both are released before the bundle stops.
	    if (mrcpInstance != null)
	       mrcpInstance.releaseRMI();
	    
	    if (MRCPTestDialog.mrcpIFace != null)
	    {
	        MRCPTestDialog.mrcpIFace.releaseRMI();
	    }

	   // Exceptions from the superclass stop are printed, not passed on to the caller.
	   try {
			super.stop(context);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	public static URL getMRCPEngineURL() throws CoreException
	{
		try {
			// Resolves this bundle's platform URL to a local URL; when resolution fails the error
			// is printed and null is returned.
			return FileLocator.resolve(new URL("platform:/plugin/com.ibm.voicetools.engines.mrcp"));
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null; 
	}
		
	public static String getJavaExecutablePath()
	{
		// Resolved only once and kept in a static field, so later calls return the same path
		// without looking again.
		if(stringJavaExecutablePath == null){

			URL JavaExecutableURL = null;

			// The path climbs three levels up from the wvrsim plugin to reach the toolkit's
			// bundled JRE.
			String stringURLPlatformPath = "platform:/plugin/"+
			"com.ibm.voicetools.browser.wvrsim" +
			"/../../../voicetoolkit/jvm/jre/bin/javaw.exe";

			try {
				JavaExecutableURL = FileLocator.resolve( new URL ( stringURLPlatformPath ));
			} catch (IOException e) {
				System.out.println("Exception in resolving the path");
			}

			// Use the bundled javaw.exe when it resolves to a file,
			// otherwise the java of the running JVM.

			if ( JavaExecutableURL != null && JavaExecutableURL.getProtocol().equals("file")){

				// Turns a file URL into a native path, e.g. "file:/c:/vt/jre/bin/javaw.exe" becomes
				// "c:\vt\jre\bin\javaw.exe" on Windows.
				stringJavaExecutablePath = VoiceToolkit.getFileURLPath(JavaExecutableURL);
			}
			else{

				// For example, a java.home of "/opt/jre" gives "/opt/jre/bin/java" on a Unix
				// system.
				stringJavaExecutablePath = new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath();

			}
			System.out.println("Java.exe : "+stringJavaExecutablePath);
		}
		return stringJavaExecutablePath;

	}

    public static void addLocaleListener(EngineLocaleListener listener) {
        localeListeners.add(listener);
    }

    public static void removeLocaleListener(EngineLocaleListener listener) {
        int pos = localeListeners.indexOf(listener);
        // Nothing is removed when the listener was never added.
        if (pos != -1)
            localeListeners.remove(pos);
    }

    public static void notifyLocale(String gloc) {
        String xx;
        String yy;
        Locale loc;
        EngineLocaleListener listener;
        // With no listeners, the locale string is not parsed at all.
        int max = localeListeners.size();
        if (max > 0) {
	    	// Expects at least five characters, with the language at positions 0 to 1 and the
	    	// country at 3 to 4; "en_US" gives Locale("en", "US"), and the separator character is
	    	// ignored.
	    	xx = gloc.substring(0, 2);
	    	yy = gloc.substring(3, 5);
	        loc = new Locale(xx, yy);
	        for (int i = 0; i < max; i++) {
	            listener = (EngineLocaleListener) localeListeners.get(i);
	            listener.localeChanged(loc);
	        }
        }
    }

	public static TTSVoice getTTSVoicePreference(Locale locale) {
        // The key is the constant, a dot and the locale's text, e.g. "ttsVoice.en_US".
        String key = MRCPPreferenceConstants.P_TTS_VOICE + "." + locale;
		String val = getDefault().getPreferenceStore().getString(key);
		if (val == null) {
			return TTSVoice.DEFAULT;
		}	
		// Returns null when the stored value does not have exactly four slash-separated parts; see
		// TTSVoice.parseFromPreference.
		return TTSVoice.parseFromPreference(val);
	}

	public TTSVoice[] getCachedTTSVoiceList(Locale locale) {
        String key = MRCPPreferenceConstants.P_TTS_VOICELIST + "." + locale;
        // Key has the form "ttsVoiceList.en_US"; entries that fail to parse are dropped by
        // parseFromPreferenceList.
        String val = getPreferenceStore().getString(key);
        if (val == null) {
        	return new TTSVoice[]{ TTSVoice.DEFAULT };
        }
        return TTSVoice.parseFromPreferenceList(val);
	}

	private void cacheTTSVoiceList(Locale locale, List voiceList) {
        String key = MRCPPreferenceConstants.P_TTS_VOICELIST + "." + locale;
		StringBuffer buf = new StringBuffer();
		Iterator iter = voiceList.iterator();
		while (iter.hasNext()) {
			TTSVoice voice = (TTSVoice)iter.next();
			buf.append(voice.getPreferenceValue());
			buf.append(",");
		}
		// Removes the comma added after the last voice, so [DEFAULT, V] is stored as
		// "_/Default/_/_," followed by V's preference value.
		String val = buf.toString().substring(0, buf.length() - 1);
		getPreferenceStore().setValue(key, val);
	}

    public void loadVoicesFrom(String baseURL) throws Exception {
		TTSVoiceFinder finder = new TTSVoiceFinder(baseURL);
		String installedLangs = finder.getInstalledASRLanguages();
		// When the finder reports no languages, nothing is written and voices cached earlier stay
		// in place.
		if (installedLangs != null) {
			getPluginPreferences().setValue(MRCPPreferenceConstants.P_INSTALLED_LANGS, installedLangs);
			Map locales = finder.getAllVoices();
			Iterator localesiter = locales.keySet().iterator();
			while (localesiter.hasNext()) {
				String lang = (String)localesiter.next();
				List voices = (List)locales.get(lang);
				if (voices != null) {
					List voicelist = new ArrayList();
					// The Default voice always comes first in each cached list, ahead of the
					// voices the finder reported.
					voicelist.add(TTSVoice.DEFAULT);
					voicelist.addAll(voices);
					cacheTTSVoiceList(TTSVoiceFinder.getLocale(lang), voicelist);
				}
			}
		}
	}

	public String getInstalledLanguages() {
		return getPluginPreferences().getString(MRCPPreferenceConstants.P_INSTALLED_LANGS);
	}

    public static Locale getLocale() {
        // Relies on the shared instance already being set by the constructor.
        Plugin voiceToolkitPlugin = MRCPEnginesPlugin.getDefault();
        String loc = voiceToolkitPlugin.getPluginPreferences().getString(
        				MRCPPreferenceConstants.P_LOCALE);
        return TTSVoiceFinder.getLocale(loc);
    }

	public void clearVoiceCache() {
		IPreferenceStore prefstore = getPreferenceStore();
		prefstore.setToDefault(MRCPPreferenceConstants.P_INSTALLED_LANGS);
		// Resets only the locales that MRCPEngineWorker reports; cached keys for any other locale
		// keep their values.
		Locale[] locales = (new MRCPEngineWorker()).getLocales();
		for (int i = 0; i < locales.length; i++) {
	        prefstore.setToDefault(MRCPPreferenceConstants.P_TTS_VOICE + "." + locales[i]);
	        prefstore.setToDefault(MRCPPreferenceConstants.P_TTS_VOICELIST + "." + locales[i]);
		}
	}
}
