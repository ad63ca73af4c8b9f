package com.ibm.voicetools.editor.ecmascript.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours a comment with its colour preference and the task tags in it (TODO, FIXME, XXX) with
 * the task tag colour.
 */
public class ECMACommentScanner extends AbstractECMAScanner {
	private static final String[] TASK_TAGS = { "TODO", "FIXME", "XXX" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private String colorKey;

	public ECMACommentScanner(String colorKey) {
		this.colorKey = colorKey;
		initialize();
	}

	protected List createRules() {
		setDefaultReturnToken(getToken(colorKey));
		WordRule taskTags = new WordRule(new ECMAWordDetector(), getToken(colorKey));
		for (int i = 0; i < TASK_TAGS.length; i++)
			taskTags.addWord(TASK_TAGS[i], getToken(IECMAColorConstants.TASK_TAG));
		List rules = new ArrayList();
		rules.add(taskTags);
		return rules;
	}

	protected String[] getTokenProperties() {
		return new String[] { colorKey, IECMAColorConstants.TASK_TAG };
	}
}
