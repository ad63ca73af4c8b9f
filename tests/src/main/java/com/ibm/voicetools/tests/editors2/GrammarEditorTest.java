/*
 * Drives the SRGS XML grammar editor as a user would, through the shared Workbench helpers: the
 * new grammar wizard and its word list page, the source page's assist, format and validation, and
 * Verify Pronunciation. The last test joins a hand-made Page to the editor's synchronizer. It
 * checks the messages the source page sends when it describes the grammar, then the text it writes
 * when other pages send it changes. Every file begins with GRAMMAR, so its root rule is always
 * "answer". The @After method closes every editor unsaved, so no test starts with another test's
 * editor or unsaved edits.
 */
package com.ibm.voicetools.tests.editors2;

import com.ibm.voicetools.tests.ide.Ui;
import com.ibm.voicetools.tests.editors.VoiceXMLPronunciationTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.editor.multipage.srgxml.ui.StructuredTextEditorSRGXMLExt;
import com.ibm.voicetools.editor.multipage.srgxml.ui.internal.tabletree.SRGXMLMultiPageEditorPart;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangePropagationManager;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarRootData;
import com.ibm.voicetools.grammar.synchronizer.data.OneOfData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleData;
import com.ibm.voicetools.grammar.synchronizer.data.TokenData;
import com.ibm.voicetools.grammar.synchronizer.messages.GrammarMessage;


import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/** The SRGS XML grammar editor's jobs: new grammar wizard, the multipage editor and its source page, the page messages. */
public class GrammarEditorTest {
	/**
	 * Stops after the open grammar tag; each test appends its rules and the closing </grammar>.
	 */
	static final String GRAMMAR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE grammar PUBLIC \"-//W3C//DTD GRAMMAR 1.0//EN\" \"http://www.w3.org/TR/speech-grammar/grammar.dtd\">\n"
			+ "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" xml:lang=\"en-US\" root=\"answer\">\n";

	@After
	public void closeEditors() {
		Workbench.page().closeAllEditors(false);
	}

	static SRGXMLMultiPageEditorPart open(IFile file) throws Exception {
		return (SRGXMLMultiPageEditorPart) IDE.openEditor(Workbench.page(), file, true);
	}

	static ITextEditor source(SRGXMLMultiPageEditorPart editor) {
		// The multipage editor hands out its source text page through getAdapter; assist, format
		// and the document are all reached through that page.
		return (ITextEditor) editor.getAdapter(ITextEditor.class);
	}

	static IDocument document(SRGXMLMultiPageEditorPart editor) {
		// The live buffer of the source page, which can hold unsaved edits.
		return source(editor).getDocumentProvider().getDocument(editor.getEditorInput());
	}

	@Test
	public void newGrammarWizardWritesTheRootRuleOfTheWordList() throws Exception {
		WizardDialog dialog = Workbench.openWizard("SRGXMLEditor");
		List<Text> texts = Ui.all((Composite) dialog.getCurrentPage().getControl(), Text.class);
		texts.get(texts.size() - 1).setText("answers");
		// Page2 is the word list page; it is not the current page yet, so its control is reached
		// through the wizard.
		Composite words = (Composite) ((Wizard) dialog.getCurrentPage().getWizard()).getPage("Page2").getControl();
		// Selects the word list option, which turns the words into one-of items instead of an
		// empty rule.
		Workbench.press(words.getShell(), "Word list (one word or phrase a line)");
		// The multi-line field takes one word or phrase a line, so "no thanks" becomes a single
		// item; the field that still shows "main" is the rule name, renamed to match the root.
		for (Text text : Ui.all(words, Text.class))
			if ((text.getStyle() & SWT.MULTI) != 0)
				text.setText("yes\nno thanks\n");
			else if ("main".equals(text.getText()))
				text.setText("answer");
		Workbench.press(dialog.getShell(), IDialogConstants.FINISH_ID);

		String content = Workbench.text(Workbench.project().getFile("answers.grxml"));
		assertTrue(content, content.contains("root=\"answer\""));
		// Whitespace is folded to single spaces so the check does not depend on how the wizard
		// indents or breaks lines.
		assertTrue(content, content.replaceAll("\\s+", " ").contains(
				"<rule id=\"answer\" scope=\"public\"> <one-of> <item>yes</item> <item>no thanks</item> </one-of> </rule>"));
		assertTrue(Workbench.page().getActiveEditor() instanceof SRGXMLMultiPageEditorPart);
	}

