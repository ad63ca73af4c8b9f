package com.ibm.voicetools.grammar.graphical.messages;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.model.Connection;
import com.ibm.voicetools.grammar.graphical.model.ConnectionWithTag;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.Grammar;
import com.ibm.voicetools.grammar.graphical.model.IConnector;
import com.ibm.voicetools.grammar.graphical.model.IEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IRuleEnd;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansionWithTag;
import com.ibm.voicetools.grammar.graphical.model.IRuleItem;
import com.ibm.voicetools.grammar.graphical.model.IRuleReference;
import com.ibm.voicetools.grammar.graphical.model.IndentedSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.OptionalEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.OptionalItem;
import com.ibm.voicetools.grammar.graphical.model.OptionalItemWithTag;
import com.ibm.voicetools.grammar.graphical.model.OptionalReference;
import com.ibm.voicetools.grammar.graphical.model.OptionalReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.PrivateRule;
import com.ibm.voicetools.grammar.graphical.model.PublicRule;
import com.ibm.voicetools.grammar.graphical.model.RootRule;
import com.ibm.voicetools.grammar.graphical.model.Rule;
import com.ibm.voicetools.grammar.graphical.model.RuleAlternative;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleEndWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleExpansionWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleItem;
import com.ibm.voicetools.grammar.graphical.model.RuleItemWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleReference;
import com.ibm.voicetools.grammar.graphical.model.RuleReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.StackContainer;
import com.ibm.voicetools.grammar.graphical.model.Tag;
import com.ibm.voicetools.grammar.graphical.model.TopStackContainer;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarRootData;
import com.ibm.voicetools.grammar.synchronizer.data.ITagCarrierData;
import com.ibm.voicetools.grammar.synchronizer.data.ItemData;
import com.ibm.voicetools.grammar.synchronizer.data.OneOfData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleChildGrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleChildTagCarrierGrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleRefData;
import com.ibm.voicetools.grammar.synchronizer.data.TagData;
import com.ibm.voicetools.grammar.synchronizer.data.TokenData;
import com.ibm.voicetools.grammar.synchronizer.messages.GrammarMessage;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the graphics page and the other pages of the grammar editor in step through
 * GrammarMessages.
 * <p>
 * Going out: the page's commands describe the elements they change with getGrammarData and send
 * the result as created (old data null), deleted (new data null), edited, moved or replaced
 * messages. A rule is RuleData (id, scope, index among the rules). Every element inside a rule is
 * RuleChildGrammarData with parentRuleId (the declared rule), parentElement (the data of the
 * enclosing RuleData, OneOfData or ItemData, without children), indexInParent (how many rule
 * expansions, tags left out, come before it in that parent) and previousSibling (the data of the
 * expansion before it, null for the first). A token is TokenData, a rule reference RuleRefData,
 * a group ItemData with its children, an alternative OneOfData with its children, a tag TagData
 * (standAlone when it stands between elements, in the element it tags otherwise). Repeat,
 * repeat-prob and weight of tokens and rule references go in their other properties.
 * <p>
 * Coming in: the source page's creation messages build the graphical model, whatever their ids:
 * GrammarRootData sets the grammar's attributes, RuleData adds a rule, and rule children are put
 * at the end of their parent (found from parentElement when that data came before, else from
 * parentRuleId); OneOfData and ItemData bring their children along. A force-regenerate message
 * marks the page to be rebuilt when it is next activated: it then asks the message's source to
 * send its creation messages again.
 */
public class GrammarMessageManager {
	protected GrammarBuilderEditor editor;
	protected boolean regenerateOnNextActivate = false;
	protected boolean regenerateOnActivateDefault = true;
	protected Object lastRegenerateOrderSource = null;
	/**
	 * The containers built for the OneOfData and ItemData received, and the models built for the
	 * data of any kind, so that no data is built twice.
	 */
	protected Map containers = new IdentityHashMap();
	protected Map built = new IdentityHashMap();
	protected String rootRuleName = null;

	public GrammarMessageManager(GrammarBuilderEditor editor) {
		this.editor = editor;
	}

	// ---------------------------------------------------------------- outgoing messages

	public void sendCreateMessage(String id, GrammarData data) {
		send(new GrammarMessage(id, editor, null, data, GrammarMessage.MOMENT_SENT_UPDATE));
	}

