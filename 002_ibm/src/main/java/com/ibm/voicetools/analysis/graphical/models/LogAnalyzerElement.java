/*
 * Base for leaf elements of the log analyzer diagram, mirroring the container base. Location and
 * size are filled from defaults on first read, and the text is held in the property store under
 * ID_TEXT. GenericCallElement and GrammarCallElement build on its setText.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.editor.graphical.model.DynamicElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public abstract class LogAnalyzerElement extends DynamicElement implements ILogAnalyzerElement
{
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException
	{
	}

	public String getText()
	{
		// Returns null until setText is first called; getDefaultText is only used when the
		// property is registered.
		return internalGetText();
	}
	public void setText(String aNewText)
	{
		if (internalGetText() == null)
		{
			// The first write registers the text property with a localized display name; later
			// writes go through setPropertyValue with propagation on.
			addProperty(ID_TEXT, aNewText, getDefaultText(), Wvs51Plugin.getString("LogAnalyzerElement.0"));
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

	public Point getLocation()
	{
		Point result = super.getLocation();
		if (result == null)
		{
			// The copy keeps the default location object itself from being passed to setLocation.
			setLocation(getDefaultLocation().getCopy());
			result = super.getLocation();
		}
		return result;
	}

	/**
	 * Returns the size, initializing it from the default size on first access.
	 */
	public Dimension getSize()
	{
		Dimension result = super.getSize();
		if (result == null)
		{
			setSize(getDefaultSize().getCopy());
			result = super.getSize();
		}
		return result;
	}

}
