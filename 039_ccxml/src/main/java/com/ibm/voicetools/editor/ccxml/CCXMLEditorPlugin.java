package com.ibm.voicetools.editor.ccxml;

import com.ibm.etools.logging.util.AbstractMessageLogger;
import com.ibm.etools.logging.util.IPluginHelper;
import com.ibm.etools.logging.util.MsgLogger;
import com.ibm.etools.logging.util.PluginHelperImpl;
import com.ibm.sed.edit.registry.AdapterFactoryRegistry;
import com.ibm.sed.edit.registry.AdapterFactoryRegistryImpl;
import com.ibm.sed.edit.registry.CleanupRegistry;
import com.ibm.sed.edit.registry.CleanupRegistryImpl;
import com.ibm.sed.editor.StructuredTextColors;
import com.ibm.sed.preferences.CommonPreferencesPlugin;

import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.WorkbenchChainedTextFontFieldEditor;

/**
 * Represents the CCXML plugin
 */
public class CCXMLEditorPlugin extends AbstractUIPlugin implements IPluginHelper {
	/** The Id of the plugin */
	public static final String ID = "com.ibm.voicetools.editor.ccxml"; //$NON-NLS-1$
	
	/** The single instance */
	protected static CCXMLEditorPlugin instance = null;

	/** The single instance of MsgLogger */
	private static MsgLogger msgLogger = null;
	/**
	 * Constructor
	 */
	public CCXMLEditorPlugin() {
		// getDefault() and getInstance() return null until the plug-in is constructed. A later
		// construction replaces it.
		instance = this;
		// The logger is static and created on first use, so every instance shares the logger named
		// after the first plugin passed in.
		getMsgLogger();
		// AbstractUIPlugin creates its preference store on first access, and that is what runs
		// initializeDefaultPreferences, so the defaults are in place once construction finishes.
		getPreferenceStore();
	}
	/**
	 * Getter method
	 * @return CCXMLEditorPlugin
	 */
	public static CCXMLEditorPlugin getDefault() {
		return instance;
	}
	/**
	 * Getter method
	 * @return CCXMLEditorPlugin
	 */
	public static CCXMLEditorPlugin getInstance() {
		return instance;
	}
	
	/**
	 * Class extending AbstractUIPlugin *should* implement this method.
	 * Otherwise the MsgLogger utility functions (logPageNotification
	 * and others) will not work.
	 * @return MsgLogger
	 */
	public MsgLogger getMsgLogger() {
		// Created lazily on the first call, whether from the constructor or from a logging
		// utility.
		if (msgLogger == null) {
			msgLogger =
				(MsgLogger) (MsgLogger
					.getFactory()).getLogger(
						PluginHelperImpl.getMsgLoggerName(this),
						this);
		}
		return msgLogger;
	}

	/**
	 * getter method.  Read the contextual data from .isd
	 * @see com.ibm.etools.logging.util.IPluginHelper#getMsgLoggerConfig()
	 */
	public Hashtable getMsgLoggerConfig() {
		return getMsgLoggerConfig(this);
	}

	/**
	 * getter method.  Read the contextual data from .isd
	 * @param currentPlugin Plugin
	 * @return Hashtable
	 */
	public Hashtable getMsgLoggerConfig(Plugin currentPlugin) {
		// A new helper is built on each call, and nothing is cached between calls.
		PluginHelperImpl ph = new PluginHelperImpl();
		return ph.getMsgLoggerConfig(currentPlugin);
	}
	
	/**
	 * Returns an AdapterFactoryRegistry.  This can be used to retrieve adapters for this content type.
	 * @return AdapterFactoryRegistry
	 */
	public AdapterFactoryRegistry getAdapterFactoryRegistry() {
		return AdapterFactoryRegistryImpl.getInstance();
	}

	/**
	 * Returns a CleanupRegistry.  This can be used to retrieve cleanup strategies for this content type.
	 * @return CleanupRegistry
	 */
	public CleanupRegistry getCleanupRegistry() {
		return CleanupRegistryImpl.getInstance();
	}

