/*
 * Answers every property-sheet request with the one IPropertySource passed to the constructor,
 * whatever object is asked about.
 */
package com.ibm.voicetools.analysis.ui.outline;

import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

/**
 * Supplies a fixed property source to the property sheet.
 *
 */
public class SessionPropertyProvider implements IPropertySourceProvider
{
	IPropertySource source;
	
	public SessionPropertyProvider(IPropertySource source)
	{
		this.source = source;
	}
	
	public IPropertySource getPropertySource(Object arg)
	{
		return source;
	}
}
