/*
 * Hosts an ECMAScript editor inside a workbench view and edits whatever script the page's
 * selection supplies through IECMAScriptViewContentProvider. init registers the view as a
 * selection listener on its page, and createPartControl builds a source viewer with an annotation
 * and line-number ruler, an ECMA-partitioned document and the Apply and Reset actions. When
 * another part's selection changes, the editor text is replaced by the provider's content or by
 * the disabled text, and the doCompile gate is switched to match. Edits run the syntax checker
 * when auto-compile is on and refresh the error display. Apply writes the text back to the
 * provider and Reset reloads it from the provider.
 */
package com.ibm.voicetools.editor.ecmascript.views;

import com.ibm.voicetools.editor.ecmascript.Messages;
import com.ibm.voicetools.editor.ecmascript.composites.ViewEditorSplitComposite;
import com.ibm.voicetools.editor.ecmascript.syntaxchecker.SimpleJavaScriptSyntaxChecker;
import com.ibm.voicetools.editor.ecmascript.text.ECMAPartitionScanner;
import com.ibm.voicetools.editor.ecmascript.text.ECMASourceViewerConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * This view provides a text editor for the ECMAScript of any various content
 * providers. Errors during compilation are posted to a detailed error display
 * inside of this view.
 */

public class ECMAScriptEditorView extends ViewPart implements ISelectionListener, 
	IMenuListener, ITextListener
{
// =========================================
// Class declarations
// =========================================
	
	protected boolean doCompile = false;
	/**
	 * Page whose selection this view follows. It is set in init, read at the end of
	 * createPartControl to replay the current selection, and detached in dispose.
	 */
	protected IWorkbenchPage listeningToPage = null;
	/**
	 * Shown in the editor whenever no provider is selected; subclasses can substitute their own
	 * text by overriding getDisabledText.
	 */
	public static final String ECMASCRIPT_DISABLED_TEXT = Messages.getString("ECMAScriptEditorView.NoValidECMAScriptProvider");  //$NON-NLS-1$
	
// =========================================
// Member variables
// =========================================
	protected static final String[] LEGAL_CONTENT_TYPES = new String[] {
		"__ecma_javadoc", 
		"__ecma_multiline_comment", 
		"__ecma_singleline_comment", 
		"__ecma_string",
		"__ecma_character" };

	public static String TEST_STRING = 
					  "/**\n " +
					  "* This is a <b>Javadoc</b> comment\n " +
					  "* @author Sample Author\n " +
					  "*/\n" +
					  "function getAmortization(a,n,p) {\n" +
					  "\n" +
					  "   // Variable initialization (single line comment)\n" +
					  "\tvar i=0;\n" +
					  "\tvar sATline=\"\";\n" +
					  "\tvar oAmortizationTable=document.getElementById(\"amortizationtable\");\n" +
					  "\toAmortizationTable.style.visibility=\"visible\";\n" +
					  "\tvar sCR=String.fromCharCode(13);\n" +
					  "\tvar sTab=String.fromCharCode(27);\n" +
					  "\n" + 
					  "\t/* Calculate amortization and write table to text area \n"+
					  "    * Multiple line comment\n"+
					  "    */\n"+
					  "\tvar payment = getPayment(a,n,p);\n" + 
					  "\toAmortizationTable.value = sCR + \"Monthly Payment = \" + (Math.round(payment*100)/100) + sCR + sCR;\n" + 
					  "\toAmortizationTable.value += \"Month  Balance    Principal  Interest  Payment    Total Interest\" + sCR;\n" + 
					  "\tvar balance=a;\n" + 
					  "\tvar interest = 0.0;\n" + 
					  "\tvar principal=0.0;\n" + 
					  "\tvar totalinterest=0.0;\n" + 
					  "\tfor (i=1;i<=n;i++) {\n" + 
					  "\t\tinterest = balance*p/1200;\n" + 
					  "\t\ttotalinterest += interest;\n" + 
					  "\t\tprincipal = payment-interest;\n" + 
					  "\t\tbalance -= principal;\n" + 
					  "\t\tsATline = i.toString()+getSpaces(7-i.toString().length);\n" + 
					  "\t\tsATline += Math.round(balance*100)/100;\n" + 
					  "\t\tsATline += getSpaces(18-sATline.length);\n" + 
					  "\t\tsATline += (Math.round(principal*100)/100);\n" + 
					  "\t\tsATline += getSpaces(29-sATline.length);\n" + 
					  "\t\tsATline += (Math.round(interest*100)/100);\n" + 
					  "\t\tsATline += getSpaces(39-sATline.length);\n" + 
					  "\t\tsATline += (Math.round(i*payment*100)/100);\n" + 
					  "\t\tsATline += getSpaces(50-sATline.length);\n" + 
					  "\t\tsATline += (Math.round(totalinterest*100)/100) + sCR;\n" + 
					  "\t\toAmortizationTable.value += sATline;\n" + 
					  "\t}\n" + 
					  "}\n" + 
					  "\n" + 
					  "function getSpaces(n) {\n" +
					  "\tvar i=0;\n" +
					  "\tvar sSpaces=\"\";\n" +
					  "\tfor (i=0;i<n;i++) {sSpaces += \" \";}\n" +
					  "\treturn sSpaces;\n" +
					  "}\n" + 
					  "\n" + 
					  "function getPayment(a,n,p) {\n" + 
					  "\t/* Calculates the monthly payment from annual percentage\n" + 
					  "\t   rate, term of loan in months and loan amount. **/\n" + 
					  "\tvar acc=0;\n" + 
					  "\tvar base = 1 + p/1200;\n" + 
					  "\tfor (i=1;i<=n;i++)\n" + 
					  "\t\t{ acc += Math.pow(base,-i); }\n" + 
					  "\treturn a/acc;\r\n" + 
					  "}";

	
	/**
	 * Pixel width of the annotation column built in createCompositeRuler.
	 */
	protected static final int VERTICAL_RULER_WIDTH = 12;
	
	/**
	 * Created by createSourceViewerConfiguration during createPartControl; it is null before that
	 * and after dispose.
	 */
	protected ECMASourceViewerConfiguration cViewerConfiguration = null;

	protected IAnnotationAccess fAnnotationAccess;
	protected IVerticalRuler fVerticalRuler;
	protected LineNumberRulerColumn fLineNumberRulerColumn;
	/**
	 * Shared error list: compile clears and refills it on each run, displayErrors shows it, and
	 * clearContent empties it.
	 */
	protected List compileErrors = new ArrayList(10);
	
	protected SourceViewer cSourceViewer = null;
	
	/**
	 * Split composite whose first sash pane parents the source viewer and which also owns the
	 * error display.
	 */
	protected ViewEditorSplitComposite tagEditorComposite; 
	
	/**
	 * When true, every text change recompiles and refreshes the error display; when false, errors
	 * are refreshed only by Apply and Reset.
	 */
	protected boolean autoCompile = true;

	/**
	 * Provider whose script is in the editor. It is null when the last selection offered none;
	 * then Apply only prints a message and Reset empties the editor.
	 */
	protected IECMAScriptViewContentProvider lastSelected = null;

	public void setAutoCompile(boolean newAutoCompile) {
		autoCompile = newAutoCompile;
	}
	public boolean isAutoCompile() {
		return autoCompile;
	}
// =========================================
// Constructor(s)
// =========================================

	/**
	 * Default constructor for view instances
	 */
	public ECMAScriptEditorView() {
		super();
		
		// Must exist before createPartControl, because createVerticalRuler reads its annotation
		// types.
		fAnnotationPreferences= new MarkerAnnotationPreferences();
	}
	
// =========================================
// Public instance methods
// =========================================
	
    public void setFocus() {
    	// Valid only after createPartControl has built the viewer.
    	cSourceViewer.getTextWidget().setFocus();
    }
    
    public SourceViewer getSourceViewer() {
    	return cSourceViewer;
    }
    
    public IVerticalRuler getVerticalRuler() {
    	return this.fVerticalRuler;
    }
	   
    public ECMASourceViewerConfiguration getViewerConfiguration() {
    	return cViewerConfiguration;
    }
    
    /**
     * Order matters: the ruler must exist before the SourceViewer that takes it, the partitioner
     * is connected and the viewer configured before the document is set, and the selection replay
     * comes last because selectionChanged writes into the viewer's document.
     */
    public void createPartControl(Composite parent) {
    	tagEditorComposite = new ViewEditorSplitComposite(parent, SWT.NONE);
    	fVerticalRuler= createVerticalRuler();
    	
    	cSourceViewer = new SourceViewer(tagEditorComposite.getSashComposite01(), 
				fVerticalRuler, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		
		// Add a VerifyKeyListener so that ctrl-space triggers content assist
		cSourceViewer.appendVerifyKeyListener(new org.eclipse.swt.custom.VerifyKeyListener(){
			// The state mask must equal CTRL exactly, so Ctrl+Shift+Space is not handled here.
			// Clearing doit consumes the key so no space is typed, even when content assist cannot
			// run.
			public void verifyKey(org.eclipse.swt.events.VerifyEvent event) {
				
				// This is only used for ctrl-spacebar code assist
				if (event.stateMask==SWT.CTRL && event.character==' ') {
					if (cSourceViewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
						cSourceViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
					}
					event.doit=false;
				}
				
			}
		});
		
		// Create a new ECMA partitioner and add it to the document
		Document viewerDocument = new Document();
		// The partitioner uses ECMAPartitionScanner to split the text into the five content types
		// listed in LEGAL_CONTENT_TYPES; other text falls into the default type.
		IDocumentPartitioner partitioner = new FastPartitioner(new ECMAPartitionScanner(), LEGAL_CONTENT_TYPES);
		viewerDocument.setDocumentPartitioner(partitioner);
		// Connecting lets the partitioner compute the initial partitions and then track later
		// document changes.
		partitioner.connect(viewerDocument);
		
		// Create the viewer configuration and add the document
		createSourceViewerConfiguration();
		cSourceViewer.configure(cViewerConfiguration);
		cSourceViewer.setDocument(viewerDocument);

		// Registers textChanged so that edits drive auto-compile.
		cSourceViewer.addTextListener(this);
		
		// Publishes the viewer's selection as the view's selection; selectionChanged ignores
		// events from this part, so this does not loop back.
		getViewSite().setSelectionProvider(cSourceViewer);
		createActions();
		if (listeningToPage != null) {
			try{
				// Replays the page's current selection so that an already selected provider shows
				// up at once; any exception is ignored and the editor keeps its empty document.
				selectionChanged(listeningToPage.getActivePart(), listeningToPage.getSelection());
			} catch(Exception e) { 
			}
		}

    }
    
    protected void createActions() { 
		// The icon paths are resolved relative to this class's package.
		IAction applyAction = new ApplyAction(Messages.getString("ECMAScriptEditorView.Apply"), ImageDescriptor.createFromFile(ECMAScriptEditorView.class, "icons/applyBtn.gif"));
		IAction resetAction = new ResetAction(Messages.getString("ECMAScriptEditorView.Reset"), ImageDescriptor.createFromFile(ECMAScriptEditorView.class, "icons/resetBtn.gif"));
		
		
		// The same action instances go into both the toolbar and the view menu, so either entry
		// runs the same code.
		getViewSite().getActionBars().getToolBarManager().add(applyAction);
		getViewSite().getActionBars().getToolBarManager().add(resetAction);

		getViewSite().getActionBars().getMenuManager().add(applyAction);
		getViewSite().getActionBars().getMenuManager().add(resetAction);
    	
    }
    
    /**
     * Action that writes the editor text back through applyChanges; createActions uses only the
     * constructor taking text and image.
     */
    protected class ApplyAction extends Action {
    	public ApplyAction() {
    		super();
    	}
    	
    	public ApplyAction(String text) {
    		super(text);
    	}
    	
    	public ApplyAction(String text, int style) {
    		super(text, style);
    	}
    	
    	
    	public ApplyAction(String text, ImageDescriptor image) {
    		super(text, image);
    	}
    	
		public void run() {
			applyChanges();
		}
    }
    
    /**
     * Action that reloads the provider's text through resetToOriginalText; createActions uses only
     * the constructor taking text and image.
     */
    protected class ResetAction extends Action {
    	public ResetAction() {
    		super();
    	}
    	
    	public ResetAction(String text) {
    		super(text);
    	}
    	
    	public ResetAction(String text, int style) {
    		super(text, style);
    	}
    	
    	
    	public ResetAction(String text, ImageDescriptor image) {
    		super(text, image);
    	}
    	
		public void run() {
			resetToOriginalText();
		}
    }

	/**
	 * Clears before adding, so errors from earlier runs do not pile up in the display.
	 */
	public void displayErrors(List errors) {
		
		// Update the error display composite
		tagEditorComposite.getErrorDisplayComposite().clearErrors();
		tagEditorComposite.getErrorDisplayComposite().addErrorList(errors);
		
	}

	
	/*
	 * (non-Javadoc) Method declared on IWorkbenchPart.
	 */
	public void dispose() {

		super.dispose();
		cSourceViewer.removeTextListener(this);
		
		cSourceViewer = null;
		cViewerConfiguration = null;

		fAnnotationAccess= null;
	
		
		fAnnotationPreferences= null;
		fAnnotationRulerColumn = null;
		
		// Removes the registration made in init.
		listeningToPage.removeSelectionListener(this);
		
	}
	
	/**
	 * Selects a marker's character range, for example charStart 10 and charEnd 15 in a
	 * 20-character document selects 5 characters from offset 10. If either position is negative,
	 * it falls back to the marker's line number.
	 */
	public void gotoMarker(IMarker marker) {
		if (getSourceViewer() == null)
			return;

		int offset = MarkerUtilities.getCharStart(marker);
		int end = MarkerUtilities.getCharEnd(marker);

		if (offset >= 0 && end >= 0) {
			int documentLength = getSourceViewer().getDocument().getLength();
			// Since end minus 1 must be below the length, end may equal the document length, so a
			// range that reaches the last character is accepted; ranges beyond it are ignored
			// without a message.
			if (end - 1 < documentLength && offset < documentLength)
				selectAndReveal(offset, end - offset);
		} else {
			int line = MarkerUtilities.getLineNumber(marker);
			if (line > -1) {
				// Line numbers are counted from one in the user interface but
				// from zero in the texteditor.
				--line;
				try {
					IDocument document = getSourceViewer().getDocument();
					selectAndReveal(document.getLineOffset(line), document.getLineLength(line));
				} catch (BadLocationException x) {
					/* do nothing */
				}
			}
		}

	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite)
	 */
	public void init(IViewSite site) throws PartInitException {
		// Detaches from the previous page first, so a second init does not leave two
		// registrations.
		if (listeningToPage != null) listeningToPage.removeSelectionListener(this);
		listeningToPage = site.getPage();
		listeningToPage.addSelectionListener(this);
		super.init(site);
	}
	
	public void menuAboutToShow(IMenuManager manager) {

	}
	
	/**
	 * Selects and reveals the same range.
	 */
	public void selectAndReveal(int offset, int length) {
		selectAndReveal(offset, length, offset, length);

	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Skips this view's own selection events, which it publishes through the selection
		// provider set in createPartControl.
		if (part.equals(this)) {
			return;
		}
		
		// Update the local editor content
		clearContent();
		// Each foreign selection first resets the editor to the disabled text and forgets the
		// provider, so a selection that offers no provider leaves the view disabled.
		lastSelected = null;

		if (selection == null || selection.isEmpty()) {
			return;
		}

		if (selection instanceof IStructuredSelection) {
			// Only the first element counts; the rest of a multi-selection is ignored.
			Object target = ((IStructuredSelection) selection).getFirstElement();

			if (target instanceof IECMAScriptViewContentProvider) {
				// Allow the JS be be compiled
				setDoCompile(true);
				// Get the content to update with
				lastSelected = (IECMAScriptViewContentProvider) target;
				// doCompile is set before this call, so the textChanged event it fires compiles
				// the provider's script when auto-compile is on.
				cSourceViewer.getDocument().set(lastSelected.getContentAsString());
			}
			return;
		}
	}

	/* (non-Javadoc)See org.eclipse.jface.text.ITextListener#textChanged */
	public void textChanged(org.eclipse.jface.text.TextEvent event) {

		// Update errors dynamically if option is enabled
		if (isAutoCompile()) {

			// Runs on every change, including the programmatic ones made by selectionChanged,
			// clearContent and resetToOriginalText.
			compile(cSourceViewer.getDocument().get(), compileErrors);
			
			// Update the error display composite
			displayErrors(compileErrors);
		}
		
	}

// =========================================
// Protected instance methods
// =========================================
	
	/**
	 * Method getAnnotationAccess.
	 * @return IAnnotationAccess
	 */
	protected IAnnotationAccess getAnnotationAccess() {
		// Created lazily on first use and cached for later calls.
		if (fAnnotationAccess == null)
			fAnnotationAccess= createAnnotationAccess();
		return fAnnotationAccess;
	}
	
	
	
	/**
	 * Replaces the editor content with the disabled text and clears all errors.
	 */
	protected void clearContent() {
		// Update the local text editor contents
		cSourceViewer.getDocument().set(getDisabledText());
		
		// Make sure that compile/update is disabled
		setDoCompile(false);
		
		// Clear compile errors if they exist
		if (compileErrors != null) {
			// Only the list is emptied here; the display is cleared on the next line.
			compileErrors.clear();
		}
		
		// Update the error display composite
		tagEditorComposite.getErrorDisplayComposite().clearErrors();
		
	}
	
	/**
	 * @param txt
	 * @param errors
	 */
	protected List compile(String txt, List errors) {

		// The passed list is always cleared first. For blank text or a closed gate, a new empty
		// list is returned and the passed list stays empty; otherwise the checker adds its errors
		// to the passed list, which is returned.
		if (errors != null) {
			errors.clear();
		}
		// For example, "  \n" trims to the empty string, so the checker is skipped.
		if (txt.trim().equals("") || doCompile == false) {
			errors = new ArrayList();
		} else {
			SimpleJavaScriptSyntaxChecker.evaluateString(txt, errors);
		}
		return errors;
		
	}

	protected IAnnotationAccess createAnnotationAccess() {
		return new DefaultMarkerAnnotationAccess();
	}
	
	/**
	 * Creates and returns a composite ruler model for this viewer.
	 * @return CompositeRuler
	 */
	protected CompositeRuler createCompositeRuler() {
		// Index 0 holds the annotation column and index 1 the line numbers; createVerticalRuler
		// finds the annotation column by its type, not by its position.
		CompositeRuler ruler= new CompositeRuler();
		ruler.addDecorator(0, new AnnotationRulerColumn(VERTICAL_RULER_WIDTH, getAnnotationAccess()));
		ruler.addDecorator(1, createLineNumberRulerColumn());
		return ruler;
	}
	
	/**
	 * Creates the line number ruler column.
	 * @return IVerticalRulerColumn
	 */
	protected IVerticalRulerColumn createLineNumberRulerColumn() {
		// The column is kept in a field as well as returned, so the view can reach it after the
		// ruler is built.
		fLineNumberRulerColumn= new LineNumberRulerColumn();
		initializeLineNumberRulerColumn(fLineNumberRulerColumn);
		return fLineNumberRulerColumn;
	}

	protected void createSourceViewerConfiguration() {
		cViewerConfiguration = new ECMASourceViewerConfiguration();
	}
	
	/**
	 * Creates the vertical ruler to be used by this editor and registers the
	 * annotation types on its first annotation column.
	 * 
	 * @return the vertical ruler used by this editor
	 */
	protected IVerticalRuler createVerticalRuler() {

		IVerticalRuler ruler= createCompositeRuler();

		if (ruler != null) {
			// Only the first annotation column gets the types; the loop stops after it.
			for (Iterator e= ((CompositeRuler) ruler).getDecoratorIterator(); e.hasNext();) {
				IVerticalRulerColumn column= (IVerticalRulerColumn) e.next();
				if (column instanceof AnnotationRulerColumn) {
					fAnnotationRulerColumn = (AnnotationRulerColumn) column;

					// add annotation types for vertical ruler
					List annotationPrefs=fAnnotationPreferences.getAnnotationPreferences();
					for (Iterator it= annotationPrefs.iterator(); it.hasNext();) {
						AnnotationPreference info= (AnnotationPreference) it.next();
						// Registers each preference's annotation type so that annotations of that
						// type are drawn in the column.
						fAnnotationRulerColumn.addAnnotationType( info.getAnnotationType());
					}

					// The unknown annotation type is registered as well, so annotations without a
					// configured preference are also drawn.
					fAnnotationRulerColumn.addAnnotationType("org.eclipse.text.annotation.unknown");
					break;
				}
			}
		}

		return ruler;
	}
	
	/**
	 * Initialize the line number ruler column with fixed colors.
	 * @param rulerColumn
	 */
	protected void initializeLineNumberRulerColumn(LineNumberRulerColumn rulerColumn) {
		
		// The line numbers are fixed at black on white.
		rulerColumn.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// Must run on the UI thread, because Display.getCurrent returns null on any other thread.
		rulerColumn.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		// Redraw the line numbers
		rulerColumn.redraw();
		
	}
	
	
	/**
	 * Redraw is turned off around the reveal and select, so the widget repaints once rather than
	 * after each step.
	 */
	protected void selectAndReveal(int selectionOffset, int selectionLength, int revealOffset, int revealLength) {
		if (getSourceViewer() == null)
			return;

		StyledText widget= getSourceViewer().getTextWidget();
		widget.setRedraw(false);
		{
			getSourceViewer().revealRange(revealOffset, revealLength);
			getSourceViewer().setSelectedRange(selectionOffset, selectionLength);
		}
		widget.setRedraw(true);

	}

	/**
	 * With auto-compile on, the errors are already up to date from textChanged; with it off,
	 * compiling here shows them first. Either way the text is written back even if errors were
	 * found.
	 */
	protected void applyChanges() {
		if (lastSelected == null) {
			// The message goes to standard output, not to the view.
			System.out.println(Messages.getString("ECMAScriptEditorView.UnableToApplyChanges")); //$NON-NLS-1$
		} else {
			// Get the error list and update the data contents
			String text = cSourceViewer.getDocument().get();

			// Make sure errors are visible
			if (!isAutoCompile()) {
				displayErrors(compile(text, compileErrors));
			}
			
			lastSelected.setContentAsString(text);
		}
	}

	protected void resetToOriginalText() {
		// Get the object content
		if (lastSelected != null) {
			cSourceViewer.getDocument().set(lastSelected.getContentAsString());
		} else {
			// With no provider the editor is emptied; the document is blank, so compile reports no
			// errors.
			cSourceViewer.getDocument().set("");
		}
		
		String text = cSourceViewer.getDocument().get();
		// Auto-compile has already handled the set above through textChanged, so compiling here is
		// needed only when it is off.
		if (!isAutoCompile()) {
			displayErrors(compile(text, compileErrors));
		}
		
	}
	
	
	/**
	 * Overriding this changes what clearContent puts into the editor.
	 */
	protected String getDisabledText() {
		return ECMASCRIPT_DISABLED_TEXT;
	}
	
	protected boolean doCompile() {
		return doCompile;
	}
	
	/**
	 * Gate read by compile: selectionChanged opens it when a provider is chosen and clearContent
	 * closes it.
	 */
	protected void setDoCompile(boolean newDoCompile) {
		doCompile = newDoCompile;
	}
	
	
	/** annotation actions **/
	private AnnotationRulerColumn fAnnotationRulerColumn;
	/**
	 * Created in the constructor and read by createVerticalRuler to register annotation types.
	 */
	private MarkerAnnotationPreferences  fAnnotationPreferences;
	private Object fGotoMarkerAdapter = new GotoMarkerAdapter();

	/**
	 * Exposes marker navigation through IGotoMarker by delegating to the enclosing view's
	 * gotoMarker.
	 */
	protected class GotoMarkerAdapter implements IGotoMarker {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.texteditor.IGotoMarker#gotoMarker(org.eclipse.core.resources.IMarker)
		 */
		public void gotoMarker(IMarker marker) {
			ECMAScriptEditorView.this.gotoMarker(marker);
		}
	}
	
} // End ECMAScriptEditorView class definition
