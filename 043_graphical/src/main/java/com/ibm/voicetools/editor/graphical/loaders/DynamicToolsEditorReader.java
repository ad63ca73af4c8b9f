/*
 * Collects palette, tool group, tool and mapping declarations contributed to the
 * dynamicGraphicalToolsManager extension point and assembles them into a DynamicPaletteContainer.
 * loadDynamicTools has the inherited readRegistry walk that extension point under this plugin's
 * bundle. readElement routes each element by tag name to a processTag method. That method checks
 * the attributes, fills in defaults and appends a wrapper or ToolMapping to one of five lazily
 * created lists. Elements whose targetId differs from getTargetExtensionID are dropped, so the
 * target must be set before loading for the filter to use it. createPalettes runs after loading:
 * it copies the lists into a new container and then applies the mappings.
 */
package com.ibm.voicetools.editor.graphical.loaders;

import com.ibm.voicetools.editor.graphical.DynamicPaletteContainer;
import com.ibm.voicetools.editor.graphical.GraphicalEditorPlugin;
import com.ibm.voicetools.editor.graphical.tools.PaletteWrapper;
import com.ibm.voicetools.editor.graphical.tools.ToolGroupWrapper;
import com.ibm.voicetools.editor.graphical.tools.ToolWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.ui.internal.registry.RegistryReader;

public class DynamicToolsEditorReader extends RegistryReader {
	/**
	 * Plugin loader name
	 * It is assumed that each plugin that will use this loader will provide an extension 
	 * and will reference the following via the point attribute
	 */
	public static final String PL_DYNAMIC_TOOLS_MANAGER = "dynamicGraphicalToolsManager"; //$NON-NLS-1$
	/**
	 * Value getTargetExtensionID falls back to when no target was set; the process methods compare
	 * it with equals, so it keeps only elements whose targetId equals this exact constant.
	 */
	public static final String ALL_EXTENSIONS = ""; //$NON-NLS-1$
	
	/**
	 *  Tag names within the plugin tag
	 *  (element details within the tag to be located based on tag names )
	 */
	public static final String TAG_GRAPHICAL_TOOL = "graphicalTool"; //$NON-NLS-1$
	public static final String TAG_TOOL_GROUP = "toolGroup"; //$NON-NLS-1$
	public static final String TAG_TOOL_PALETTE = "toolPalette"; //$NON-NLS-1$
	public static final String TAG_TOOL_MAPPING = "toolMapping"; //$NON-NLS-1$
	public static final String TAG_TOOL_GROUP_MAPPING = "toolGroupMapping"; //$NON-NLS-1$
	
	/**
	 *  Atribute names within the plugin tags 
	 *  (plugin details within the tags at the sub tag level represented by attributes)
	 * 
	 */
	public static final String ATT_STD_ID = "id"; //$NON-NLS-1$
	public static final String ATT_STD_NAME = "name"; //$NON-NLS-1$
	public static final String ATT_STD_LABEL = "label"; //$NON-NLS-1$
	public static final String ATT_STD_ICON = "icon"; //$NON-NLS-1$
	public static final String ATT_STD_CLASS = "class"; //$NON-NLS-1$
	public static final String ATT_STD_TOOLTIP = "toolTip"; //$NON-NLS-1$
	public static final String ATT_STD_TYPE = "type"; //$NON-NLS-1$
	public static final String ATT_TARGET_ID = "targetId"; //$NON-NLS-1$
	public static final String ATT_GRAPHICAL_TOOL_ID = "graphicalToolId"; //$NON-NLS-1$
	public static final String ATT_GRAPHICAL_MODEL_FACTORY = "modelFactory"; //$NON-NLS-1$
	public static final String ATT_GRAPHICAL_MODEL = "model"; //$NON-NLS-1$
	public static final String ATT_TOOL_GROUP_ID = "toolGroupId"; //$NON-NLS-1$
	public static final String ATT_TOOL_PALETTE_ID = "toolPaletteId"; //$NON-NLS-1$

	/**
	 * Container built by the most recent createPalettes call; each call replaces it with a new
	 * one.
	 */
	protected DynamicPaletteContainer cPalettes = null;
	/**
	 * These lists stay null until their getters create them, so code should go through the getters
	 * rather than the fields. They are only ever appended to and never cleared, so loading twice
	 * adds every element a second time.
	 */
	protected List GraphicalToolsList = null;
	protected List ToolGroupMappingsList = null;
	protected List ToolGroupsList= null;
	protected List ToolMappingsList = null;
	protected List ToolPalettesList = null;
	/**
	 * Id that an element's targetId must equal for the element to be kept; stays null until it is
	 * set or until getTargetExtensionID stores the default.
	 */
	protected String sTargetExtensionID; 
	

