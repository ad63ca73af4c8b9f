package com.ibm.voicetools.grammar.testtool;

import com.ibm.voicetools.grammar.util.BNFCompilerPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;

/**
 * The grammar test tool's view: the grammars sent to the tool, each with its public rules, and the tests
 * run on the chosen rule (test with text, test with speech, enumerate sentences).
 */
public class GrammarToolView extends ViewPart {

	public static final String ID = "com.ibm.voicetools.grammar.testtool.GrammarToolView";

	/**
	 * Grammar file path to the File of each public rule: the .fsg file the rule compiles to in the grammar's
	 * target directory (BNFCompilerPlugin.getTargetDirectory); the tests find the rule by it.
	 */
	public static Hashtable gramList = new Hashtable();

	private Tree tree;

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		tree = new Tree(parent, SWT.SINGLE | SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayout(new GridLayout(3, true));
		button(buttons, "GrammarToolView.testWithText", new Runnable() {
			public void run() {
				new TestWithTextDialog(getSite().getShell(), getSelectedRule()).open();
			}
		});
		button(buttons, "GrammarToolView.testWithSpeech", new Runnable() {
			public void run() {
				new TestWithSpeechDialog(getSite().getShell()).open();
			}
		});
		button(buttons, "GrammarToolView.enumerate", new Runnable() {
			public void run() {
				new EnumerateDialog(getSite().getShell(), getSelectedRule()).open();
			}
		});
		refresh();
	}

	private void button(Composite parent, String key, final Runnable test) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(GrammarTestToolPlugin.getResourceString(key));
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!gramList.isEmpty() && LaunchGrammarTestTool.grammarFile != null)
					test.run();
			}
		});
	}

	/**
	 * Reads the grammar's public rules into gramList and shows them with the first one chosen.
	 */
	public void addGrammar(IFile grammar) {
		String path = grammar.getLocation().toOSString();
		try {
			String[] rules = JGramTest.loadGrammar(path).getPublicRuleNames();
			File[] files = new File[rules.length];
			for (int i = 0; i < rules.length; i++)
				files[i] = new File(BNFCompilerPlugin.getTargetDirectory(grammar), rules[i] + ".fsg");
			gramList.put(path, files);
		} catch (IOException e) {
			MessageDialog.openError(getSite().getShell(), GrammarTestToolPlugin.getResourceString("GrammarTesttool.title"), e.getMessage());
			return;
		}
		refresh();
		for (int i = 0; i < tree.getItemCount(); i++)
			if (tree.getItem(i).getData().equals(path) && tree.getItem(i).getItemCount() > 0)
				tree.setSelection(tree.getItem(i).getItem(0));
	}

	private void refresh() {
		tree.removeAll();
		for (Enumeration e = gramList.keys(); e.hasMoreElements();) {
			String path = (String) e.nextElement();
			TreeItem grammar = new TreeItem(tree, SWT.NONE);
			grammar.setText(new File(path).getName());
			grammar.setData(path);
			File[] rules = (File[]) gramList.get(path);
			for (int i = 0; i < rules.length; i++) {
				TreeItem rule = new TreeItem(grammar, SWT.NONE);
				rule.setText(rules[i].getName().substring(0, rules[i].getName().length() - 4));
			}
			grammar.setExpanded(true);
		}
	}

	/** The name of the chosen rule, or "" (a name no rule has, so the dialogs choose none). */
	public String getSelectedRule() {
		TreeItem[] selection = tree.getSelection();
		return selection.length == 1 && selection[0].getParentItem() != null ? selection[0].getText() : "";
	}

	public void setFocus() {
		tree.setFocus();
	}
}
