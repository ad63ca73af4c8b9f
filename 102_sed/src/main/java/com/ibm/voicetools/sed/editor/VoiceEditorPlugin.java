package com.ibm.voicetools.sed.editor;

import com.ibm.etools.logging.util.AbstractMessageLogger;
import com.ibm.etools.logging.util.AbstractMessageLoggerFactory;
import com.ibm.etools.logging.util.IPluginHelper;
import com.ibm.etools.logging.util.MsgLogger;
import com.ibm.etools.logging.util.PluginHelperImpl;
import com.ibm.sed.editor.IDesignViewerFactory;
import com.ibm.sed.preferences.CommonPreferencesPlugin;

import java.util.Hashtable;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.WorkbenchChainedTextFontFieldEditor;

/**
 * This is the unique plugin class for a plugin that uses SED for an XML
 * editor. Note: an extension to this plugin can provide a non-sed-generated
 * page in the editor (eg a graphical editor).
 */

public class VoiceEditorPlugin extends AbstractUIPlugin implements IPluginHelper {

	private static final String copyright = "(c) Copyright Example Corporation 2001,2002,2003.";

	// singleton instance
	protected static VoiceEditorPlugin instance = null;	// note: use getInstance
														// instead of direct
														// reference
														// to instance
	/*
	 * msgLogger unique to this plugin
	 */
	private static MsgLogger msgLogger = null;

	public static final String ID = "com.ibm.voicetools.sed.editor"; //$NON-NLS-1$// this plugin id

	/**
	 * VoiceEditorPlugin constructor
	 */
	public VoiceEditorPlugin() {
		super();
		// The static instance is set before the logger and preference store are touched, so code
		// they trigger can already reach getDefault().
		instance = this;

		// Created eagerly here; getMsgLogger would otherwise create it on its first call.
		msgLogger = getMsgLogger();

		// ensure preference store is used to initialize default preferences
		initializeDefaultPreferences(getPreferenceStore());
	}

	/**
	 * Retrieves the default instance for this singleton.
	 * 
	 * @return Returns a VoiceEditorPlugin
	 */
	public static VoiceEditorPlugin getDefault() {
		// getDefault and getInstance return the same field, which is null until the constructor
		// has run.
		return instance;
	}

	/**
	 * Retrieves the default instance for this singleton.
	 * 
	 * @return Returns a VoiceEditorPlugin
	 */
	public static VoiceEditorPlugin getInstance() {
		return instance;
	}

	/**
	 * Gets the message logger for this plugin, creating it on first use.
	 */
	public MsgLogger getMsgLogger() {
		// The logger is static, so the first plugin instance to get here fixes the logger for
		// every later caller.
		if (this.msgLogger == null) {
			AbstractMessageLoggerFactory amlf = MsgLogger.getFactory();
			
			// The logger name is derived from this plugin, and this plugin is passed as the helper
			// that supplies the configuration.
			this.msgLogger = (MsgLogger) amlf.getLogger(new PluginHelperImpl().getMsgLoggerName(this), this);
		}

		return this.msgLogger;
	}

	public Hashtable getMsgLoggerConfig() {
		// just pass this instance
		return getMsgLoggerConfig(this);
	}

	/**
	 * Gets the message logger configuration for the given plugin.
	 */
	public Hashtable getMsgLoggerConfig(Plugin p) {
		return new PluginHelperImpl().getMsgLoggerConfig(p);
	}

	/**
	 * Allows editors to contribute a Visual Page to the form
	 */
	public IDesignViewerFactory getRegisteredDesignViewerFactory() {
		// A new reader is made on each call, but the factory it finds is cached in a static field,
		// so the registry is read again only while none has been found.
		VoiceEditorPluginRegistryReader voiceEditorPluginRegistryReader = new VoiceEditorPluginRegistryReader();
		return voiceEditorPluginRegistryReader.getRegisteredDesignViewerFactory();
	}

	public com.ibm.sed.edit.registry.AdapterFactoryRegistry getAdapterFactoryRegistry() {
		return com.ibm.sed.edit.registry.AdapterFactoryRegistryImpl.getInstance();
	}

	public com.ibm.sed.edit.registry.AdapterFactoryRegistry getEmbeddedAdapterFactoryRegistry() {
		return	com.ibm.sed.edit.registry.embedded.EmbeddedAdapterFactoryRegistryImpl.getInstance();
	}

	public com.ibm.sed.edit.registry.CleanupRegistry getCleanupRegistry() {
		return com.ibm.sed.edit.registry.CleanupRegistryImpl.getInstance();
	}

	/**
	 * The factory's logger must be an AbstractMessageLogger, or this cast throws
	 * ClassCastException.
	 */
	public void setMsgLoggerConfig(Hashtable config) {
		((AbstractMessageLogger) getMsgLogger()).setMsgLoggerConfig(config);
	}

	/**
	 * Gets the local preference store, used for common editor preferences
	 */
	public IPreferenceStore getLocalPreferenceStore() {
		// The store for this content type id is created before it is fetched, so the following get
		// has a store to return.
		CommonPreferencesPlugin.getDefault().createPreferenceStore(editorUniqueGetContentTypeId());
		return CommonPreferencesPlugin.getDefault().getPreferenceStore(editorUniqueGetContentTypeId());
	}

	/**
	 * Initializes the default plugin preference values
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store) {

		// Editor defaults go to the common store keyed by the content type id; only the page state
		// at the end goes to this plugin's own store.
		IPreferenceStore localstore = getLocalPreferenceStore();

		localstore.setDefault("inputCodeset", "UTF-8");
		localstore.setDefault("outputCodeset", "UTF-8");
		localstore.setDefault("endOfLineCode", new String());
		localstore.setDefault("showLineNumbers", false);
		localstore.setDefault("showOverviewRuler", true);
		localstore.setDefault("highlightCurrentLine", true);
		localstore.setDefault("tabWidth", 4);
		// Font style is propagated from the workbench text font instead of being given a fixed
		// default.
		WorkbenchChainedTextFontFieldEditor.startPropagate(localstore, "fontStyle");

		localstore.setDefault("formattingSupported", true);
		localstore.setDefault("splitLines", false);
		localstore.setDefault("splitLinesUsingEditorsWidth", true);
		localstore.setDefault("lineWidth", 72);
		localstore.setDefault("splitMultiAttrs", false);
		localstore.setDefault("indentUsingTabs", true);
		localstore.setDefault("clearAllBlankLines", false);

		localstore.setDefault("contentAssistSupported", true);
		localstore.setDefault("autoPropose", true);
		localstore.setDefault("autoProposeCode", "<");  //$NON-NLS-1$

		localstore.setDefault("preferredMarkupCaseSupported", false);
		localstore.setDefault("tagNameCase", 1);
		localstore.setDefault("attrNameCase", 1);

		// client area - default values for which sub-page active
		store.setDefault("hoverHelp", true);
		// Index 0 selects the first sub-page when there is no saved value.
		store.setDefault("lastActivePage", 0);
	}

	/**
	 * Return a name or identifier that unique identifies the content, eg:
	 * cssfile, xsdfile, etc.
	 */
	public String editorUniqueGetContentTypeId() {
		// Subclasses override this; getLocalPreferenceStore uses the value both to create and to
		// fetch the store.
		return "";
	}
}