	@Test
	public void wordListPageRefusesARuleNameThatIsNoRuleName() throws Exception {
		WizardDialog dialog = Workbench.openWizard("SRGXMLEditor");
		Wizard wizard = (Wizard) dialog.getCurrentPage().getWizard();
		for (Text text : Ui.all((Composite) wizard.getPage("Page2").getControl(), Text.class))
			if ("main".equals(text.getText()))
				text.setText("1st");
		assertTrue(wizard.getPage("Page2").getErrorMessage() != null);
		assertTrue(!wizard.canFinish());
		// The wizard cannot finish, so the dialog is closed by hand to keep it from lingering into
		// later tests.
		dialog.close();
	}

	@Test
	public void sourcePageAssistsFormatsAndValidates() throws Exception {
		String content = GRAMMAR + "<rule id=\"answer\">\n\n</rule></grammar>\n";
		IFile file = Workbench.file("source.grxml", content);
		SRGXMLMultiPageEditorPart editor = open(file);
		assertTrue(source(editor) instanceof StructuredTextEditorSRGXMLExt);
		// The rule's opening tag is 18 characters, so adding 20 passes both newlines and puts the
		// caret just before </rule>, still inside the rule.
		String shown = Workbench.proposals(source(editor), content.indexOf("<rule id") + 20);
		assertTrue(shown, shown.contains("one-of") && shown.contains("ruleref") && shown.contains("item"));
		assertTrue(shown, !shown.contains("grammar"));

		// A rule nested inside one-of is not allowed, so validation should report a problem that
		// names one-of.
		document(editor).set(GRAMMAR + "<rule id=\"answer\"><one-of><item>yes</item><rule id=\"no\"/></one-of></rule></grammar>\n");
		source(editor).getAction("FormatDocument").run();
		assertTrue(document(editor).get(), document(editor).get().matches("(?s).*<rule id=\"answer\">\\R\\s+<one-of>\\R\\s+<item>yes</item>.*"));
		// Saves first so the file holds the edited text when Validate File runs.
		editor.doSave(null);
		Workbench.menuAction("com.ibm.voicetools.editor.srgxml.menu", "ValidateFile").run();
		List<String> problems = Workbench.problems(file);
		assertTrue(problems.toString(), problems.stream().anyMatch(p -> p.contains("one-of")));
	}

	@Test
	public void verifyPronunciationsListsTheWordsTheEngineDoesNotKnow() throws Exception {
		// Uses the engine choice from the VoiceXML pronunciation tests, so the check of word
		// pronunciations does not depend on which engine was chosen before.
		VoiceXMLPronunciationTest.chooseTheLocalEngine();
		// The Unknown Words view is a page book; the page for the active editor shows the words as
		// an SWT List.
		PageBookView view = (PageBookView) Workbench.page().showView("com.ibm.voicetools.ide.views.UnknownWords");
		SRGXMLMultiPageEditorPart editor = open(Workbench.file("words.grxml",
				GRAMMAR + "<rule id=\"answer\"><one-of><item>hello</item><item>zzqxwv</item></one-of></rule></grammar>\n"));
		Workbench.menuAction("com.ibm.voicetools.editor.srgxml.menu", "VerifyPronunciation").run();
		org.eclipse.swt.widgets.List words = (org.eclipse.swt.widgets.List) view.getCurrentPage().getControl();
		// Only the made-up word should be unknown; "hello" is expected to have a pronunciation.
		assertEquals(1, words.getItemCount());
		assertTrue(words.getItem(0), words.getItem(0).contains("zzqxwv"));
	}

	/** Another page of the grammar editor, as the editor's synchronizer joins its pages. */
	static class Page implements IPropagationSource, IPropagationListener {
		/**
		 * Every message the synchronizer delivers to this page, in the order it arrives; the tests
		 * read it and clear it between steps.
		 */
		List<GrammarMessage> received = new ArrayList<>();
		/**
		 * Must be set before any firing or sending, because both go straight through it.
		 */
		IChangePropagationManager manager;

		public void changeOccurred(IChangeMessage message) {
			received.add((GrammarMessage) message);
		}

		public void firePropagationMessage(IChangeMessage message) {
			// Hands the message to the synchronizer, which passes it on to the editor's other
			// pages; the source page writes the change into its document.
			manager.firePropagationMessage(message);
		}

		public IChangePropagationManager getPropagationManager() {
			return manager;
		}

		public void setPropagationManager(IChangePropagationManager manager) {
			this.manager = manager;
		}

		public String getMessageSourceId() {
			return "test page";
		}

		public void init(Object input) {
		}

		public void sendMessageTo(IChangeMessage message, IPropagationListener listener) {
			manager.sentMessageTo(message, listener);
		}

		public void setPropagationON() {
		}

		public void setPropagationOFF() {
		}

		public boolean isPropagationON() {
			// Propagation is always reported on, and the two switches above leave it so.
			return true;
		}
	}

