package com.ibm.voicetools.customcomponents.newtableviewer;

/**
 * Listens for descriptor type changes. A null descriptor is replaced by a fresh
 * GenericCellDescriptor, so getType and setType never see null.
 */
public class GenericCell implements ICellDescriptorListener
{
	protected Object cValue;
	protected IGenericCellDescriptor cCellDescriptor = null;


	GenericCell(IGenericCellDescriptor cCellDescriptor) 
	{
		super();
		if (cCellDescriptor == null)
			this.cCellDescriptor = new GenericCellDescriptor();
		else
			this.cCellDescriptor = cCellDescriptor;
		// The descriptor asks its cells before it changes type, and tells them after.
		if (this.cCellDescriptor instanceof GenericCellDescriptor)
			((GenericCellDescriptor) this.cCellDescriptor).addChangeListener(this);
	}
	
	public boolean setType(String sNewType)
	{
		return cCellDescriptor.setType(sNewType);
	}

	public boolean isTypeCompatible(String sNewType)
	{
		if (sNewType == null)
			return false;
			
		Class cType = null;
		try
		{
			cType = Class.forName(sNewType);
		} catch (ClassNotFoundException e)
		{
			return false;
		}
		
		// A value of the type is compatible, and otherwise one that can be created in its place
		if (!cType.isInstance(cValue))
		{
			try
			{
				cType.newInstance(); // raise exception if can't
			} catch (Exception e)
			{
				return false;
			}
		}

		return true;
	}
	public void typeChanged()
	{
		if (cCellDescriptor == null)
			return;		
		Class cType = null;
		try
		{
			cType = Class.forName(cCellDescriptor.getType());
		} catch (ClassNotFoundException e)
		{
			return;
		}
		
		// If the type is no the correct one, then create a new instance
		if (!cType.isInstance(cValue))
		{
			// The old value is discarded. isTypeCompatible has already checked that the type can
			// be instantiated.
			try
			{
				cValue = cType.newInstance();
			} catch (InstantiationException e1)
			{
			} catch (IllegalAccessException e1)
			{
			}
		}
	}

	public String getType()
	{
		return cCellDescriptor.getType();
	}
	
	
	public Object getValue()
	{
		return cValue;
	}
	
	public void setValue(Object newValue)
	{
		cValue = newValue;
	}
	
	
	public String toString()
	{
		String sReturn = (cValue == null) ? null : cValue.toString();
		if (sReturn == null)
			sReturn = "";
		return sReturn;
	}
}
