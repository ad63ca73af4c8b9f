package com.ibm.voicetools.editor.graphical.tools;

import com.ibm.voicetools.editor.graphical.loaders.GenericDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.palette.PaletteRoot;

/** Represents the wrapper around a single intance of a palette.    
 */

public class PaletteWrapper extends GenericWrapper 
{

	PaletteRoot  cPaletteRoot;
	
	//--------------------------------------------------------------------------------------
	/**
	 * Creates a new PaletteWrapper
	 */

	public PaletteWrapper() 
	{
		super();
	}
	
	//--------------------------------------------------------------------------------------
	/**
	 * Creates a new PaletteWrapper with its descriptor set
	 */

	public PaletteWrapper(GenericDescriptor lDescriptor)
	{
		super(lDescriptor);
	}
	
	//--------------------------------------------------------------------------------------
	/**
	 * Creates a new PaletteWrapper
	 */

	public PaletteWrapper(String         lid, 
	                   String            lname, 
	                   String            llabel, 
	                   String            licon, 
	                   String            ltooltip, 
	                   IConfigurationElement  lconfigElement)
	                   
	{
		super();

		// getWrapperDescriptor must come first: it creates the descriptor that the following lines
		// reach through the field directly, which would otherwise still be null.
		getWrapperDescriptor().setId(lid);
		WrapperDescriptor.setName(lname);
		WrapperDescriptor.setLabel(llabel);
        WrapperDescriptor.setIcon(licon);
		WrapperDescriptor.setToolTip(ltooltip);
		WrapperDescriptor.setConfigurationElement(lconfigElement);
		
		// Left null so getPaletteRoot builds an empty root on first request.
		cPaletteRoot = null;

	}
	
	//--------------------------------------------------------------------------------------
	/**
	 * Allows the palette wrapper to remember a specific paletteRoot
	 */
	public void setPaletteRoot( PaletteRoot tpaletteRoot)
	{
		// Null is allowed; the next getPaletteRoot call then replaces it with a new empty root.
		cPaletteRoot = tpaletteRoot;
	}
	
	//--------------------------------------------------------------------------------------
	/**
	 * Returns the stored paletteRoot
	 * Creates one if necessary
	 */
	public PaletteRoot getPaletteRoot() 
	{
		if (cPaletteRoot == null)
		{
			cPaletteRoot = new PaletteRoot();
		}
		
		return  cPaletteRoot;
	}

}
