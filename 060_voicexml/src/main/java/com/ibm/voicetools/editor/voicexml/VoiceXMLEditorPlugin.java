/*
 * The Eclipse UI plug-in class for the VoiceXML editor is kept as a static singleton, and the
 * editor's actions reach it through getInstance. The constructor records the instance, builds the
 * shared message logger and touches the preference store. initializeDefaultPreferences then writes
 * the editor defaults into a store that CommonPreferencesPlugin holds under the content type id
 * from getContentTypeId. The registry getters hand out process-wide singletons, and shutdown
 * disposes shared text colors after the superclass has shut down.
 */
package com.ibm.voicetools.editor.voicexml;

import com.ibm.etools.logging.util.AbstractMessageLogger;
import com.ibm.etools.logging.util.IPluginHelper;
import com.ibm.etools.logging.util.MsgLogger;
import com.ibm.etools.logging.util.PluginHelperImpl;
import com.ibm.sed.edit.registry.AdapterFactoryRegistry;
import com.ibm.sed.edit.registry.AdapterFactoryRegistryImpl;
import com.ibm.sed.edit.registry.CleanupRegistry;
import com.ibm.sed.edit.registry.CleanupRegistryImpl;
import com.ibm.sed.edit.registry.embedded.EmbeddedAdapterFactoryRegistryImpl;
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