	public void sendDeleteMessage(String id, GrammarData data) {
		send(new GrammarMessage(id, editor, data, null, GrammarMessage.MOMENT_SENT_UPDATE));
	}

	public void sendModifyMessage(String id, GrammarData oldData, GrammarData newData) {
		send(new GrammarMessage(id, editor, oldData, newData, GrammarMessage.MOMENT_SENT_UPDATE));
	}

	/**
	 * The moved element (old data) now stands right after the element of the new data (null: at
	 * the start of its parent).
	 */
	public void sendMoveMessage(GrammarData moving, GrammarData after) {
		send(new GrammarMessage(GrammarMessage.MESSAGE_ELEMENT_MOVED, editor, moving, after,
				GrammarMessage.MOMENT_SENT_UPDATE));
	}

	/**
	 * The element of the old data was replaced by the element of the new data (an element put in
	 * an alternative, and back on undo).
	 */
	public void sendReplaceMessage(GrammarData oldData, GrammarData newData, IRule topRule,
			IGrammarElement parentElement, GrammarData previousSibling) {
		if (newData instanceof RuleChildGrammarData && topRule != null)
			((RuleChildGrammarData) newData).setParentRuleId(topRule.getText());
		if (newData instanceof RuleChildGrammarData && previousSibling != null)
			((RuleChildGrammarData) newData).setPreviousSibling(previousSibling);
		send(new GrammarMessage(GrammarMessage.MESSAGE_ELEMENT_REPLACED, editor, oldData, newData,
				GrammarMessage.MOMENT_SENT_UPDATE));
	}

	/**
	 * Asks the page that ordered the last regeneration to send its creation messages again.
	 */
	public void sendRequestRegenerateMessages() {
		GrammarMessage request = new GrammarMessage(GrammarMessage.MESSAGE_REQUEST_REGENERATION,
				editor, null, null, GrammarMessage.MOMENT_SENT_UPDATE);
		if (lastRegenerateOrderSource instanceof IPropagationListener
				&& editor.getPropagationManager() != null)
			editor.getPropagationManager().sentMessageTo(request,
					(IPropagationListener) lastRegenerateOrderSource);
		else
			send(request);
	}

	protected void send(GrammarMessage message) {
		editor.firePropagationMessage(message);
	}

	// ---------------------------------------------------------------- regeneration state

	public boolean isRegenerateOnActivateDefaultSet() {
		return regenerateOnActivateDefault;
	}

	public boolean isRegenerateOnNextActivate() {
		return regenerateOnNextActivate;
	}

	public void setRegenerateOnNextActivate(boolean value) {
		regenerateOnNextActivate = value;
	}

	public Object getLastRegenerateOrderSource() {
		return lastRegenerateOrderSource;
	}

	// ---------------------------------------------------------------- incoming messages

	public void processMessage(GrammarMessage message) {
		String id = message.getId();
		if (GrammarMessage.MESSAGE_FORCE_REGENERATE.equals(id)) {
			regenerateOnNextActivate = true;
			lastRegenerateOrderSource = message.getSource();
			return;
		}
		if (GrammarMessage.MESSAGE_REQUEST_REGENERATION.equals(id))
			return;
		Object data = message.getNewData();
		if (data == null || (message.getOldData() != null && !(data instanceof GrammarRootData)))
			return; // deletes and edits from the other pages come as a regeneration
		Grammar grammar = editor.getParentModel();
		if (grammar.getChildren().isEmpty()) {
			containers.clear();
			built.clear();
		}
		if (data instanceof GrammarRootData)
			setGrammarRoot(grammar, (GrammarRootData) data);
		else if (data instanceof RuleData)
			addRule(grammar, (RuleData) data);
		else if (data instanceof RuleChildGrammarData)
			addRuleChild(grammar, (RuleChildGrammarData) data);
	}

