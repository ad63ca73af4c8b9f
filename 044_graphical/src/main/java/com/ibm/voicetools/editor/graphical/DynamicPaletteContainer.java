package com.ibm.voicetools.editor.graphical;

import com.ibm.voicetools.editor.graphical.tools.PaletteWrapper;
import com.ibm.voicetools.editor.graphical.tools.ToolGroupWrapper;
import com.ibm.voicetools.editor.graphical.tools.ToolWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;

/**
 * Holds the dynamic palette items (palettes, tool groups and single tools), keeping
 * the non-GEF specific details apart from the graphical editor, so that this class
 * can be replaced if the underlying graphical framework changes.
 * 
 * This is used on palette creation and should not get twiddled with from the outside,
 * so no property change support is provided.
 */
public class DynamicPaletteContainer
{
	/*
	 * Helper List (extracted from the map) of palettes in this container
	 */
	protected List PalettesList = null;
	/**
	 * Helper List of toolgroups in this palette
	 */
	protected List  ToolGroupsList  = null;
	/**
	 * Helper map of single tools. (just a straight lookup thing mapping id to tool)
	 */
	protected Map   GraphicalToolsMap = null;
	/**
	 * Map of palettes, by id
	 */
	protected Map PalettesMap = null;
	/**
	 * map toolgroup id to tool group entry
	 */
	protected Map   ToolGroupsMap = null;
	/**
	 * flag, updated by certain calls, to avoid rebuilding the groups list
	 *  from the map when nothing changed
	 */
	protected boolean groupsListDirty = true;
	/**
	 * flag, updated by certain calls, to avoid rebuilding the palettes list
	 *  from the map when nothing changed
	 */
	protected boolean palettesListDirty = true;

	/**
	 * Provides access to the tools map...mostly of interest to subclasses
	 * @return the map
	 */
	public Map getGraphicalToolsMap() {
		// Created lazily on first access, so subclasses and the add methods never see a null map.
		if (GraphicalToolsMap == null) {
			GraphicalToolsMap = new HashMap(15);
		}
		return GraphicalToolsMap;
	}

	
	/**
	 * Gets the specified palette (as a paletteroot object)
	 * @param id
	 */
	public PaletteRoot getPalette(String id) {
		// Returns null for an id that was never added.
		return (PaletteRoot) getPalettesMap().get(id);
	}
	
	/**
	 * Retrieve, as a list of objects, the palettes we constructed
	 * @return the entries of the palettes map, in a dynamically created list.... Note that 
	 *   THIS HAS NO TIE-IN to later modifications of the map!
	 */
	public List getPalettesList() {
		// The list is cached and rebuilt only after addPalette marks it dirty. Callers get the
		// same list object until then, and it does not follow later changes to the map.
		if ((PalettesList == null) || palettesListDirty) {
			// Calling getPalettesMap() here makes sure the map exists before the next line reads
			// the field directly.
			PalettesList = new ArrayList(getPalettesMap().size());
			// The list holds the map's entries (id to PaletteRoot pairs), not the PaletteRoot
			// objects alone.
			PalettesList.addAll(PalettesMap.entrySet());
			palettesListDirty = false;
		}
		return PalettesList;
	}

	/**
	 * retrieve the map of palettes.  
	 */
	public Map getPalettesMap() {
		if (PalettesMap == null)  {
			PalettesMap = new HashMap(3);
		}
		return PalettesMap;
	}

	/**
	 * Provide individual tool entries by id (as defined in the extension
	 *  points)
	 * @param id
	 */
	public ToolEntry getTool(String id) {
		// Returns null if no tool was registered under this id, or if its wrapper produced no
		// tool.
		return  (ToolEntry) getGraphicalToolsMap().get(id);
	}
	
	/**
	 * Gets the palette container by id
	 * @param id
	 */
	public PaletteContainer getToolGroup(String id) {
		return (PaletteContainer) getToolGroupsMap().get(id);
	}
	
	/**
	 * Returns the list of tool groups...same note as getPalettesList
	 */
	public List getToolGroupsList() {
		// Rebuilt only when addToolGroup has marked it dirty. Otherwise the cached list is
		// returned.
		if ((ToolGroupsList == null)||groupsListDirty) {
			// getToolGroupsMap() creates the map if needed, so the field read on the next line is
			// never null.
			ToolGroupsList = new ArrayList(getToolGroupsMap().size());
			ToolGroupsList.addAll(ToolGroupsMap.entrySet());
			groupsListDirty = false;
		}
		return ToolGroupsList;
	}
	
