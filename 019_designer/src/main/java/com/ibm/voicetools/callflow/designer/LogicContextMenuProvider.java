/*
 * Fills the diagram editor's right-click menu with actions looked up by id in the editor's
 * ActionRegistry, placing them into the standard GEF action groups. The menu is rebuilt on every
 * showing: menuAboutToShow attaches a ContextMenuListener the first time, then calls
 * buildContextMenu. Most actions, and the alignment, simulation and extension submenus, are added
 * only when enabled or non-empty. Extra code-generation actions come from other plugins through
 * this plugin's extension point, grouped by contributing plugin with separators between the
 * groups.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.actions.CodeGenerationAction;
import com.ibm.voicetools.callflow.designer.actions.RDCGenAction;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.WorkbenchHelp;
import org.osgi.framework.Bundle;

public class LogicContextMenuProvider extends ContextMenuProvider {
	/**
	 * Together with EXTENSION_POINT_ID, names the extension point that other plugins extend to add
	 * code-generation actions.
	 */
	private static final String PLUGIN_ID = "com.ibm.voicetools.callflow.designer";
	private static final String EXTENSION_POINT_ID = "codeGenerationAction";
	/**
	 * Element name and attribute names read from each contribution; addExtension requires label
	 * and action, while icon and helpContextId are optional.
	 */
	private static final String EXTENSION_TAG = "codeGeneration";
	private static final String EXTENSION_TAG_ACTION_ATTRIB = "action";
	private static final String EXTENSION_TAG_LABEL_ATTRIB = "label";
	private static final String EXTENSION_TAG_ICON_ATTRIB = "icon";
	private static final String EXTENSION_TAG_HELP_ATTRIB = "helpContextId";
	
	private ActionRegistry actionRegistry;
	private ContextMenuListener contextMenuListener;
	
	/**
	 * Resolved once when the provider is built; point is null if no such extension point is
	 * registered, which getExtensions checks.
	 */
	IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint point = registry.getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
	

	public LogicContextMenuProvider(
		EditPartViewer viewer,
		ActionRegistry registry) {

		super(viewer);
		setActionRegistry(registry);
	}

	/**
	 * Every action looked up here is dereferenced, so each id used must be registered in the
	 * action registry.
	 */
	public void buildContextMenu(IMenuManager menu) {

		// Add standard action groups to the menu
		GEFActionConstants.addStandardActionGroups(menu);

		// Add actions to the menu
		IAction action;
	
		// Undo, redo, save and the RDC generation action are appended whatever their enabled
		// state, so they appear greyed out when unavailable.
		menu.appendToGroup(
			GEFActionConstants.GROUP_UNDO,
			getActionRegistry().getAction(ActionFactory.UNDO.getId()));
			
		menu.appendToGroup(
			GEFActionConstants.GROUP_UNDO,
			getActionRegistry().getAction(ActionFactory.REDO.getId()));

		action = getActionRegistry().getAction(ActionFactory.PASTE.getId());
		if(action.isEnabled())
		menu.appendToGroup(
			GEFActionConstants.GROUP_EDIT,
			action);

		action = getActionRegistry().getAction(ActionFactory.DELETE.getId());
		if(action.isEnabled())
		menu.appendToGroup(
			GEFActionConstants.GROUP_EDIT,
			action);
			
		// The alignment actions use GEF's standard alignment ids; the submenu is attached only if
		// at least one of them is enabled.
		MenuManager subMenu = new MenuManager(CallFlowResourceHandler.getString("AlignmentAction.AlignSubmenu.ActionLabelText"));
	

		action = getActionRegistry().getAction("org.eclipse.gef.align_left");
		if(action.isEnabled())
		subMenu.add(action);

		action = getActionRegistry().getAction("org.eclipse.gef.align_center");
		if(action.isEnabled())
		subMenu.add(action);

		action = getActionRegistry().getAction("org.eclipse.gef.align_right");
		if(action.isEnabled())
		subMenu.add(action);

		action = getActionRegistry().getAction("org.eclipse.gef.align_top");
		if(action.isEnabled())
		subMenu.add(action);

		action = getActionRegistry().getAction("org.eclipse.gef.align_middle");
		if(action.isEnabled())
		subMenu.add(action);

		action = getActionRegistry().getAction("org.eclipse.gef.align_bottom");
		if(action.isEnabled())
		subMenu.add(action);


		if (!subMenu.isEmpty())
		menu.appendToGroup(
			GEFActionConstants.GROUP_REST,
			subMenu);

		menu.appendToGroup(
			GEFActionConstants.GROUP_SAVE,
			getActionRegistry().getAction(ActionFactory.SAVE.getId()));

		action = getActionRegistry().getAction("Add Child");
		if(action.isEnabled())
		menu.appendToGroup(
			GEFActionConstants.GROUP_REST,
			action);

		action = getActionRegistry().getAction("Add Link");
		if(action.isEnabled())
		menu.appendToGroup(
			GEFActionConstants.GROUP_REST,
			action);

		action = getActionRegistry().getAction("Go There");
		if(action.isEnabled())
		menu.appendToGroup(
			GEFActionConstants.GROUP_REST,
			action);


//***************   Simulate SpeechSubmenu **********************

		MenuManager subSimulateMenu = new MenuManager(CallFlowResourceHandler.getString("SimulateAction.Call"));
	

		action = getActionRegistry().getAction("SimulateSpeech");
		if(action.isEnabled())
		subSimulateMenu.add(action);

		action = getActionRegistry().getAction("SimulateDTMF");
		if(action.isEnabled())
		subSimulateMenu.add(action);
		
		if (!subSimulateMenu.isEmpty())
		menu.appendToGroup(
			GEFActionConstants.GROUP_REST,
			subSimulateMenu);


//***************   extensions submenu **********************

        MenuManager persistentMenu = new MenuManager(CallFlowResourceHandler.getString("PersistentSaveSubMenu")); //$NON-NLS-1$

        // Fills the submenu from extension contributions; it stays off the menu when none are
        // found.
        getExtensions(persistentMenu);
        
        if (!persistentMenu.isEmpty())
        menu.appendToGroup(
            GEFActionConstants.GROUP_REST,
            persistentMenu);

//***************************************************

		action = getActionRegistry().getAction("Validate");
		if(action.isEnabled())
		menu.appendToGroup(
			GEFActionConstants.GROUP_REST,
			action);

		action = getActionRegistry().getAction("cfdCopy");
		if(action.isEnabled())
		menu.appendToGroup(
			GEFActionConstants.GROUP_EDIT,
			action);

        // The Import XML entry appears only when the resource string ImportAction reads exactly
        // enabled.
        String enableString = CallFlowResourceHandler.getString("ImportAction");
        if (enableString.equals("enabled")) //$NON-NLS-1$
        {
            action = getActionRegistry().getAction("Import XML");
            if(action.isEnabled())
            menu.appendToGroup(
                GEFActionConstants.GROUP_SAVE,
                action);
        }

		menu.appendToGroup(
			GEFActionConstants.GROUP_SAVE,
			getActionRegistry().getAction(RDCGenAction.ID));

		action = getActionRegistry().getAction("ShowPropertyPageAction");
		// Added with add rather than appendToGroup, so it lands after all the groups.
		menu.add(action);
		
	}


	private void setActionRegistry(ActionRegistry registry) {
		actionRegistry = registry;
	}

	private ActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/**
	 * Collects every codeGeneration element that has a label from all extensions of the point, in
	 * registry order, then adds each one as an action. After each action, a separator named after
	 * the next plugin is inserted when the next element comes from a different bundle. E.g.
	 * elements from plugins A, A, B give A-action, A-action, separator, B-action.
	 */
	private void getExtensions(MenuManager subMenu) 
	{
        IConfigurationElement[] configurationElements;
        IConfigurationElement configurationElement;
        IExtension[] extensions;
        IExtension extension;
		String label;

        Vector matchingExtensions = new Vector();

        if (point != null)
        {
	        extensions = point.getExtensions();
	
	        for (int iLoop =0;iLoop < extensions.length; iLoop++)
	        {
                extension = extensions[iLoop];
                configurationElements = extension.getConfigurationElements();
		
		        for (int jLoop =0; jLoop < configurationElements.length; jLoop++)
		        {
                    configurationElement = configurationElements[jLoop];
                    if (configurationElement.getName().equals(EXTENSION_TAG))
                    {
                        label = configurationElement.getAttribute(EXTENSION_TAG_LABEL_ATTRIB);
                        if (label != null)
                        {
                            matchingExtensions.add(configurationElement);
                        }
                    }
                }
            }
        }
//		add the extension actions, with a separator between different plugins
		for(int i = 0; i<matchingExtensions.size();i++){
			// The bundle's symbolic name identifies the contributing plugin for the separator
			// comparison.
			Bundle namespace = Platform.getBundle(((IConfigurationElement)matchingExtensions.elementAt(i)).getDeclaringExtension().getNamespace());
			String pluginName;
			pluginName = namespace.getSymbolicName();
			Separator sep = null;
			String nextPlugin;
			addExtension((IConfigurationElement)matchingExtensions.elementAt(i),subMenu);
			// Skips the lookahead for the last element, so i+1 never runs past the end.
			if(matchingExtensions.elementAt(i)!=matchingExtensions.lastElement()){
			Bundle namespc2 = Platform.getBundle(((IConfigurationElement)matchingExtensions.elementAt(i+1)).getDeclaringExtension().getNamespace());
			nextPlugin = namespc2.getSymbolicName();
			if(pluginName.compareTo(nextPlugin)!=0){
				sep = new Separator(nextPlugin);
				subMenu.add(sep);
	
			}
			}
			
				
		}
	}
	
        /**
         * Instantiates the class named by the action attribute, which must be a
         * CodeGenerationAction, and labels it. Entries lacking action or label are skipped, as is
         * any entry whose creation throws CoreException, which is printed.
         */
        private void addExtension(IConfigurationElement element, MenuManager subMenu)
    {
        try
        {
			String action, label, icon, help;
            label = element.getAttribute(EXTENSION_TAG_LABEL_ATTRIB);
            action = element.getAttribute(EXTENSION_TAG_ACTION_ATTRIB);
            icon = element.getAttribute(EXTENSION_TAG_ICON_ATTRIB);
            help = element.getAttribute(EXTENSION_TAG_HELP_ATTRIB);
            
            if ((action != null) && (label != null))
            {
                CodeGenerationAction editorAction;

                editorAction = (CodeGenerationAction) element.createExecutableExtension(EXTENSION_TAG_ACTION_ATTRIB);
                editorAction.setText(label);
                
                if (icon != null)
                {
					try
					{
						// The icon path is resolved inside the contributing plugin's bundle, not
						// this one; any failure is printed and the action is still added without
						// an image.
						Bundle namespace = Platform.getBundle(element.getDeclaringExtension().getNamespace());
						
						// create image descriptor
						ImageDescriptor idesc= ImageDescriptor.createFromURL(namespace.getEntry(icon));
						editorAction.setImageDescriptor(idesc);
					}
					catch (Exception ee)
					{
						ee.printStackTrace();
					}
                }
                
                if (help != null)
                {
                    // Asking for help on the action opens the help context id the contribution
                    // supplied.
                    editorAction.setHelpListener(new HelpListener()
                    {
                        public void helpRequested(HelpEvent e)
                        {
                            WorkbenchHelp.displayHelp(help);
                        }
                                            });
                }
                
                subMenu.add(editorAction);
            }
        }
        catch(CoreException ce)
        {
            ce.printStackTrace();
        }
    }

	/**
	 * The listener is attached only on the first showing, so repeated showings do not stack
	 * listeners.
	 */
	public void menuAboutToShow(IMenuManager menu) {		
	if (contextMenuListener == null) {
		contextMenuListener = new ContextMenuListener();
		getMenu().addMenuListener(contextMenuListener);
	}

	buildContextMenu(menu);

	}
}
