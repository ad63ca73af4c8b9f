package com.ibm.voicetools.editor.graphical.layouts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * This layout will place the children in sequence left to right or top to
 * bottom. The constraint values are expected to be Rectangle objects; the
 * width and height values dictate the size the child should be set to. If 
 * either dimension is equal to -1, then the child's preferred size will be
 * used for that dimension.
 * 
 */
public class SequenceLayout extends ToolbarLayout implements IDynamicLayout {

    
	/**
	 * Keyed by child figure. Holds only the non-null constraints passed to setConstraint, and
	 * entries are dropped again in remove.
	 */
	protected Map constraints = new HashMap();
    protected int endPaddingX = 10;
    protected int endPaddingY = 10;
    
    /**
     * Default constructor generates a horizontal sequence layout.
     */
    public SequenceLayout(){
        super(true);
    }
    
    /**
     * Constructs a sequence layout that is horizontal if the flag is true,
     * vertical otherwise.
     */
    public SequenceLayout(boolean horizontal){
        super(horizontal);
    }

    /**
     * Set the constraint for an IFigure from the specified Rectangle
     * representing the size the figure should be set.
     * @param figure to be resized
     * @param constraint Rectangle to be used as size specifications for figure
     */
    public void setConstraint(IFigure figure, Object constraint){
        super.setConstraint(figure, constraint);
        // A null constraint leaves any earlier entry for the figure in place, so the old size
        // still applies.
        if (constraint != null)
            constraints.put(figure, constraint);
    }
    
    /**
     * Retrieves the size to be used for the IFigure.
     * @param figure to have its size returned
     * @return Rectangle representing the size to be used for the figure,
     * will return null if no information exists.
     */
    public Object getConstraint(IFigure figure){
        // Throws ClassCastException if a constraint other than a Rectangle was stored for the
        // figure.
        return (Rectangle)constraints.get(figure);
    }
    
    /**
     * Sets the amount of space to use on the horizontal end of the layout.
     * @param x The amount of padding to use
     */
    public void setEndPaddingX(int x){
        endPaddingX = x;
    }
    
    /**
     * Returns the amount of space used on the horizontal end of the layout.
     * @return int representing the padding
     */
    public int getEndPaddingX(){
        return endPaddingX;
    }
    
    /**
     * Sets the amount of space to use on the vertical end of the layout.
     * @param y The amount of padding to use
     */
    public void setEndPaddingY(int y){
        endPaddingY = y;
    }
    
    /**
     * Returns the amount of space used on the vertical end of the layout.
     * @return int representing the padding
     */
    public int getEndPaddingY(){
        return endPaddingY;
    }
    
    /**
     * Returns the origin of the figure, based only on the client area of the
     * figure, not insets.
     */
    public Point getOrigin(IFigure f) {
        return f.getClientArea().getLocation();
    }
    
    /**
     * Calculates the minimum size of the entire figure based on the minimum
     * sizes of its children.
     * @param parent The entire figure this layout manager is laying out
     * @param wHint The suggested width
     * @param hHint The suggested height
     * @return Dimension representing the minimum size of the parent
     */
    public Dimension calculateMinimumSize(IFigure parent, int wHint, int hHint){
        // Result is the bounding box of the child rectangles, starting from an empty rectangle at
        // 0,0. It is not a sum along the sequence axis.
        Rectangle result = new Rectangle();
        Rectangle r;
        Dimension d;
        IFigure f;
        
        for(ListIterator i = parent.getChildren().listIterator(); i.hasNext();){
            f = (IFigure)i.next();
            r = (Rectangle)constraints.get(f);
            
            // Unlike calculatePreferredSize and layout, a child without a constraint still counts
            // here, as a rectangle at 0,0 of its minimum size.
            if (r == null) {
                d = f.getMinimumSize();
                
                // Negative minimum sizes are clamped to zero so they cannot shrink the union.
                if (d.height < 0)
                    d.height = 0;
                if (d.width < 0)
                    d.width = 0;
                
                r = new Rectangle(0, 0, d.width, d.height);
       
            }
            else {
                // The constraint's width and height are passed as hints, and -1 passes through
                // unchanged.
                d = f.getMinimumSize(r.width, r.height);
                
                if (d.height < 0)
                    d.height = 0;
                if (d.width < 0)
                    d.width = 0;
                
                r = r.getCopy();
                r.height = d.height;
                r.width = d.width;
            }
            
            result.union(r);
        }
        
        // Example: rectangles (0,0,50,20) and (60,0,30,40) give 90x40. Insets are then added, and
        // the result is at least the border's preferred size.
        d = result.getSize();

        Insets insets = parent.getInsets();
        d.expand(insets.getWidth(), insets.getHeight());
        d.union(getBorderPreferredSize(parent));
        
        return d;
    }
    