	protected void setGrammarRoot(Grammar grammar, GrammarRootData data) {
		String[] keys = { GrammarRootData.ID_PROP_LANGUAGE, GrammarRootData.ID_PROP_TAG_FORMAT,
				GrammarRootData.ID_PROP_VERSION, GrammarRootData.ID_PROP_BASE,
				GrammarRootData.ID_PROP_MODE, GrammarRootData.ID_PROP_ROOT };
		for (int i = 0; i < keys.length; i++) {
			Object value = data.getPropertyValue(keys[i]);
			grammar.addPropertyDontPropagate(keys[i], value == null ? "" : value, "", keys[i]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String formerRootName = rootRuleName;
		rootRuleName = data.getRoot();
		// the former root rule goes back to the scope it was received with
		IRule former = findRule(grammar, formerRootName);
		if (former instanceof RootRule && !formerRootName.equals(rootRuleName)) {
			int scope = RuleData.SCOPE_PRIVATE;
			for (Iterator i = built.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				if (entry.getValue() == former && entry.getKey() instanceof RuleData)
					scope = ((RuleData) entry.getKey()).getScope();
			}
			Rule plain = scope == RuleData.SCOPE_PUBLIC ? (Rule) new PublicRule() : new PrivateRule();
			plain.copyAllFrom((DynamicModel) former);
			plain.setBuiltFromSource(true);
			former.getParent().replaceChild(former, plain);
		}
		// a rule named root before the root was known becomes the root rule now
		IRule rule = findRule(grammar, rootRuleName);
		if (rule != null && !(rule instanceof RootRule)) {
			RootRule root = new RootRule();
			root.copyAllFrom((DynamicModel) rule);
			root.setBuiltFromSource(true);
			rule.getParent().replaceChild(rule, root);
		}
	}

	protected IRule addRule(Grammar grammar, RuleData data) {
		if (built.containsKey(data))
			return (IRule) built.get(data);
		IRule rule;
		if (data.getScope() == RuleData.SCOPE_ROOT || data.getId().equals(rootRuleName))
			rule = new RootRule();
		else if (data.getScope() == RuleData.SCOPE_PUBLIC)
			rule = new PublicRule();
		else
			rule = new PrivateRule();
		rule.setBuiltFromSource(true);
		rule.setText(data.getId());
		TopStackContainer stack = new TopStackContainer();
		RuleSequenceContainer sequence = new RuleSequenceContainer();
		sequence.addChild(rule);
		sequence.addChild(newEnd(data));
		stack.addChild(sequence);
		grammar.addChild(stack);
		built.put(data, rule);
		return rule;
	}

	/**
	 * A rule starts with a plain end, or with an end carrying the tag its data holds.
	 */
	protected IRuleEnd newEnd(ITagCarrierData data) {
		if (data != null && data.containsTag() && data.getTagText() != null
				&& data.getTagText().length() > 0) {
			RuleEndWithTag end = new RuleEndWithTag();
			end.getTag().setText(data.getTagText());
			end.setBuiltFromSource(true);
			return end;
		}
		return new RuleEnd();
	}

	protected void addRuleChild(Grammar grammar, RuleChildGrammarData data) {
		if (built.containsKey(data))
			return;
		IDynamicContainer container = null;
		GrammarData parent = data.getParentElement();
		if (parent != null && containers.containsKey(parent))
			container = (IDynamicContainer) containers.get(parent);
		else if (parent instanceof RuleData && built.containsKey(parent))
			container = ((IRule) built.get(parent)).getParent();
		if (container == null) {
			String ruleId = data.getParentRuleId();
			if (ruleId == null && parent instanceof RuleData)
				ruleId = ((RuleData) parent).getId();
			IRule rule = findRule(grammar, ruleId);
			if (rule == null)
				rule = addRule(grammar, new RuleData(ruleId == null ? "" : ruleId, RuleData.SCOPE_PRIVATE)); //$NON-NLS-1$
			container = rule.getParent();
		}
		addTo(container, data);
	}

	/**
	 * Builds the data's element at the end of the container (a rule's sequence or an
	 * alternative).
	 */
	protected void addTo(IDynamicContainer container, RuleChildGrammarData data) {
		if (built.containsKey(data))
			return;
		if (data instanceof TagData) {
			built.put(data, data);
			addStandAloneTag(container, ((TagData) data).getText());
			return;
		}
		IRuleExpansion expansion = createExpansion(container, data);
		if (expansion == null)
			return;
		built.put(data, expansion);
		append(container, expansion);
		if (expansion instanceof IEmbeddedReference)
			fillGroup((IEmbeddedReference) expansion, container, (ItemData) data);
		else if (expansion instanceof RuleAlternative) {
			containers.put(data, expansion);
			List children = new ArrayList(((OneOfData) data).getChildren());
			for (Iterator i = children.iterator(); i.hasNext();) {
				Object child = i.next();
				if (child instanceof RuleChildGrammarData)
					addTo((RuleAlternative) expansion, (RuleChildGrammarData) child);
			}
		}
	}

	/**
	 * The model of a token, rule reference, group or alternative; an item holding one token or
	 * rule reference (with tags) becomes that token or reference with the item's repeat.
	 */
	protected IRuleExpansion createExpansion(IDynamicContainer container, RuleChildGrammarData data) {
		String repeat = property(data, ItemData.ID_PROP_REPEAT);
		String tagText = data instanceof ITagCarrierData && ((ITagCarrierData) data).containsTag()
				? ((ITagCarrierData) data).getTagText() : null;
		RuleChildGrammarData single = data;
		if (data instanceof ItemData) {
			ItemData item = (ItemData) data;
			List elements = new ArrayList();
			StringBuffer tags = new StringBuffer(tagText == null ? "" : tagText); //$NON-NLS-1$
			for (Iterator i = item.getChildren().iterator(); i.hasNext();) {
				Object child = i.next();
				if (child instanceof TagData)
					tags.append(((TagData) child).getText());
				else
					elements.add(child);
			}
			tagText = tags.length() > 0 ? tags.toString() : null;
			if (elements.isEmpty())
				single = item;
			else if (elements.size() == 1 && (elements.get(0) instanceof TokenData
					|| elements.get(0) instanceof RuleRefData)) {
				single = (RuleChildGrammarData) elements.get(0);
				built.put(single, single);
				if (single instanceof ITagCarrierData && ((ITagCarrierData) single).containsTag())
					tagText = ((ITagCarrierData) single).getTagText() + (tagText == null ? "" : tagText); //$NON-NLS-1$
			} else
				single = null;
		}
		boolean optional = "0-1".equals(repeat); //$NON-NLS-1$
		boolean tagged = tagText != null && tagText.length() > 0;
		IRuleExpansion expansion;
		if (data instanceof OneOfData)
			expansion = new RuleAlternative();
		else if (single == null)
			expansion = optional ? new OptionalEmbeddedReference() : new EmbeddedReference();
		else if (single instanceof RuleRefData)
			expansion = tagged ? (optional ? (IRuleExpansion) new OptionalReferenceWithTag() : new RuleReferenceWithTag())
					: optional ? new OptionalReference() : new RuleReference();
		else if (single instanceof TokenData || single instanceof ItemData)
			expansion = tagged ? (optional ? (IRuleExpansion) new OptionalItemWithTag() : new RuleItemWithTag())
					: optional ? new OptionalItem() : new RuleItem();
		else
			return null;
		expansion.setBuiltFromSource(true);
		if (!(expansion instanceof RuleAlternative) && !(expansion instanceof IEmbeddedReference))
			expansion.setText(single.getText());
		if (tagged && expansion instanceof IRuleExpansionWithTag)
			((IRuleExpansionWithTag) expansion).getTag().setText(tagText);
		copyProperty(data, expansion, ItemData.ID_PROP_REPEAT);
		copyProperty(data, expansion, ItemData.ID_PROP_REPEAT_PROB);
		copyProperty(data, expansion, ItemData.ID_PROP_WEIGHT);
		copyProperty(single == null ? data : single, expansion, RuleRefData.ID_PROP_TYPE);
		copyProperty(single == null ? data : single, expansion, RuleRefData.ID_PROP_SPECIAL);
		return expansion;
	}

	/**
	 * A group shows its content as an embedded rule in an indented sequence below the sequence
	 * holding the group.
	 */
	protected void fillGroup(IEmbeddedReference reference, IDynamicContainer container, ItemData data) {
		IDynamicContainer sequence = container;
		while (sequence != null && !(sequence instanceof RuleSequenceContainer))
			sequence = sequence.getParent();
		if (sequence == null || sequence.getParent() == null)
			return;
		IRule owner = ((RuleSequenceContainer) sequence).getRule();
		String id = owner.nextEmbRuleID();
		reference.setText(id);
		EmbeddedRule embeddedRule = new EmbeddedRule();
		embeddedRule.setText(id);
		embeddedRule.setBuiltFromSource(true);
		embeddedRule.setLocation(0, 0);
		embeddedRule.setParentReference(reference);
		reference.setEmbeddedRule(embeddedRule);
		owner.addEmbeddedRule(embeddedRule);
		owner.addTextUpdateListener(embeddedRule);
		owner.addTextUpdateListener(reference);
		RuleSequenceContainer ruleContainer = new RuleSequenceContainer();
		ruleContainer.setSize(588, 100);
		ruleContainer.addChild(embeddedRule);
		ruleContainer.addChild(new RuleEnd());
		StackContainer stack = new StackContainer();
		stack.addChild(ruleContainer);
		IndentedSequenceContainer indented = new IndentedSequenceContainer();
		indented.addChild(stack);
		sequence.getParent().addChild(indented);
		containers.put(data, ruleContainer);
		List children = new ArrayList(data.getChildren());
		for (Iterator i = children.iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof RuleChildGrammarData)
				addTo(ruleContainer, (RuleChildGrammarData) child);
		}
	}

	/**
	 * Adds an expansion at the end of a sequence (its end becomes the connector before it, and a
	 * new end follows it) or of an alternative.
	 */
	protected void append(IDynamicContainer container, IRuleExpansion expansion) {
		if (!(container instanceof RuleSequenceContainer)) {
			container.addChild(expansion);
			return;
		}
		List children = container.getChildren();
		Object last = children.isEmpty() ? null : children.get(children.size() - 1);
		if (last instanceof IRuleEnd) {
			container.removeChild(last);
			IConnector connector = new Connection();
			if (last instanceof RuleEndWithTag) {
				connector = new ConnectionWithTag();
				((ConnectionWithTag) connector).getTag().setText(((RuleEndWithTag) last).getTag().getText());
			}
			connector.setBuiltFromSource(true);
			container.addChild(connector);
		}
		container.addChild(expansion);
		RuleEnd end = new RuleEnd();
		end.setBuiltFromSource(true);
		container.addChild(end);
	}

	/**
	 * A tag between elements is carried by the connector after the element before it; in a
	 * sequence that is its end until another element follows.
	 */
	protected void addStandAloneTag(IDynamicContainer container, String text) {
		if (!(container instanceof RuleSequenceContainer))
			return;
		List children = container.getChildren();
		Object last = children.isEmpty() ? null : children.get(children.size() - 1);
		if (last instanceof RuleEndWithTag) {
			Tag tag = ((RuleEndWithTag) last).getTag();
			tag.setText(tag.getText() + text);
		} else if (last instanceof IRuleEnd) {
			RuleEndWithTag end = new RuleEndWithTag();
			end.getTag().setText(text);
			end.setBuiltFromSource(true);
			container.replaceChild((IDynamicModel) last, end);
		}
	}

	protected IRule findRule(Grammar grammar, String name) {
		if (name == null)
			return null;
		for (Iterator i = grammar.getChildren().iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof StackContainer) {
				IRule rule = ((StackContainer) child).getRule();
				if (rule != null && name.equals(rule.getText()))
					return rule;
			}
		}
		return null;
	}

