/*
 * Builds the GEF tool palette for the call-flow diagram editor and keeps static handles to the
 * plug-in object. createPalette makes a PaletteRoot and fills it through createCategories. That
 * adds a control group holding the selection and connection tools, with selection as the root's
 * default entry, then a components drawer with one creation entry per model node type. Model
 * classes are resolved by name on first use through classForName and cached in static Class
 * fields, and the same Class objects anchor the icon lookups. The constructor records itself in
 * the two static fields read by getInstance and getDefault.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LogicPlugin extends AbstractUIPlugin
{
	/**
	 * Holds the first LogicPlugin ever constructed; later constructions leave it unchanged.
	 */
	private static LogicPlugin singleton;  
	/**
	 * Holds the most recently constructed LogicPlugin, overwritten by every constructor call.
	 */
	protected static LogicPlugin instance = null;

/**
 * Constructor for LogicPlugin.
 */
public LogicPlugin() {
	super();
	// Each new object replaces instance, while singleton is set only once, so after two
	// constructions getInstance returns the second object and getDefault the first.
	instance = this;
	if (singleton == null) {
		singleton = this;
	}	
}

/**
 * Returns null until a LogicPlugin has been constructed.
 */
public static LogicPlugin getInstance() {
	return instance;
}

/**
 * Returns null until a LogicPlugin has been constructed; afterwards it keeps returning the first
 * one even if more are created.
 */
public static LogicPlugin getDefault() {
	return singleton;
}

/**
 * Returns a List of PaletteEntries for each drawer to add to the palette.
 * 
 * @param root the palette root, receives the default entry
 * @return List
 */
private static List createCategories(PaletteRoot root)
{
	// The list order is the order the containers appear in the palette: control group on top,
	// components drawer below.
	List categories = new ArrayList();
	// createControlGroup runs before createComponentsDrawer, so it resolves startClass first; the
	// Start entry in the components drawer then finds startClass non-null and reuses it without
	// another lookup.
	categories.add(createControlGroup(root));
	categories.add(createComponentsDrawer());
	return categories;
}

/**
 * Creates the PaletteEntries for the 'folder' that shows advanced
 * template examples.
 * 
 * @return PaletteContainer
 */
private static PaletteContainer createComplexPartsDrawer()
{
	PaletteGroup drawer = null;	

	// Entries are gathered into a list and handed to the container in a single addAll call, the
	// same pattern the other builders use.
	List entries = new ArrayList();

	drawer.addAll(entries);
	return drawer;
}

private static PaletteContainer createComplexTemplatePartsDrawer()
{
    // create group for template parts
	PaletteGroup templatesDrawer = null;
	// The permission value is passed through to GEF as a raw integer rather than one of the
	// PaletteEntry permission constants.
	templatesDrawer.setUserModificationPermission(15);
	List templatesGroup = new ArrayList();
	Object o = null;

	templatesDrawer.addAll(templatesGroup);
	return templatesDrawer;
}

/**
 * Creates the PaletteEntries 'folder' for general examples
 * 
 * @return PaletteContainer
 */