	/**
	 * provides the core map of tool groups.
	 * @return the map
	 */
	public Map getToolGroupsMap() {
		if (ToolGroupsMap == null) {
			ToolGroupsMap = new HashMap(3);
		}
		return ToolGroupsMap;
	}


	//--------------------------------------------------------------------------------------------
	// "Other" methods: adding entries and relating them to each other
	//--------------------------------------------------------------------------------------------

	/**
	 * used by palettes parsing code to, well, add a palette.
	 *   
	 * @param wrapper
	 */
	public void addPalette(PaletteWrapper wrapper) {
		// A palette with an id already present replaces the earlier one. Tools and groups keep the
		// first one instead.
		getPalettesMap().put(wrapper.getWrapperDescriptor().getId(), wrapper.getPaletteRoot());
		palettesListDirty = true;
	}

	/**
	 * internal code to add a known tool (by way of its associated wrapper) to the tools map
	 *  (associated by getId conventionally in extension points)
	 *  
	 * @param wrapper
	 * @return true if success, false if NULL returned from its creation
	 */
	public boolean addTool(ToolWrapper wrapper)
	{
		// The wrapper is asked for its tool even when the id is already registered.
		ToolEntry gt = wrapper.getTool();
		if  (gt == null) {
			return false;
		}
		// do not "double add" if a tool was declared twice
		if (getGraphicalToolsMap().get(wrapper.getWrapperDescriptor().getId()) == null) {
			// The first tool registered under an id wins. A later duplicate is dropped but still
			// reports true.
			getGraphicalToolsMap().put(wrapper.getWrapperDescriptor().getId(),gt);
		}
		return true;
	}
	
	/**
	 * Adds the tool group to our map knowledge store.
	 * @param wrapper
	 * @return true if success, false if NULL returned from its creation
	 */
	public boolean addToolGroup(ToolGroupWrapper wrapper) {
		// A null container means the group could not be created; nothing is recorded.
		PaletteContainer pc = wrapper.getPaletteContainer();
		if (pc == null) {
			return false;
		}
		// do not add twice; the first group registered under an id is kept
		if (getToolGroupsMap().get(wrapper.getWrapperDescriptor().getId()) == null) {
		    getToolGroupsMap().put(wrapper.getWrapperDescriptor().getId(),pc);
		}
		// Set even when a duplicate id was skipped. That only costs an extra rebuild of the list.
		groupsListDirty = true;
		return true;
	}

	/**
	 * A helper method for the palette parsing used to relate 
	 *   a toolgroup to a palette (this should not be called by arbitrary code)
	 * @param palId  id of palette desired
	 * @param tgId   id of the tool group to insert
	 * @return true if it worked, or false (if palette or toolgroup did not exist)
	 */
	public boolean mapToolGroupToPalette(String palId, String tgId) {
		// Both the palette and the group must already be added, so palettes and groups have to be
		// registered before they are related.
		PaletteRoot pr = (PaletteRoot)getPalettesMap().get(palId);
		if (pr == null) { return false;	}
		PaletteContainer tg = (PaletteContainer)getToolGroupsMap().get(tgId);
		if (tg == null) { return false; }
		pr.add(tg);
		return true;
	}
	
	/**
	 * A helper method for the palette parsing used to relate
	 *   specific tools to the relevant tool groups.
	 * @param pgId id of the tool group to insert the tool into
	 * @param ttId id of the INDIVIDUAL tool desired
	 * @return true if it worked, or false (if toolgroup or tool did not exist)
	 */
	public boolean mapToolToGroup(String pgId, String ttId) {
		// Tools and groups must be registered before this call; an unknown id on either side makes
		// it return false and add nothing.
		PaletteContainer pc = (PaletteContainer)getToolGroupsMap().get(pgId);
		if (pc == null ) { return false; }
		ToolEntry te = (ToolEntry)getGraphicalToolsMap().get(ttId);
		if (te == null) { return false; }
		pc.add(te);
		return true;
	}



}
