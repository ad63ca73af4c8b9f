package com.ibm.voicetools.editor.multipage.loaders.old;

import com.ibm.voicetools.editor.multipage.DynamicGraphicalEditorPlugin;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.ui.internal.registry.RegistryReader;

/**
 * This class reads the "dynamicEditorManager" extension point.
 */
public class DynamicEditorReader extends RegistryReader {
	/** Extension point ID */
	public static final String PL_DYNAMIC_EDITOR_MANAGER = "dynamicEditorManager"; //$NON-NLS-1$
	/** Tags and attributes used in extension point xml */
	public static final String TAG_EDITOR_MANAGER = "editorManager";
	public static final String TAG_EDITOR_MANAGER_PAGE = "editorManagerPage";
	public static final String ATT_EDITOR_MANAGER_ID = "id";
	public static final String ATT_EDITOR_MANAGER_NAME = "name";
	public static final String ATT_EDITOR_MANAGER_LABEL = "label";
	public static final String ATT_EDITOR_MANAGER_CLASS = "class";
	public static final String ATT_EDITOR_MANAGER_OBJECTCLASS = "objectClass";
	public static final String ATT_EDITOR_MANAGER_ICON = "icon";
	public static final String ATT_EDITOR_MANAGER_ADAPTABLE = "adaptable";
	public static final String ATT_EDITOR_MANAGER_PAGE_ID = "id";
	public static final String ATT_EDITOR_MANAGER_PAGE_NAME = "name";
	public static final String ATT_EDITOR_MANAGER_PAGE_LABEL = "label";
	public static final String ATT_EDITOR_MANAGER_PAGE_CLASS = "class";
	public static final String ATT_EDITOR_MANAGER_PAGE_ICON = "icon";

	protected DynamicEditorContributorManager manager;
	/**
	 * Constructor for DynamicEditorReader for passing in the DynamicEditorContributorManager
	 * 
	 * @param manager DynamicEditorContributorManager
	 */
	public DynamicEditorReader(DynamicEditorContributorManager manager) {
		this.manager = manager;
	}
	/**
	 * 
	 * @param element org.eclipse.core.runtime.IConfigurationElement
	 * @return boolean
	 */
	protected boolean readElement(IConfigurationElement element) {
		// The children are read even when processManagerElement returned early on a missing
		// attribute.
		if (element.getName().equals(TAG_EDITOR_MANAGER)) {
			processManagerElement(element);
			readElementChildren(element);
			return true;
		} else if (element.getName().equals(TAG_EDITOR_MANAGER_PAGE)) {
			// Returning true marks a page element as handled, though nothing is done with it here.
			return true;
		}
		return false;
	}
	/**
	 * The "editorManager" element was found.
	 * 
	 * This creates a DynamicEditorContributor from the element
	 * and registers it for the element's object class.
	 * 
	 * @param element org.eclipse.core.runtime.IConfigurationElement
	 */
	protected void processManagerElement(IConfigurationElement element) {
		// The namespace of the declaring extension, that is, the id of the contributing plug-in.
		String pluginId = element.getDeclaringExtension().getNamespace();
		String id = element.getAttribute(ATT_EDITOR_MANAGER_ID);
		String name = element.getAttribute(ATT_EDITOR_MANAGER_NAME);
		String label = element.getAttribute(ATT_EDITOR_MANAGER_LABEL);
		String classes = element.getAttribute(ATT_EDITOR_MANAGER_OBJECTCLASS);
		String pluginClass = element.getAttribute(ATT_EDITOR_MANAGER_CLASS);
		String icon = element.getAttribute(ATT_EDITOR_MANAGER_ICON);
		String adaptableStr = element.getAttribute(ATT_EDITOR_MANAGER_ADAPTABLE);		 
		boolean adaptable = false;

		// The id, objectClass, class and adaptable attributes are required. If any one is missing,
		// it is logged and no contributor is registered. Name, label and icon fall back to an
		// empty string.
		if (null == id) {
			RegistryReader.logMissingAttribute(element, ATT_EDITOR_MANAGER_ID);
			// cancel processing of this element and its children
			return;
		}
		if ( null == name ) {
			name = "";
		}
		if ( null == label ) {
			label = "";
		}
		if ( null == classes ) {
			RegistryReader.logMissingAttribute(element, ATT_EDITOR_MANAGER_OBJECTCLASS);
			// cancel processing of this element and its children
			return;
		}
		if ( null == pluginClass ) {
			RegistryReader.logMissingAttribute(element, ATT_EDITOR_MANAGER_CLASS);
			// cancel processing of this element and its children
			return;
		}
		if ( null == adaptableStr ) {
			RegistryReader.logMissingAttribute(element, ATT_EDITOR_MANAGER_ADAPTABLE);
			// cancel processing of this element and its children
			return;
		}
		// Only "true" in any case sets adaptable. For example, "TRUE" gives true, while "yes" or
		// "1" gives false.
		if ( adaptableStr.equalsIgnoreCase("true") ) {
			adaptable = true;
		}
		if ( null == icon ) {
			icon = "";
		}
			
		// These are reached only after all required attributes are present.
		IConfigurationElement editorPages[] = element.getChildren();
		for (int i=0; i<editorPages.length; i++) {
			processChildElement(editorPages[i]);
		}
		IDynamicEditorContributor dynamicEditorContributor = new 
		DynamicEditorContributor(pluginId, id, name, label, classes, pluginClass, icon, adaptable, element);
		// Registered under the raw objectClass value, exactly as written in the extension.
		registerContributor(classes, dynamicEditorContributor);
		
	}
	private void processChildElement(IConfigurationElement element) {
		if (element.getName().equals(TAG_EDITOR_MANAGER_PAGE)) {
		}
	}
	/**
	 * Associate the given object contribution with the
	 * given className.
	 */
	protected void registerContributor(String classes, IDynamicEditorContributor contribution) {
		manager.registerContributor(contribution, classes);
	}
	/**
	 * Reads the dynamic editor manager extensions within a registry.
	 */
	public void registerDynamicEditors(IExtensionRegistry registry) {
		// Reads the dynamicEditorManager point declared under this plug-in's symbolic name, that
		// is, "<symbolicName>.dynamicEditorManager".
		readRegistry(registry, DynamicGraphicalEditorPlugin.getDefault().getBundle().getSymbolicName(), PL_DYNAMIC_EDITOR_MANAGER);
	}
}
