package com.ibm.voicetools.editor.srgxml;

import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarRootData;
import com.ibm.voicetools.grammar.synchronizer.data.ITagCarrierData;
import com.ibm.voicetools.grammar.synchronizer.data.ItemData;
import com.ibm.voicetools.grammar.synchronizer.data.OneOfData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleChildGrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleRefData;
import com.ibm.voicetools.grammar.synchronizer.data.TagData;
import com.ibm.voicetools.grammar.synchronizer.data.TokenData;
import com.ibm.voicetools.grammar.synchronizer.messages.GrammarMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Keeps the grammar's source page and the other pages of the multipage grammar editor in step
 * through GrammarMessages.
 * <p>
 * Going out: the creation messages describe the whole grammar (the grammar's attributes as
 * GrammarRootData, each rule as RuleData, each element of a rule as RuleChildGrammarData: a word
 * of the rule's text or a token element as TokenData, a rule reference as RuleRefData, an item as
 * ItemData and an alternative as OneOfData with their children, a tag as TagData); every change of
 * the source asks the other pages to regenerate.
 * <p>
 * Coming in: a page asking for regeneration gets the creation messages again; the rules and
 * elements other pages create, delete, edit, move or replace are changed in the source. An element
 * is found from its parent (its rule, alternative or item) and its index there: the rule
 * expansions before it, tags left out.
 */
public class SRGXMLMessageManager {
	protected StructuredTextEditorSRGXML editor;

	public SRGXMLMessageManager(StructuredTextEditorSRGXML editor) {
		this.editor = editor;
	}

	// ---------------------------------------------------------------- outgoing messages

	public void sendCreationMessages() {
		Element grammar = getGrammar();
		if (grammar == null)
			return;
		GrammarRootData root = new GrammarRootData();
		root.setLanguage(grammar.getAttribute("xml:lang")); //$NON-NLS-1$
		root.setTagFormat(grammar.getAttribute("tag-format")); //$NON-NLS-1$
		root.setVersion(grammar.getAttribute("version")); //$NON-NLS-1$
		root.setBase(grammar.getAttribute("xml:base")); //$NON-NLS-1$
		root.setMode(grammar.getAttribute("mode")); //$NON-NLS-1$
		root.setRoot(grammar.getAttribute("root")); //$NON-NLS-1$
		send(GrammarMessage.MESSAGE_GRAMMAR_ROOT_UPDATED, root);
		List rules = children(grammar, "rule"); //$NON-NLS-1$
		for (int i = 0; i < rules.size(); i++) {
			Element rule = (Element) rules.get(i);
			String id = rule.getAttribute("id"); //$NON-NLS-1$
			int scope = "public".equals(rule.getAttribute("scope")) ? RuleData.SCOPE_PUBLIC //$NON-NLS-1$ //$NON-NLS-2$
					: id.equals(root.getRoot()) ? RuleData.SCOPE_ROOT : RuleData.SCOPE_PRIVATE;
			RuleData ruleData = new RuleData(id, scope);
			ruleData.setIndex(i);
			send(GrammarMessage.MESSAGE_RULE_CREATED, ruleData);
			List elements = describe(rule, id, ruleData);
			for (Iterator e = elements.iterator(); e.hasNext();) {
				RuleChildGrammarData data = (RuleChildGrammarData) e.next();
				send(creationId(data), data);
			}
		}
	}

	public void sendForceRegenerateMessage() {
		editor.firePropagationMessage(new GrammarMessage(GrammarMessage.MESSAGE_FORCE_REGENERATE, editor, null, null,
				GrammarMessage.MOMENT_SENT_UPDATE));
	}

	protected void send(String id, GrammarData data) {
		editor.firePropagationMessage(new GrammarMessage(id, editor, null, data, GrammarMessage.MOMENT_SENT_LOAD));
	}

	protected static String creationId(GrammarData data) {
		if (data instanceof RuleRefData)
			return GrammarMessage.MESSAGE_RULE_REF_CREATED;
		if (data instanceof ItemData)
			return GrammarMessage.MESSAGE_ITEM_CREATED;
		if (data instanceof OneOfData)
			return GrammarMessage.MESSAGE_ONE_OF_CREATED;
		if (data instanceof TagData)
			return GrammarMessage.MESSAGE_TAG_CREATED;
		return GrammarMessage.MESSAGE_TOKEN_CREATED;
	}

