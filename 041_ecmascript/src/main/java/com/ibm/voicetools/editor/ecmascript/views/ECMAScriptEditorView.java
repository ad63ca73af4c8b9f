/*
 * The view lets the user edit ECMAScript taken from another workbench part's selection and write
 * it back. init registers the view with the page's selection service. selectionChanged loads the
 * text of a selected IECMAScriptViewContentProvider into a source viewer that has an annotation
 * ruler and a line-number ruler. Each document change reaches textChanged, which runs the syntax
 * checker when autoCompile is on and shows the errors in the split composite's error area. The
 * Apply and Reset actions write the text back to the provider or reload it from the provider.
 * lastSelected, doCompile and the reused compileErrors list carry state between these calls, and
 * createPartControl must run before selectionChanged, setFocus or the actions, because they use
 * the viewer and the composite it builds.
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
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.jface.text.source.Annotation;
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
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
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
 * 
 * Editor View to display and edit ECMAScript (JavaScript).
 *
 */
public class ECMAScriptEditorView extends ViewPart implements ISelectionListener, IMenuListener, ITextListener 
{
    /**
     * Placeholder text that clearContent puts in the document whenever the current selection does
     * not supply a content provider.
     */
    public final static String ECMASCRIPT_DISABLED_TEXT = 
        Messages.getString("ECMAScriptEditorView.NoValidECMAScriptProvider"); //$NON-NLS-1$
    /**
     * Gate checked by compile: it is set true only when provider content is loaded and reset to
     * false by clearContent, so the placeholder text is not syntax-checked.
     */
    protected boolean doCompile = false;
    /**
     * Page whose selection service this view is registered with, kept so init and dispose can
     * remove the same listener again.
     */
    protected IWorkbenchPage listeningToPage = null;
	/**
	 * Partition types handed to DefaultPartitioner alongside ECMAPartitionScanner; they are the
	 * content types the document is split into, besides the default type.
	 */
	protected final static String[] LEGAL_CONTENT_TYPES = new String[]
	{
		  "__ecma_javadoc", //$NON-NLS-1$
	      "__ecma_multiline_comment", //$NON-NLS-1$
	      "__ecma_singleline_comment", //$NON-NLS-1$
	      "__ecma_string", //$NON-NLS-1$
	      "__ecma_character" //$NON-NLS-1$
	};
	/**
	 * Sample script containing a Javadoc block, single-line and multi-line comments, strings and
	 * functions, so it covers each listed partition type.
	 */
	public static String TEST_STRING = "/**\n * This is a <b>Javadoc</b> comment\n * @author Jane Doe\n */\nfunction getAmortization(a,n,p) {\n\n   // Variable initialization (single line comment)\n\tvar i=0;\n\tvar sATline=\"\";\n\tvar oAmortizationTable=document.getElementById(\"amortizationtable\");\n\toAmortizationTable.style.visibility=\"visible\";\n\tvar sCR=String.fromCharCode(13);\n\tvar sTab=String.fromCharCode(27);\n\n\t/* Calculate amortization and write table to text area \n    * Multiple line comment\n    */\n\tvar payment = getPayment(a,n,p);\n\toAmortizationTable.value = sCR + \"Monthly Payment = \" + (Math.round(payment*100)/100) + sCR + sCR;\n\toAmortizationTable.value += \"Month  Balance    Principal  Interest  Payment    Total Interest\" + sCR;\n\tvar balance=a;\n\tvar interest = 0.0;\n\tvar principal=0.0;\n\tvar totalinterest=0.0;\n\tfor (i=1;i<=n;i++) {\n\t\tinterest = balance*p/1200;\n\t\ttotalinterest += interest;\n\t\tprincipal = payment-interest;\n\t\tbalance -= principal;\n\t\tsATline = i.toString()+getSpaces(7-i.toString().length);\n\t\tsATline += Math.round(balance*100)/100;\n\t\tsATline += getSpaces(18-sATline.length);\n\t\tsATline += (Math.round(principal*100)/100);\n\t\tsATline += getSpaces(29-sATline.length);\n\t\tsATline += (Math.round(interest*100)/100);\n\t\tsATline += getSpaces(39-sATline.length);\n\t\tsATline += (Math.round(i*payment*100)/100);\n\t\tsATline += getSpaces(50-sATline.length);\n\t\tsATline += (Math.round(totalinterest*100)/100) + sCR;\n\t\toAmortizationTable.value += sATline;\n\t}\n}\n\nfunction getSpaces(n) {\n\tvar i=0;\n\tvar sSpaces=\"\";\n\tfor (i=0;i<n;i++) {sSpaces += \" \";}\n\treturn sSpaces;\n}\n\nfunction getPayment(a,n,p) {\n\t/* Calculates the monthly payment from annual percentage\n\t   rate, term of loan in months and loan amount. **/\n\tvar acc=0;\n\tvar base = 1 + p/1200;\n\tfor (i=1;i<=n;i++)\n\t\t{ acc += Math.pow(base,-i); }\n\treturn a/acc;\r\n}"; //$NON-NLS-1$

