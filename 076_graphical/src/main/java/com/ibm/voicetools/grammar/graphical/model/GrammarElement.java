/*
 * Shared base for grammar model elements. It keeps the element's text as a property, and it lazily
 * fills in default location and size. It walks up the container tree to find related rules: the
 * top rule, the sequence rule and the parent rule above. Those rule lookups are cached and cleared
 * by relevantRuleChanged, which setParent calls, so moving an element makes the next lookup walk
 * the tree again. copyAllFrom carries over the editable and built-from-source flags.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicElement;
import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.Messages;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * GrammarElement is an grammar specific implementation of
 * DynamicElement.
 * 
 */

public abstract class GrammarElement extends DynamicElement implements IGrammarElement, IRuleAware, Cloneable {

	/**
	 * Package-private and false unless setBuiltFromSource or copyAllFrom sets it.
	 */
	boolean builtFromSource = false;

	static final long serialVersionUID = 3L;

	/**
	 * False by default; only subclasses can change it, through setEditable.
	 */
	protected boolean isEditable = false;
	
	/**
	 * Cached lookup results; a null means "not yet found" and causes a new tree walk on the next
	 * call.
	 */
	protected IRule topRule = null;
	protected IRule sequenceRule = null;
	protected IRule parentRuleAbove = null;
	

	/**
	* Returns the text property.
	* @return String
	* @see com.ibm.voicetools.grammar.graphical.model.IGrammarElement#getText()
	*/
	public String getText() {
		return internalGetText();
	}

	/**
	* Sets the Text.
	* @param text The text to set
	* @see com.ibm.voicetools.grammar.graphical.model.IGrammarElement#setText(String)
	*/
	public void setText(String text) {
		// On the first call the text property does not exist yet, so it is registered along with
		// an empty "repeat" property. Later calls only update the value.
		if (internalGetText() == null) {
			addProperty(
				IGrammarElement.ID_TEXT,
				text,
				getDefaultText(),
				Messages.getString("GrammarElement.Property.Text"));
			// Adds "repeat" only if it is missing, so a value that already exists is not
			// overwritten.
			if (getPropertyValue("repeat") == null) { //$NON-NLS-1$
				addProperty(
					"repeat", //$NON-NLS-1$
					"", //$NON-NLS-1$
					"", //$NON-NLS-1$
					Messages.getString("IPropertySheetConstants.Property.Repeat")); //$NON-NLS-1$
			}
		} else {
			setPropertyValue(IGrammarElement.ID_TEXT, text, true);
		}
	}
	/**
	* @see com.ibm.voicetools.grammar.graphical.model.IGrammarElement#getDefaultText()
	*/
	public String getDefaultText() {
		return ""; //$NON-NLS-1$
	}
	/**
	 * Returns null both when the text property is absent and when it holds something that is not a
	 * String.
	 */
	private String internalGetText() {
		Object buffer = getPropertyValue(IGrammarElement.ID_TEXT);
		if (buffer instanceof String)
			return (String) buffer;
		return null;
	}
	/**
	 * @see com.ibm.voicetools.grammar.graphical.model.IGrammarElement#isEditable()
	 */
	public boolean isEditable() {
		return this.isEditable;
	}
	protected void setEditable(boolean editable) {
		this.isEditable = editable;
	}
	/**
	 * @see com.ibm.voicetools.grammar.graphical.model.IGrammarElement#builtFromSource()
	 */
	public boolean builtFromSource() {
		return builtFromSource;
	}
	/**
	 * @see com.ibm.voicetools.grammar.graphical.model.IGrammarElement#setBuiltFromSource(boolean)
	 */
	public void setBuiltFromSource(boolean b) {
		builtFromSource = b;
	}
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#getExistingPropertiesIDs()
	 */
	public Set getExistingPropertiesIDs() {

		if (this.propertiesManager == null)
			return null;
		return this.propertiesManager.getExistingPropertiesIDs();

	}

