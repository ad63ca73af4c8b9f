/*
 * Shows the loaded MRCP sessions in a tree with two sections, a filtered section and an
 * all-sessions section, and lets the user move sessions into or out of the filter through a popup
 * menu. The session data lives in an OutlineContentProvider that setDaoId creates, so setDaoId
 * must run before createControl, which hands that provider to the viewer. Each filter edit
 * refreshes the tree and then informs the IContentChangedListener objects. A click on a tree item
 * loads that session from the DAO and passes it to the ISelectionChangedListener objects as a
 * StructuredSelection. setSelection works the other way, highlighting tree rows for a
 * SessionSelection that comes from outside.
 */
package com.ibm.voicetools.analysis.ui.outline;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.ui.selections.SessionSelection;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Supports selection of MRCP sessions for display in the SessionViewer
 */
public class Outline implements IContentOutlinePage
{
	private String daoId = null;
	/**
	 * This stored reference lets the anonymous runnable name this page as the event source.
	 */
	private Outline me = this;	
	private Tree sessionListTree = null;
	private TreeViewer treeViewer = null;
	/**
	 * This field and the next are set in createControl from the top-level items and stay null if
	 * the tree has fewer than two.
	 */
	private TreeItem allSessionsTreeItem = null;
	private TreeItem filteredSessionsTreeItem = null;

	private String sessions[];
	private int selectedSessionIndex = -1;

	/**
	 * Holds the last session fetched by notifySelectionListeners, or null when that lookup found
	 * none.
	 */
	private MrcpSession selectedSession = null;
	
	// Holds all sessions and the filtered sessions shown in the tree
	private OutlineContentProvider contentProvider = null;
	
	/**
	 * Both vectors keep listeners in the order they were added and accept the same listener twice.
	 */
	private Vector contentChangedListeners = new Vector(); 
	private Vector selectionChangedListeners = new Vector();
	
	/**
	 * Constructor Outline
	 */
	public Outline()
	{
	}

	/**
	 * Method createControl.
	 * @param parent
	 */
	public void createControl(Composite parent)
	{
		// MULTI lets the user pick several sessions at once for the add and remove menu items.
		sessionListTree = new Tree(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);

		treeViewer= new TreeViewer(sessionListTree);
		// contentProvider is whatever setDaoId created, and it is still null here if setDaoId has
		// not run yet.
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new OutlineLabelProvider());
	
		treeViewer.setSorter(new OutlineSorter());
	
		// Level 2 opens both sections, so their session rows are shown without a click.
		treeViewer.setAutoExpandLevel(2);
		// Setting any input makes JFace call inputChanged on the provider, which loads the session
		// list from the DAO. The provider ignores the input value itself.
		treeViewer.setInput("");		

		// Index 0 is the filtered section and index 1 the all-sessions section, because
		// getElements lists the filtered label first and OutlineSorter sorts that label before
		// every other element.
		TreeItem parentTreeItems[] = sessionListTree.getItems();
		
		if(parentTreeItems != null && parentTreeItems.length >= 2) {
			filteredSessionsTreeItem = parentTreeItems[0];
			allSessionsTreeItem = parentTreeItems[1];
		}
	
		// Right-click popup menu
		final Menu popupMenu = new Menu(sessionListTree);
		
		// Adds the selected MRCP sessions to the sessions displayed in the Session Viewer
		MenuItem contextMenuItem = new MenuItem(popupMenu, SWT.NONE);
		contextMenuItem.setText(Wvs51Plugin.getString("Outline.10"));
		contextMenuItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				boolean changed = false;
				
				// Rows are matched by their shown text, which for session rows is the session id.
				// A selected row whose text is not a loaded id makes addFilteredSession return
				// false, so it adds nothing.
				TreeItem[] selectedItems = sessionListTree.getSelection();
				
				for(int i = 0; i < selectedItems.length; ++i) {
					if(addFilteredSession(selectedItems[i].getText())) {
						changed = true;
					}
				}
				