	/**
	 * Width in pixels of the annotation column that createCompositeRuler places on the left of the
	 * ruler.
	 */
	protected static final int VERTICAL_RULER_WIDTH = 12;
    protected ECMASourceViewerConfiguration cViewerConfiguration = null;
    /** The annotation access */
    protected IAnnotationAccess fAnnotationAccess;
    /** The vertical ruler */
    protected IVerticalRuler fVerticalRuler;
    /** Painter for ruler line number column */
    protected LineNumberRulerColumn fLineNumberRulerColumn;
    /**
     * Error list reused across compiles: compile clears it and the syntax checker refills it, and
     * displayErrors then shows its contents.
     */
    protected List compileErrors = new ArrayList(10);
    protected SourceViewer cSourceViewer = null;
    /**
     * Split composite created in createPartControl; one sash pane hosts the source viewer and it
     * also provides the error display area.
     */
    protected ViewEditorSplitComposite tagEditorComposite;
    /**
     * When true, every text change recompiles. When false, compiling happens only in applyChanges
     * and resetToOriginalText.
     */
    protected boolean autoCompile = true;
    private AnnotationRulerColumn fAnnotationRulerColumn;
    private MarkerAnnotationPreferences fAnnotationPreferences;
    /**
     * Adapter object that forwards IGotoMarker requests to this view's gotoMarker.
     */
    private Object fGotoMarkerAdapter = new GotoMarkerAdapter();

    /**
     * Provider whose text is currently shown. It is null after any selection that does not supply
     * a provider; Apply then only prints a message, and Reset empties the document.
     */
    protected IECMAScriptViewContentProvider lastSelected = null;

