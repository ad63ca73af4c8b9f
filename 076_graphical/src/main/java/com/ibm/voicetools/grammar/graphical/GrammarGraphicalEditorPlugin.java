/*
 * Runs as the plugin's activator. The constructor records the single instance in a static field
 * and loads an optional resource bundle, and start obtains the tag editor view activator. Static
 * helpers then look up localized strings with the key as fallback and find the active editor,
 * unwrapping a dynamic multipage editor to its current page. They also map a model object to its
 * edit part through that editor's viewer registry.
 */
package com.ibm.voicetools.grammar.graphical;

import com.ibm.voicetools.editor.multipage.IDynamicMultipageEditor;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.tageditor.SISREditorViewActivator;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class GrammarGraphicalEditorPlugin extends AbstractUIPlugin
{
	/**
	 * Set by the constructor; getDefault returns null until the platform has created the plugin.
	 */
	private static GrammarGraphicalEditorPlugin plugin;
	private ResourceBundle resourceBundle;

  public GrammarGraphicalEditorPlugin() {
  	super();
  	plugin = this;
	try {
		resourceBundle =
			ResourceBundle.getBundle(
				"com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPluginResources");
	} catch (MissingResourceException x) {
		// A missing bundle is not fatal; getResourceString then returns keys unchanged.
		resourceBundle = null;
	}
  	
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(BundleContext)
   */
  public void start(BundleContext context) throws Exception {
  	super.start(context);
	// Obtains the tag editor activator's shared instance as soon as this plugin starts.
	SISREditorViewActivator.getDefault();
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(BundleContext)
   */
  public void stop(BundleContext context) throws Exception {
  	super.stop(context);
  }
  
  
	/**
	 * Returns the shared instance.
	 */
	public static GrammarGraphicalEditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle ourBundle = getDefault().getResourceBundle();
		try {
			// Falls back to the key itself both when no bundle was loaded and when the key is
			// absent, so a missing entry still yields a readable string.
			return (ourBundle != null) ? ourBundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	
	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public IEditorPart getActiveEditor() 
	{
		IEditorPart editorPart = null;
		IWorkbenchWindow win = 
			GrammarGraphicalEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		if (win != null) {
			IWorkbenchPage page = win.getActivePage();
			if (page != null) {
				editorPart = page.getActiveEditor();
				if (editorPart != null) {
					// For a multipage editor, its active page is returned instead; if it reports
					// no active page, the outer editor is kept.
					if (editorPart instanceof IDynamicMultipageEditor) {
						IDynamicMultipageEditor multiPageEditor = 
							(IDynamicMultipageEditor)editorPart;
						IEditorPart activeEditor = 
							multiPageEditor.getActiveEditorPage();
						if (activeEditor != null) {
							editorPart = activeEditor;
						}
					}
				}
			}
		}
		return editorPart;
	}
	
	public EditPart getEditPartFor(Object model) {
		if (model == null) {
			return null;
		}
		EditPart retVal = null;
		IEditorPart activeEditor = getActiveEditor();
		// Only a GrammarBuilderEditor supplies the viewer whose registry maps model objects to
		// edit parts. Any other editor, or a model without a registered part, yields null.
		if ((activeEditor instanceof GrammarBuilderEditor)) {
			GrammarBuilderEditor editor = (GrammarBuilderEditor)activeEditor;
			GraphicalViewer viewer = editor.getGraphicalViewer();
			Map registry = viewer.getEditPartRegistry();
			if (registry != null) {
				Object o = registry.get(model);
				if (o instanceof EditPart) {
					retVal = (EditPart)o;
				}
			}
		}
		return retVal;
	}

}