	/**
	 * The data of the units of a rule, alternative or item, placed in their parent.
	 */
	protected List describe(Element container, String ruleId, GrammarData parentData) {
		List result = new ArrayList();
		GrammarData previous = null;
		int index = 0;
		for (Iterator u = units(container).iterator(); u.hasNext();) {
			RuleChildGrammarData data = describe((Unit) u.next(), ruleId);
			data.setParentRuleId(ruleId);
			data.setParentElement(parentData);
			data.setPreviousSibling(previous);
			data.setIndexInParent(index);
			if (data instanceof TagData)
				((TagData) data).setStandAlone(true);
			else {
				previous = data;
				index++;
			}
			result.add(data);
		}
		return result;
	}

	protected RuleChildGrammarData describe(Unit unit, String ruleId) {
		if (unit.element == null) {
			TokenData token = new TokenData();
			token.setText(unit.word);
			return token;
		}
		Element element = unit.element;
		String name = element.getNodeName();
		if ("tag".equals(name)) { //$NON-NLS-1$
			TagData tag = new TagData();
			tag.setText(text(element));
			return tag;
		}
		if ("token".equals(name)) { //$NON-NLS-1$
			TokenData token = new TokenData();
			token.setText(text(element).trim());
			if (element.hasAttribute("xml:lang")) //$NON-NLS-1$
				token.setLanguage(element.getAttribute("xml:lang")); //$NON-NLS-1$
			return token;
		}
		if ("ruleref".equals(name)) { //$NON-NLS-1$
			RuleRefData ref = new RuleRefData();
			ref.setURI(element.getAttribute("uri")); //$NON-NLS-1$
			ref.setType(element.getAttribute("type")); //$NON-NLS-1$
			ref.setSpecial(element.getAttribute("special")); //$NON-NLS-1$
			return ref;
		}
		if ("one-of".equals(name)) { //$NON-NLS-1$
			OneOfData oneOf = new OneOfData();
			oneOf.setParentRuleId(ruleId);
			if (element.hasAttribute("xml:lang")) //$NON-NLS-1$
				oneOf.setLanguage(element.getAttribute("xml:lang")); //$NON-NLS-1$
			for (Iterator i = describe(element, ruleId, oneOf).iterator(); i.hasNext();)
				oneOf.getChildren().add(i.next());
			return oneOf;
		}
		ItemData item = new ItemData();
		item.setParentRuleId(ruleId);
		item.setRepeat(element.getAttribute("repeat")); //$NON-NLS-1$
		item.setRepeatProb(element.getAttribute("repeat-prob")); //$NON-NLS-1$
		item.setWeight(element.getAttribute("weight")); //$NON-NLS-1$
		if (element.hasAttribute("xml:lang")) //$NON-NLS-1$
			item.setLanguage(element.getAttribute("xml:lang")); //$NON-NLS-1$
		for (Iterator i = describe(element, ruleId, item).iterator(); i.hasNext();) {
			RuleChildGrammarData child = (RuleChildGrammarData) i.next();
			if (child instanceof TagData)
				((TagData) child).setStandAlone(false);
			item.getChildren().add(child);
		}
		return item;
	}

	// ---------------------------------------------------------------- incoming messages

	public void processMessage(GrammarMessage message) {
		String id = message.getId();
		if (GrammarMessage.MESSAGE_REQUEST_REGENERATION.equals(id)) {
			sendCreationMessages();
			return;
		}
		if (GrammarMessage.MESSAGE_FORCE_REGENERATE.equals(id) || GrammarMessage.MESSAGE_COMMENTS_EDITED.equals(id))
			return;
		IStructuredModel model = editor.getModel();
		Element grammar = getGrammar();
		if (model == null || grammar == null)
			return;
		boolean propagating = editor.isPropagationON();
		editor.setPropagationOFF();
		model.aboutToChangeModel();
		try {
			apply(grammar, id, (GrammarData) message.getOldData(), (GrammarData) message.getNewData());
		} finally {
			model.changedModel();
			if (propagating)
				editor.setPropagationON();
		}
	}

