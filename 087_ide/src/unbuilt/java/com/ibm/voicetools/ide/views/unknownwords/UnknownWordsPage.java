package com.ibm.voicetools.ide.views.unknownwords;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.text.MessageFormat;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.ListenerList;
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
 * This is the abstract UnknownWordsPage.  It is a GUI container
 * class for the view mechanism to display unknown words.
 */
public abstract class UnknownWordsPage
	extends Page
	implements IUnknownWordsPage, ISelectionChangedListener {

	/**
	 * Collection of selection listeners
	 */
	private ListenerList selectionChangedListeners;

	/**
	 * A subclass must create this before createControl runs. createControl and setFocus use it
	 * directly, while getControl, getSelection and setSelection accept null.
	 */
	protected ToolsSourceEditorListViewer fListViewer;

	/**
	 * Default list style: border, both scroll bars and multiple selection.
	 */
	protected int listStyle = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI;

protected UnknownWordsPage() {
	super();
	selectionChangedListeners = new ListenerList();
}

/**
 * Add a selection changed listener, called when the selection
 * of the view changes
 */
public void addSelectionChangedListener(ISelectionChangedListener listener) {
	selectionChangedListeners.add(listener);
}
/**
 * @see Page#createControl(Composite)
 */
public void createControl(Composite parent) {
	// Create a content/label provider
	ToolsUnknownWordsContentAndLabelProvider cp = new ToolsUnknownWordsContentAndLabelProvider();
	fListViewer.setContentProvider(cp);
	fListViewer.setLabelProvider(cp);
	// Viewer selection reaches this page's listeners through selectionChanged.
	fListViewer.addSelectionChangedListener(this);
}
/**
 * Fires the selection changed
 */
protected void fireSelectionChanged(ISelection sel) {
	SelectionChangedEvent event = new SelectionChangedEvent(this, sel);
	// The array is a snapshot, so a listener may unregister while being notified.
	Object list[] = selectionChangedListeners.getListeners();
	for (int i = 0; i < list.length; i++) {
		ISelectionChangedListener l = (ISelectionChangedListener) list[i];
		l.selectionChanged(event);
	}
}
/**
 * Returns the control that contains the word list.
 */
public Control getControl() {
	if (fListViewer == null)
		return null;
	return fListViewer.getControl();
}
/**
 * Returns the current selection of the view
 */
public ISelection getSelection() {
	if (fListViewer == null)
		return StructuredSelection.EMPTY;
	return fListViewer.getSelection();
}

/**
 * Remove a selection changed listener, called when the selection
 * of the view changes
 */
public void removeSelectionChangedListener(
	ISelectionChangedListener listener) {
	selectionChangedListeners.remove(listener);
}

/**
 * Handles selection changes from the list viewer.
 */
public void selectionChanged(SelectionChangedEvent event) {
	fireSelectionChanged(event.getSelection());
}

/**
 * Assign the focus to the control
 */
public void setFocus() {
	fListViewer.getControl().setFocus();
}
/**
 * Sets the selection to the given one
 */
public void setSelection(ISelection selection) {
	if (fListViewer != null)
		fListViewer.setSelection(selection);
}
/**
 * Refreshes and sorts the list of unknown words.
 */
public void update() {

	// this method is called to refresh the contents of the list displayed in the 
	// Unknown Words view.

	ListViewer listViewer = getListViewer();
	if (listViewer != null) {
		Control ctrl = listViewer.getControl();
		// Painting stays off while refreshing and sorting, so the list redraws once when true is
		// restored.
		ctrl.setRedraw(false);

		listViewer.refresh();
		// A new sorter is set on every update. Setting a sorter makes the viewer refresh again in
		// sorted order.
		listViewer.setSorter(new WorkbenchViewerSorter());
		ctrl.setRedraw(true);
	}
}
// Warns about unknown words
public void confirmMessage(int unknownNum) {
	
	// The view is opened first. A failure is only logged, and the warning still follows.
	try {
		// show unknown words view
		 VoiceToolkitPlugin.getDefault().getWorkbench()
			.getActiveWorkbenchWindow().getActivePage().showView(
			"com.ibm.voicetools.ide.views.UnknownWords");
	} catch (PartInitException e) {
		Log.log(this,  e); }

	/*
	 * First check the global option setting to see if confirmation is 
	 * enabled or not. If it is enabled then show a dialog.
	 */
	boolean confirmUnknown = true;
	IPreferenceStore store;
	// Confirmation stays on when the plugin or its preference store is unavailable.
	if( (VoiceToolkitPlugin.getDefault() == null)  || 
		 ((store=VoiceToolkitPlugin.getDefault().getPreferenceStore()) == null))
		 confirmUnknown = true;
	else
		confirmUnknown = store.getBoolean("CONFIRM_UNKNOWN");

	if( confirmUnknown) {
	  
	  Shell shell=new Shell(Display.getDefault());
	  MessageBox dialog = new MessageBox(shell, SWT.OK );
	  // The count is passed as text, so 1234 shows as "1234", not "1,234".
	  String constructedMessage = MessageFormat.format(VoiceToolkitPlugin.
		  getResourceString("VoiceToolkit.unknownWordsMessage"),
		  Integer.toString(unknownNum));
	  dialog.setText(VoiceToolkitPlugin.getResourceString("VoiceToolkit.unknownWordsWarningTitle"));
	  dialog.setMessage(constructedMessage);
	  // Blocks until the user presses OK.
	  dialog.open();
	  shell.dispose();
	  
	}
	
	
	
}
/**
 * Returns the fListViewer member.  This is the viewer in which
 * the unknown words are maintained.
 */
protected ListViewer getListViewer() {
	return fListViewer;
}
}