	public DynamicToolsEditorReader() {
		super();
	}
	
	public void setTargetExtensionID(String sID){
		sTargetExtensionID = sID;
	}
	public String getTargetExtensionID(){
	   // Stores the default in the field, so later calls and every comparison in the process
	   // methods see a non-null value.
	   if (sTargetExtensionID == null)
		  sTargetExtensionID = ALL_EXTENSIONS;
	   return sTargetExtensionID;
	}
	
	public DynamicPaletteContainer createPalettes(){
		// A fresh container on each call; the lists are only read here, so repeated calls rebuild
		// the same content.
		cPalettes = new DynamicPaletteContainer();
	    Iterator cIterator;
	    PaletteWrapper  aPalette;
	    ToolGroupWrapper  aToolGroup;
	    ToolWrapper  aTool;
	    ToolMapping  aToolMapping;
		
	    // Palettes, then groups, then tools are all added before any mapping is applied, so every
	    // declared entry is in the container before mapping starts, whatever order the registry
	    // delivered the tags in.
	    cIterator = getToolPalettesList().iterator();
	    while (cIterator.hasNext()){
	    	aPalette = (PaletteWrapper) cIterator.next();
        	if (aPalette != null)
		    	cPalettes.addPalette(aPalette);
	    }
	    cIterator = getToolGroupsList().iterator();
	    while (cIterator.hasNext()){
	    	aToolGroup = (ToolGroupWrapper) cIterator.next();
	    	if (aToolGroup != null)
		    	cPalettes.addToolGroup(aToolGroup);
	    }
	    cIterator = getGraphicalToolsList().iterator();
	    while (cIterator.hasNext()){
	    	aTool = (ToolWrapper) cIterator.next();
        	if (aTool != null)
		    	cPalettes.addTool(aTool);
	    }
	    cIterator = getToolMappingsList().iterator();
	    while (cIterator.hasNext()){
	    	aToolMapping = (ToolMapping) cIterator.next();
        	if (aToolMapping != null)
		    	cPalettes.mapToolToGroup(aToolMapping.getParentId(),aToolMapping.getChildId()); 
	    }
		// Group-to-palette mappings are applied last, after every tool-to-group mapping.
		cIterator = getToolGroupMappingsList().iterator();
	    while (cIterator.hasNext()){
            aToolMapping = (ToolMapping) cIterator.next();
	    	if (aToolMapping != null)
		    	cPalettes.mapToolGroupToPalette(aToolMapping.getParentId(),aToolMapping.getChildId()); 
	    }
	    return cPalettes;
	}
	/*
	 * Method loadDynamicTools. 
	 *
	 * Reads the tool definitions contributed to the dynamic tools extension point.
	 * 
	 * @param registry	the extension registry to read from
	 * 
	 */
	public void loadDynamicTools(IExtensionRegistry registry) {		
		// Reads the extensions of the dynamicGraphicalToolsManager point declared under this
		// plugin's bundle symbolic name; RegistryReader hands each element to readElement, which
		// fills the lists.
		readRegistry(registry, GraphicalEditorPlugin.getDefault().getBundle().getSymbolicName(), PL_DYNAMIC_TOOLS_MANAGER);
	}
	