	protected void apply(Element grammar, String id, GrammarData oldData, GrammarData newData) {
		if (newData instanceof GrammarRootData || oldData instanceof GrammarRootData) {
			if (newData != null)
				setGrammarAttributes(grammar, (GrammarRootData) newData);
		} else if (newData instanceof RuleData || oldData instanceof RuleData) {
			applyRule(grammar, (RuleData) oldData, (RuleData) newData);
		} else if (GrammarMessage.MESSAGE_ELEMENT_MOVED.equals(id)) {
			Unit moving = find(grammar, (RuleChildGrammarData) oldData);
			if (moving == null || newData != null && find(grammar, (RuleChildGrammarData) newData) == null)
				return;
			Node node = remove(moving);
			if (newData == null)
				insertFirst(locate(grammar, (RuleChildGrammarData) oldData), node);
			else {
				Unit after = find(grammar, (RuleChildGrammarData) newData);
				if (after != null)
					insertAfter(after, node);
				else {
					Element parent = locate(grammar, (RuleChildGrammarData) newData);
					if (parent != null)
						parent.appendChild(node);
				}
			}
		} else if (oldData == null) {
			RuleChildGrammarData data = (RuleChildGrammarData) newData;
			Element parent = locate(grammar, data);
			if (parent == null)
				return;
			Node node = build(grammar.getOwnerDocument(), data);
			Unit before = data.getPreviousSibling() instanceof RuleChildGrammarData
					? find(grammar, (RuleChildGrammarData) data.getPreviousSibling()) : null;
			if (before == null && data.getIndexInParent() > 0)
				before = unit(parent, data.getIndexInParent() - 1);
			if (before != null)
				insertAfter(before, node);
			else if (data.getIndexInParent() == 0 && data.getPreviousSibling() == null)
				insertFirst(parent, node);
			else
				parent.appendChild(node);
		} else {
			Unit old = find(grammar, (RuleChildGrammarData) oldData);
			if (old == null)
				return;
			if (newData == null)
				remove(old);
			else
				replace(old, build(grammar.getOwnerDocument(), (RuleChildGrammarData) newData));
		}
	}

	protected void setGrammarAttributes(Element grammar, GrammarRootData data) {
		setAttribute(grammar, "xml:lang", data.getLanguage()); //$NON-NLS-1$
		setAttribute(grammar, "tag-format", data.getTagFormat()); //$NON-NLS-1$
		setAttribute(grammar, "version", data.getVersion()); //$NON-NLS-1$
		setAttribute(grammar, "xml:base", data.getBase()); //$NON-NLS-1$
		setAttribute(grammar, "mode", data.getMode()); //$NON-NLS-1$
		setAttribute(grammar, "root", data.getRoot()); //$NON-NLS-1$
	}

	/**
	 * A rule is created at its index among the rules, deleted, renamed, given another scope or
	 * moved to its new index.
	 */
	protected void applyRule(Element grammar, RuleData oldData, RuleData newData) {
		Element rule = oldData == null ? null : findRule(grammar, oldData.getId());
		if (newData == null) {
			if (rule != null)
				grammar.removeChild(rule);
			return;
		}
		if (rule == null)
			rule = grammar.getOwnerDocument().createElement("rule"); //$NON-NLS-1$
		else
			grammar.removeChild(rule);
		rule.setAttribute("id", newData.getId()); //$NON-NLS-1$
		if (newData.getScope() == RuleData.SCOPE_PUBLIC)
			rule.setAttribute("scope", "public"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			rule.removeAttribute("scope"); //$NON-NLS-1$
		if (newData.getScope() == RuleData.SCOPE_ROOT)
			grammar.setAttribute("root", newData.getId()); //$NON-NLS-1$
		List rules = children(grammar, "rule"); //$NON-NLS-1$
		int index = newData.getIndex();
		if (index >= 0 && index < rules.size())
			grammar.insertBefore(rule, (Node) rules.get(index));
		else
			grammar.appendChild(rule);
	}

	/** The element holding the data: its rule, or the alternative or item it is in. */
	protected Element locate(Element grammar, RuleChildGrammarData data) {
		GrammarData parent = data.getParentElement();
		if (parent instanceof RuleChildGrammarData) {
			Unit unit = find(grammar, (RuleChildGrammarData) parent);
			return unit == null ? null : unit.element;
		}
		String ruleId = parent instanceof RuleData ? ((RuleData) parent).getId() : data.getParentRuleId();
		return findRule(grammar, ruleId);
	}

	/** The unit the data stands for: the one at its index in its parent (a tag: in what it tags). */
	protected Unit find(Element grammar, RuleChildGrammarData data) {
		Element parent = locate(grammar, data);
		if (parent == null)
			return null;
		if (data instanceof TagData) {
			if (!((TagData) data).isStandAlone()) {
				List tags = children(parent, "tag"); //$NON-NLS-1$
				return tags.isEmpty() ? null : new Unit((Element) tags.get(0));
			}
			int expansions = 0;
			for (Iterator i = units(parent).iterator(); i.hasNext();) {
				Unit unit = (Unit) i.next();
				if (unit.element == null || !"tag".equals(unit.element.getNodeName())) //$NON-NLS-1$
					expansions++;
				else if (expansions == data.getIndexInParent())
					return unit;
			}
			return null;
		}
		return unit(parent, data.getIndexInParent());
	}

	// ---------------------------------------------------------------- the source's units

	/**
	 * A rule expansion or tag in the source: an element, or a word in the text of its parent.
	 */
	protected static class Unit {
		Element element;
		Text text;
		int start, end;
		String word;

		Unit(Element element) {
			this.element = element;
		}

		Unit(Text text, int start, int end) {
			this.text = text;
			this.start = start;
			this.end = end;
			this.word = text.getData().substring(start, end);
		}
	}

	/** The units of a rule, alternative or item, in source order. */
	protected static List units(Element container) {
		List units = new ArrayList();
		for (Node n = container.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && !"example".equals(n.getNodeName())) //$NON-NLS-1$
				units.add(new Unit((Element) n));
			else if (n instanceof Text) {
				String data = ((Text) n).getData();
				int i = 0;
				while (i < data.length()) {
					while (i < data.length() && Character.isWhitespace(data.charAt(i)))
						i++;
					if (i == data.length())
						break;
					int start = i;
					if (data.charAt(i) == '"') {
						int close = data.indexOf('"', i + 1);
						i = close == -1 ? data.length() : close + 1;
					} else
						while (i < data.length() && !Character.isWhitespace(data.charAt(i)))
							i++;
					units.add(new Unit((Text) n, start, i));
				}
			}
		}
		return units;
	}