	protected static String property(GrammarData data, String key) {
		Object value = data.getPropertyValue(key);
		return value == null ? null : value.toString();
	}

	protected static void copyProperty(GrammarData data, IRuleExpansion expansion, String key) {
		String value = property(data, key);
		if (value != null && value.length() > 0)
			expansion.setPropertyValue(key, value, false);
	}

	// ---------------------------------------------------------------- model to data

	/**
	 * The data describing a model of the page, as the other pages know the element it stands for;
	 * null for the models that stand for no element (connectors, containers).
	 */
	public GrammarData getGrammarData(IGrammarModel model) {
		if (model instanceof Grammar)
			return getRootData((Grammar) model);
		if (model instanceof EmbeddedRule)
			return getGrammarData(((EmbeddedRule) model).getParentReference());
		if (model instanceof IRule)
			return getRuleData((IRule) model);
		if (model instanceof Tag)
			return getTagData((Tag) model);
		if (model instanceof IConnector || model instanceof IRuleEnd || !(model instanceof IRuleExpansion))
			return null;
		RuleChildGrammarData data = getExpansionData((IRuleExpansion) model, true);
		locate(data, (IRuleExpansion) model);
		return data;
	}

	protected GrammarRootData getRootData(Grammar grammar) {
		GrammarRootData data = new GrammarRootData();
		String[] keys = { GrammarRootData.ID_PROP_LANGUAGE, GrammarRootData.ID_PROP_TAG_FORMAT,
				GrammarRootData.ID_PROP_VERSION, GrammarRootData.ID_PROP_BASE,
				GrammarRootData.ID_PROP_MODE, GrammarRootData.ID_PROP_ROOT };
		for (int i = 0; i < keys.length; i++) {
			Object value = grammar.getPropertyValue(keys[i]);
			data.setPropertyValue(keys[i], value == null ? "" : value); //$NON-NLS-1$
		}
		return data;
	}

