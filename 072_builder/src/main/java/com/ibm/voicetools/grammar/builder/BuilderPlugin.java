/*
 * UI plug-in that keeps the most recently constructed instance in a static field and offers static
 * helpers built on the voice toolkit's default locale. That locale is read from the toolkit
 * plug-in's preference store, then trimmed and upper-cased. isDBLang and getTargetDirectory both
 * use it.
 */
package com.ibm.voicetools.grammar.builder;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BuilderPlugin extends AbstractUIPlugin 
{
    private static BuilderPlugin instance = null;
    
    /**
     * Constructor for BuilderPlugin
     */
    public BuilderPlugin() 
    {
        super();
        // Until the platform constructs the plug-in, getInstance returns null.
        instance = this;
    }

    static public BuilderPlugin getInstance()
    {
        return instance;
    }
    
    /**
	 * Get toolkit locale
	 */
	public static String getToolkitLocale()
	{
		String locale = null;
		// The result stays null when the toolkit plug-in or its preference store is unavailable.
		if (VoiceToolkitPlugin.getDefault() != null)
		{
			IPreferenceStore preferenceStore = VoiceToolkitPlugin.getDefault().getPreferenceStore();
			if (preferenceStore != null)
			{
				locale = preferenceStore.getString("DEFAULT_LOCALE");
				locale = locale.trim();
				locale = locale.toUpperCase();
			}
		}
		return locale;
	}
    
	/**
	 * Whether the toolkit locale is a double-byte language (the build of GrammarVisitor asks).
	 */
	public static boolean isDBLang()
	{
		// The comparison ignores case, so the upper-cased "ZH_CN" matches "Zh_CN". A null locale
		// never matches.
		String[] dbLocales = { "JA_JP", "Zh_CN" };
		String buildLang = getToolkitLocale();
		for (int i = 0; i < dbLocales.length; i++)
			if (dbLocales[i].equalsIgnoreCase(buildLang))
				return true;
		return false;
	}

	public static String getTargetDirectory(IResource r)
	{
		// Example: project at /ws/p, resource src/a.gram and locale EN_US on a '/' system give
		// "/ws/p/fsgWin/src/a.gram/EN_US". A null locale appends "null".
		return
			r.getProject().getLocation().toString() + File.separator + "fsg" 
			+ "Win" 
			+ File.separator + r.getProjectRelativePath()
			+ File.separator + getToolkitLocale();
	}
	
  
}