    public ECMAScriptEditorView()
    {
        super();
        // Created here because createVerticalRuler reads these preferences while createPartControl
        // runs.
        fAnnotationPreferences= new MarkerAnnotationPreferences();
    }
    /**
     * @param autoCompile The autoCompile to set.
     */
    public void setAutoCompile(boolean autoCompile)
    {
        this.autoCompile = autoCompile;
    }
    /**
     * @return Returns the autoCompile.
     */
    public boolean isAutoCompile()
    {
        return autoCompile;
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus()
    {        
        // Relies on createPartControl having built the viewer, otherwise cSourceViewer is null.
        cSourceViewer.getTextWidget().setFocus();
    }

    /**
     * @return Returns the cSourceViewer.
     */
    public SourceViewer getSourceViewer()
    {
        return cSourceViewer;
    }
    
    /**
     * Returns the vertical ruler.
     * 
     * @return the vertical ruler
     */
    public IVerticalRuler getVerticalRuler() {
        return fVerticalRuler;
    }

    /**
     * @return Returns the cViewerConfiguration.
     */
    public ECMASourceViewerConfiguration getViewerConfiguration()
    {
        return cViewerConfiguration;
    }
	
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        tagEditorComposite = new ViewEditorSplitComposite(parent, SWT.NONE);
        // The ruler must exist before the SourceViewer is constructed, because it is passed to the
        // constructor.
        fVerticalRuler = createVerticalRuler();
		cSourceViewer = new SourceViewer(tagEditorComposite.getSashComposite01(), fVerticalRuler, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        // Handles Ctrl+Space; only an exact CONTROL state mask matches, so Ctrl+Shift+Space is
        // ignored.
        cSourceViewer.appendVerifyKeyListener(new VerifyKeyListener()
        {
            public void verifyKey(VerifyEvent event)
            {
                // Ctrl+Space triggers content assist
                if (event.stateMask == SWT.CONTROL)
                {
                    if (event.character == ' ')
                    {
                        if (cSourceViewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS))
                            cSourceViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
                        // Cancelling the event stops a space from being typed even when content
                        // assist cannot run.
                        event.doit = false;
                    }
                }
            }
        });
        // The partitioner is connected to the document before the viewer is configured and given
        // the document, so partitions exist for the configuration's highlighting.
        Document document = new Document();
        IDocumentPartitioner partitioner =
            new DefaultPartitioner(new ECMAPartitionScanner(), LEGAL_CONTENT_TYPES);
        document.setDocumentPartitioner(partitioner);
        partitioner.connect(document);
        createSourceViewerConfiguration();        
        cSourceViewer.configure(cViewerConfiguration);
        cSourceViewer.setDocument(document);
        // The view itself becomes the text listener, which makes every later document change,
        // including those from selectionChanged and clearContent, go through textChanged.
        cSourceViewer.addTextListener(this);
        // Other parts now receive this viewer's selections; selectionChanged skips events whose
        // part is this view, so they do not reload the content.
        getViewSite().setSelectionProvider(cSourceViewer);
        createActions();
    }

    protected void createActions()
    {
		// The same two action instances are added to both the view toolbar and the view menu.
		Action cApplyChanges = new ApplyAction(
				this,
				Messages.getString("ECMAScriptEditorView.Apply"), ImageDescriptor //$NON-NLS-1$
						.createFromFile(ECMAScriptEditorView.class, "icons/applyBtn.gif")); //$NON-NLS-1$

		Action cResetToOriginal = new ResetAction(
				this,
				Messages.getString("ECMAScriptEditorView.Reset"), //$NON-NLS-1$
				ImageDescriptor
						.createFromFile(ECMAScriptEditorView.class, "icons/resetBtn.gif")); //$NON-NLS-1$
        getViewSite().getActionBars().getToolBarManager().add(cApplyChanges);
        getViewSite().getActionBars().getToolBarManager().add(cResetToOriginal);
        getViewSite().getActionBars().getMenuManager().add(cApplyChanges);
        getViewSite().getActionBars().getMenuManager().add(cResetToOriginal);
    }