	/** The index-th rule expansion of the container, tags left out. */
	protected static Unit unit(Element container, int index) {
		for (Iterator i = units(container).iterator(); i.hasNext();) {
			Unit unit = (Unit) i.next();
			if (unit.element != null && "tag".equals(unit.element.getNodeName())) //$NON-NLS-1$
				continue;
			if (index-- == 0)
				return unit;
		}
		return null;
	}

	/** Takes the unit out of the source; answers it as a node to put elsewhere. */
	protected static Node remove(Unit unit) {
		if (unit.element != null)
			return unit.element.getParentNode().removeChild(unit.element);
		unit.text.deleteData(unit.start, unit.end - unit.start);
		return unit.text.getOwnerDocument().createTextNode(" " + unit.word + " "); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static void replace(Unit unit, Node node) {
		if (unit.element != null) {
			unit.element.getParentNode().replaceChild(node, unit.element);
			return;
		}
		insertAfter(unit, node);
		unit.text.deleteData(unit.start, unit.end - unit.start);
	}

	protected static void insertAfter(Unit unit, Node node) {
		Node after;
		if (unit.element != null)
			after = unit.element;
		else if (unit.end < unit.text.getLength())
			after = unit.text.splitText(unit.end).getPreviousSibling();
		else
			after = unit.text;
		after.getParentNode().insertBefore(node, after.getNextSibling());
	}

	protected static void insertFirst(Element parent, Node node) {
		if (parent != null)
			parent.insertBefore(node, parent.getFirstChild());
	}

	/** The source of the data: the element it stands for, with its children. */
	protected Node build(Document document, RuleChildGrammarData data) {
		Element element;
		if (data instanceof TagData) {
			element = document.createElement("tag"); //$NON-NLS-1$
			element.appendChild(document.createTextNode(((TagData) data).getText()));
			return element;
		}
		if (data instanceof OneOfData) {
			element = document.createElement("one-of"); //$NON-NLS-1$
			setAttribute(element, "xml:lang", ((OneOfData) data).getLanguage()); //$NON-NLS-1$
			for (Iterator i = ((OneOfData) data).getChildren().iterator(); i.hasNext();) {
				RuleChildGrammarData child = (RuleChildGrammarData) i.next();
				Node node = build(document, child);
				if (!"item".equals(node.getNodeName())) { //$NON-NLS-1$
					Element item = document.createElement("item"); //$NON-NLS-1$
					item.appendChild(node);
					node = item;
				}
				element.appendChild(node);
			}
			return element;
		}
		Node node;
		Map other = data.getOtherPropertiesMap();
		if (data instanceof ItemData) {
			ItemData itemData = (ItemData) data;
			element = document.createElement("item"); //$NON-NLS-1$
			setAttribute(element, "repeat", itemData.getRepeat()); //$NON-NLS-1$
			setAttribute(element, "repeat-prob", itemData.getRepeatProb()); //$NON-NLS-1$
			setAttribute(element, "weight", itemData.getWeight()); //$NON-NLS-1$
			setAttribute(element, "xml:lang", itemData.getLanguage()); //$NON-NLS-1$
			for (Iterator i = itemData.getChildren().iterator(); i.hasNext();)
				element.appendChild(build(document, (RuleChildGrammarData) i.next()));
			addTag(document, element, itemData);
			return element;
		} else if (data instanceof RuleRefData) {
			RuleRefData ref = (RuleRefData) data;
			element = document.createElement("ruleref"); //$NON-NLS-1$
			String uri = ref.getURI();
			if (uri.length() > 0)
				element.setAttribute("uri", uri.indexOf('#') == -1 && uri.indexOf('/') == -1 && uri.indexOf('.') == -1 //$NON-NLS-1$
						&& !RuleRefData.TYPE_SRG_ABNF.equals(ref.getType()) ? "#" + uri : uri); //$NON-NLS-1$
			setAttribute(element, "type", ref.getType()); //$NON-NLS-1$
			setAttribute(element, "special", ref.getSpecial()); //$NON-NLS-1$
			node = element;
		} else {
			TokenData token = (TokenData) data;
			if (token.getLanguage() != null && token.getLanguage().length() > 0) {
				element = document.createElement("token"); //$NON-NLS-1$
				element.setAttribute("xml:lang", token.getLanguage()); //$NON-NLS-1$
				element.appendChild(document.createTextNode(token.getText()));
				node = element;
			} else if (token.getText().length() == 0 || token.getText().trim().split("\\s+").length > 1) { //$NON-NLS-1$
				element = document.createElement("token"); //$NON-NLS-1$ a token not named yet or of several words still counts as one unit
				if (token.getText().length() > 0)
					element.appendChild(document.createTextNode(token.getText()));
				node = element;
			} else
				node = document.createTextNode(" " + token.getText() + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean tagged = data instanceof ITagCarrierData && ((ITagCarrierData) data).containsTag()
				&& ((ITagCarrierData) data).getTagText() != null && ((ITagCarrierData) data).getTagText().length() > 0;
		if (other == null || other.isEmpty()) {
			if (!tagged)
				return node;
			other = java.util.Collections.EMPTY_MAP;
		}
		// repeats, weights and tags of a token or rule reference go on an item around it
		Element item = document.createElement("item"); //$NON-NLS-1$
		String[] keys = { ItemData.ID_PROP_REPEAT, ItemData.ID_PROP_REPEAT_PROB, ItemData.ID_PROP_WEIGHT };
		for (int i = 0; i < keys.length; i++)
			setAttribute(item, keys[i], (String) other.get(keys[i]));
		item.appendChild(node);
		addTag(document, item, (ITagCarrierData) data);
		return item;
	}

	protected static void addTag(Document document, Element element, ITagCarrierData data) {
		if (data.containsTag() && data.getTagText() != null && data.getTagText().length() > 0) {
			Element tag = document.createElement("tag"); //$NON-NLS-1$
			tag.appendChild(document.createTextNode(data.getTagText()));
			element.appendChild(tag);
		}
	}

	// ---------------------------------------------------------------- helpers

	protected Element getGrammar() {
		IStructuredModel model = editor.getModel();
		if (!(model instanceof IDOMModel))
			return null;
		Element root = ((IDOMModel) model).getDocument().getDocumentElement();
		return root != null && "grammar".equals(root.getNodeName()) ? root : null; //$NON-NLS-1$
	}

	protected static Element findRule(Element grammar, String id) {
		for (Iterator i = children(grammar, "rule").iterator(); i.hasNext();) { //$NON-NLS-1$
			Element rule = (Element) i.next();
			if (rule.getAttribute("id").equals(id)) //$NON-NLS-1$
				return rule;
		}
		return null;
	}

	protected static List children(Element parent, String name) {
		List result = new ArrayList();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				result.add(n);
		return result;
	}

	protected static String text(Element element) {
		StringBuffer text = new StringBuffer();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Text)
				text.append(((Text) n).getData());
		return text.toString();
	}

	protected static void setAttribute(Element element, String name, String value) {
		if (value != null && value.length() > 0)
			element.setAttribute(name, value);
		else
			element.removeAttribute(name);
	}
}
