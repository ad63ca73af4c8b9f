/*
 * A deferred task that refreshes the problems view's grammar table, reached through the selection
 * listener that queued it.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

final class ProblemsGrammarTableRefresher implements Runnable
{
	final ProblemsSelectionListener listener;

	ProblemsGrammarTableRefresher(ProblemsSelectionListener object)
	{
		listener = object;
	}

	public void run()
	{
		listener.problemsTabItem.updateGrammarTable();
	}
}