	@Test
	public void sourcePageDescribesTheGrammarAndTakesTheOtherPagesChanges() throws Exception {
		SRGXMLMultiPageEditorPart editor = open(Workbench.file("pages.grxml",
				GRAMMAR + "<rule id=\"answer\" scope=\"public\">yes <one-of><item>please</item><item><ruleref uri=\"#no\"/></item></one-of></rule>\n"
						+ "<rule id=\"no\">no thanks</rule></grammar>\n"));
		Page page = new Page();
		// The page is both a source that fires through the synchronizer and a listener registered
		// on it, so it sends changes and hears the source page's messages.
		page.setPropagationManager(editor.getEditorSynchronizer());
		editor.getEditorSynchronizer().addPropagationListener(page);
		IPropagationSource sourcePage = (IPropagationSource) source(editor);

		// Asks the source page to describe its grammar; the test expects one message for each part
		// it finds, and this page records them.
		sourcePage.init(null);
		List<String> ids = new ArrayList<>();
		for (GrammarMessage m : page.received)
			ids.add(m.getId());
		// The test expects seven messages: the root first, then rule answer, token yes and the
		// one-of, with the token thanks seventh.
		assertEquals(ids.toString(), 7, ids.size());
		assertEquals("answer", ((GrammarRootData) page.received.get(0).getNewData()).getRoot());
		RuleData answer = (RuleData) page.received.get(1).getNewData();
		assertEquals(RuleData.SCOPE_PUBLIC, answer.getScope());
		TokenData yes = (TokenData) page.received.get(2).getNewData();
		assertEquals("yes", yes.getText());
		OneOfData oneOf = (OneOfData) page.received.get(3).getNewData();
		assertEquals(answer, oneOf.getParentElement());
		assertEquals(yes, oneOf.getPreviousSibling());
		// The one-of follows the token yes in rule answer, so yes has index 0 and the one-of index
		// 1.
		assertEquals(1, oneOf.getIndexInParent());
		assertEquals(2, oneOf.getChildren().size());
		assertEquals("thanks", ((TokenData) page.received.get(6).getNewData()).getText());

		page.received.clear();
		// Replaces the six characters of "please" with "sure"; a plain text edit is expected to
		// end with a request that the other pages regenerate.
		document(editor).replace(document(editor).get().indexOf("please"), 6, "sure");
		assertEquals(GrammarMessage.MESSAGE_FORCE_REGENERATE, page.received.get(page.received.size() - 1).getId());

		page.received.clear();
		RuleData rule = new RuleData("maybe", RuleData.SCOPE_PRIVATE);
		// A rule created from nothing: the old data is null and the new data is the rule, with
		// private scope.
		page.firePropagationMessage(new GrammarMessage(GrammarMessage.MESSAGE_RULE_CREATED, page, null, rule, GrammarMessage.MOMENT_SENT_UPDATE));
		TokenData word = new TokenData();
		word.setText("perhaps");
		word.setParentRuleId("maybe");
		word.setParentElement(rule);
		word.setIndexInParent(0);
		// The token's parent rule id, parent element and index 0 place it as the first child of
		// the new rule.
		page.firePropagationMessage(new GrammarMessage(GrammarMessage.MESSAGE_TOKEN_CREATED, page, null, word, GrammarMessage.MOMENT_SENT_UPDATE));
		TokenData thanks = new TokenData();
		thanks.setParentRuleId("no");
		thanks.setIndexInParent(1);
		// A deletion carries the old data only: rule "no" with index 1 names the second token,
		// "thanks", so "no thanks" becomes "no".
		page.firePropagationMessage(new GrammarMessage(GrammarMessage.MESSAGE_TOKEN_DELETED, page, thanks, null, GrammarMessage.MOMENT_SENT_UPDATE));
		String text = document(editor).get().replaceAll("\\s+", " ");
		assertTrue(text, text.contains("<rule id=\"maybe\"> perhaps </rule>"));
		// The regex allows one trailing space after "no", since the text left after removing the
		// token may keep it.
		assertTrue(text, text.matches(".*<rule id=\"no\">no ?</rule>.*"));
		// The test expects no message to come back to this page for changes it sent itself.
		assertTrue(page.received.toString(), page.received.isEmpty());

		// On a regeneration request the source page is expected to describe the grammar again,
		// starting with the root.
		page.firePropagationMessage(new GrammarMessage(GrammarMessage.MESSAGE_REQUEST_REGENERATION, page, null, null, GrammarMessage.MOMENT_SENT_UPDATE));
		assertEquals(GrammarMessage.MESSAGE_GRAMMAR_ROOT_UPDATED, page.received.get(0).getId());
	}
}
