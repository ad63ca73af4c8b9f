package com.ibm.voicetools.editor.graphical.tools;

import com.ibm.voicetools.editor.graphical.loaders.GenericDescriptor;

/** Represent the wrapper around a single intance of the different descripor types.
 */
public class GenericWrapper 
{
   /**
    * Stays null until a descriptor is passed to the constructor or getWrapperDescriptor first
    * runs.
    */
   protected GenericDescriptor  WrapperDescriptor;

   //--------------------------------------------------------------------------------------
	/**
	 * Creates a new GenericWrapper
	 */
	public GenericWrapper() 
	{
      super();
	}
	
	//--------------------------------------------------------------------------------------
	/** Creates a new GenericWrapper
	 *  
	 * @param lWrapperDescriptor  GenericDescriptor for the new wrapper
	 */
	public GenericWrapper(GenericDescriptor lWrapperDescriptor) 
	{
		super();
		WrapperDescriptor = lWrapperDescriptor;
	}

	//--------------------------------------------------------------------------------------
	/** Access routine to get the wrapper descriptor
	 *  Creates one if necessary
	 */
	
	public GenericDescriptor getWrapperDescriptor()
	{   
		 // Lazy creation means this getter never returns null; subclasses call it once before
		 // using the field directly.
		 if (WrapperDescriptor == null)
		 {
			    WrapperDescriptor = new GenericDescriptor();
		 } 
		    
		 return WrapperDescriptor;		 
	}
	
	//--------------------------------------------------------------------------------------
	/** Access routine to set the wrapper descriptor
	 * 
	 */
	
	protected void setWrapperDescriptor( GenericDescriptor   lWrapperDescriptor)
	{   
		 // Null is accepted; the next getWrapperDescriptor call then creates a fresh empty
		 // descriptor.
		 WrapperDescriptor = lWrapperDescriptor;		 
	}
	
}
