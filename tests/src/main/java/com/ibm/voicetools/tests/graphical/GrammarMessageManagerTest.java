/*
 * Feeds grammar data to the graphics editor's message manager in the form the source page sends
 * it, then checks the rule model it draws, the data it describes back for each drawn element, how
 * the root rule moves and what it sends out. setUp joins a recording listener and the editor to
 * one ChangePropagationManager. Each load call wraps one data object in a "Created" load message.
 * loadMainRule depends on its order: root attribute first, then the rule, then its elements in the
 * order they stand, with the tag last.
 */
package com.ibm.voicetools.tests.graphical;

import static org.junit.Assert.*;

import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener;
import com.ibm.voicetools.editor.multipage.synchronizer.manager.ChangePropagationManager;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.*;
import com.ibm.voicetools.grammar.synchronizer.data.*;
import com.ibm.voicetools.grammar.synchronizer.messages.GrammarMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The graphics page built from the source page's grammar data, and its elements described back.
 */
public class GrammarMessageManagerTest {
	GrammarBuilderEditor editor;
	GrammarMessageManager manager;
	/**
	 * Holds every message the propagation manager hands to sourcePage;
	 * regenerationIsAskedOfItsSource reads the first one.
	 */
	List received = new ArrayList();
	/**
	 * Registered beside the editor so that messages the editor sends out through the propagation
	 * manager are recorded in received.
	 */
	IPropagationListener sourcePage = new IPropagationListener() {
		public void changeOccurred(IChangeMessage message) {
			received.add(message);
		}
	};

	@Before
	public void setUp() {
		editor = new GrammarBuilderEditor();
		manager = editor.getMessageManager();
		ChangePropagationManager propagation = new ChangePropagationManager();
		propagation.addPropagationListener(sourcePage);
		propagation.addPropagationListener(editor);
		// The editor gets the manager whose listeners were added above, so a message it sends
		// reaches sourcePage.
		editor.setPropagationManager(propagation);
	}

	void load(GrammarData data) {
		// The message carries only the new data and the load moment, so the manager adds the
		// element as loaded from the source page rather than as an edit.
		manager.processMessage(new GrammarMessage("Created", null, null, data, GrammarMessage.MOMENT_SENT_LOAD));
	}

	TokenData token(String text, String rule) {
		// The rule id is the parent rule id; elementsAreDescribedWhereTheyStand reads it back as
		// "main" from the data made for the drawn token.
		return new TokenData("", null, text, false, rule, null);
	}

	/** <rule id="main">hello <one-of><item>yes</item><item>no</item></one-of> <item>a b</item> <tag>t</tag></rule> */
	List loadMainRule() {
		// The root attribute is loaded before the rule it names, and the test expects that rule
		// drawn as a RootRule although it is loaded as public.
		GrammarRootData root = new GrammarRootData();
		root.setRoot("main");
		load(root);
		load(new RuleData("main", RuleData.SCOPE_PUBLIC));
		load(token("hello", "main"));
		// Both items are added to the one-of before it is loaded, so the alternative arrives in a
		// single message.
		OneOfData oneOf = new OneOfData("", "", "main", null);
		oneOf.addChild(new ItemData("main", null, "yes", null, "", "", ""));
		oneOf.addChild(new ItemData("main", null, "no", null, "", "", ""));
		load(oneOf);
		// An item with no text and two token children is expected back as an EmbeddedReference
		// whose embedded rule holds a and b.
		ItemData group = new ItemData("main", null, "", null, "", "", "");
		group.addChild(token("a", "main"));
		group.addChild(token("b", "main"));
		load(group);
		// A tag with only a rule id and text, loaded after the group, ends the rule: sequence
		// index 7 is a RuleEndWithTag.
		TagData tag = new TagData();
		tag.setParentRuleId("main");
		tag.setText("out='t';");
		load(tag);
		// The first stack belongs to the only rule; the children of its rule's parent are the
		// drawn sequence that the tests index.
		StackContainer stack = (StackContainer) editor.getParentModel().getChildren().get(0);
		return stack.getRule().getParent().getChildren();
	}

	@Test
	public void sourceGrammarBuildsThePage() {
		List sequence = loadMainRule();
		// One rule gives one stack.
		assertEquals(1, editor.getParentModel().getChildren().size());
		// Index 0 is the rule head and index 1 a connection. hello is at 2, the one-of at 4, the
		// group at 6 and the ending tag at 7; indices 3 and 5 are not checked.
		assertTrue(sequence.get(0) instanceof RootRule);
		assertEquals("main", ((IRule) sequence.get(0)).getText());
		assertTrue(sequence.get(1) instanceof Connection);
		assertEquals("hello", ((RuleItem) sequence.get(2)).getText());
		RuleAlternative alternative = (RuleAlternative) sequence.get(4);
		assertEquals("no", ((RuleItem) alternative.getChildren().get(1)).getText());
		EmbeddedReference group = (EmbeddedReference) sequence.get(6);
		List groupSequence = group.getEmbeddedRule().getParent().getChildren();
		// The embedded rule has the same layout, so its second token b is at index 4.
		assertEquals("b", ((RuleItem) groupSequence.get(4)).getText());
		assertEquals("out='t';", ((RuleEndWithTag) sequence.get(7)).getTag().getText());
		// Eight entries: the tag ends the rule at index 7 with nothing after it.
		assertEquals(8, sequence.size());
	}

