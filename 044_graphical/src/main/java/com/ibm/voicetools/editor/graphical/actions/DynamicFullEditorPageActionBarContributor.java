package com.ibm.voicetools.editor.graphical.actions;

import com.ibm.voicetools.editor.multipage.IGenericDynamicPageActionContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IActionBars2;

public class DynamicFullEditorPageActionBarContributor  extends DynamicFullEditorActionBarContributor implements IGenericDynamicPageActionContributor {
	// Kept so that external code can query the bars object
	protected IActionBars fBars;
	public IActionBars getActionBars()
	{
		return fBars;
	}



	public void init(IActionBars bars)
	{
		// we can hang onto the action bars (as long as we're careful)
		fBars = bars;
		// fBars must be set before this point. getActionBars(), which declareGlobalActionKeys
		// uses, returns fBars in this class.
		buildActions();                      // creates the retarget actions
		declareGlobalActionKeys();           // sets the global action handlers
		contributeToMenu(bars.getMenuManager());
		contributeToToolBar(bars.getToolBarManager());
		if (bars instanceof IActionBars2)                       // only these action bars provide a cool bar
		{
			contributeToCoolBar(((IActionBars2)bars).getCoolBarManager());
		}
		contributeToStatusLine(bars.getStatusLineManager());
		// does the work of super.init without calling it
	}

}
