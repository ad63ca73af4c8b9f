/*
 * Edit part for a tag in a grammar diagram. It shows the tag as an orange TagLabelFigure, lets its
 * text be edited in place or through the SISR view, and sizes the figure from its text and its
 * container. As SISRViewContentProvider it also produces script text: fixed common declarations,
 * plus one declaration block for each named top-level rule found by walking from the tag's
 * grammar. Text changes go into the Tag model and are announced with sendModifyMessage carrying
 * the old and new text. refreshVisuals reads the model's text, comment and parent size and hands
 * the parent edit part a layout constraint.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.layouts.BaseOrderedLayout;
import com.ibm.voicetools.editor.graphical.layouts.OrderedLayoutConstraint;
import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.LabelCellEditorLocator;
import com.ibm.voicetools.grammar.graphical.edit.LabelEditManager;
import com.ibm.voicetools.grammar.graphical.edit.policies.TagComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.figures.EditableFigure;
import com.ibm.voicetools.grammar.graphical.figures.IFigureWithTag;
import com.ibm.voicetools.grammar.graphical.figures.TagLabelFigure;
import com.ibm.voicetools.grammar.graphical.figures.ToolTipFigure;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.IConnector;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.Grammar;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IRuleAware;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansionWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.Tag;
import com.ibm.voicetools.grammar.graphical.model.TopStackContainer;
import com.ibm.voicetools.grammar.graphical.tageditor.SISRViewContentProvider;
import com.ibm.voicetools.grammar.synchronizer.data.DefaultCommentCarrier;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class TagEditPart 
extends EditableEditPart
implements SISRViewContentProvider
{


	public TagEditPart(IGrammarElement grammarElement) {
		super(grammarElement);
	}

	/**
	 * refreshVisuals checks for TagLabelFigure to measure that figure's substring text instead of
	 * the full label.
	 */
	protected IFigure createFigure() {
		Color tagColor = COLOR_LIGHT_ORANGE;
		TagLabelFigure tlf = new TagLabelFigure();
		tlf.setInnerColor(tagColor);
		return tlf;

	}

	/**
	 * The superclass policies come first; GEF replaces any policy already in the component role
	 * with TagComponentEditPolicy.
	 */
	public void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(
				EditPolicy.COMPONENT_ROLE,
				new TagComponentEditPolicy());
	}
	
	
	//This is used to store all the values used in the SI by default
	public static String getCommonSIDeclarations()
	{
		// The script defines a _Rule_ constructor with score 0 and empty text, and a _RulesArray_
		// constructor whose latest and current members are functions with _Rule_ prototypes. It
		// also defines the globals $, out and $meta (one shared object), $$, $$$, meta and rules.
		// No model state is read, so every call returns the same text.
		StringBuffer commonDeclarationsSection = new StringBuffer();
		commonDeclarationsSection.append("function _Rule_()\n" + 
			"{\n" + 
			"   this.score = 0;\n" + 
			"   this.text = \"\";\n" + 
			"}\n" + 
			"function _RulesArray_()\n" + 
			"{\n" + 
			"   function latest(){}\n" + 
			"   function current(){}\n" + 
			"   latest.prototype = new _Rule_();\n" + 
			"   current.prototype = new _Rule_();\n" + 
			"   this.latest = latest;\n" + 
			"   this.current = current;\n" + 
			"}\n" + 
			"var $ = new _Rule_();\n" + 
			"var out = $;\n" + 
			"var $meta = $;\n" + 
			"var $$ = new _Rule_();\n" + 
			"var $$$ = new _Rule_();\n" + 
			"var meta = new _RulesArray_();\n" + 
			"var rules = new _RulesArray_();\n");
		
		return commonDeclarationsSection.toString();
	}
	
	//This code crawls up the tree and stores all the rules, returns a string with all the defines
	public String getGrammarDeclarations()
	{
		// Without an IRuleAware model there is no grammar to walk, so nothing is declared.
		Object thisModel = getModel();
		if (!(thisModel instanceof IRuleAware)) 
			return "";
		
		Grammar thisGrammar = ((IRuleAware) thisModel).getTheGrammar();
		
		List theTopLevelRuleSegmentSequences = new ArrayList();
		
		//get all the top level rules
		List theTopLevel = thisGrammar.getChildren();
		Iterator i = theTopLevel.iterator();
		TopStackContainer currentSegment;
		Object currentSegmentChild;
		
		// A top-level child counts only along the path TopStackContainer, then its first child as
		// a RuleSequenceContainer, then that container's first child as an IRule that is not an
		// EmbeddedRule. Only the first child is examined at each level, and everything else is
		// skipped.
		while(i.hasNext()){
			Object o = i.next();
			currentSegmentChild = null;
			if (o instanceof TopStackContainer){
				currentSegment = (TopStackContainer) o;
				currentSegmentChild = currentSegment.getChildren();
				if (currentSegmentChild instanceof List){
					currentSegmentChild = ((List) currentSegmentChild).get(0);
					if (currentSegmentChild instanceof RuleSequenceContainer){
						currentSegmentChild = ((RuleSequenceContainer) currentSegmentChild).getChildren();
						if (currentSegmentChild instanceof List){
							//This should, finally, be the one we want
							currentSegmentChild = ((List)currentSegmentChild).get(0);
							if (currentSegmentChild instanceof IRule){
								// get all the rules
								if (!(currentSegmentChild instanceof EmbeddedRule)){
									theTopLevelRuleSegmentSequences.add(currentSegmentChild);
								}
							}
						}
					}
				}
			}
		}
		
		if (theTopLevelRuleSegmentSequences == null)
			return "";
		
		// With no qualifying rule the result is empty, without even the common declarations.
		if (theTopLevelRuleSegmentSequences.size() <= 0)
			return "";
		
		//aggregate all the rule definitions;
		String declarationsSection = "";
		StringBuffer theDecSect = new StringBuffer(getCommonSIDeclarations());
		for (int ruleIterator = 0; ruleIterator < theTopLevelRuleSegmentSequences.size(); ruleIterator++){
			IRule rul = ((IRule)theTopLevelRuleSegmentSequences.get(ruleIterator));
			if ((rul.getText() == null) || (rul.getText().trim().equals("")))
				continue;
			String ruleName = rul.getText();
			// Example: a rule whose text is '$city' or 'city' adds 'var $city = new _Rule_(); ',
			// '$city$ = $city; ', 'rules.city = $city; ' and 'meta.city = $city; ', each followed
			// by a newline, after the common declarations.
			if (ruleName.startsWith("$")){
				ruleName = ruleName.substring(1,ruleName.length());
			}
			theDecSect.append("var $" + ruleName + " = new _Rule_(); \n");
			theDecSect.append("$" + ruleName + "$ = $" + ruleName + "; \n");
			theDecSect.append("rules." + ruleName + " = $" + ruleName + "; \n");
			theDecSect.append("meta." + ruleName + " = $" + ruleName + "; \n");			
		}
		declarationsSection = theDecSect.toString();
		
		return declarationsSection;
	}

	
	/** 
	 * this is for the SI view property representation ... 
	 */
	public String getContentAsString() {
		// The model must be a Tag; the text is returned as the model holds it.
		return ((Tag) getModel()).getText();
	}

	public void setContentAsString(String text) {
		// The old text is copied before the model changes, so the modify message carries both
		// values; a null old text is sent as null.
		String oldString = ((Tag) getModel()).getText();
		if (oldString != null) {
			oldString = new String(oldString);
		}
		((Tag) getModel()).setText(text);
		((Tag) getModel()).sendModifyMessage(oldString, ((Tag) getModel()).getText());
	}
	
    public void performDirectEdit() {
        // The edit manager is created on first use, with a text cell editor placed over this
        // figure, and is reused for later direct edits.
        if (manager == null) {
            manager =
                new LabelEditManager(
                    this,
                    TextCellEditor.class,
                    new LabelCellEditorLocator(getFigure()));
        }
        manager.show();
    }
	
	protected void refreshVisuals() 
	{
		// The figure must be an EditableFigure and the model's parent an IRuleExpansionWithTag,
		// since both are cast without a check.
		EditableFigure figure = (EditableFigure)getFigure();
		IGrammarElement myModel = (IGrammarElement) getModel();
		IRuleExpansionWithTag myParent = (IRuleExpansionWithTag)myModel.getParent();
		
		// Extract the comment carrier object from the model
		ICommentCarrier theCommentCarrier =  DefaultCommentCarrier.extractCommentCarrierFrom(getModel());
		//Get the comment
		if(theCommentCarrier != null )// if there are any comments connected to this element
		{	
		//get the comment string value
			String theCommentString = theCommentCarrier.getCommentString();
			// A tooltip is set only when the element has a comment carrier whose comment string is
			// non-empty.
			if (theCommentString.length() > 0)
			{
			//put the string in the tooltip container
				ToolTipFigure tt = new ToolTipFigure();
				tt.setText(theCommentString);
			//put the tooltip on the figure
				figure.setToolTip(tt);
		}
		
	}
		
		String labelModelText = myModel.getText();

		Point myLoc = myModel.getLocation();

		IFigure currentFigure = getFigure();

		if (currentFigure instanceof EditableFigure)
			((EditableFigure) currentFigure).setText(labelModelText);
		String tempString = labelModelText;
		if (currentFigure instanceof TagLabelFigure) {
			tempString = ((TagLabelFigure)currentFigure).getSubStringText();
		}
		// Only rules and rule expansions are resized; for other models only the label text
		// changes.
		if ((myModel instanceof IRuleExpansion)
			|| (myModel instanceof IRule)) {
			myModel.getLocation();

			Dimension newDim = myModel.getDefaultSize().getCopy();

			Font f = currentFigure.getFont();

			Dimension myOldDim = myModel.getSize().getCopy();

			// There are three cases. Measurable text under a parent that is not a connector is
			// fitted to the text and the parent width. A connector parent keeps the current model
			// size. Otherwise the default size is used.
			if ((tempString != null)
				&& (!(myParent instanceof IConnector))) {
				int nonStretchableAreaEating = 30;
				if (currentFigure instanceof EditableFigure)
					nonStretchableAreaEating =
						((EditableFigure) getFigure())
							.getNonStrechableWidth();

				if ((currentFigure instanceof IFigureWithTag)
					&& ((IFigureWithTag) currentFigure).showTag()) {
					Dimension extraSpaceNeeded =
						((IFigureWithTag) currentFigure)
							.getAdditionalSpaceForTagShowing();
					newDim.width += extraSpaceNeeded.width;
					newDim.height += extraSpaceNeeded.height;
				}

				// The text width plus the fixed part, with the height forced to the tag height, is
				// merged by union with the default size, keeping the larger width and the larger
				// height. Example: a default of 60 by 20 and text 50 wide plus 30 give a width of
				// 80.
				Dimension textDims =
					FigureUtilities
						.getTextExtents(tempString, f);
				textDims.width += nonStretchableAreaEating;
				textDims.height =
					GrammarConstants.INITIAL_TAG_SIZE.height;
				newDim = newDim.union(textDims);
				// With a parent, the width becomes the parent's width minus 20, whatever the text
				// width is; the union above then decides only the height.
				if(myParent != null){
					Dimension myParentSize = myParent.getSize().getCopy();
					GraphicalEditPart gep = (GraphicalEditPart)getParent();
					IFigure f2 = gep.getFigure();
					IFigure f3 = f2.getParent();
					// The parent's width is taken from the size in the OrderedLayoutConstraint
					// that the grandparent figure's BaseOrderedLayout holds for the parent figure,
					// when there is one, because it can differ from the model's stored size.
					// Example: a constraint width of 300 gives a tag width of 280.
					LayoutManager layoutManager = f3.getLayoutManager();
					
					if(layoutManager instanceof BaseOrderedLayout){
						Object constObj = ((BaseOrderedLayout)layoutManager).getConstraint(f2);
						if(constObj instanceof OrderedLayoutConstraint){
							Dimension suggestedParentSize = ((OrderedLayoutConstraint)constObj).getSize();
							if(suggestedParentSize != null){
								myParentSize = suggestedParentSize.getCopy();
							}
							
						}
					}
					//the 10s are the X padding in AND out of this container
					myParentSize.width-= 10+10;
					newDim.width = myParentSize.width;
				}

			} else if (myParent instanceof IConnector) {
				newDim = myOldDim;
			}
			

				// Under a BaseOrderedLayout the size goes into an OrderedLayoutConstraint with the
				// EditableFigure's offset, or 0,0 for other figures, and the layout places the
				// figure; otherwise a Rectangle at the model location fixes it directly.
				if (((GraphicalEditPart) getParent()).getFigure().getLayoutManager() instanceof BaseOrderedLayout) {
					OrderedLayoutConstraint troub =
						new OrderedLayoutConstraint(newDim);
					if (currentFigure instanceof EditableFigure) troub.setOffset(
						((EditableFigure) currentFigure)
							.getFigureOffset()
							.getCopy());
					else
						troub.setOffset(0, 0);

					((GraphicalEditPart) getParent())
						.setLayoutConstraint(this, getFigure(), troub);

				} else {

					Rectangle bounds = new Rectangle(myLoc, newDim);

					((GraphicalEditPart) getParent()).setLayoutConstraint(
						this,
						getFigure(),
						bounds);

				}
			
		}

	}
	/**
	 * Sizes the tag like refreshVisuals, with some differences. It measures the full model text
	 * and does not fit the width to the parent. It keeps the default size under a connector
	 * parent. In the rule branch it always passes an OrderedLayoutConstraint, whatever the
	 * parent's layout.
	 */
	protected void refreshVisualsOLD() {
		EditableFigure figure = (EditableFigure)getFigure();
		IGrammarElement myModel = (IGrammarElement) getModel();
		IRuleExpansionWithTag myParent = (IRuleExpansionWithTag)myModel.getParent();
		if(myParent instanceof IConnector) System.out.println("hi");
		// Extract the comment carrier object from the model
		ICommentCarrier theCommentCarrier =  DefaultCommentCarrier.extractCommentCarrierFrom(getModel());
		//Get the comment
		if(theCommentCarrier != null )// if there are any comments connected to this element
		{	
		//get the comment string value
			String theCommentString = theCommentCarrier.getCommentString();
			if (theCommentString.length() > 0)
			{
			//put the string in the tooltip container
				ToolTipFigure tt = new ToolTipFigure();
				tt.setText(theCommentString);
			//put the tooltip on the figure
				figure.setToolTip(tt);
		}
		
	}
		
		String labelModelText = myModel.getText();

		IFigure currentFigure = getFigure();

		if (currentFigure instanceof EditableFigure)
			((EditableFigure) currentFigure).setText(labelModelText);

		if ((myModel instanceof IRuleExpansion)
			|| (myModel instanceof IRule)) {
			myModel.getLocation();

			Dimension newDim = myModel.getDefaultSize().getCopy();

			Font f = currentFigure.getFont();

			myModel.getSize().getCopy();

			if ((labelModelText != null)
				&& (!(myParent instanceof IConnector))) {
				int nonStretchableAreaEating = 30;
				if (currentFigure instanceof EditableFigure)
					nonStretchableAreaEating =
						((EditableFigure) getFigure())
							.getNonStrechableWidth();

				if ((currentFigure instanceof IFigureWithTag)
					&& ((IFigureWithTag) currentFigure).showTag()) {
					Dimension extraSpaceNeeded =
						((IFigureWithTag) currentFigure)
							.getAdditionalSpaceForTagShowing();
					newDim.width += extraSpaceNeeded.width;
					newDim.height += extraSpaceNeeded.height;
				}

				Dimension textDims =
					FigureUtilities.getTextExtents(labelModelText, f);
				textDims.width += nonStretchableAreaEating;
				textDims.height =
					GrammarConstants.INITIAL_TAG_SIZE.height;
				newDim = newDim.union(textDims);

			}		

				OrderedLayoutConstraint troub =
					new OrderedLayoutConstraint(newDim);
				if (currentFigure instanceof EditableFigure) troub.setOffset(
					((EditableFigure) currentFigure)
						.getFigureOffset()
						.getCopy());
				else
					troub.setOffset(0, 0);

				((GraphicalEditPart) getParent())
					.setLayoutConstraint(this, getFigure(), troub);
		}

	}

}
