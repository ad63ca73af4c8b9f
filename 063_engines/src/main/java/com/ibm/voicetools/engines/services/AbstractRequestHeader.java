package com.ibm.voicetools.engines.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This is the base implementation of IRequestHeader. It works from a 
 * hashmap of property value pairs.
 * 
 * 
 * @see IRequestHeader
 */
public class AbstractRequestHeader implements IRequestHeader{

	/**
	 * map containing all the property/value pairs
	 */
	protected HashMap map = new HashMap();
	
	/**
	 * No-op constructor
	 */
	public AbstractRequestHeader(){
		// nothing
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.engines.services.IRequestHeader#getProperty(com.ibm.voicetools.engines.services.Property)
	 */
	public String getProperty(Property key) {
		// A null key yields null before any map lookup.
		if (key == null)
			return null;
		return key.getValueFrom(map);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.engines.services.IRequestHeader#getHeader(java.lang.String, boolean)
	 */
	public String[] getHeader(String delimiter, boolean loadDefault) {
		ArrayList result = new ArrayList();
		
		// Only properties stored in the map are listed, so defaults never stored are absent even
		// when loadDefault is true. The order follows HashMap iteration and is unspecified.
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			Property current = (Property)iter.next();
			String value = current.getValueFrom(map);
			// With loadDefault false, a stored value equal to the property's default is left out.
			if (loadDefault || !current.isDefaultValue(value)){
				StringBuffer buffer = new StringBuffer();
				buffer.append(current.getName());
				buffer.append(delimiter);
				buffer.append(value);
				result.add(buffer.toString());
			}
		}
		return (String[])result.toArray(new String[result.size()]);
	}

}
