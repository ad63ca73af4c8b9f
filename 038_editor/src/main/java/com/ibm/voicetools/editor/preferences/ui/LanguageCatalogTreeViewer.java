/*
 * Shows the language catalog as a JFace tree with two fixed text roots, one for user entries and
 * one for plugin entries. The content provider asks LanguageCatalog for the languages under each
 * root, and asks each LanguageObject for its children, sorted. The label provider takes each
 * element's display text and image. doUpdateItem then restyles LanguageDTD rows so the catalog
 * default appears green, bold and prefixed with "> ". An optional filter limits LanguageObjects to
 * a single content type id, and the normal and bold fonts are cached in static fields shared by
 * every instance.
 */
package com.ibm.voicetools.editor.preferences.ui;

import com.ibm.voicetools.editor.VoicetoolsEditorPlugin;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.registry.LanguageObject;
import com.ibm.voicetools.editor.registry.LanguageSpec;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;

public class LanguageCatalogTreeViewer extends TreeViewer {

    /**
     * getChildren and the content provider's roots compare these exact String instances by
     * identity (==), so an equal string built elsewhere would not be recognized as a root.
     */
    public static final String USER_SPECIFIED_ENTRIES_OBJECT = VoicetoolsResourceHandler
            .getString("LanguageCatalogTreeViewer.USER_SPECIFIED"); //$NON-NLS-1$
    public static final String PLUGIN_SPECIFIED_ENTRIES_OBJECT = VoicetoolsResourceHandler
            .getString("LanguageCatalogTreeViewer.PLUGIN_SPECIFIED"); //$NON-NLS-1$
    /**
     * A green color (0, 128, 64) created from Display.getCurrent() when the class is initialized;
     * that call returns null off the UI thread.
     */
    public static final Color defaultColor = new Color(Display.getCurrent(), 0,
            128, 64);

    /**
     * A system color, so it is shared and must not be disposed.
     */
    private Color black = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

    public class CatalogEntryContentProvider implements ITreeContentProvider {
        
    	protected Object[] roots;

        public CatalogEntryContentProvider() {
            // The order is fixed: index 0 is the user root and index 1 is the plugin root, which
            // is the order getChildren tests them in.
            roots = new Object[2];
            roots[0] = USER_SPECIFIED_ENTRIES_OBJECT;
            roots[1] = PLUGIN_SPECIFIED_ENTRIES_OBJECT;
        }
        /**
         * Any String counts as a root. getParent and hasChildren depend on this so they never cast
         * a root label to LanguageObject.
         */
        public boolean isRoot(Object element) {
            return element instanceof String;
        }
        public Object[] getElements(Object element) {
            return roots;
        }
        /*
         * @see ITreeContentProvider#getChildren(Object)
         */
        public Object[] getChildren(Object element) {
            // Any element that is neither root nor LanguageObject gets this empty array, so the
            // tree shows no children for it.
            Object[] children = new Object[0];
            if (element == roots[0]) {
                // The true flag goes with the user root and false with the plugin root.
                children = LanguageCatalog.getLanguages(true);
            }
            else if (element == roots[1]) {
                children = LanguageCatalog.getLanguages(false);
            }
            else if (element instanceof LanguageObject) {
                children = ((LanguageObject) element).getChildren();
                // Sorts the returned array in place by natural order, so the children must be
                // mutually Comparable or Arrays.sort throws ClassCastException.
                Arrays.sort(children);
            }
            return children;
        }
        /*
         * @see ITreeContentProvider#getParent(Object)
         */
        public Object getParent(Object element) {
            if (isRoot(element))
                return null;
            // Any non-String element is cast here, so an element of another type would throw
            // ClassCastException.
            LanguageObject e = (LanguageObject) element;
            // A LanguageSpec sits directly under a root, chosen by isUserDefined. Every other
            // LanguageObject reports its own parent.
            if( element instanceof LanguageSpec ){
             return ( ((LanguageObject) element).isUserDefined() ? USER_SPECIFIED_ENTRIES_OBJECT : PLUGIN_SPECIFIED_ENTRIES_OBJECT);
            }
            else {
            	return e.getParent();
            }
        }
        /*
         * @see ITreeContentProvider#hasChildren(Object)
         */
        public boolean hasChildren(Object element) {
            // explicitly return true for roots
            if (isRoot(element))
                return true;
            // if not root, Message to LanguageObject to discover children
            LanguageObject e = (LanguageObject) element;
            // Roots always report children so they can be expanded, even when LanguageCatalog
            // returns no languages.
            return e.hasChildren();
        }

        public boolean isDeleted(Object element) {
            return false;
        }

        /*
         * @see ITreeContentProvider#dispose()
         */
        public void dispose() {
        }

