/*
 * Holds a grammar container that supplies its own edit part, stores a default location and size
 * the first time either is read while unset, and looks up a rule by name among its children.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawableContainer;
import com.ibm.voicetools.grammar.graphical.edit.parts.IndentedSequenceContainerEditPart;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;

public class IndentedSequenceContainer extends GrammarDrawableContainer 
{

	/**
	 * Width 540 and height 100, stored by getSize when no size has been set.
	 */
	public static final Dimension DEFAULT_INDENTED_CONTAINER_SIZE=new Dimension(540, 100);

	public EditPart createEditPart()
	{
		return new IndentedSequenceContainerEditPart(this);
	}

	/**
	 * Configuration data is ignored.
	 */
	public void setInitializationData(
		IConfigurationElement cfig,
		String propertyName,
		Object data)
		throws CoreException {
			// Do Nothing
	}

	public Point getLocation() {
		Point location = super.getLocation();
		// The default is stored rather than just returned, so later calls find a value and skip
		// this branch.
		if(null == location) {
			setLocation(IDynamicDrawableContainer.DEFAULT_CONTAINER_LOCATION);
			location = super.getLocation();
		}
		return location;
	}

	public Dimension getSize() {
		Dimension size = super.getSize();
		if(null == size) {
			setSize(DEFAULT_INDENTED_CONTAINER_SIZE);
			size = super.getSize();
		}
		return size;
	}

	/**
		* 指定したRule名のRuleを子のStackContainer、RuleSequenceContainerから検索する
		* @return 見つかったIRule、見つからなければnull
		*/
        
	public IRule findRule(String ruleName) 
	{
		if (null==getChildren())
			return null;
		// A null or empty child list returns null before any search.
		if(getChildren().size()<=0)
			return null;
		RuleSequenceContainer sequenceCont=null; 
		StackContainer stackCont=null;
		// Children are checked in list order and the first match wins; children of other types are
		// skipped.
		Iterator it=getChildren().iterator();
		while (it.hasNext())
		{
			Object o=it.next();
			if (o instanceof StackContainer) 
			{
				IRule rule=((StackContainer)o).findRule(ruleName,true); 
				if (null!=rule)
					return rule;
			}
			else if (o instanceof RuleSequenceContainer)
			{
				IRule rule=((RuleSequenceContainer)o).findRule(ruleName); 
				if (null!=rule)
					return rule;
			}
		}
		// Reached when no child holds the rule.
		return null;
	}
	
	
	

}
