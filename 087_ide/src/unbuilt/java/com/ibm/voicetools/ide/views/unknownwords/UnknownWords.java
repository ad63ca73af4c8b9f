package com.ibm.voicetools.ide.views.unknownwords;

import java.util.ResourceBundle;

import org.eclipse.jface.util.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * The UnknownWords class is the container class for the unknown
 * words view.  It delegates the
 * actual implementation of displaying a list of unknown words
 * and performing actions on the selected word to a UnknownWords-
 * Page (IUnknownWordsPage instance derivative).  This design is 
 * so that multiple applications can use the view and provide
 * the appropriate pluggable implementation of the actual
 * view.
 */
public class UnknownWords extends PageBookView
	implements ISelectionProvider, ISelectionChangedListener {

    /**
     * Loaded once for the class. A missing bundle or key throws MissingResourceException.
     */
    private static ResourceBundle res_nls = ResourceBundle
	    .getBundle("com.ibm.voicetools.ide.views.unknownwords.messages");

	public static final String UNKNOWN_WORDS_VIEW_HELP_CONTEXT_ID =
		"com.ibm.voicetools.workbench.doc.unknown_words_view"; //$NON-NLS-1$

	/**
	 * This is the text displayed to the user when no unknown words are
	 * present in the source code.
	 */
	private String defaultText = res_nls.getString("UnknownWords.noUnknownWords"); //$NON-NLS-1$

	/**
	 * Collection of selection listeners
	 */
	private ListenerList selectionChangedListeners = new ListenerList();

/**
 * Constructor for the view.  Calls up the inheritance hierarchy.
 */
public UnknownWords() {
	super();
}

/**
 * Add a selection changed listener, called when the selection
 * of the view changes
 */
public void addSelectionChangedListener(ISelectionChangedListener listener) {
	selectionChangedListeners.add(listener);
}

/**
 * @see PageBookView#createDefaultPage(PageBook)
 */
protected IPage createDefaultPage(PageBook book) {
	// Shown while the active editor gives no IUnknownWordsPage adapter. It displays defaultText.
	MessagePage page = new MessagePage();
	page.createControl(book);
	page.setMessage(defaultText);
	return page;
}

/**
 * @see WorkbenchPart#createPartControl(Composite)
 */
public void createPartControl(Composite parent) {
	super.createPartControl(parent);
	// Set after super.createPartControl, because getPageBook() needs the page book that call
	// creates.
	WorkbenchHelp.setHelp(getPageBook(), UNKNOWN_WORDS_VIEW_HELP_CONTEXT_ID);

}

/**
 * Creates a new page.
 */
protected PageRec doCreatePage(IWorkbenchPart part) {
	// Try to get an unknown words view page. 

	Object obj = part.getAdapter(iUnknownWordsPageClass == null ? (iUnknownWordsPageClass = loadClass("com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage")) : iUnknownWordsPageClass); //$NON-NLS-1$
	// The editor supplies the page through its adapter. Returning null makes the view show the
	// default page. The interface class is resolved once and cached.
	if (obj instanceof IUnknownWordsPage) {
		IUnknownWordsPage page = (IUnknownWordsPage)obj;
		page.createControl(getPageBook());
		// Page selection changes are forwarded to this view's listeners. doDestroyPage removes
		// this listener again.
		page.addSelectionChangedListener(this);
		return new PageRec(part, page);
	}
	return null;
}
/**
 * @see PageBookView#doDestroyPage(IWorkbenchPart, PageRec)
 */
protected void doDestroyPage(IWorkbenchPart part, PageRec rec) {
	// Only records made by doCreatePage arrive here, so the cast holds. The listener is detached
	// before the page is disposed.
	IUnknownWordsPage page = (IUnknownWordsPage)rec.page;
	page.removeSelectionChangedListener(this);
	page.dispose();
	rec.dispose();
}
/**
 * @see WorkbenchPart#getAdapter(Class)
 */
public Object getAdapter(Class key) {
	// Tells other parts which editor feeds this view. Every other key returns null, not the
	// superclass adapter.
	if (key == (iContributedContentsViewClass == null ? (iContributedContentsViewClass = loadClass("org.eclipse.ui.part.IContributedContentsView")) : iContributedContentsViewClass)) { //$NON-NLS-1$
		return new IContributedContentsView() {
			public IWorkbenchPart getContributingPart() {
				return UnknownWords.this.getContributingEditor();
			}
		};
	}
	return null;
}
/**
 * @see PageBookView#getBootstrapPart()
 */
protected IWorkbenchPart getBootstrapPart() {
	// Picks the editor for the first page when the view opens. With no workbench page there is no
	// editor, and the default page shows.
	IWorkbenchPage page = getSite().getPage();
	if (page != null) {
		return page.getActiveEditor();
	} else {
		return null;
	}
}
/**
 * Returns the editor which is currently contributing to this view.
 * This value can be <code>null</code>.
 *
 * @return this view's current contributing editor
 */
private IWorkbenchPart getContributingEditor() {
	return getCurrentContributingPart();
}
/**
 * Get the selection of the view.
 */
public ISelection getSelection() {
	// Returns an empty selection while the default message page is shown.
	if (getCurrentPage() instanceof IUnknownWordsPage)
		return ((IUnknownWordsPage) getCurrentPage()).getSelection();
	else
		return StructuredSelection.EMPTY;
}
/**
 * @see PageBookView#init(IViewSite)
 */
public void init(IViewSite site) throws PartInitException {
	// The site's selection provider is this view, not a page, so the provider stays the same as
	// pages switch.
	site.setSelectionProvider(this);
	super.init(site);
}
/**
 * @see PageBookView#isImportant(IWorkbenchPart)
 */
protected boolean isImportant(IWorkbenchPart part) {
	// We only care about editors.
	return (part instanceof IEditorPart);
}
/**
 * @see PageBookView#partBroughtToTop(IWorkbenchPart)
 */
public void partBroughtToTop(IWorkbenchPart part) {
	// An editor brought to the top is handled as if activated, so the page follows the visible
	// editor even without focus.
	partActivated(part);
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
 * Fires the selection changed
 */
public void selectionChanged(SelectionChangedEvent event) {
	// getListeners returns a snapshot, so a listener added or removed during notification does not
	// disturb the loop.
	Object list[] = selectionChangedListeners.getListeners();
	for (int i = 0; i < list.length; i++) {
		((ISelectionChangedListener) list[i]).selectionChanged(event);
	}
}
/**
 * Set the selection of the view in the active editor area
 */
public void setSelection(ISelection selection) {
	// Ignored while the default page is shown.
	if (getCurrentPage() instanceof IUnknownWordsPage)
		((IUnknownWordsPage) getCurrentPage()).setSelection(selection);
}
/**
 * Cached Class objects, filled by loadClass on first use.
 */
static Class iUnknownWordsPageClass;
static Class iContributedContentsViewClass;
static Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		// A missing class becomes an unchecked NoClassDefFoundError, so callers need no catch.
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