public class VoiceXMLEditorPlugin extends AbstractUIPlugin implements
		IPluginHelper {
	/**
	 * The same string serves as PLUGIN_ID in the registry reader when it looks up its extension
	 * point.
	 */
	public static final String ID = "com.ibm.voicetools.editor.voicexml"; //$NON-NLS-1$

	/**
	 * The constructor sets this field, and getDefault and getInstance both return it, so it is
	 * null until a plug-in object exists and then holds the latest one built.
	 */
	protected static VoiceXMLEditorPlugin instance = null;

    // Plugin Helper
    private static MsgLogger msgLogger = null;

	public VoiceXMLEditorPlugin() {
		super();
		// The instance is stored first so that the static accessors work as soon as construction
		// reaches them.
		instance = this;
        msgLogger = getMsgLogger();
		// This call is made only for its side effect of creating the store; the returned value is
		// not kept.
		getPreferenceStore();

	}

	/**
	 * Returns the shared instance.
	 */
	public static VoiceXMLEditorPlugin getDefault() {
		return instance;
	}

	public static VoiceXMLEditorPlugin getInstance() {
		return instance;
	}

	/**
	 * Returns the message logger.
	 */
    public MsgLogger getMsgLogger() {
        // The logger is created on the first call and cached in a static field, so all later
        // callers share one logger, named from this plug-in by PluginHelperImpl.
        if (msgLogger == null) {
            msgLogger = ((MsgLogger) MsgLogger.getFactory().getLogger(
             PluginHelperImpl.getMsgLoggerName(this), this));
        }
        return msgLogger;
    }

    public Hashtable getMsgLoggerConfig() {
        return getMsgLoggerConfig((Plugin)this);
    }

    public Hashtable getMsgLoggerConfig(Plugin plugin) {
        // A fresh helper is made on each call and is not kept.
        PluginHelperImpl pluginHelper = new PluginHelperImpl ();
        return pluginHelper.getMsgLoggerConfig(plugin);
    }

    /**
     * These getters return shared singletons from the sed registries, so every caller gets the
     * same registry objects.
     */
    public AdapterFactoryRegistry getAdapterFactoryRegistry() {
        return AdapterFactoryRegistryImpl.getInstance();
    }

    public AdapterFactoryRegistry getEmbeddedAdapterFactoryRegistry() {
        return EmbeddedAdapterFactoryRegistryImpl.getInstance();
    }
    public CleanupRegistry getCleanupRegistry() {
        return CleanupRegistryImpl.getInstance();
    }



    /**
     * The cast requires getMsgLogger to have produced an AbstractMessageLogger; any other logger
     * type makes it throw ClassCastException.
     */
    public void setMsgLoggerConfig(Hashtable table) {
        ((AbstractMessageLogger) getMsgLogger()).setMsgLoggerConfig(table);
        return ;
    }

	/**
	 * Initializes a preference store with default preference values for this
	 * plug-in.
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store) {
		// The store parameter is not used: defaults go into the store that CommonPreferencesPlugin
		// keeps for this content type id, which is created here and then fetched.
		CommonPreferencesPlugin.getDefault().createPreferenceStore(
				getContentTypeId());

		IPreferenceStore pref = CommonPreferencesPlugin.getDefault()
				.getPreferenceStore(getContentTypeId());

		// preference setting for common use

        // file content encoding
		pref.setDefault("inputCodeset", //$NON-NLS-1$
         "UTF-8"); //$NON-NLS-1$
		pref.setDefault("outputCodeset", //$NON-NLS-1$
         "UTF-8"); //$NON-NLS-1$
		pref.setDefault("endOfLineCode", //$NON-NLS-1$
         new String());
		pref.setDefault("lineNumberRuler", false); //$NON-NLS-1$
		pref.setDefault("overviewRuler", true); //$NON-NLS-1$
		pref.setDefault("showHoverHelp", true); //$NON-NLS-1$

		pref.setDefault("editorCurrentLine", true); //$NON-NLS-1$
		pref.setDefault("tabWidth", 4); //$NON-NLS-1$
        // This links the fontStyle key to the workbench text font rather than giving it a fixed
        // default.
        WorkbenchChainedTextFontFieldEditor.startPropagate(pref,
         "fontStyle"); //$NON-NLS-1$

        // source formatting setting
		pref.setDefault("formattingSupported", true); //$NON-NLS-1$
		pref.setDefault("splitLines", //$NON-NLS-1$
         false);
        pref.setDefault("splitLinesUsingEditorsWidth", //$NON-NLS-1$
         true);
		pref.setDefault("lineWidth", 72); //$NON-NLS-1$
		pref.setDefault("splitMultiAttrs", //$NON-NLS-1$
         false);
		pref.setDefault("indentUsingTabs", //$NON-NLS-1$
         true);
		pref.setDefault("clearAllBlankLines", //$NON-NLS-1$
         false);

        // contentassist.
        pref.setDefault("contentAssistSupported", true); //$NON-NLS-1$
        pref.setDefault("autoPropose", true); //$NON-NLS-1$
        pref.setDefault("autoProposeCode", "<"); //$NON-NLS-1$ //$NON-NLS-2$

        // markupcasing
        pref.setDefault(
         "preferredMarkupCaseSupported", //$NON-NLS-1$
         false);
        pref.setDefault("tagNameCase", //$NON-NLS-1$
         1);
        pref.setDefault("attrNameCase", //$NON-NLS-1$
         1);

		// preference setting for XML use
		pref
				.setDefault(
						"editorValidationMethod", //$NON-NLS-1$
						"validation_content_model"); //$NON-NLS-1$


		//MatchingBrackets(StructeredTextViewer)
		
		pref.setDefault("matchingBrackets", true); //$NON-NLS-1$

		// Colors go through PreferenceConverter, which writes an RGB as a string default under the
		// key.
		PreferenceConverter
		.setDefault(
			pref,
			"matchingBracketsColor", //$NON-NLS-1$
			new RGB(192, 192, 192));
		

		//EditorCurrentLine(TextSourceViewerConfiguration)
		pref.setDefault("editorCurrentLine", true); //$NON-NLS-1$
		PreferenceConverter
		.setDefault(
			pref,
			"currentLineColor", //$NON-NLS-1$
			new RGB(225, 235, 224));
		

		//Print Margin(TextSourceViewerConfiguration)
		pref.setDefault("printMargin", true); //$NON-NLS-1$
		PreferenceConverter
		.setDefault(
			pref,
			"printMarginColor", //$NON-NLS-1$
			new RGB(176, 180, 185));	

		//PRINT_MARGIN_COLUMN
		pref.setDefault(
		"printMarginColumn", //$NON-NLS-1$
		80);
	
        // This is for inferred grammar
        pref.setDefault("useInferredGrammar", true); //$NON-NLS-1$

		pref.setDefault("lastActivePage", 0); //$NON-NLS-1$

	}

	/**
	 * This method is called upon plug-in shutdown
	 */
	public void shutdown() throws CoreException {
		// The superclass shuts down first; color disposal follows, and its failures cannot stop
		// the plug-in's shutdown.
		super.shutdown();

		// shutdown routine for the color instances
		//
		try {
			// This returns null when no color set was ever created; an empty list makes next()
			// throw, and the catch below absorbs that along with any other failure during
			// disposal.
			List allColorsInstances = StructuredTextColors.getInstancesIfExists();
			if (allColorsInstances != null) {
				((StructuredTextColors) allColorsInstances.iterator().next()).dispose();
			}
		}
		catch (Exception e) {
			// not worth reporting during shutdown
		}
	}

		/**
	 * This method is called to gather content type id
	 */
	public String getContentTypeId  ()
	{
		// This id keys the CommonPreferencesPlugin store that initializeDefaultPreferences fills.
		return "com.ibm.sed.manage.VOICEXML"; //$NON-NLS-1$
	}


}
