package com.ibm.voicetools.engines.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to represent unique properties of preferences.
 * 
 * 
 */
public class Property {
	
	/**
	 * Identity is the name only. equals and hashCode ignore defValue, so two instances with the
	 * same name share one map entry.
	 */
	private String name;
	private String defValue;
	
	public Property( String name, String defValue ) {
		this.name = name;
		this.defValue = defValue;
	}
	
	/**
	 * 
	 * @return name of this property
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		if ( obj instanceof Property ) {
			return name.equals( ((Property)obj).name );
		}
		return false;
	}
	
	public int hashCode() {
		return name.hashCode();
	}
	
	/**
	 * This methods checks if value is the default value for this property
	 * 
	 * @param value value in question
	 * @return true if default value for this property
	 */
	public boolean isDefaultValue(String value) {
		// A null value counts as default only when the default itself is null.
		if ( value != null ) {
			return value.equals( defValue );
		}
		return defValue == null;
	}
	
	/**
	 * Retrieves and coherces value from <code>Map</code> or default value
	 * 
	 * @param map Map to retrieve value from
	 * @return value retrieved from map
	 */
	public String getValueFrom(Map map) { 
		// A missing key and a stored null both fall back to the default. A stored non-String value
		// fails the cast.
		String value = (String)map.get(this);
		if ( value != null ) return value;
		return defValue;
	}
	
	/**
	 * Stores value in map
	 * 
	 * @param map Map where value will be stored
	 * @param value value to store in map
	 */
	public void storeValueIn(Map map, String value) {
		map.put(this, value);
	}
	
	/**
	 * Stores value in map
	 * 
	 * @param map Map where value will be stored
	 * @param value value to store in map
	 */
	public void storeValueIn(Map map, float value) {
		// The value is scaled by 100 and rounded, e.g. 0.5f is stored as "50" and 1.234f as "123".
		storeValueIn( map, String.valueOf(Math.round(value * 100)) );
	}
	
	/**
	 * Stores value in map
	 * 
	 * @param map Map where value will be stored
	 * @param value value to store in map
	 */
	public void storeValueIn(Map map, long value) {
		storeValueIn( map, String.valueOf(value) );
	}
	
	/**
	 * Retrieves value as Float from Map.  If the value can't be retrieved
	 * then Float.MIN_VALUE is returned.
	 * 
	 * @param map map to be accessed
	 * @return returns floating point value associated with property
	 */
	public float getFloatValueFrom(HashMap map) {
		String v = getValueFrom(map);
		// Parses the stored text as is, without undoing any scaling. Non-numeric text throws
		// NumberFormatException.
		if ( v != null ) return Float.parseFloat(v);
		return Float.MIN_VALUE;
	}

	/**
	 * Retrieves value as long from Map.  If the value can't be retrieved
	 * then Long.MIN_VALUE is returned.
	 * 
	 * @param map map to be accessed
	 * @return returns long value associated with property
	 */
	public long getLongValueFrom(HashMap map) {
		String v = getValueFrom(map);
		// Non-numeric text, including a scaled float such as "1.5", throws NumberFormatException.
		if ( v != null ) return Long.parseLong(v);
		return Long.MIN_VALUE;
	}

}