    /**
     * This layout sizes the children (using their preferred sizes where the
     * rectangles contain -1 values) and positions them in toolbar style.
     * @see org.eclipse.draw2d.LayoutManager#layout(IFigure)
     */
    public void layout(IFigure parent) {
        Iterator iter = parent.getChildren().iterator();
        IFigure child;
        Rectangle r;
        Rectangle newBounds;
        Point whiteSpace = getOrigin(parent);
        Dimension prefMinorSizes;
        Dimension prefTotalSizes;
        
        Rectangle clientArea = parent.getClientArea();

        int x = clientArea.x;
        int y = clientArea.y;
    
        int spacing = getSpacing();
        
        prefTotalSizes = new Dimension(0, 0);
        prefMinorSizes = new Dimension(0, 0);
        int i = 0;
        // First pass: counts the constrained children in i and collects the largest size on each
        // axis and the summed sizes. Children with no constraint are skipped and receive no
        // bounds.
        while (iter.hasNext()) {
            child = (IFigure)iter.next();
            r = (Rectangle)getConstraint(child);            
            if (r == null)
                continue;
            i++;
            if (r.width == -1 || r.height == -1) {
                Dimension d = child.getPreferredSize(r.width, r.height);
                // Copy before filling in -1 values so the stored constraint keeps its -1 and is
                // resolved again on every layout.
                r = r.getCopy();                                
                if (r.width == -1)
                    r.width = d.width;
                if (r.height == -1)
                    r.height = d.height;                                    
            }            
            
            if (r.height > prefMinorSizes.height)
                prefMinorSizes.height = r.height;
            if (r.width > prefMinorSizes.width)
                prefMinorSizes.width = r.width;
            
            prefTotalSizes.width += r.width;
            prefTotalSizes.height += r.height;
        }     

        // Second pass over the same children to place them. Sizes are resolved the same way as in
        // the first pass.
        iter = parent.getChildren().iterator();
        
        if (isHorizontal()) {
            // Gaps fall only between children. Example: widths 40, 50 and 60 with spacing 5 give
            // 150 + 2*5 = 160.
            if (i > 0)
                prefTotalSizes.width += spacing*(i-1);
            
            int maxY = y;
            int middleY = 0;
            
            if (prefMinorSizes != null) {
                if (minorAlignment == ALIGN_BOTTOMRIGHT){
                    // Bottom alignment: each child's bottom edge lines up at y plus the tallest
                    // child's height.
                    maxY = y + prefMinorSizes.height;
                }
                else if (minorAlignment == ALIGN_CENTER){
                    // Center alignment: each child is centred on half the tallest height. Example:
                    // tallest 40 and a child of 20 give y + 20 - 10 = y + 10.
                    middleY = prefMinorSizes.height/2;
                }
            }
            while (iter.hasNext()) {
                child = (IFigure)iter.next();
                r = (Rectangle)getConstraint(child);            
                if (r == null)
                    continue;
                if (r.width == -1 || r.height == -1) {
                    Dimension d = child.getPreferredSize(r.width, r.height);
                    r = r.getCopy();                                
                    if (r.width == -1)
                        r.width = d.width;
                    if (r.height == -1)
                        r.height = d.height;                                    
                }            
                
                // Both coordinates are overwritten below, so only the constraint's size reaches
                // the child, never its position.
                newBounds = r.getTranslated(whiteSpace);
                newBounds.x = x;
                if (minorAlignment == ALIGN_TOPLEFT){
                    newBounds.y = y;
                }
                else if (minorAlignment == ALIGN_BOTTOMRIGHT){
                    newBounds.y = maxY - newBounds.height;
                } else {
                    newBounds.y = y + middleY - (newBounds.height/2);
                }

                child.setBounds(newBounds);
                // Advance past this child plus one gap. The gap after the last child is not used.
                x+= spacing + newBounds.width;
            }
            
            // The parent only grows. If it is already large enough it keeps its size. If it grows,
            // the end padding is added. Example: width 100, total 160 and padding 10 give 170.
            if (matchWidth){
                newBounds = parent.getBounds().getCopy();
                if (newBounds.width < prefTotalSizes.width)
                    newBounds.width = prefTotalSizes.width + getEndPaddingX();
                if (newBounds.height < prefMinorSizes.height)
                    newBounds.height = prefMinorSizes.height + getEndPaddingY();
                parent.setBounds(newBounds);
            }
        }        
        else {
            // Vertical counterpart: gaps add to the total height. Example: heights 20 and 30 with
            // spacing 4 give 54.
            if (i > 0)
                prefTotalSizes.height += spacing*(i-1);
            
            int maxX = x;
            int middleX = 0;
            
            if (prefMinorSizes != null) {
                if (minorAlignment == ALIGN_BOTTOMRIGHT){
                    // Right alignment: each child's right edge lines up at x plus the widest
                    // child's width.
                    maxX = x + prefMinorSizes.width;
                }
                else if (minorAlignment == ALIGN_CENTER){
                    middleX = prefMinorSizes.width/2;
                }
            }
            while (iter.hasNext()) {
                child = (IFigure)iter.next();
                r = (Rectangle)getConstraint(child);            
                if (r == null)
                    continue;
                if (r.width == -1 || r.height == -1) {
                    Dimension d = child.getPreferredSize(r.width, r.height);
                    r = r.getCopy();                                
                    if (r.width == -1)
                        r.width = d.width;
                    if (r.height == -1)
                        r.height = d.height;                                    
                }            
                
                // Both coordinates are overwritten below, so only the constraint's size is used.
                newBounds = r.getTranslated(whiteSpace);
                newBounds.y = y;
                if (minorAlignment == ALIGN_TOPLEFT){
                    newBounds.x = x;
                }
                else if (minorAlignment == ALIGN_BOTTOMRIGHT){
                    newBounds.x = maxX - newBounds.width;
                } else {
                    newBounds.x = x + middleX - (newBounds.width/2);
                }

                child.setBounds(newBounds);
            
                y += spacing+newBounds.height;
            }
            // The vertical case grows the parent's height by the sequence total and its width by
            // the widest child, each plus its end padding.
            if (matchWidth){
                newBounds = parent.getBounds().getCopy();
                if (newBounds.height < prefTotalSizes.height)
                    newBounds.height = prefTotalSizes.height + getEndPaddingY();
                if (newBounds.width < prefMinorSizes.width)
                    newBounds.width = prefMinorSizes.width + getEndPaddingX();
                parent.setBounds(newBounds);
            }
        }
    }
    
