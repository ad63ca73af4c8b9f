package com.ibm.voicetools.engines.services;

/**
 * This interface encapsulates all request properties to a request.
 * 
 *  
 */
public interface IRequestHeader {

	/**
	 * Coherces all properties values to Strings
	 * 
	 * @param property key name of property
	 * @return String value of property
	 * 
	 */
	public String getProperty(Property property);

	

	/**
	 * Returns all preferences which have not been disposed.
	 * The format of values is key+delimiter+value with one
	 * per string in result.
	 * 
	 * @param delimiter String used to separate key from value.
	 * @param includeDefaults default properties will be returned
	 * @return String[] representing all available headers set on 
	 * this object.
	 */
	public String[] getHeader(String delimiter, boolean includeDefaults);

}