	protected RuleData getRuleData(IRule rule) {
		int scope = rule instanceof RootRule ? RuleData.SCOPE_ROOT
				: rule instanceof PublicRule ? RuleData.SCOPE_PUBLIC : RuleData.SCOPE_PRIVATE;
		RuleData data = new RuleData(rule.getText() == null ? "" : rule.getText(), scope); //$NON-NLS-1$
		data.setIndex(rule.getRuleIndex());
		return data;
	}

	/**
	 * The expansion's own data, with its children for groups and alternatives (and their place
	 * in it) when withChildren is set.
	 */
	protected RuleChildGrammarData getExpansionData(IRuleExpansion model, boolean withChildren) {
		RuleChildGrammarData data;
		if (model instanceof RuleAlternative) {
			OneOfData oneOf = new OneOfData();
			if (withChildren)
				for (Iterator i = ((RuleAlternative) model).getChildren().iterator(); i.hasNext();) {
					Object child = i.next();
					if (child instanceof IRuleExpansion && !(child instanceof IConnector) && !(child instanceof IRuleEnd))
						oneOf.addChild(getExpansionData((IRuleExpansion) child, true));
				}
			data = oneOf;
		} else if (model instanceof IEmbeddedReference) {
			ItemData item = new ItemData();
			EmbeddedRule rule = ((IEmbeddedReference) model).getEmbeddedRule();
			if (withChildren && rule != null && rule.getParent() != null)
				for (Iterator i = rule.getParent().getChildren().iterator(); i.hasNext();) {
					Object child = i.next();
					if (child instanceof IRuleExpansionWithTag && (child instanceof IConnector || child instanceof IRuleEnd)) {
						TagData tag = getTagData(((IRuleExpansionWithTag) child).getTag());
						if (tag != null)
							item.addChild(tag);
					} else if (child instanceof IRuleExpansion && !(child instanceof IRule)
							&& !(child instanceof IConnector) && !(child instanceof IRuleEnd))
						item.addChild(getExpansionData((IRuleExpansion) child, true));
				}
			setProperties(item, model);
			data = item;
		} else if (model instanceof IRuleReference) {
			RuleRefData ref = new RuleRefData();
			ref.setURI(model.getText());
			Object type = model.getPropertyValue(RuleRefData.ID_PROP_TYPE);
			Object special = model.getPropertyValue(RuleRefData.ID_PROP_SPECIAL);
			ref.setType(type == null ? RuleRefData.TYPE_SRG_UNSET : type.toString());
			ref.setSpecial(special == null ? RuleRefData.SPECIAL_UNSET : special.toString());
			setOtherProperties(ref, model);
			data = ref;
		} else {
			TokenData token = new TokenData();
			token.setText(model.getText());
			Object language = model.getPropertyValue(TokenData.ID_PROP_LANGUAGE);
			if (language != null && language.toString().length() > 0)
				token.setLanguage(language.toString());
			setOtherProperties(token, model);
			data = token;
		}
		if (model instanceof RuleExpansionWithTag && data instanceof RuleChildTagCarrierGrammarData) {
			String tag = ((RuleExpansionWithTag) model).getTag().getText();
			((RuleChildTagCarrierGrammarData) data).setContainsTag(true);
			((RuleChildTagCarrierGrammarData) data).setTagText(tag);
			if (data instanceof TokenData)
				((TokenData) data).setHasTag(true);
		}
		return data;
	}