    /**
     * @see org.eclipse.draw2d.LayoutManager#remove(IFigure)
     */
    public void remove(IFigure child){
        super.remove(child);
        // Drop the stored constraint so a removed figure is no longer kept in the map.
        constraints.remove(child);
    }

    /**
     * Calculates the preferred size for the parent based on description above
     * @see org.eclipse.draw2d.ToolbarLayout#calculatePreferredSize(IFigure, int, int)
     */
    protected Dimension calculatePreferredSize(
        IFigure parent, 
        int wHint, 
        int hHint) {
        
        // Only children with a constraint count. -1 dimensions are filled from the child's
        // preferred size on a copy, and the bounding box of the rectangles is returned with insets
        // added.
        Rectangle result = new Rectangle();
        Rectangle r;
        IFigure f;
        Dimension d;

        for (ListIterator iter = parent.getChildren().listIterator(); iter.hasNext();){
            f = (IFigure)iter.next();
            r = (Rectangle)constraints.get(f);
            if (r == null)
                continue;    

            if (r.width == -1 || r.height == -1) {
                d = f.getPreferredSize(r.width, r.height);
                r = r.getCopy();                                
                if (r.width == -1)
                    r.width = d.width;
                if (r.height == -1)
                    r.height = d.height;                                    
            }
            
            result.union(r);
        }
        
        d = result.getSize();

        Insets insets = parent.getInsets();
        d.expand(insets.getWidth(), insets.getHeight());
        d.union(getBorderPreferredSize(parent));
          
        return d;
    }

}
