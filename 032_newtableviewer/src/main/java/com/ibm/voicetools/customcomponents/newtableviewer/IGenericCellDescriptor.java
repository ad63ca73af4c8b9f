package com.ibm.voicetools.customcomponents.newtableviewer;

/**
 * An implementation may refuse a type; see GenericCellDescriptor.setType.
 */
public interface IGenericCellDescriptor
{
	/**
	 * @param sNewType fully qualified type name
	 * @return true if success, false otherwise.
	 */
	public boolean setType(String sNewType);

	/**
	 * @return the type name (class name) of this cell, null if none.
	 */
	public String getType();

}
