/*
 * Base for grammar model nodes: it keeps a lazily created map of extra properties keyed by any
 * object, which subclasses fall back to for property ids they do not handle themselves.
 */
package com.ibm.voicetools.grammar.synchronizer.data;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

public abstract class GrammarData implements  IAdaptable {
	public static final String ID_PROP_TEXT = "text";

	public void echo()
	{

	}

	public GrammarData(){}

	public Object getPropertyValue(Object id)
	{
		// Reading never creates the map; a missing map or key gives null.
		if(null==otherProperties) return null;
		return getOtherPropertiesMap().get(id);
	}

	public boolean setPropertyValue( Object id, Object value )
	{
		// Always succeeds, creating the map on the first write.
		getOtherPropertiesMap().put(id, value);
		return true;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
	protected Map otherProperties = null;
	public Map getOtherPropertiesMap() 
	{
		if(null==otherProperties){
			otherProperties = new HashMap();
		}
		return otherProperties;
	}
	
	/** 
	 * For fast creation.
	 * The clone does not contains all the data
	 */
	public abstract GrammarData makeSimpleClone();

}
