package com.ibm.voicetools.editor.multipage.extensions;

import com.ibm.voicetools.editor.multipage.IGenericDynamicPageActionContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.wst.sse.ui.internal.actions.ActionContributor;

public class DynamicPageActionContributor extends ActionContributor implements IGenericDynamicPageActionContributor{
	/**
	 * the parent action bars from the multipage editor; to which this page is
	 * added
	 */
	protected IActionBars fBars;

	/**
	 * Contributes this page's menu, tool bar and status line items to the given action bars.
	 */
	public void init(IActionBars bars) {
		// Stored before contributing, so getActionBars already returns these bars during the menu,
		// tool bar and status line contributions, which run in that order.
		fBars = bars;

		contributeToMenu(bars.getMenuManager());
		contributeToToolBar(bars.getToolBarManager());
		contributeToStatusLine(bars.getStatusLineManager());
	}
	
	/**
	 * @return the action bars passed to {@link #init(IActionBars)}
	 */
	public IActionBars getActionBars( ) {
		return fBars;
	}	
	
}
