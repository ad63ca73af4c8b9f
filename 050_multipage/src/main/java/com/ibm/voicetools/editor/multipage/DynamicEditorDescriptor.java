package com.ibm.voicetools.editor.multipage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorMatchingStrategy;

/**
 * Only the id and label vary. The image is always null, the descriptor is always internal, and it
 * is never opened in place or externally.
 */
public class DynamicEditorDescriptor implements IDynamicEditorDescriptor
{
	/**
	 * Empty defaults keep getId and getLabel from returning null unless a setter passes null.
	 */
	protected String id = "";
	protected String label = "";
	ImageDescriptor imageDescriptor = null;
	 
	public DynamicEditorDescriptor()
	{
		super();
	}
	public DynamicEditorDescriptor(String id, String label)
	{
		this();
		this.id = id;
		this.label = label;
	}
	public String getId()
	{
		return id;
	}

	/**
	 * Returns the descriptor of the image which should be used beside the editor
	 * title. This implementation always returns <code>null</code>.
	 * 
	 * @return the image descriptor of the image displayed beside the editor title
	 */
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	/**
	 * Returns the label to show in the UI for the editor.
	 * 
	 * @return the label of the editor
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * Returns whether the editor with this descriptor is around for internal
	 * purposes only, and should not be shown in menus that provide the editor to
	 * the user.
	 * 
	 * @return <code>true</code> if internal editors should be filtered from user
	 *         interaction, <code>false</code> otherwise.
	 */
	public boolean isInternal()
	{
		return true;
	}

	/**
	 * Returns whether this editor prefers to be opened "in place" within the
	 * window's layout.
	 * 
	 * @return <code>true</code> if the editor should be opened "in place" by
	 *         default, <code>false</code> otherwise.
	 */
	public boolean isOpenInPlace()
	{
		return false;
	}
	
	/**
	 * Always false, like isOpenInPlace.
	 */
	public boolean isOpenExternal()
	{
		return false;
	}		
	
	/**
	 * No matching strategy: the workbench matches such editors by their input.
	 */
	public IEditorMatchingStrategy getEditorMatchingStrategy()
	{
		return null;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImageDescriptor(ImageDescriptor imageDescriptor)
	{
		this.imageDescriptor = imageDescriptor;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}	
}