				// The redraw and notification happen only when at least one session was newly
				// added, so re-adding sessions already in the filter does nothing.
				if(changed) {
					refresh();
					treeViewer.expandAll();
					notifyChangeListeners();
				}
			}
		});

		// Adds all MRCP sessions to the sessions displayed in the Session Viewer
		contextMenuItem = new MenuItem(popupMenu, SWT.NONE);
		contextMenuItem.setText(Wvs51Plugin.getString("Outline.11"));
		contextMenuItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				boolean changed = false;
				
				// Every loaded session is offered, and each one already in the filter returns
				// false.
				MrcpSession[] allSessions = getAllSessions();
				
				for(int i = 0; i < allSessions.length; ++i) {
					if(addFilteredSession(allSessions[i].getId())) {
						changed = true;
					}
				}
				
				if(changed) {
					refresh();
					treeViewer.expandAll();
					notifyChangeListeners();
				}
			}
		});

		// Removes a session from the sessions displayed in the Session Viewer
		final MenuItem removeFromFilterListMenuItem = new MenuItem(popupMenu, SWT.NONE);
		removeFromFilterListMenuItem.setText(Wvs51Plugin.getString("Outline.12"));
		removeFromFilterListMenuItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				boolean changed = false;
				TreeItem[] selectedItems = sessionListTree.getSelection();
				
				for(int i = 0; i < selectedItems.length; ++i) {
					// Removal by id succeeds only for ids that are both loaded and in the filter.
					if(removeFilteredSession(selectedItems[i].getText())) {
						changed = true;
					}
				}
				
				if(changed) {
					refresh();
					notifyChangeListeners();
				}
			}

		});

		// Clears the list of filtered sessions
		final MenuItem clearFilterMenuItem = new MenuItem(popupMenu, SWT.NONE);
		clearFilterMenuItem.setText(Wvs51Plugin.getString("Outline.13"));
		clearFilterMenuItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// This runs without checking the filter size, but menuShown disables the item
				// whenever the filter is empty.
				clearFilteredSessions();
				refresh();
				notifyChangeListeners();
			}
		});

		sessionListTree.setMenu(popupMenu);
		popupMenu.addMenuListener(new MenuAdapter()
		{
			public void menuShown(MenuEvent e)
			{
				// The check runs each time the menu opens, so remove and clear are greyed out
				// whenever the filter is empty. The two add items are always enabled.
				if (contentProvider.getFilteredSessionCount() > 0)
				{
					clearFilterMenuItem.setEnabled(true);
					removeFromFilterListMenuItem.setEnabled(true);
				}
				else
				{
					clearFilterMenuItem.setEnabled(false);
					removeFromFilterListMenuItem.setEnabled(false);
				}
			}
		});	

		sessionListTree.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				notifySelectionListeners();
				sessionListTree.setFocus();
			}
		});
	}
	
	public void dispose()
	{
		// Disposing the tree also disposes the popup menu created on it and all its TreeItems.
		sessionListTree.dispose();
	}

	/**
	 * @see org.eclipse.ui.part.IPage#setActionBars(IActionBars)
	 */
	public void setActionBars(IActionBars actionBars)
	{
	}

	/**
	 * Method setFocus.
	 * @see org.eclipse.ui.part.IPage#setFocus()
	 */
	public void setFocus()
	{
	}

	/**
	 * Methods for content changes
	 */
	public void addContentChangedListener(IContentChangedListener contentChangedListener)
	{
		contentChangedListeners.add(contentChangedListener);        
	}

	/**
	 * Method addSelectionChangedListener.
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionChangedListeners.add(listener);    
	}

	/**
	 * Method getSelection.
	 * @return ISelection
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection()
	{
		return null;
	}

	/**
	 * Method removeSelectionChangedListener.
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionChangedListeners.remove(listener);    
	}

	/**
	 * Method setSelection.
	 * @param selection
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(ISelection)
	 */
	public void setSelection(ISelection selection)
	{
		Vector selectedTreeItems = new Vector();
		
		// Without the filtered section there is nothing to search, so the call returns without
		// changing the tree selection.
		if(filteredSessionsTreeItem == null)
			return;
			
		// Selections of any other type are ignored.
		if(selection instanceof SessionSelection) {
			SessionSelection sessionSelection = (SessionSelection)selection;
			
			for(Iterator it = sessionSelection.iterator(); it.hasNext();) {
				MrcpSession session = (MrcpSession)it.next();
				
				// For each session, only the first filtered row whose text equals its id is taken.
				TreeItem items[] = filteredSessionsTreeItem.getItems();
				
				for(int i = 0; i < items.length ; ++i) {					
					TreeItem item = items[i];
					
					if(item.getText().equals(session.getId())) {
						selectedTreeItems.add(item);
						break;
					}
				}
			}
			
			// The all-sessions section is searched only when no session matched in the filtered
			// one. For example, a selection of two sessions where only one is filtered selects
			// just that one row, and the other is not looked up among all sessions.
			if(selectedTreeItems.size() == 0 && allSessionsTreeItem != null) {
				for(Iterator it = sessionSelection.iterator(); it.hasNext();) {
					MrcpSession session = (MrcpSession)it.next();
					
					TreeItem items[] = allSessionsTreeItem.getItems();
					
					for(int i = 0; i < items.length ; ++i) {					
						TreeItem item = items[i];
						
						if(item.getText().equals(session.getId())) {
							// There is no break here, so every matching row is added.
							selectedTreeItems.add(item);
						}
					}
				}
			}
			
			TreeItem[] selectedItems = (TreeItem[])selectedTreeItems.toArray(new TreeItem[0]);
			
			// An empty array clears the current tree selection.
			sessionListTree.setSelection(selectedItems);
			if(selectedItems.length > 0)
				sessionListTree.showItem(selectedItems[0]);
		}
	}

	/**
	 * Method notifyChangeListeners.
	 * Sends notification of content changes
	 */
	private void notifyChangeListeners()
	{
		// The loop is wrapped in a runnable so BusyIndicator shows the busy cursor while the
		// listeners run on the calling thread.
		Runnable showBusy = new Runnable()
		{
			public void run()
			{
				try
				{
					// An exception from one listener ends the loop, so the listeners after it are
					// not informed.
					for (Enumeration e = contentChangedListeners.elements(); e.hasMoreElements();)
					{
						((IContentChangedListener)e.nextElement()).contentChanged();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
		// Display.getCurrent returns the display of the calling thread, which is null on a thread
		// that has none.
		BusyIndicator.showWhile(Display.getCurrent(), showBusy);
	}
	
	/**
	 * Method notifySelectionListeners.
	 * Sends notification of session selection
	 */
	private void notifySelectionListeners()
	{
		Runnable showBusy = new Runnable()
		{
			public void run()
			{
				try
				{				
					// Only the first selected row is used, even when several rows are selected.
					TreeItem[] selectedItems = sessionListTree.getSelection();
					
					if (selectedItems.length < 1) return;
					
					// The tree stays disabled while the DAO lookup and the listeners run. It is
					// enabled again both on the normal path and in the outer catch.
					sessionListTree.setEnabled(false);
					
					// The row text is passed to the DAO as the session id.
					selectedSession = MrcpDAOFactory.getMrcpDAO(daoId).getSession(selectedItems[0].getText());
		
					if(selectedSession != null) {
						// This inner catch keeps a failing listener from skipping the re-enable
						// below.
						try
						{
							StructuredSelection structuredSelection = new StructuredSelection(selectedSession);
							SelectionChangedEvent selectionCangedEvent = new SelectionChangedEvent(me, 
																	structuredSelection);
							for(Enumeration e = selectionChangedListeners.elements(); e.hasMoreElements(); ) {
								ISelectionChangedListener listener = ((ISelectionChangedListener)e.nextElement());
								listener.selectionChanged(selectionCangedEvent);
							}
						} catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					sessionListTree.setEnabled(true);
					sessionListTree.setFocus();
				} catch(Exception e) {
					sessionListTree.setEnabled(true);
					e.printStackTrace();
				}
			}
		};
		
		BusyIndicator.showWhile(Display.getCurrent(), showBusy);
	}
	
	/**
	 * Method addFilteredSession.
	 * @param mrcpSessionId
	 */
	public boolean addFilteredSession(String mrcpSessionId)
	{
		// Returns true only when the id names a loaded session that is not yet in the filter.
		return contentProvider.addFilteredSession(mrcpSessionId);
	}
	
	/**
	 * Method addFilteredSession.
	 * @param mrcpSession
	 */
	public void addFilteredSession(MrcpSession mrcpSession)
	{
		// Unlike the id overload, this returns nothing, and it neither refreshes the tree nor
		// informs listeners.
		contentProvider.addFilteredSession(mrcpSession);
	}
	
	/**
	 * Method removeFilteredSession.
	 * @param sessionId
	 */
	public boolean removeFilteredSession(String sessionId)
	{
		return contentProvider.removeFilteredSession(sessionId);		
	}
		
	/**
	 * Method clearFilteredSessions.
	 */
	public void clearFilteredSessions()
	{
		contentProvider.clearFilteredSessions();		
	}

	/**
	 * Method refresh.
	 */
	public void refresh()
	{
		
		// Each refresh asks the provider for children again, and it also informs the content
		// listeners.
		treeViewer.refresh();		
		treeViewer.expandAll();
		notifyChangeListeners();
	}
	
	/**
	 * Method getSessionCount.
	 * @return int
	 */
	public int getSessionCount()
	{
		return contentProvider.getSessionCount();		
	}

	/**
	 * Method getControl.
	 * @return Control
	 */
	public Control getControl()
	{
		return sessionListTree;
	}
	
	/**
	 * Method setDaoId.
	 * @param daoId
	 */
	public void setDaoId(String daoId)
	{
		this.daoId = daoId;
		// A new provider starts with empty maps, so the old filter is dropped. A viewer already
		// built by createControl keeps the provider it was given.
		contentProvider = new OutlineContentProvider(this.daoId);
	}

	public MrcpSession[] getAllSessions()
	{
		// The order is the provider's hashtable order, not the sorted order shown in the tree.
		return contentProvider.getAllSessions();
	}
	
	public MrcpSession[] getFilteredSessions()
	{
		return contentProvider.getFilteredSessions();
	}	
}
