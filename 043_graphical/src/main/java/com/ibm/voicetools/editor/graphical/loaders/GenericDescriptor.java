/*
 * Holds the string attributes of a contributed item in a lazily created map, together with the
 * configuration element the item came from. Every typed accessor keys into that map with the
 * reader's ATT_STD constants, so setId and getAttribute("id") use the same entry.
 */
package com.ibm.voicetools.editor.graphical.loaders;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;

public class GenericDescriptor {
	/**
	 * Null until the first setAttribute; the getters treat a null map as having no attributes.
	 */
	HashMap attributesMap = null;
	/**
	 * Kept apart from the map; setting it does not change the stored attributes.
	 */
	IConfigurationElement cElement;
	public GenericDescriptor (){
		super();
	}
	public GenericDescriptor (IConfigurationElement element){
		super();
		cElement = element;
	}

	public void setAttribute(String sName, String sValue){
		if (attributesMap == null)
			attributesMap = new HashMap();
		attributesMap.put(sName, sValue);
	}
	/**
	 * Never returns null: a null map, a null name, an absent key or a stored null all give an
	 * empty string, so callers cannot tell a missing attribute from an empty one. Example:
	 * setIcon(null) then getIcon() returns empty.
	 */
	public String getAttribute(String sName){
		if (attributesMap == null)
			return "";
		if (sName == null)
			return "";
		String sValue = (String)attributesMap.get(sName);
		if (sValue == null)
			return ""; 
		return sValue; 
	}
	public void setClassName(String sClassName){
		setAttribute(DynamicToolsEditorReader.ATT_STD_CLASS, sClassName); 
	}
	public String getClassName(){
		return getAttribute(DynamicToolsEditorReader.ATT_STD_CLASS); 
	}
	public void setConfigurationElement(IConfigurationElement element){
		cElement = element;
	}
	public IConfigurationElement getConfigurationElement(){
		return cElement;
	}
	public void setIcon(String sIconName) {
		setAttribute(DynamicToolsEditorReader.ATT_STD_ICON,sIconName); 
	}
	public String getIcon(){
		return getAttribute(DynamicToolsEditorReader.ATT_STD_ICON); 
	}
	public void setId(String sId) { 
		setAttribute(DynamicToolsEditorReader.ATT_STD_ID,sId);
	}
	public String getId(){
		return getAttribute(DynamicToolsEditorReader.ATT_STD_ID);
	}
	public void setLabel(String sLabel) {
		setAttribute(DynamicToolsEditorReader.ATT_STD_LABEL,sLabel); 
	}
	public String getLabel(){
		return getAttribute(DynamicToolsEditorReader.ATT_STD_LABEL);
	}
	public void setName(String sName) {
		setAttribute(DynamicToolsEditorReader.ATT_STD_NAME,sName);
	}
	public String getName(){
		return getAttribute(DynamicToolsEditorReader.ATT_STD_NAME);
	}
	public void setToolTip(String sToolTip) {
		setAttribute(DynamicToolsEditorReader.ATT_STD_TOOLTIP,sToolTip);
	}
	public String getToolTip(){
		return getAttribute(DynamicToolsEditorReader.ATT_STD_TOOLTIP);
	}
	public void setType(String sTypeName) {
		setAttribute(DynamicToolsEditorReader.ATT_STD_TYPE,sTypeName); 
	}
	public String getType(){
		return getAttribute(DynamicToolsEditorReader.ATT_STD_TYPE); 
	}
	/**
	 * Drops all attributes, so getters return empty and the next setter starts a new map; the
	 * configuration element is kept.
	 */
	public void dispose() {
		attributesMap = null;
	}
}