private static PaletteContainer createComponentsDrawer()
{
    // The drawer label comes from the resource bundle, while its icon comp.gif is loaded relative
    // to the Statement model class's location.
    PaletteDrawer drawer = null;
	// On the first call statementClass is null, so this line runs Class.forName and stores the
	// result; the Statement entry below then takes the cached value from all three of its
	// ternaries.
	drawer = new PaletteDrawer(CallFlowResourceHandler.getString("LogicPlugin.Category.Components.Label"), //$NON-NLS-1$
			ImageDescriptor.createFromFile(
					((statementClass == null) ? (statementClass = classForName("com.ibm.voicetools.callflow.designer.model.Statement")) : statementClass), 								//$NON-NLS-1$
					"icons/comp.gif"));							//$NON-NLS-1$

	List entries = new ArrayList();
	
	// One variable is reused for every entry; each new entry is added to the list before the
	// variable is reassigned, so no entry is lost.
	CombinedTemplateCreationEntry component; 

    // Each CombinedTemplateCreationEntry takes, in order: a localized label, a localized
    // description, a plain template string, a SimpleFactory that instantiates the model class for
    // each drop, and a small and a large icon. Both icons are loaded relative to that same model
    // class.
    component = new CombinedTemplateCreationEntry( 
    		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Start.Label"), //$NON-NLS-1$
    		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Start.Description"), //$NON-NLS-1$
    		"Start template", //$NON-NLS-1$
    		new SimpleFactory((startClass == null) ? (startClass = classForName("com.ibm.voicetools.callflow.designer.model.Start")) : startClass), //$NON-NLS-1$
					ImageDescriptor.createFromFile((startClass == null) ? (startClass = classForName("com.ibm.voicetools.callflow.designer.model.Start")) : startClass,"icons/start.gif"), //$NON-NLS-1$
					ImageDescriptor.createFromFile((startClass == null) ? (startClass = classForName("com.ibm.voicetools.callflow.designer.model.Start")) : startClass,"icons/start36.gif")); //$NON-NLS-1$ //$NON-NLS-2$
    // Entries are added in display order: Start, Statement, Prompt, Comment, Confirmation,
    // Decision, Processing, Transfer, Disconnect, Goto and Link.
    entries.add(component);
			
    // The Statement class may already be cached from the drawer icon above, so its ternaries here
    // do no lookup.
    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Statement.Label"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Statement.Description"), //$NON-NLS-1$
		"Statement template", //$NON-NLS-1$
		new SimpleFactory((statementClass == null) ? (statementClass = classForName("com.ibm.voicetools.callflow.designer.model.Statement")) : statementClass), //$NON-NLS-1$
				ImageDescriptor.createFromFile((statementClass == null) ? (statementClass = classForName("com.ibm.voicetools.callflow.designer.model.Statement")) : statementClass,"icons/Statement16.gif"), //$NON-NLS-1$
				ImageDescriptor.createFromFile((statementClass == null) ? (statementClass = classForName("com.ibm.voicetools.callflow.designer.model.Statement")) : statementClass,"icons/Statement32.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	entries.add(component);

    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Prompt.Label"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Prompt.Description"), //$NON-NLS-1$
		"Prompt template", //$NON-NLS-1$
		new SimpleFactory((promptClass == null) ? (promptClass = classForName("com.ibm.voicetools.callflow.designer.model.Prompt")) : promptClass), //$NON-NLS-1$
				ImageDescriptor.createFromFile((promptClass == null) ? (promptClass = classForName("com.ibm.voicetools.callflow.designer.model.Prompt")) : promptClass,"icons/Prompt16.gif"), //$NON-NLS-1$
				ImageDescriptor.createFromFile((promptClass == null) ? (promptClass = classForName("com.ibm.voicetools.callflow.designer.model.Prompt")) : promptClass,"icons/Prompt32.gif")); //$NON-NLS-1$ //$NON-NLS-2$
    entries.add(component);

    // Unlike the other entries, Comment reads both its label and its description from the same
    // bundle key, so both show the same text.
    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Comment"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Comment"), //$NON-NLS-1$
		"Comment template", //$NON-NLS-1$
		new SimpleFactory((commentClass == null) ? (commentClass = classForName("com.ibm.voicetools.callflow.designer.model.Comment")) : commentClass), //$NON-NLS-1$
				ImageDescriptor.createFromFile((commentClass == null) ? (commentClass = classForName("com.ibm.voicetools.callflow.designer.model.Comment")) : commentClass,"icons/label16.gif"),  //$NON-NLS-1$
				ImageDescriptor.createFromFile((commentClass == null) ? (commentClass = classForName("com.ibm.voicetools.callflow.designer.model.Comment")) : commentClass,"icons/label24.gif"));  //$NON-NLS-1$ //$NON-NLS-2$
	entries.add(component);

    // Confirmation and the entries after it follow the same shape. The class is resolved once by
    // the factory argument, and both icon arguments then read the cached field.
    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Confirmation.Label"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Confirmation.Description"), //$NON-NLS-1$
		"Confirmation template", //$NON-NLS-1$
		new SimpleFactory((confirmationClass == null) ? (confirmationClass = classForName("com.ibm.voicetools.callflow.designer.model.Confirmation")) : confirmationClass), //$NON-NLS-1$
		 ImageDescriptor.createFromFile((confirmationClass == null) ? (confirmationClass = classForName("com.ibm.voicetools.callflow.designer.model.Confirmation")) : confirmationClass,"icons/Confirmation16.gif"), //$NON-NLS-1$
		ImageDescriptor.createFromFile((confirmationClass == null) ? (confirmationClass = classForName("com.ibm.voicetools.callflow.designer.model.Confirmation")) : confirmationClass,"icons/Confirmation32.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	entries.add(component);

    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Decision.Label"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Decision.Description"), //$NON-NLS-1$
		"Decision template", //$NON-NLS-1$
		new SimpleFactory((decisionClass == null) ? (decisionClass = classForName("com.ibm.voicetools.callflow.designer.model.Decision")) : decisionClass), //$NON-NLS-1$
				ImageDescriptor.createFromFile((decisionClass == null) ? (decisionClass = classForName("com.ibm.voicetools.callflow.designer.model.Decision")) : decisionClass,"icons/Decision16.gif"), //$NON-NLS-1$
				ImageDescriptor.createFromFile((decisionClass == null) ? (decisionClass = classForName("com.ibm.voicetools.callflow.designer.model.Decision")) : decisionClass,"icons/Decision32.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	entries.add(component);
	
    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Processing.Label"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Processing.Description"), //$NON-NLS-1$
		"Processing template", //$NON-NLS-1$
		new SimpleFactory((processingClass == null) ? (processingClass = classForName("com.ibm.voicetools.callflow.designer.model.Processing")) : processingClass), //$NON-NLS-1$
					ImageDescriptor.createFromFile((processingClass == null) ? (processingClass = classForName("com.ibm.voicetools.callflow.designer.model.Processing")) : processingClass,"icons/Processing16.gif"), //$NON-NLS-1$
					ImageDescriptor.createFromFile((processingClass == null) ? (processingClass = classForName("com.ibm.voicetools.callflow.designer.model.Processing")) : processingClass,"icons/Processing32.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	entries.add(component);

    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Transfer.Label"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Transfer.Description"), //$NON-NLS-1$
		"Transfer template", //$NON-NLS-1$
		new SimpleFactory((transferClass == null) ? (transferClass = classForName("com.ibm.voicetools.callflow.designer.model.Transfer")) : transferClass), //$NON-NLS-1$
					ImageDescriptor.createFromFile((transferClass == null) ? (transferClass = classForName("com.ibm.voicetools.callflow.designer.model.Transfer")) : transferClass,"icons/Transfer16.gif"), //$NON-NLS-1$
					ImageDescriptor.createFromFile((transferClass == null) ? (transferClass = classForName("com.ibm.voicetools.callflow.designer.model.Transfer")) : transferClass,"icons/Transfer32.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	entries.add(component);

    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Disconnect.Label"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Disconnect.Description"), //$NON-NLS-1$
		"Disconnect template", //$NON-NLS-1$
		new SimpleFactory((disconnectClass == null) ? (disconnectClass = classForName("com.ibm.voicetools.callflow.designer.model.Disconnect")) : disconnectClass), //$NON-NLS-1$
					ImageDescriptor.createFromFile((disconnectClass == null) ? (disconnectClass = classForName("com.ibm.voicetools.callflow.designer.model.Disconnect")) : disconnectClass,"icons/Disconnect16.gif"), //$NON-NLS-1$
					ImageDescriptor.createFromFile((disconnectClass == null) ? (disconnectClass = classForName("com.ibm.voicetools.callflow.designer.model.Disconnect")) : disconnectClass,"icons/Disconnect32.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	entries.add(component);
	
    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Goto.Label"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Goto.Description"), //$NON-NLS-1$
		"Goto template", //$NON-NLS-1$
		new SimpleFactory((gotoClass == null) ? (gotoClass = classForName("com.ibm.voicetools.callflow.designer.model.Goto")) : gotoClass), //$NON-NLS-1$
					ImageDescriptor.createFromFile((gotoClass == null) ? (gotoClass = classForName("com.ibm.voicetools.callflow.designer.model.Goto")) : gotoClass,"icons/Goto16.gif"), //$NON-NLS-1$
					ImageDescriptor.createFromFile((gotoClass == null) ? (gotoClass = classForName("com.ibm.voicetools.callflow.designer.model.Goto")) : gotoClass,"icons/Goto32.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	entries.add(component);
	
    component = new CombinedTemplateCreationEntry( 
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Link.Label"), //$NON-NLS-1$
		CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Link.Description"), //$NON-NLS-1$
		"Link template", //$NON-NLS-1$
		new SimpleFactory((linkClass == null) ? (linkClass = classForName("com.ibm.voicetools.callflow.designer.model.Link")) : linkClass), //$NON-NLS-1$
					ImageDescriptor.createFromFile((linkClass == null) ? (linkClass = classForName("com.ibm.voicetools.callflow.designer.model.Link")) : linkClass,"icons/Link16.gif"), //$NON-NLS-1$
					ImageDescriptor.createFromFile((linkClass == null) ? (linkClass = classForName("com.ibm.voicetools.callflow.designer.model.Link")) : linkClass,"icons/Link32.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	entries.add(component);
	
	// The separator is the last item in the drawer, after all eleven creation entries.
	entries.add(new PaletteSeparator());

	// Entries are added in one call after the list is complete, so the drawer receives them in the
	// order built above.
	drawer.addAll(entries);
	return drawer;
}

/**
 * Creates the ordered 'folder' with template parts
 * 
 * @return PaletteContainer
 */
private static PaletteContainer createTemplateComponentsDrawer()
{
	PaletteDrawer drawer = null;
	return drawer;
}


/**
 * Creates the selection and connection tool entries
 * and puts them into a PaletteGroup, separated by a PaletteSeparator.
 * 
 * @param root the palette root, receives the selection tool as default entry
 * @return PaletteContainer
 */
private static PaletteContainer createControlGroup(PaletteRoot root) {
	// The group's label is localized; unlike a PaletteDrawer, a PaletteGroup shows its tools
	// directly without a collapsible header.
	PaletteGroup controlGroup = new PaletteGroup(CallFlowResourceHandler.getString("LogicPlugin.Category.ControlGroup.Label")); //$NON-NLS-1$

	List entries = new ArrayList();

	// Add a selection tool to the group
	ToolEntry tool = new SelectionToolEntry();
	entries.add(tool);
	// Making the selection tool the root's default lets the palette fall back to plain selection
	// when no other tool is active. It is why the root must be passed in rather than created here.
	root.setDefaultEntry(tool);
	
	// Add a separator
	PaletteEntry separator = new PaletteSeparator("com.ibm.voicetools.callflow.logicplugin.sep2"); //$NON-NLS-1$
	separator.setUserModificationPermission(PaletteEntry.PERMISSION_NO_MODIFICATION);
	entries.add(separator);

	// Add connection tool
	tool = new ConnectionCreationToolEntry(
			CallFlowResourceHandler.getString("LogicPlugin.Tool.ConnectionCreationTool.ConnectionCreationTool.Label"), //$NON-NLS-1$
			CallFlowResourceHandler.getString("LogicPlugin.Tool.ConnectionCreationTool.ConnectionCreationTool.Description"), //$NON-NLS-1$,
			null, 
			ImageDescriptor.createFromFile(
					(startClass == null) ? (startClass = classForName("com.ibm.voicetools.callflow.designer.model.Start")) : startClass, //$NON-NLS-1$
					"icons/connection16.gif"), //$NON-NLS-1$
			ImageDescriptor.createFromFile(
					(startClass == null) ? (startClass = classForName("com.ibm.voicetools.callflow.designer.model.Start")) : startClass, //$NON-NLS-1$
					"icons/connection24.gif")); //$NON-NLS-1$
	entries.add(tool);
	
	// The group ends up with three entries in order: selection tool, separator, connection tool.
	controlGroup.addAll(entries);
	return controlGroup;
}

/**
 * Creates the contextual palette for use with a diagram.  It contains a list
 * of grouping elements(Folders, drawers, etc).
 * Each grouping element in this palette is of the type PaletteContainer.
 * 
 * @return PaletteRoot
 */
static PaletteRoot createPalette() {
	// A fresh root is built on every call, so each caller gets its own palette tree with its own
	// tool entries.
	PaletteRoot palette = new PaletteRoot();

	// Add all of the categories(grouping elements)
	palette.addAll(createCategories(palette));
	return palette;
}
// Lazily resolved model classes
static Class statementClass;
/**
 * Each Class field starts null and is filled the first time an inline ternary calls classForName.
 * These fields are static and package-visible, so the cache is shared by all callers. There is no
 * synchronization, so two threads building palettes at the same time can each perform the lookup.
 */
static Class startClass;
static Class promptClass;
static Class commentClass;
static Class confirmationClass;
static Class decisionClass;
static Class processingClass;
static Class transferClass;
static Class disconnectClass;
static Class gotoClass;
static Class linkClass;

/**
 * Class.forName here uses the class loader that defined LogicPlugin, so the named model classes
 * must be visible to this plug-in's loader.
 */
static Class classForName(String name) {
	try {
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		// The checked ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError,
		// keeping the original message. This lets classForName be called inside field-assigning
		// ternary expressions without try blocks; a missing model class aborts palette creation
		// with an Error.
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