	/**
	 * Initialization data is not used.
	 */
	public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data) throws CoreException {
	}

	/**
	 * Default behavior is to return null.  Model objects that know about particular
	 * IAdapter types must override this method.
	 *
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class key) {
		return null;
	}
	
	/**
	 * Stores a copy of the default location, so later edits to this element's location cannot
	 * change the shared default object. It then reads the value back through super so the stored
	 * value is what gets returned.
	 */
	public Point getLocation() {
		Point loc = super.getLocation();
		if (loc == null) {
			this.setLocation(getDefaultLocation().getCopy());
			loc = super.getLocation();
		}
		return loc;
	}
	public Dimension getSize() {
		Dimension size = super.getSize();
		if (size == null) {
			this.setSize(getDefaultSize().getCopy());
			size = super.getSize();
		}
		return size;
	}
	
	/**
	 * Goes through this.topRule, which the getTheRule call has just filled. The path must be rule,
	 * then RuleSequenceContainer, then StackContainer, then Grammar; any other shape returns null.
	 */
	public Grammar getTheGrammar() {
		IDynamicContainer secondIndirectContainer;
		IDynamicContainer firstIndirectContainer;
		IRule aRule = getTheRule();
		if (aRule != null) {
			IDynamicContainer sequenceContainer = this.topRule.getParent();
			if (sequenceContainer instanceof RuleSequenceContainer) {
				firstIndirectContainer = ((RuleSequenceContainer) sequenceContainer).getParent();
				if (firstIndirectContainer instanceof StackContainer) {
					secondIndirectContainer = ((StackContainer) firstIndirectContainer).getParent();
					if (secondIndirectContainer instanceof Grammar) {
						return (Grammar)secondIndirectContainer;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Climbs to the nearest TopStackContainer. Its first child must be a RuleSequenceContainer
	 * whose first child is a non-embedded rule. Only a successful result is cached, so a failed
	 * lookup is repeated on every call.
	 */
	public IRule getTheRule() {
		if (this.topRule != null) {
			return this.topRule;
		}
		IDynamicContainer container = this.getParent();
		while (!(container instanceof TopStackContainer) && container != null) {
			container = container.getParent();
		}
		if (container == null) return null;
		List children = container.getChildren();
		if (children == null) return null;
		Object obj = children.get(0);
		if (!(obj instanceof RuleSequenceContainer)) return null;
		children = ((RuleSequenceContainer)obj).getChildren();
		if (children == null) return null;
		obj = children.get(0);
		if (!(obj instanceof IRule)) return null;
		if (obj instanceof EmbeddedRule) return null;
		this.topRule = (IRule)obj;
		return this.topRule;
	}
	
	/**
	 * Starts above the sequence rule's own container and climbs to the next RuleSequenceContainer. If that
	 * container's first child is a rule, it is the parent rule above. A found result is cached.
	 */
	public IRule getParentRuleAbove() {
		if (parentRuleAbove != null) {
			return this.parentRuleAbove;
		}
		IDynamicContainer containerAbove;
		IRule aSequenceRule = getSequenceRule();
		if (aSequenceRule == null) return null;
		containerAbove = aSequenceRule.getParent();
		// Starts two levels up, because the first parent holds the sequence rule itself and the
		// loop would otherwise stop at that same container.
		if (containerAbove != null) containerAbove = containerAbove.getParent();
		while (!(containerAbove instanceof RuleSequenceContainer) && containerAbove != null) {
			containerAbove = containerAbove.getParent();
		}
		if (containerAbove == null) return null;
		List children = containerAbove.getChildren();
		if (children == null) return null;
		Object obj = children.get(0);
		if (obj instanceof IRule) {
			this.parentRuleAbove = (IRule)obj;
			return parentRuleAbove;
		}
		return null;
	}

	/**
	 * A rule is its own sequence rule. Any other element uses the first child of its nearest
	 * RuleSequenceContainer, but only if that child is a rule.
	 */
	public IRule getSequenceRule() {
		if (sequenceRule != null) {
			return this.sequenceRule;
		}
		if (this instanceof IRule) {
			sequenceRule = (IRule) this;
			return sequenceRule;
		}
		IDynamicContainer container = this.getParent();
		while (!(container instanceof RuleSequenceContainer) && container != null) {
			container = container.getParent();
		}
		if (container == null) return null;
		List children = container.getChildren();
		if (children == null) return null;
		Object obj = children.get(0);
		if (obj instanceof IRule) {
			sequenceRule = (IRule)obj;
			return sequenceRule;
		}
		return null;
	}

	/**
	 * Clears all three cached rules so the next lookup walks the current tree again.
	 */
	public void relevantRuleChanged() {
		parentRuleAbove = null;
		topRule = null;
		sequenceRule = null;
	}
	/**
	 * The cached rules depend on the ancestor chain, so changing the parent must clear them.
	 */
	public void setParent(IDynamicContainer parent) {
		super.setParent(parent);
		relevantRuleChanged();
	}

	/**
	 * Copies only the editable and source flags on top of the superclass copy. The cached rules
	 * are left alone, because they depend on this element's own position in the tree.
	 */
	public void copyAllFrom(DynamicModel templateModel) {

		super.copyAllFrom(templateModel);

		if (templateModel instanceof GrammarElement) {
			GrammarElement templateGrammarElement = (GrammarElement) templateModel;
			isEditable = templateGrammarElement.isEditable;
			builtFromSource = templateGrammarElement.builtFromSource;
		}
	}

}