    /**
     * Lazy getter; the initial capacities in these getters are only sizing hints, and the lists
     * grow as needed.
     */
    protected List getGraphicalToolsList(){
	    if (GraphicalToolsList == null)
		   GraphicalToolsList = new ArrayList(5);
	    return GraphicalToolsList;
    }
    protected List getToolGroupMappingsList(){
	    if (ToolGroupMappingsList == null)
		   ToolGroupMappingsList = new ArrayList(3);
	    return ToolGroupMappingsList;
    }
    protected List getToolGroupsList(){
	    if (ToolGroupsList == null)
		   ToolGroupsList = new ArrayList(3);
	    return ToolGroupsList;
    }
	protected List getToolMappingsList(){
	    if (ToolMappingsList == null)
		   ToolMappingsList = new ArrayList(5);
	    return ToolMappingsList;
    }
	protected List getToolPalettesList(){
	    if (ToolPalettesList == null)
		   ToolPalettesList = new ArrayList(3);
	    return ToolPalettesList;
    }
    /**
     * Validates one graphicalTool element and appends a ToolWrapper; when a required attribute is
     * missing it logs the attribute and returns without adding anything.
     */
    protected void processTagGraphicalTool(IConfigurationElement tagElement) {

		String sTarget = tagElement.getAttribute(ATT_TARGET_ID);
		
		// targetId is checked before anything else, so elements meant for another target are
		// skipped silently and never have their id or class checked or logged.
		if (sTarget == null){
			logMissingAttribute(tagElement, ATT_TARGET_ID);
			return;
		} 
		if (!sTarget.equals(getTargetExtensionID()))
			return;
		String sId = tagElement.getAttribute(ATT_STD_ID);
		String sName = tagElement.getAttribute(ATT_STD_NAME);
		String sLabel = tagElement.getAttribute(ATT_STD_LABEL);
		String sIcon = tagElement.getAttribute(ATT_STD_ICON);
		String sClassName = tagElement.getAttribute(ATT_STD_CLASS);
		String sToolType = tagElement.getAttribute(ATT_STD_TYPE);
		String sToolTip = tagElement.getAttribute(ATT_STD_TOOLTIP);
		String sModelFactory = tagElement.getAttribute(ATT_GRAPHICAL_MODEL_FACTORY);
		String sModel = tagElement.getAttribute(ATT_GRAPHICAL_MODEL);
		
	    // id and class are mandatory; the other text attributes default to empty and the type
	    // defaults to simple.
	    if (sId == null) {
			logMissingAttribute(tagElement, ATT_STD_ID);
			return;
	    }
	    if (sClassName == null) {
			logMissingAttribute(tagElement, ATT_STD_CLASS);
			return;
	    }
	    if (sName == null)
	    	sName = ""; //$NON-NLS-1$
	    if (sLabel == null)
	    	sLabel = ""; //$NON-NLS-1$
	    if (sIcon == null)
	    	sIcon = ""; //$NON-NLS-1$
	    if (sToolType == null)
	    	sToolType = "simple"; //$NON-NLS-1$
	    if (sToolTip == null)
	    	sToolTip = ""; //$NON-NLS-1$
	    if (sModel == null)
	    	sModel= "";


	    // The type decides whether modelFactory is required: simple tools default it to empty,
	    // creation and connector tools are rejected without it, and any other type passes it on
	    // unchanged, possibly null. Example: with no type attribute the type becomes simple, so a
	    // missing modelFactory becomes empty.
	    if (sToolType.equals("simple")){ //$NON-NLS-1$
		    if (sModelFactory == null)
		    	sModelFactory = "";
	    } else if (sToolType.equals("creation") || sToolType.equals("connector")){ //$NON-NLS-1$ //$NON-NLS-2$
		    if (sModelFactory == null) {
				logMissingAttribute(tagElement, ATT_GRAPHICAL_MODEL_FACTORY);
				return;
		    }
		    if (sModelFactory == null) {
				logMissingAttribute(tagElement, ATT_GRAPHICAL_MODEL_FACTORY);
				return;
		    }
	    }
	    
	    

		// The configuration element itself is handed to the wrapper along with the resolved
		// strings.
		getGraphicalToolsList().add(new ToolWrapper(sId,sName,sLabel,sIcon,  sClassName, sToolTip,  sToolType, sModelFactory, sModel,null, tagElement));
	    
        return; 
    }
    
    /**
     * Same flow as for tools: target filter first, then id required; a missing group type defaults
     * to drawer.
     */
    protected void processTagToolGroup(IConfigurationElement tagElement) {

		String sTarget = tagElement.getAttribute(ATT_TARGET_ID);
		
		if (sTarget == null){
			logMissingAttribute(tagElement, ATT_TARGET_ID);
			return;
		} 
		if (!sTarget.equals(getTargetExtensionID()))
			return;
	    
		String sId = tagElement.getAttribute(ATT_STD_ID);
		String sName = tagElement.getAttribute(ATT_STD_NAME);
		String sLabel = tagElement.getAttribute(ATT_STD_LABEL);
		String sIcon = tagElement.getAttribute(ATT_STD_ICON);
		String sToolTip = tagElement.getAttribute(ATT_STD_TOOLTIP);
		String sToolType = tagElement.getAttribute(ATT_STD_TYPE);
		
	    if (sId == null) {
			logMissingAttribute(tagElement, ATT_STD_ID);
			return;
	    }
	    if (sName == null)
	    	sName = "";
	    if (sLabel == null)
	    	sLabel = "";
	    if (sIcon == null)
	    	sIcon = ""; 
	    if (sToolTip == null)
	    	sToolTip = ""; 
	    if (sToolType == null)
	    	sToolType = "drawer"; 
	    
		getToolGroupsList().add(new ToolGroupWrapper(sId,sName,sLabel,sIcon,  sToolTip,  sToolType, tagElement));
        return; 
    }