	@Test
	public void elementsAreDescribedWhereTheyStand() {
		List sequence = loadMainRule();
		// getGraphicalData builds data for a drawn element together with its place: hello is the
		// first child of rule main and has no previous sibling.
		TokenData hello = (TokenData) manager.getGrammarData((IGrammarModel) sequence.get(2));
		assertEquals("hello", hello.getText());
		assertEquals("main", hello.getParentRuleId());
		assertEquals("main", ((RuleData) hello.getParentElement()).getId());
		assertEquals(0, hello.getIndexInParent());
		assertNull(hello.getPreviousSibling());

		RuleAlternative alternative = (RuleAlternative) sequence.get(4);
		TokenData no = (TokenData) manager.getGrammarData((IGrammarModel) alternative.getChildren().get(1));
		assertTrue(no.getParentElement() instanceof OneOfData);
		// no sits inside the one-of. The one-of is child 1 of the rule, after hello, and no is
		// child 1 of the one-of, after yes.
		assertEquals(1, ((RuleChildGrammarData) no.getParentElement()).getIndexInParent());
		assertEquals(1, no.getIndexInParent());
		assertEquals("yes", ((TokenData) no.getPreviousSibling()).getText());

		ItemData group = (ItemData) manager.getGrammarData((IGrammarModel) sequence.get(6));
		assertEquals(2, group.getChildrenSize());
		// The group is the rule's third child (index 2), after hello and the one-of, and it keeps
		// its two tokens.
		assertEquals(2, group.getIndexInParent());

		TagData tag = (TagData) manager.getGrammarData(((RuleEndWithTag) sequence.get(7)).getTag());
		// The ending tag is described as standing alone, and the group item is its previous
		// sibling.
		assertTrue(tag.isStandAlone());
		assertTrue(tag.getPreviousSibling() instanceof ItemData);

		RuleData rule = (RuleData) manager.getGrammarData((IGrammarModel) sequence.get(0));
		// The rule is reported with root scope although it was loaded as public, because the root
		// attribute names it; index 0 is its place among the rules.
		assertEquals(RuleData.SCOPE_ROOT, rule.getScope());
		assertEquals(0, rule.getIndex());
	}

	@Test
	public void newRootAttributeLeavesOneRootRule() {
		List sequence = loadMainRule();
		load(new RuleData("other", RuleData.SCOPE_PRIVATE));
		GrammarRootData root = new GrammarRootData();
		root.setRoot("other");
		load(root);
		// Once the root attribute names other, main is drawn with its loaded public scope again.
		// Other, the second stack, becomes the root rule although it was loaded as private.
		assertTrue(sequence.get(0) instanceof PublicRule);
		IRule other = ((StackContainer) editor.getParentModel().getChildren().get(1)).getRule();
		assertTrue(other instanceof RootRule);
	}

	@Test
	public void repeatAndUnknownRuleAndEdits() {
		// The repeat "0-1" goes in the sixth argument. Rule "greeting" was never loaded, yet the
		// test expects a private rule of that name to be drawn for the item.
		ItemData optional = new ItemData("greeting", null, "please", null, "", "0-1", "");
		load(optional);
		IRule greeting = ((StackContainer) editor.getParentModel().getChildren().get(0)).getRule();
		assertTrue(greeting instanceof PrivateRule);
		assertEquals("greeting", greeting.getText());
		// Index 2 follows the rule head and its connection; a 0-1 repeat is drawn as an
		// OptionalItem.
		OptionalItem please = (OptionalItem) greeting.getParent().getChildren().get(2);
		assertEquals("0-1", manager.getGrammarData(please).getPropertyValue("repeat"));
		// an edit of the other page comes as a regeneration, not as data to add
		manager.processMessage(new GrammarMessage("Token Edited", null, token("x", "greeting"), token("y", "greeting"), 1));
		// A count of four checks that the edit message added no element to the drawn rule.
		assertEquals(4, greeting.getParent().getChildren().size());
	}

	@Test
	public void regenerationIsAskedOfItsSource() {
		GrammarMessage force = new GrammarMessage(GrammarMessage.MESSAGE_FORCE_REGENERATE, null, null, null, 1);
		assertFalse(manager.isRegenerateOnNextActivate());
		// The force message is processed directly, not through the propagation manager. It sets
		// the flag and leaves no regenerate source, because the message has no source.
		manager.processMessage(force);
		assertTrue(manager.isRegenerateOnNextActivate());
		assertNull(manager.getLastRegenerateOrderSource());
		manager.sendCreateMessage("Token Created", token("new", "main"));
		// received holds nothing from the force message, so its first entry is the create message,
		// sent with the editor as source and no old data.
		GrammarMessage created = (GrammarMessage) received.get(0);
		assertSame(editor, created.getSource());
		assertNull(created.getOldData());
		assertEquals("Token Created", created.getId());
	}
}
