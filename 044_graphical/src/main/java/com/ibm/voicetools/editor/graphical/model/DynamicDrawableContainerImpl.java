/*
 * A model container that fills in its location and size from defaults the first time each is read,
 * and builds a new edit part on every request. Child lookup by index always yields null, and
 * extension initialization data is ignored.
 */
package com.ibm.voicetools.editor.graphical.model;

import com.ibm.voicetools.editor.graphical.editparts.DynamicDrawableContainerEditPartImpl;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;

/**
 * An non-abstract implementation of the DynamicDrawableContainer
 */
public class DynamicDrawableContainerImpl extends DynamicDrawableContainer 
{
    /**
     * Constructor
     */
    public DynamicDrawableContainerImpl()
    {
        super();
    }

    
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicElement#getChildAtIndex(int)
	 */
	public Object getChildAtIndex(int aIndex)
	{
		// Every index, including out-of-range ones, gives null.
		return null;
	}
	

	/* (non-javadoc)
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(
	 * org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName,
		Object data) throws CoreException
	{
	}

    
	public Point getLocation() {
		Point registeredLocation = super.getLocation();
		// A location not yet stored is replaced by a copy of the default, so the stored point
		// never shares the default's instance. It is then read back through super, so callers get
		// what setLocation actually stored.
		if (registeredLocation == null) {
			setLocation(super.getDefaultLocation().getCopy());
			registeredLocation = super.getLocation();
		}
		return registeredLocation;
	}
    
	public Dimension getSize() {
		Dimension registeredSize = super.getSize();
		if (registeredSize == null) {
			// Same lazy default as the location: a copy of the default size is stored on first
			// read, then re-read.
			setSize(getDefaultSize().getCopy());
			registeredSize = super.getSize();
		}	
		return registeredSize;
	}
    
    
    /**
     * Creates a new edit part for this container on every call.
     */
    public EditPart createEditPart()
    {
            // Nothing is cached here, unlike the connector's createEditPart, which keeps its first
            // edit part. Each call hands back a distinct edit part for the same model.
            return new DynamicDrawableContainerEditPartImpl(this);
    }     
}