    /**
     * 
     * Displays the given compile errors.
     * 
     * @param errors
     */
    public void displayErrors(List errors)
    {
        // Clearing first makes the display show only the latest list instead of adding to earlier
        // errors.
        tagEditorComposite.getErrorDisplayComposite().clearErrors();
        tagEditorComposite.getErrorDisplayComposite().addErrorList(errors);
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPart#dispose()
     */
    public void dispose()
    {
        super.dispose();
        // Assumes createPartControl and init both ran; listeningToPage is set only in init.
        cSourceViewer.removeTextListener(this);
        cSourceViewer = null;
        cViewerConfiguration = null;
        fAnnotationAccess = null;
        fAnnotationPreferences = null;
        fAnnotationRulerColumn = null;
        listeningToPage.removeSelectionListener(this);
    }
    
    /**
     * @see IGotoMarker#gotoMarker(IMarker)
     */
    public void gotoMarker(IMarker marker) {
        
        // Called directly or through GotoMarkerAdapter; does nothing before the viewer exists or
        // after dispose.
        if (getSourceViewer() == null)
            return;     

        int start = MarkerUtilities.getCharStart(marker);
        int end = MarkerUtilities.getCharEnd(marker);
        
        // Character offsets win when both are set. For example, start 10 and end 15 select 5
        // characters, but in a 12-character document end-1 is 14, which is not less than 12, so
        // nothing is selected.
        if (start >= 0 && end >= 0) {
            int length = getSourceViewer().getDocument().getLength();
            if (end - 1 < length && start < length)
                selectAndReveal(start, end - start);
        } else {
            // Falls back to the marker's line number when offsets are missing; -1 means no line
            // was given either.
            int lineNumber = MarkerUtilities.getLineNumber(marker);
            if (lineNumber > -1) {
                --lineNumber;
                try {
                    IDocument document = getSourceViewer().getDocument();
                    selectAndReveal(document.getLineOffset(lineNumber), document.getLineLength(lineNumber));
                } catch (BadLocationException e) {
                    // marker refers to invalid line in the document - do nothing
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite)
     */
    public void init(IViewSite site) throws PartInitException
    {
        // If the view is re-initialised, the listener on the old page is removed first, so the
        // view is never registered with two pages.
        if(null != listeningToPage)
        	listeningToPage.removeSelectionListener(this);
        listeningToPage = site.getPage();
        listeningToPage.addSelectionListener(this);
        super.init(site);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
     */
    public void menuAboutToShow(IMenuManager manager)
    {
        // default is do nothing
    }

	/**
	 * Reveals exactly the range it selects.
	 */
	public void selectAndReveal(int start, int length) {
		selectAndReveal(start, length, start, length);
	}
	
    protected void selectAndReveal(int start, int length, int revealStart, int revealLength) 
    {
        if (getSourceViewer() == null)
            return;
        StyledText text= getSourceViewer().getTextWidget();
        // Redraw is switched off while scrolling and selecting, so the widget repaints once rather
        // than after each step.
        text.setRedraw(false);
        getSourceViewer().revealRange(revealStart, revealLength);
        getSourceViewer().setSelectedRange(start, length);
        text.setRedraw(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        // ignore selections coming from this view itself
        if(part.equals(this))
            return;
    	// Runs for every selection from another part, so anything that is not a provider leaves
    	// the placeholder text and no provider.
    	clearContent();
        lastSelected = null;
        if((null != selection) && (!selection.isEmpty()))
        {
            if(selection instanceof IStructuredSelection)
            {
                Object o = ((IStructuredSelection)selection).getFirstElement();
                if(o instanceof IECMAScriptViewContentProvider)
                {
                    // Set before the document text is replaced, so the textChanged fired by set
                    // compiles the new script instead of skipping it.
                    setDoCompile(true);
                    String ecma = null;

                    lastSelected = (IECMAScriptViewContentProvider)o;
                    ecma = lastSelected.getContentAsString();
                    getSourceViewer().getDocument().set(ecma);
                }                
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.text.ITextListener#textChanged(org.eclipse.jface.text.TextEvent)
     */
    public void textChanged(TextEvent event)
    {
        if(isAutoCompile())
        {
            // Compiles the whole document on each change and shows the shared compileErrors list,
            // not the list compile returns.
            compile(getSourceViewer().getDocument().get(), compileErrors);
            displayErrors(compileErrors);
        }
    }
    
    /*
     * Get the annotation access.
     */
    protected IAnnotationAccess getAnnotationAccess()
    {
        // The access object is created lazily on first use and then reused, so the ruler and any
        // later callers share one instance.
        if (fAnnotationAccess == null)
            fAnnotationAccess = createAnnotationAccess();
        return fAnnotationAccess;
    }

    /**
     * Replaces the document with the disabled text, clears the errors and sets the compile flag to false.
     */
    protected void clearContent()
    {
        // Setting the text fires textChanged before doCompile is cleared on the next line. That
        // call uses whatever flag the previous content left.
        getSourceViewer().getDocument().set(getDisabledText());
        setDoCompile(false);
        if(null != compileErrors)
        	compileErrors.clear();
        tagEditorComposite.getErrorDisplayComposite().clearErrors();
    }

    /*
     * Compiles the given ECMAScript. Returns a list of compiler errors.
     */
    protected List compile(String ecmaToEvaluate, List compileErrors)
    {
        // The caller's list is always cleared first. For blank text or when doCompile is false, a
        // new empty list is returned and the caller's list stays empty. Otherwise the checker
        // fills the caller's list and that same list is returned.
        if(null != compileErrors)
        	compileErrors.clear();
        if ((ecmaToEvaluate.trim().equals("")) || (!doCompile())) //$NON-NLS-1$
        {
            compileErrors = new ArrayList();
        } else
        {
            SimpleJavaScriptSyntaxChecker.evaluateString(ecmaToEvaluate, compileErrors);
        }
        return compileErrors;
    }
    
    /**
     * Creates and returns a new annotation access.
     * Subclasses may override to provide a custom annotation access.
     * 
     * @return a new annotation access
     */
    protected IAnnotationAccess createAnnotationAccess() {
        return new DefaultMarkerAnnotationAccess();
    }
    
    /**
     * Allows subclasses to provide custom generated composite ruler
     */
    protected CompositeRuler createCompositeRuler()
    {
        CompositeRuler compositeRuler= new CompositeRuler();
        // Index 0 puts the annotation column to the left of the line numbers at index 1.
        compositeRuler.addDecorator(0, new AnnotationRulerColumn(VERTICAL_RULER_WIDTH, getAnnotationAccess()));
        compositeRuler.addDecorator(1, createLineNumberRulerColumn());
        return compositeRuler;
    }
    
    /**
     * Allows subclasses to provide custom generated line number ruler
     */
    protected IVerticalRulerColumn createLineNumberRulerColumn()
    {
        // Kept in a field so the column stays reachable after the ruler is built.
        fLineNumberRulerColumn= new LineNumberRulerColumn();
        initializeLineNumberRulerColumn(fLineNumberRulerColumn);
        return fLineNumberRulerColumn;
    }
    
    /**
     * Allows subclasses to provide custom SourceViewerConfiguration
     */
    protected void createSourceViewerConfiguration()
    {
        cViewerConfiguration = new ECMASourceViewerConfiguration();
    }

    /**
     * Creates the vertical ruler to be used by this editor.
     */
    protected IVerticalRuler createVerticalRuler()
    {
        // Finds the first AnnotationRulerColumn among the decorators and registers every
        // annotation type from the marker preferences, plus TYPE_UNKNOWN, so annotations of those
        // types are drawn; the loop stops after that first column.
        CompositeRuler ruler= createCompositeRuler();
        
        if (ruler != null) {
            Iterator e= ruler.getDecoratorIterator();
            while (e.hasNext()) {
                IVerticalRulerColumn column= (IVerticalRulerColumn) e.next();
                if (column instanceof AnnotationRulerColumn) {
                    fAnnotationRulerColumn= (AnnotationRulerColumn) column;
                    for (AnnotationPreference annotationPreference : fAnnotationPreferences.getAnnotationPreferences()) {
                    	annotationPreference.getVerticalRulerPreferenceKey();
                    	fAnnotationRulerColumn.addAnnotationType(annotationPreference.getAnnotationType());
                    }
					fAnnotationRulerColumn.addAnnotationType(Annotation.TYPE_UNKNOWN);
					break;
                }
            }
        }
        
        return ruler;
    }

	/**
	 * Initializes the given line number ruler column.
	 * Subclasses may reimplement this method.
	 * 
	 * @param rulerColumn the line number ruler column
	 */
	protected void initializeLineNumberRulerColumn(LineNumberRulerColumn rulerColumn) {
        // Display.getCurrent only returns a display on the UI thread, so this must run there, as
        // it does during createPartControl.
        rulerColumn.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        rulerColumn.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		rulerColumn.redraw();
	}

    protected void applyChanges()
    {
        // With no provider there is nowhere to write the text, so only a message is printed to
        // standard output.
        if(null == lastSelected)
            
            System.out.println(Messages.getString("ECMAScriptEditorView.UnableToApplyChanges")); //$NON-NLS-1$
        else
        {
            String newECMAScript = getSourceViewer().getDocument().get();
            // When autoCompile is on, the errors already match the text. Otherwise they are
            // computed here. In both cases the text is written to the provider even if errors were
            // found.
            if(!isAutoCompile())
            {
				displayErrors(compile(newECMAScript, compileErrors));
            }
            lastSelected.setContentAsString(newECMAScript);
        }
    }
    
    protected void resetToOriginalText()
    {
        // Reloads the provider's current text, which discards unsaved edits, or empties the
        // document when no provider is selected.
        if(null != lastSelected)
            this.getSourceViewer().getDocument().set(lastSelected.getContentAsString());
        else
        	this.getSourceViewer().getDocument().set(""); //$NON-NLS-1$
        String newECMAScript = getSourceViewer().getDocument().get();
        // Mirrors applyChanges: errors are refreshed here only when autoCompile is off, because
        // with it on the document change has already recompiled.
        if(!isAutoCompile())
			displayErrors(compile(newECMAScript, compileErrors));
    }

	protected String getDisabledText()
	{
		return ECMASCRIPT_DISABLED_TEXT;
    }

    /**
     * Toolbar and menu action that forwards run to the view it was built with, so it works only
     * after that view's createPartControl.
     */
    public static class ApplyAction extends Action
    {
        private final ECMAScriptEditorView cView;
		public ApplyAction( ECMAScriptEditorView view ) {
			super();
			cView = view;
		}
		public ApplyAction(ECMAScriptEditorView view, String text) {
			super( text );
			cView = view;
		}
		public ApplyAction(ECMAScriptEditorView view, String text, int style) {
			super( text, style );
			cView = view;
		}
		public ApplyAction(ECMAScriptEditorView view, String text, ImageDescriptor image) {
			super( text, image );
			cView = view;
		}

		public void run()
        {
            cView.applyChanges();
        }
    }
    
    /**
     * Companion to ApplyAction; running it reloads the text through resetToOriginalText.
     */
    public static class ResetAction extends Action
    {
    	private final ECMAScriptEditorView cView;
		public ResetAction( ECMAScriptEditorView view ) {
			super();
			cView = view;
		}
		public ResetAction(ECMAScriptEditorView view, String text) {
			super( text );
			cView = view;
		}
		public ResetAction(ECMAScriptEditorView view, String text, int style) {
			super( text, style );
			cView = view;
		}
		public ResetAction(ECMAScriptEditorView view, String text, ImageDescriptor image) {
			super( text, image );
			cView = view;
		}

		public void run()
        {
            cView.resetToOriginalText();
        }
    }
    /**
     * @return Returns the doCompile.
     */
    protected boolean doCompile()
    {
        return doCompile;
    }
    /**
     * @param doCompile
     *            The doCompile to set.
     */
    protected void setDoCompile(boolean doCompile)
    {
        this.doCompile = doCompile;
    }
    
    /**
     * Inner class, so each adapter is tied to the enclosing view instance it was created in.
     */
    protected class GotoMarkerAdapter implements IGotoMarker {

        /*
         * @see org.eclipse.ui.texteditor.IGotoMarker#gotoMarker(org.eclipse.core.resources.IMarker)
         */
        public void gotoMarker(IMarker marker) {
            ECMAScriptEditorView.this.gotoMarker(marker);
        }
    }    
}