        /*
         * @see ITreeContentProvider#inputChanged(Viewer, Object, Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }
    // keep a static reference to normal font and also to bold font
    private static Font normalFont = null;
    /**
     * Both fonts are created once and shared by every viewer instance.
     */
    private static Font boldFont = null;
    /**
     * 
     * @param display
     * @param equivFont
     * @param isDefault
     * @return Font - bold or regular
     */
    static Font getFont(Display display, Font equivFont,boolean isDefault) {
    	// Only the first call decides the fonts: normalFont becomes whatever font was passed
    	// first, and later equivFont arguments are ignored.
    	if (null==normalFont) {
    		normalFont = equivFont;
    		FontData  fontData = normalFont.getFontData()[0];
    		FontData newFontData = 
    			new FontData(fontData.getName(), fontData.getHeight(), (fontData.getStyle() | SWT.BOLD));
    		boldFont = new Font(display,newFontData);
    	}
      return (isDefault ? boldFont : normalFont);  
    }        
    /**
     * Keeps roots and other non-LanguageObject elements, and shows a LanguageObject only when its
     * content type id equals contentType. contentType must be non-null, or equals throws
     * NullPointerException.
     */
    static class CatalogTreeViewerFilter extends ViewerFilter {
    	 final private LanguageCatalogTreeViewer treeViewer; 
    	// content type id that shown entries must match
         protected String contentType;
         public CatalogTreeViewerFilter(LanguageCatalogTreeViewer treeViewer,String contentType) {
           super();
           this.treeViewer =treeViewer;
           this.contentType = contentType;
         }
        /**
         * Returning false means label or property updates never trigger re-filtering.
         */
        public boolean isFilterProperty(Object element, Object property) {
            return false;
        }
        public boolean select(Viewer viewer, Object parentElement, Object element) {
          boolean shouldBeShown = true;
          if (element instanceof LanguageObject) {
              LanguageObject languageObject = (LanguageObject) element;
              shouldBeShown = contentType.equals(languageObject.getContentTypeId());
          }
          return shouldBeShown;
        }
    }
    public static class CatalogEntryLabelProvider extends LabelProvider {
        private final LanguageCatalogTreeViewer treeViewer;
    	protected HashMap imageTable;
        public CatalogEntryLabelProvider(LanguageCatalogTreeViewer treeViewer) {
            super();
            this.treeViewer = treeViewer;
            imageTable = new HashMap();
        }
        public String getText(Object element) {
            String label = null;
            if (element instanceof LanguageObject) {
                label = ((LanguageObject) element).getDisplayText();
            }
            // Falls back to toString, so the root Strings show their resource text and a
            // LanguageObject with a null display text shows its toString.
            return label != null ? label : element.toString();
        }
        public Image getImage(Object element) {
            Image image = null;
            if (element instanceof String) {
                // if it is one of the roots i.e. user or sys, get folder icon
                image = VoicetoolsEditorPlugin.getInstance().getImage("icons/catalog.gif");  //$NON-NLS-1$
            }
            else if (element instanceof LanguageObject) {
                // Images come from each LanguageObject, and root folders use the plugin's catalog
                // icon.
                image = ((LanguageObject) element).getImage();
            }
            return image;
        }
    }
    public LanguageCatalogTreeViewer(Composite parent) {
        super(parent);
        // Both providers are installed before any input is set, so the two roots appear as soon as
        // the viewer gets input.
        setContentProvider(new CatalogEntryContentProvider());
        setLabelProvider(new CatalogEntryLabelProvider(this));
    }
    public void setFilterContentType(String contentType) {
        // remove any filters
        resetFilters();
        // resetFilters runs first, so at most one content type filter is active at a time.
        addFilter(new CatalogTreeViewerFilter(this,contentType));
    }
    /**
     * Updates an item in the catalog (and makes the default color)
     */
    protected void doUpdateItem(Item item, Object element) {
        // The superclass sets text and image from the label provider first; this method then
        // overrides the text and style for LanguageDTD rows.
        super.doUpdateItem(item, element);
        if (element instanceof LanguageDTD) {
            LanguageDTD dtd = (LanguageDTD) element;
            TreeItem ti = (TreeItem) item;
            // Checked on every update, so a refresh after the default changes moves the styling to
            // the new default.
            if (LanguageCatalog.isDefault(dtd)) {
                makeDefault(ti, dtd);
            }
            else {
                makeNonDefault(ti, dtd);
            }
        }
    }

    private void makeDefault(TreeItem ti, LanguageDTD dtd) {
        // Replaces the label text with the DTD name. For example, a DTD named "VoiceXML 2.0" shows
        // as "> VoiceXML 2.0" in green bold.
        ti.setText("> " + dtd.getName()); //$NON-NLS-1$
        setForeground(ti, defaultColor);

        ti.setFont(getFont(ti.getDisplay(), ti.getFont(), true));
    }

    private void makeNonDefault(TreeItem ti, LanguageDTD dtd) {
        // Resets the color and font explicitly, so a DTD that stops being default loses the green
        // bold styling on its next update.
        setForeground(ti, black);
        ti.setFont(getFont(ti.getDisplay(), ti.getFont(), false));
    }

    private void setForeground(TreeItem ti, Color color) {
        ti.setForeground(color);
    }

    /**
     * Get the DTD that is currently selected in the tree. The logic is just to
     * return the first element of the selection.
     */
    public LanguageDTD getSelectedDTD() {
        // Returns null when nothing is selected or when the first selected element is not a
        // LanguageDTD, even if later elements are.
        LanguageDTD retDTD = null;
        ISelection currentSelection = this.getSelection();
        Object selectedElement = null;
        if (currentSelection instanceof IStructuredSelection)
            selectedElement = ((IStructuredSelection) currentSelection)
                    .getFirstElement();
        if (selectedElement != null && selectedElement instanceof LanguageDTD)
            retDTD = (LanguageDTD) selectedElement;
        return retDTD;
    }

    public void select(Object element) {
        // Does nothing for null. reveal expands ancestors so the element can be seen, and
        // setSelection with true scrolls to it as well.
        if (element != null) {
            reveal(element);
            StructuredSelection ss = new StructuredSelection(element);
            setSelection(ss, true);
        }
    }

}
