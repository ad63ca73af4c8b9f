/*
 * Base for container elements in the log analyzer diagram. It fills in location and size from
 * defaults on first read and keeps the text in the property store. Subclasses supply
 * getDefaultSize and may extend setText, as CallElement does.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.editor.graphical.model.DynamicDrawableContainer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public abstract class LogAnalyzerContainerElement extends DynamicDrawableContainer implements ILogAnalyzerElement
{
	/**
	 * Empty, so any configuration data passed in is ignored.
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException
	{
	}

	public Point getLocation()
	{
		Point result = super.getLocation();
		if (result == null)
		{
			setLocation(super.getDefaultLocation().getCopy());
			result = super.getLocation();
		}
		return result;
	}

	public Dimension getSize()
	{
		Dimension result = super.getSize();
		if (result == null)
		{
			// getDefaultSize comes from the subclass; copying it keeps the shared constant from
			// being passed to setSize.
			setSize(getDefaultSize().getCopy());
			result = super.getSize();
		}
		return result;
	}

	public String getText()
	{
		// Unlike the top text, no default is seeded here: this returns null until setText has run.
		return internalGetText();
	}
	public void setText(String aNewText)
	{
		if (internalGetText() == null)
		{
			addProperty(ID_TEXT, aNewText, getDefaultText(), Wvs51Plugin.getString("LogAnalyzerContainerElement.0"));
		}
		else
		{
			setPropertyValue(ID_TEXT, aNewText, true);
		}
	}
	private String internalGetText()
	{
		Object o = getPropertyValue(ID_TEXT);
		String result = null;
		if (o instanceof String)
		{
			result = (String)o;
		}
		return result;
	}
	/**
	 * @return Returns the defaultText.
	 */
	public String getDefaultText()
	{
		return "";
	}
}