	protected void setProperties(ItemData item, IRuleExpansion model) {
		item.setRepeat(text(model, ItemData.ID_PROP_REPEAT));
		item.setRepeatProb(text(model, ItemData.ID_PROP_REPEAT_PROB));
		item.setWeight(text(model, ItemData.ID_PROP_WEIGHT));
		String language = text(model, ItemData.ID_PROP_LANGUAGE);
		if (language.length() > 0)
			item.setLanguage(language);
		if (model instanceof OptionalEmbeddedReference && item.getRepeat().length() == 0)
			item.setRepeat("0-1"); //$NON-NLS-1$
	}

	protected void setOtherProperties(GrammarData data, IRuleExpansion model) {
		String[] keys = { ItemData.ID_PROP_REPEAT, ItemData.ID_PROP_REPEAT_PROB, ItemData.ID_PROP_WEIGHT };
		for (int i = 0; i < keys.length; i++) {
			String value = text(model, keys[i]);
			if (value.length() > 0)
				data.getOtherPropertiesMap().put(keys[i], value);
		}
		if ((model instanceof OptionalItem || model instanceof OptionalItemWithTag
				|| model instanceof OptionalReference || model instanceof OptionalReferenceWithTag)
				&& !data.getOtherPropertiesMap().containsKey(ItemData.ID_PROP_REPEAT))
			data.getOtherPropertiesMap().put(ItemData.ID_PROP_REPEAT, "0-1"); //$NON-NLS-1$
	}

