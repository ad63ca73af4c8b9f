package com.ibm.voicetools.callflow.designer.model;

/**
 * A part with one output terminal and no input, such as the Start node.
 */
public abstract class SimpleOutput extends LogicSubpart {

	static final long serialVersionUID = 1L;
	public static String TERMINAL_OUT = "OUT"; //$NON-NLS-1$
	private static int count = 0;

	public String getNewID() {
		return Integer.toString(count++);
	}

	/** Puts this part's result on its output. */
	public void update() {
		setOutput(TERMINAL_OUT, Boolean.valueOf(getResult()));
	}
}
