/*
 * Gives a page contributor access to its action bars.
 */
package com.ibm.voicetools.editor.multipage;

import org.eclipse.ui.IActionBars;

public interface IGenericDynamicPageActionContributor
{
	public IActionBars getActionBars();
}
