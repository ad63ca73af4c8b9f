package com.ibm.voicetools.ide.views.unknownwords;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.model.WorkbenchViewerSorter;
import org.eclipse.ui.part.Page;

/**
 * This abstract sub-class of <code>Page</code> and is
 * the base class for unkown word viewer pages.
 * <p>
 * Subclasses must implement the following methods:
 * <ul>
 * <li><code>Page.createControl</code> to create the page's control virtual</li>
 * <li><code>Page.getControl</code> to return the page's control</li>
 * <li><code>Page.setFocus</code> (optional) to assign focus to the page's control</li>
 * <li><code>Page.dispose</code> to free allocated SWT resources</li>
 * </ul>
 */

public abstract class UnknownWordsPage extends Page implements IUnknownWordsPage, ISelectionChangedListener {
	 
	// Contains the SelectionChangedListeners added by clients
	private ListenerList selectionChangedListeners = new ListenerList();

	// Listviewer<br>
	protected ToolsSourceEditorListViewer fListViewer;
	/**
	 * Multi-selection means one selection can hold several unknown-word entries.
	 */
	protected int listStyle = SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;
	
	/** Constructs an instance of this class. */
	protected UnknownWordsPage() {	}
	 
	/**
	 * Adds the selection listener to this UnknownWordsPage.
	 * 
	 * @param listener ISelectionChangedListener 
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}
	  
	/**
	 * Method from subclass.
	 * 
	 * @param parent Composite
	 * @see UnknownWordsPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {		
		// The subclass must assign fListViewer before this runs. One object serves as both content
		// and label provider.
		ToolsUnknownWordsContentAndLabelProvider prov = new ToolsUnknownWordsContentAndLabelProvider();
		fListViewer.setContentProvider(prov);
		fListViewer.setLabelProvider(prov);
		// List selections reach this page's own listeners through selectionChanged.
		fListViewer.addSelectionChangedListener(this);
	}
	 
	/**
	 * Delegate the selection changed message
	 * 
	 * @param selection ISelection
	 */
	protected void fireSelectionChanged(ISelection selection) {
		// The event source is this page, not the list viewer.
		SelectionChangedEvent oEvent = new SelectionChangedEvent(this, selection);  
		Object[] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((ISelectionChangedListener)listeners[i]).selectionChanged(oEvent);
		}
	}
	  
	/**
	 * getControl
	 * 
	 * @return Control
	 */
	public Control getControl() {
		// Null until the subclass has created the viewer.
		if (fListViewer == null)
			return null;  
		return fListViewer.getControl();
	}
	  
	/**
	 * getSelection
	 * 
	 * @return ISelection
	 */
	public ISelection getSelection() {
		// EMPTY until the viewer exists.
		if(fListViewer == null)
			return StructuredSelection.EMPTY;
		else
			return fListViewer.getSelection();
	}
	  
	protected ListViewer getListViewer() {
		return fListViewer;
	}
	  
	/**
	 * Removes the selection listener from this UnknownWordsPage.
	 * 
	 * @param listener ISelectionChangedListener 
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}
	
	/**
	 * selectionChanged
	 * 
	 * @param event SelectionChangedEvent
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		fireSelectionChanged(event.getSelection());
	}
	
	/**
	 * setFocus
	 * 
	 */
	public void setFocus() {
		// Only valid once fListViewer has been created.
		fListViewer.getControl().setFocus();
	}
	
	/**
	 * setSelection
	 * 
	 * @param selection ISelection
	 */
	public void setSelection(ISelection selection) { 
		if(fListViewer != null) {
			fListViewer.setSelection(selection);
		}
	}
	
	/**
	 * update
	 *  
	 */
	public void update() {
		if (getListViewer() != null) {
			Control ctrl = getListViewer().getControl();
			// Redraw is suspended around the refresh and the sorter change so the list repaints
			// once rather than after each step.
			ctrl.setRedraw(false);
			getListViewer().refresh();
			// Setting a sorter re-sorts and refreshes the viewer. A new sorter instance is
			// installed on every update.
			getListViewer().setSorter(new WorkbenchViewerSorter());
			ctrl.setRedraw(true);
		}
	}
	
	public void confirmMessage(int count) {
		try {
			// Opens the view or brings it forward before any dialog. A PartInitException is only
			// logged, and the dialog still follows.
			VoiceToolkitPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
				"com.ibm.voicetools.ide.views.UnknownWords");
		} catch (PartInitException e) {
			Log.log(this,e);
		}
		//check getPreferenceStore() not null
		VoiceToolkitPlugin plugin = VoiceToolkitPlugin.getDefault();
		// The dialog shows by default when the plugin or its store is unavailable. Otherwise the
		// CONFIRM_UNKNOWN preference decides.
		boolean showDialog = true;
		if (null != plugin) {
			IPreferenceStore store = plugin.getPreferenceStore();
			if (null != store) {
				showDialog = store.getBoolean("CONFIRM_UNKNOWN");
			}
		}
		if (showDialog) {
			Shell shell = new Shell(Display.getDefault());
			MessageBox dialog = new MessageBox(shell, SWT.OK);
			// The count is turned into a string first, so 1234 appears as "1234" with no locale
			// grouping separator.
			String message = MessageFormat.format(VoiceToolkitPlugin.getResourceString("VoiceToolkit.unknownWordsMessage"), new Object[]{Integer.toString(count)});
			dialog.setText(VoiceToolkitPlugin.getResourceString("VoiceToolkit.unknownWordsWarningTitle"));
			dialog.setMessage(message);
			// Opening the message box blocks until the user dismisses it.
			dialog.open(); 
			shell.dispose();
		}
	}
}