    /**
     * Records which palette a tool group belongs to: toolGroupId becomes the child and
     * toolPaletteId the parent, and both are required.
     */
    protected void processTagToolGroupMapping(IConfigurationElement tagElement) {
		String sTarget = tagElement.getAttribute(ATT_TARGET_ID);
		if (sTarget == null){
			logMissingAttribute(tagElement, ATT_TARGET_ID);
			return;
		} 
		if (!sTarget.equals(getTargetExtensionID()))
			return;

		String  sMappedTool = tagElement.getAttribute(ATT_TOOL_GROUP_ID);
		String sGroup = tagElement.getAttribute(ATT_TOOL_PALETTE_ID);
		
		if (sMappedTool == null){
			logMissingAttribute(tagElement, ATT_TOOL_GROUP_ID);
			return;
		} 
		if (sGroup == null) {
			logMissingAttribute(tagElement, ATT_TOOL_PALETTE_ID);
			return;
		}
		getToolGroupMappingsList().add(new ToolMapping(sMappedTool, sGroup));
        return; 
    }
    /**
     * Records which group a tool belongs to: graphicalToolId is the child and toolGroupId the
     * parent. The ids are not checked against declared tools or groups here.
     */
    protected void processTagToolMapping(IConfigurationElement tagElement) {
		String sTarget = tagElement.getAttribute(ATT_TARGET_ID);
		if (sTarget == null){
			logMissingAttribute(tagElement, ATT_TARGET_ID);
			return;
		} 
		if (!sTarget.equals(getTargetExtensionID()))
			return;

		String  sMappedTool = tagElement.getAttribute(ATT_GRAPHICAL_TOOL_ID);
		String sGroup = tagElement.getAttribute(ATT_TOOL_GROUP_ID);
		
		if (sMappedTool == null){
			logMissingAttribute(tagElement, ATT_GRAPHICAL_TOOL_ID);
			return;
		} 
		if (sGroup == null) {
			logMissingAttribute(tagElement, ATT_TOOL_GROUP_ID);
			return;
		}
		
		getToolMappingsList().add(new ToolMapping(sMappedTool, sGroup));
		
        return;
    }
    
    /**
     * After the target filter, a palette element needs only an id; every other attribute defaults
     * to empty.
     */
    protected void processTagToolPalette(IConfigurationElement tagElement) {

		String sTarget = tagElement.getAttribute(ATT_TARGET_ID);
		
		if (sTarget == null){
			logMissingAttribute(tagElement, ATT_TARGET_ID);
			return;
		} 
		if (!sTarget.equals(getTargetExtensionID()))
			return;
	    
		String sId = tagElement.getAttribute(ATT_STD_ID);
		String sName = tagElement.getAttribute(ATT_STD_NAME);
		String sLabel = tagElement.getAttribute(ATT_STD_LABEL);
		String sIcon = tagElement.getAttribute(ATT_STD_ICON);
		String sClassName = tagElement.getAttribute(ATT_STD_CLASS);
		String sTooltip = tagElement.getAttribute(ATT_STD_TOOLTIP);
		String sPaletteType = tagElement.getAttribute(ATT_STD_TYPE);
		
	    if (sId == null) {
			logMissingAttribute(tagElement, ATT_STD_ID);
			return;
	    }
	    if (sName == null)
	    	sName = "";
	    if (sLabel == null)
	    	sLabel = "";
	    if (sIcon == null)
	    	sIcon = ""; 
	    if (sClassName == null)
	    	sClassName = ""; 
	    if (sTooltip == null)
	    	sTooltip = ""; 
	    if (sPaletteType == null)
	    	sPaletteType = ""; 
	    
		getToolPalettesList().add(new PaletteWrapper(sId,sName,sLabel,sIcon, sTooltip, tagElement));
		
        return; 
    }
    /**
     * Dispatches on the exact, case-sensitive tag name. It returns true for any of the five known
     * tags, even if the element is then skipped for its target or attributes, and false for any
     * other tag.
     */
    protected boolean readElement(IConfigurationElement element) {
       	if (element.getName().equals(TAG_GRAPHICAL_TOOL)){
    		processTagGraphicalTool(element);
        	return true;
       	}
        if (element.getName().equals(TAG_TOOL_GROUP)){
          	processTagToolGroup(element);
           	return true;
        }
        if (element.getName().equals(TAG_TOOL_PALETTE)){
          	processTagToolPalette(element);
           	return true;
        }
        if (element.getName().equals(TAG_TOOL_MAPPING)){
          	processTagToolMapping(element);
           	return true;
        }
        if (element.getName().equals(TAG_TOOL_GROUP_MAPPING)){
          	processTagToolGroupMapping(element);
           	return true;
        }
         
       	return false;
    }
}