	protected static String text(IGrammarElement model, String key) {
		Object value = model.getPropertyValue(key);
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	/**
	 * Fills in where the expansion stands: its rule, the enclosing element and its place there.
	 */
	protected void locate(RuleChildGrammarData data, IRuleExpansion model) {
		IRule topRule = model.getTheRule();
		IRule sequenceRule = model.getSequenceRule();
		if (topRule == null && sequenceRule != null && !(sequenceRule instanceof EmbeddedRule))
			topRule = sequenceRule;
		data.setParentRuleId(topRule == null ? "" : topRule.getText()); //$NON-NLS-1$
		IDynamicContainer parent = model.getParent();
		if (parent instanceof RuleAlternative) {
			RuleChildGrammarData oneOf = getExpansionData((RuleAlternative) parent, false);
			locate(oneOf, (RuleAlternative) parent);
			data.setParentElement(oneOf);
		} else if (sequenceRule instanceof EmbeddedRule
				&& ((EmbeddedRule) sequenceRule).getParentReference() != null) {
			IRuleExpansion group = ((EmbeddedRule) sequenceRule).getParentReference();
			RuleChildGrammarData item = getExpansionData(group, false);
			locate(item, group);
			data.setParentElement(item);
		} else if (topRule != null)
			data.setParentElement(getRuleData(topRule));
		data.setIndexInParent(model.getIndexInParent());
		IRuleExpansion previous = previousExpansion(model);
		data.setPreviousSibling(previous == null ? null : getExpansionData(previous, false));
	}

	protected IRuleExpansion previousExpansion(IRuleExpansion model) {
		IDynamicContainer parent = model.getParent();
		if (parent == null)
			return null;
		List children = parent.getChildren();
		for (int i = children.indexOf(model) - 1; i >= 0; i--) {
			Object child = children.get(i);
			if (child instanceof IRule)
				return null;
			if (child instanceof IRuleExpansion && !(child instanceof IConnector) && !(child instanceof IRuleEnd))
				return (IRuleExpansion) child;
		}
		return null;
	}

	/**
	 * A tag on a connector or a rule end stands alone after the element before it; any other tag
	 * is inside the element it tags.
	 */
	protected TagData getTagData(Tag tag) {
		IDynamicContainer carrier = tag.getParent();
		if (!(carrier instanceof IRuleExpansion))
			return null;
		TagData data = new TagData();
		data.setText(tag.getText());
		IRuleExpansion owner = (IRuleExpansion) carrier;
		if (owner instanceof IConnector || owner instanceof IRuleEnd) {
			data.setStandAlone(true);
			RuleChildGrammarData place = new TokenData();
			locate(place, owner);
			data.setParentRuleId(place.getParentRuleId());
			data.setParentElement(place.getParentElement());
			data.setPreviousSibling(place.getPreviousSibling());
			data.setIndexInParent(place.getIndexInParent());
		} else {
			data.setStandAlone(false);
			RuleChildGrammarData element = getExpansionData(owner, false);
			locate(element, owner);
			data.setParentRuleId(element.getParentRuleId());
			data.setParentElement(element);
			data.setIndexInParent(0);
		}
		return data;
	}
}
