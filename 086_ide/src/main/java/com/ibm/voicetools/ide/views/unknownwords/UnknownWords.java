package com.ibm.voicetools.ide.views.unknownwords;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 *  The view for listing unknown words found in VoiceXML files being authored
 *  using the Voice Tools.
 */
public class UnknownWords extends PageBookView implements ISelectionProvider, ISelectionChangedListener {

	/**
	 * Loaded once per class. A missing bundle, or the missing key read below, throws
	 * MissingResourceException when the class or instance is created.
	 */
	private static ResourceBundle res_nls = ResourceBundle.getBundle("com.ibm.voicetools.ide.views.unknownwords.messages");
	public static final String UNKNOWN_WORDS_VIEW_HELP_CONTEXT_ID = "com.ibm.voicetools.workbench.doc.unknown_words_view";

	/**
	 * This text appears on the default page whenever the active part supplies no unknown-words
	 * page.
	 */
	private String defaultText = res_nls.getString("UnknownWords.noUnknownWords");

	private ListenerList selectionChangedListeners = new ListenerList();
	
	/**
	 * Constructs a new instance of this class.
	 */
	public UnknownWords() {
	}
	
	/**
	 * Adds the ISelectionChangedListener to this UnknownWords object.
	 * 
	 * @param listener ISelectionChangedListener 
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		page.createControl(book);
		page.setMessage(defaultText);
		return page;
	}
	
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchHelpSystem helpSystem = workbench.getHelpSystem();
		// The help context is set on the page book, so it applies to whichever page is showing.
		helpSystem.setHelp(getPageBook(), UNKNOWN_WORDS_VIEW_HELP_CONTEXT_ID);
		
	}
	/**
	 * Create the control and actions contributed by the given page, and
	 * set it up for selection provider notification.
	 * 
	 * @param part IWorkbenchPart
	 * @return PageRec
	 */
	protected PageRec doCreatePage(IWorkbenchPart part) {
		// Only parts that adapt to IUnknownWordsPage get a page. Returning null makes PageBookView
		// show the default message page instead.
		Object obj = part.getAdapter(IUnknownWordsPage.class);
		if (obj instanceof IUnknownWordsPage) {
			IUnknownWordsPage page = (IUnknownWordsPage) obj;
			page.createControl(getPageBook());
			// The view relays the page's selection events to its own listeners. doDestroyPage
			// removes this registration.
			page.addSelectionChangedListener(this);
			return new PageRec(part, page);
		}
		return null;
	}

	/**
	 * @see PageBookView#doDestroyPage(IWorkbenchPart, PageRec)
	 */
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
		// The cast holds for records made by doCreatePage, which only wraps IUnknownWordsPage
		// instances.
		IUnknownWordsPage page = (IUnknownWordsPage) pageRecord.page;
		// The listener is removed before the page is disposed, so the view is not left registered
		// on a disposed page.
		page.removeSelectionChangedListener(this);
		page.dispose();
		pageRecord.dispose();
	}

	/**
	 * Returns the object associated with the specified key in the site.
	 */
	public Object getAdapter(Class adapter) {
		// Other parts use this to find the editor feeding the view. Every other adapter type
		// returns null and is not passed to the superclass.
		if (adapter == IContributedContentsView.class) {
			return new IContributedContentsView() {
				public IWorkbenchPart getContributingPart() {
					return getContributingEditor();
				}
			};
		} else {
			return null;
		}
	}
	
	/**
	 * getBootstrapPart method This is an override method for this class.
	 * 
	 * @return IWorkbenchPart
	 */
	protected IWorkbenchPart getBootstrapPart() {
		// The active editor seeds the first page when the view opens. The result is null if the
		// site has no page.
		IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			return page.getActiveEditor();
		} else {
			return null;
		}
	}
	/**
	 * Returns the text editor, if any, that is contributing structured
	 * text to this view.
	 *
	 * @return the contributing text editor, or <code>null</code> if there
	 *   is none
	 */
	private IWorkbenchPart getContributingEditor() {
		return getCurrentContributingPart();
	}
	/**
	 * Returns the selection for this part.
	 * 
	 * @return selection ISelection
	 */
	public ISelection getSelection() {
		// The result is EMPTY while the default message page is showing or no page exists.
		ISelection selection = StructuredSelection.EMPTY;
		if (getCurrentPage() instanceof IUnknownWordsPage) {
			selection = ((IUnknownWordsPage) getCurrentPage()).getSelection();
		}
		return selection;
	}
	/**
	 * Initializes this view.
	 *
	 * @param site the view site
	 */
	public void init(IViewSite site) throws PartInitException {
		// Makes this view the site's selection provider, so workbench selection listeners get the
		// selection of whichever page is current.
		site.setSelectionProvider(this);
		super.init(site);
	}
	
	/**
	 * Pendant method from superclass. Must be defined because it is abstract.
	 * 
	 * @param part IWorkbenchPart
	 * @return boolean - true for editors and views other than this one
	 */
	protected boolean isImportant(IWorkbenchPart part) {
		//We only care about editors and views
		if (!(part instanceof IEditorPart) && !(part instanceof IViewPart)) {
			return false;
		}
		//We don't care about the view when it's active
		if (part instanceof UnknownWords) {
			return false;
		}
		return true;
	}
	/**
	 * Method from superclass.
	 * @param part IWorkbenchPart
	 * @see IPartListener#partBroughtToTop(IWorkbenchPart)
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
		//do the same as for partActivted
		partActivated(part);
	}
	
	/**
	 * Removes the ISelectionChangedListener from this UnknownWords object.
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
		// Loops over the array returned by getListeners, so a listener that adds or removes
		// listeners during the loop does not disturb it.
		Object[] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((ISelectionChangedListener) listeners[i]).selectionChanged(event);
		}
	}
	
	/**
	 * Sets the selection for this part.
	 *
	 * @param selection the new selection
	 */
	public void setSelection(ISelection selection) {
		// Does nothing while the default page is showing.
		if (getCurrentPage() instanceof IUnknownWordsPage) {
			((IUnknownWordsPage) getCurrentPage()).setSelection(selection);
		}
	}

}
