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
 * Holds the palette related objects required to describe all or part of the tool objects which will be
 * surfaced from a dynamically described set of tools.<br>
 * 
 */
public class DynamicPaletteContainer
{

  /**
   * Both lists are caches of the map entries. They are rebuilt from the maps when the matching
   * dirty flag is set, or when they have not been built yet.
   */
  protected List PalettesList = null; // holds the complete list of palettes
  protected List ToolGroupsList = null; // holds the complete list of
                                        // group/categories
  protected Map GraphicalToolsMap = null; // holds a mapping between the tool
                                          // extension id, and the associated
                                          // GEF Tool (the top level entries in
                                          // the PaletteRoot)
  protected Map PalettesMap = null; // feeds the overall list of palettes
  protected Map ToolGroupsMap = null; // feeds overall list of group/categories
  protected boolean groupsListDirty = true; // Set to true when an add method is
                                            // called, to signal that the
                                            // internal list needs to be
                                            // rebuilt
  protected boolean palettesListDirty = true;

  /**
   * @return Returns the graphicalToolsMap.
   */
  public Map getGraphicalToolsMap()
  {
    if (null == GraphicalToolsMap)
    {
      // The maps are created lazily, so callers should use the getters rather than the fields. The
      // capacities are only starting sizes.
      GraphicalToolsMap = new HashMap(15);
    }
    return GraphicalToolsMap;
  }

  /**
   * Gets the palette support data for the palette with the given unique
   * identifier.
   * 
   * @param paletteID
   *          The unique ID for the sought palette container
   * 
   * @return The palette root container.
   */
  public PaletteRoot getPalette(String paletteID)
  {
    // Returns null when no palette has been added under this id.
    return (PaletteRoot) getPalettesMap().get(paletteID);
  }

  /**
   * @return A list of map entries (palette id to palette root), one for each
   *         palette described for the entire dynamic factory. It will return a
   *         zero length list if no palettes have been defined.
   */
  public List getPalettesList()
  {
    // A caller holding an earlier returned list keeps the old snapshot. Only the next call after
    // an add sees the change.
    if (null == PalettesList || palettesListDirty)
    {
      PalettesList = new ArrayList(getPalettesMap().size());
      // Reading the field directly is fine here because the getPalettesMap() call just above has
      // already created the map.
      PalettesList.addAll(PalettesMap.entrySet());
      palettesListDirty = false;
    }
    return PalettesList;
  }

  /**
   * @return Returns the palettesMap.
   */
  public Map getPalettesMap()
  {
    if (null == PalettesMap)
    {
      PalettesMap = new HashMap(3);
    }
    return PalettesMap;
  }

  /**
   * @param toolId
   *          The tool identifier to find in the palette container
   * 
   * @return The tool entry object, if found
   */
  public ToolEntry getTool(String toolId)
  {
    return (ToolEntry) getGraphicalToolsMap().get(toolId);
  }

  /**
   * @param toolGroupID
   *          The tool group identifier to be found
   * 
   * @return If found, the tool group palette container, otherwise
   *         <code>null</code>
   */
  public PaletteContainer getToolGroup(String toolGroupID)
  {
    return (PaletteContainer) getToolGroupsMap().get(toolGroupID);
  }

  /**
   * @return A list of map entries (group id to palette container), one for
   *         each tool group described for the entire dynamic factory. It will
   *         return a zero length list if no tool groups have been defined.
   */
  public List getToolGroupsList()
  {
    if (null == ToolGroupsList || groupsListDirty)
    {
      ToolGroupsList = new ArrayList(getToolGroupsMap().size());
      ToolGroupsList.addAll(ToolGroupsMap.entrySet());
      groupsListDirty = false;
    }
    return ToolGroupsList;
  }

  /**
   * @return Returns the toolGroupsMap.
   */
  public Map getToolGroupsMap()
  {
    if (null == ToolGroupsMap)
    {
      ToolGroupsMap = new HashMap(3);
    }
    return ToolGroupsMap;
  }

  /**
   * Adds the given palette wrapper
   * 
   * @param wrapper
   *          Palette wrapper to be added
   */
  public void addPalette(PaletteWrapper wrapper)
  {
    // A second palette with the same id replaces the first. Tools and groups work the other way:
    // the first one added is kept.
    getPalettesMap().put(wrapper.getWrapperDescriptor().getId(), wrapper.getPaletteRoot());
    palettesListDirty = true;
  }

  /**
   * @param wrapper
   *          A tool wrapper
   * 
   * @return <code>true</code> if successful, otherwise <code>false</code>
   */
  public boolean addTool(ToolWrapper wrapper)
  {
    ToolEntry tool = wrapper.getTool();
    if (null == tool)
    { // No actual tool held in the wrapper?
      return false;
    }
    // The first tool added under an id wins. A later duplicate is ignored but still reports true.
    // No dirty flag is set because tools have no cached list.
    if (null == getGraphicalToolsMap().get(wrapper.getWrapperDescriptor().getId()))
    {
      getGraphicalToolsMap().put(wrapper.getWrapperDescriptor().getId(), tool);
    }
    return true;
  }

  /**
   * @param wrapper
   *          A tool group wrapper
   * 
   * @return <code>true</code> if successful, otherwise <code>false</code>
   */
  public boolean addToolGroup(ToolGroupWrapper wrapper)
  {
    PaletteContainer paletteContainer = wrapper.getPaletteContainer();
    if (null == paletteContainer)
    { // The supporting palette is required
      return false;
    }
    // The first group added under an id is kept. The dirty flag is still set when a duplicate is
    // ignored, which only causes an extra rebuild.
    if (null == getToolGroupsMap().get(wrapper.getWrapperDescriptor().getId()))
    {
      getToolGroupsMap().put(wrapper.getWrapperDescriptor().getId(), paletteContainer);
    }
    groupsListDirty = true;
    return true;
  }

  /**
   * Adds the given group groupID to the palette paletteID
   * 
   * @param paletteID
   *          The ID for the parent palette to which the group/category should
   *          be placed
   * @param groupID
   *          The group or category to be added to the palette
   * 
   * @return <code>true</code> if successful, otherwise <code>false</code>
   */
  public boolean mapToolGroupToPalette(String paletteID, String groupID)
  {
    // The palette is checked before the group. If either is missing, nothing is changed and false
    // is returned.
    PaletteRoot paletteRoot = (PaletteRoot) getPalettesMap().get(paletteID);
    if (null == paletteRoot)
    { // palette must exist
      return false;
    }
    PaletteContainer container = (PaletteContainer) getToolGroupsMap().get(groupID);
    if (null == container)
    { // The group must exist
      return false;
    }
    paletteRoot.add(container);
    return true;
  }

  /**
   * Adds the given tool toolID, to the list of tools associated with the group
   * groupID
   * 
   * @param groupID
   *          The group or category to which the given tool should be mapped
   * @param toolID
   *          The tool identifier to be found in the palette container
   * 
   * @return <code>true</code> if successful, otherwise <code>false</code>
   */
  public boolean mapToolToGroup(String groupID, String toolID)
  {
    // Both the group and the tool must already be added through addToolGroup and addTool.
    // Otherwise false is returned with no change.
    PaletteContainer container = (PaletteContainer) getToolGroupsMap().get(groupID);
    if (null == container)
    { // The container must exist
      return false;
    }
    ToolEntry tool = (ToolEntry) getGraphicalToolsMap().get(toolID);
    if (null == tool)
    { // The tool must exist
      return false;
    }
    container.add(tool);
    return true;
  }

}
