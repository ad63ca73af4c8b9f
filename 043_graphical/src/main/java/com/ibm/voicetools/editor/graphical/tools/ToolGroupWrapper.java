/*
 * Wraps a descriptor for one palette container and builds the GEF container for it lazily. The
 * seven-argument constructor copies configuration values into the descriptor and normalizes the
 * type to either group or drawer. getPaletteContainer reads that type once to choose between a
 * PaletteGroup and a PaletteDrawer labelled from the descriptor. It caches the result, so later
 * type changes have no effect unless setPaletteContainer replaces the container.
 */
package com.ibm.voicetools.editor.graphical.tools;

import com.ibm.voicetools.editor.graphical.loaders.GenericDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;

/** Represents the wrapper around a single intance of a tool group or drawer.     
 */
public class ToolGroupWrapper extends GenericWrapper
{

	PaletteContainer cPaletteContainer;
	
	//--------------------------------------------------------------------------------------
	/**
	 * Creates a blank new ToolGroupWrapper
	 */

	public ToolGroupWrapper() 
	{
		super();
		
	}
	
	//--------------------------------------------------------------------------------------
	/**
	 * Creates a new ToolGroupWrapper with its descriptor set
	 */

	public ToolGroupWrapper( GenericDescriptor lWrapperDescriptor)
	{
		super(lWrapperDescriptor);
		
	}
	
	
	//--------------------------------------------------------------------------------------
	/**
	 * Creates a new ToolGroupWrapper
	 */

	public ToolGroupWrapper(String         lid, 
	                   String            lname, 
	                   String            llabel, 
	                   String            licon, 
	                   String            ltooltip,
	                   String            ltype,
	                   IConfigurationElement  lconfigElement)
	                   
	{
		super();

		// super() leaves the descriptor null, so getWrapperDescriptor creates it here and the
		// following lines can use the field directly.
		getWrapperDescriptor().setId(lid);
		WrapperDescriptor.setName(lname);
		WrapperDescriptor.setLabel(llabel);
        WrapperDescriptor.setIcon(licon);
		WrapperDescriptor.setToolTip(ltooltip);
		WrapperDescriptor.setConfigurationElement(lconfigElement);
		// anything other than "group" becomes a drawer
		if (ltype.equals("group"))
		{
			WrapperDescriptor.setType("group");			
		}
		else
		{
			WrapperDescriptor.setType("drawer");
		}
		
		cPaletteContainer = null;

	}
    
	//--------------------------------------------------------------------------------------
	/**
	 * Return the instance of a PaletteContainer
	 */

	public PaletteContainer getPaletteContainer()
	{
		
		String lType;
		// Built only on the first call; a container passed to setPaletteContainer is returned as
		// is.
		if (cPaletteContainer == null)
		{

			lType = getWrapperDescriptor().getType();
			// A null, empty or unrecognised type falls back to a drawer and is written back, so a
			// type of "tab" ends up as "drawer" in the descriptor.
			if (lType==null)
			{
				getWrapperDescriptor().setType("drawer");
				cPaletteContainer = new PaletteDrawer(getWrapperDescriptor().getLabel());
			}
			else if (lType.equals(""))
			{
				getWrapperDescriptor().setType("drawer");
				cPaletteContainer = new PaletteDrawer(getWrapperDescriptor().getLabel());
			}			
			else if (lType.equals("group"))
			{
				 getWrapperDescriptor().setType("group");
				 cPaletteContainer = new PaletteGroup(getWrapperDescriptor().getLabel());			 
			}
			else 
			{
				getWrapperDescriptor().setType("drawer");
				cPaletteContainer = new PaletteDrawer(getWrapperDescriptor().getLabel());
			}
			
		}

		return cPaletteContainer;
		
	}
	
	//--------------------------------------------------------------------------------------
    /**
     * Sets the Palette contain for the group 
     * 
     */	
	public void setPaletteContainer(PaletteContainer lPContainer)
	{
		// Replacing the container does not update the descriptor type, so the two can disagree.
		cPaletteContainer = lPContainer; 
	}

}
