/*
 * A base class for tab items. Each constructor creates a container composite on the parent folder
 * with a FillLayout, and subclasses set it as the tab's control and fill it. The class holds the
 * currently selected session, reports whether a new session differs from it, attaches help ids to
 * the container, and provides empty initialize and update hooks.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.voicetools.analysis.model.session.MrcpSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public abstract class MyTabItem extends CTabItem
{
	protected Composite container = null;
	/**
	 * Compared by reference in sessionChanged and read by subclasses when they build queries or
	 * viewer input.
	 */
	protected MrcpSession selectedSession;

	/**
	 * @param parent
	 * @param style
	 */
	public MyTabItem(CTabFolder parent, int style)
	{
		super(parent, style);
		container = new Composite(parent, 16);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 0;
		fillLayout.marginWidth = 0;
		fillLayout.spacing = 0;
		container.setLayout(fillLayout);

	}

	/**
	 * @param parent
	 * @param style
	 * @param index
	 */
	public MyTabItem(CTabFolder parent, int style, int index)
	{
		super(parent, style, index);
		container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
	}

	protected void pack()
	{
		container.pack();
	}

	protected void layout()
	{
		container.layout();
	}

	public void initialize()
	{
	}

	/**
	 * @param session
	 */
	public boolean sessionChanged(MrcpSession session)
	{
		// Identity comparison: passing the same object again returns false and changes nothing.
		// Subclasses check for null before calling this method.
		if (this.selectedSession != session)
		{
			this.selectedSession = session;
			return true;
		}
		
		return false; 
	}

	/**
	 * @param string
	 */
	public void setHelp(String string)
	{
		IWorkbench bench = PlatformUI.getWorkbench();
		IWorkbenchHelpSystem helpSystem = bench.getHelpSystem();
		helpSystem.setHelp(container, string);
	}

	/***
	 * Update the tab item
	 *
	 */
	public void update()
	{
	}

}