	/**
	 * Sets configuration information for the message logger.
	 *
	 * @param msgLoggerConfig Hashtable containing the properties for this
	 *      factory.
	 * @see Hashtable
	 */
	public void setMsgLoggerConfig(Hashtable msgLoggerConfig) {
		((AbstractMessageLogger)getMsgLogger()).setMsgLoggerConfig(msgLoggerConfig);
	}
	/**
	 * save default values in the preference store when they are not set yet.
	 */
	protected void initializeDefaultPreferences(IPreferenceStore prefStore) {
		// CommonPreferencesPlugin.getDefault().createPreferenceStore(getContentTypeId())
		// creates a default instance of the preference store merging all common or default 
		// preferences for all the sed based editors in a language.
		// individual editor based preferences are then used to overwrite
		// the defaults preferences.
		CommonPreferencesPlugin.getDefault().createPreferenceStore(getContentTypeId());
		// Defaults go into the common store for getContentTypeId(), which the line above creates.
		// Create and get must use the same id.
		IPreferenceStore store = CommonPreferencesPlugin.getDefault().getPreferenceStore(getContentTypeId());
		// codeset for reading, utf-8, utf-16...
		store.setDefault("inputCodeset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("outputCodeset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		// end of line code, platform specific or uix windows...
		store.setDefault("endOfLineCode", new String()); //$NON-NLS-1$
		
		// ui preferences that common accross languages
		store.setDefault("lineNumberRuler", false); //$NON-NLS-1$
		store.setDefault("overviewRuler", true); //$NON-NLS-1$
		store.setDefault("showHoverHelp", true); //$NON-NLS-1$
		store.setDefault("editorCurrentLine", true); //$NON-NLS-1$

		// appearance preferences that common accross languages for text font
		store.setDefault("tabWidth", 4); //$NON-NLS-1$
		// Ties the "fontStyle" key to the workbench text font instead of giving it a fixed
		// default.
		WorkbenchChainedTextFontFieldEditor.startPropagate(store, "fontStyle"); //$NON-NLS-1$

		// check if this language support formatting, this will enable 
		// format page in preferences.
		store.setDefault("formattingSupported", true); //$NON-NLS-1$

		// default preferences for formatting processor
		store.setDefault("splitLines", false); //$NON-NLS-1$
		store.setDefault("splitLinesUsingEditorsWidth", true); //$NON-NLS-1$
		store.setDefault("lineWidth", 72); //$NON-NLS-1$
		store.setDefault("splitMultiAttrs", false); //$NON-NLS-1$
		store.setDefault("indentUsingTabs", true); //$NON-NLS-1$
		store.setDefault("clearAllBlankLines", false); //$NON-NLS-1$
		
		// default preferences for the content assist proposals
		store.setDefault("contentAssistSupported", true); //$NON-NLS-1$
		store.setDefault("autoPropose", true); //$NON-NLS-1$
		store.setDefault("autoProposeCode",  "<"); //$NON-NLS-1$ //$NON-NLS-2$

		store.setDefault("preferredMarkupCaseSupported", false); //$NON-NLS-1$
		store.setDefault("tagNameCase", 1); //$NON-NLS-1$
		store.setDefault("attrNameCase", 1); //$NON-NLS-1$

		// default preferences for validation
		store.setDefault("editorValidationMethod", "validation_content_model"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// defaults for the editor preferences
		// Matching Brackets
		store.setDefault("matchingBrackets", true); //$NON-NLS-1$
		// RGB channels run from 0 to 255. PreferenceConverter stores the colour as a string
		// default under the key.
		PreferenceConverter.setDefault(store, "matchingBracketsColor", new RGB(192, 192, 192)); //$NON-NLS-1$
		store.setDefault("editorCurrentLine", true); //$NON-NLS-1$
		// Text Editing Highlight current line
		PreferenceConverter.setDefault(store, "currentLineColor", new RGB(225, 235, 224)); //$NON-NLS-1$
		store.setDefault("printMargin", true); //$NON-NLS-1$
		PreferenceConverter.setDefault(store, "printMarginColor", new RGB(176, 180, 185)); //$NON-NLS-1$
		store.setDefault("printMarginColumn", 80); //$NON-NLS-1$
		
		// default preferences for grammar
		store.setDefault("useInferredGrammar", true); //$NON-NLS-1$
		
		// default preferences for holding onto the last active page
		store.setDefault("lastActivePage", 0); //$NON-NLS-1$
		

	}
	/**
	 * This method is called when the plug-in is stopped
	 */
	public void shutdown() throws CoreException {
		// The superclass shuts down first. Any exception from disposing the colours is swallowed,
		// so it never makes shutdown fail.
		super.shutdown();
		try {
			// Null when no StructuredTextColors instance was ever created, and then nothing is
			// disposed.
			List strColors = StructuredTextColors.getInstancesIfExists();
			StructuredTextColors uiColors = null;
			if (strColors != null){
				// Only the first entry in the list is disposed.
				uiColors = (StructuredTextColors) strColors.iterator().next();
				uiColors.dispose();
			}
		}
		catch (Exception e) {
			// class was never established, so we can
			// always ignore
		}
		
	}

	public String getContentTypeId() {
		// This id names the shared preference store, so changing it separates this editor from its
		// stored preferences.
		return "com.ibm.sed.manage.CCXML"; //$NON-NLS-1$
	}
}
