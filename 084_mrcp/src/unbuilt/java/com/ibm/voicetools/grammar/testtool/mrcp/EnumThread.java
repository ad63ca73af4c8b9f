/*
 * Runs a grammar enumeration off the caller's thread, passing the stored grammar, sentence count
 * and word limit with the dialog's codepage to the static gramtest object.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.ide.Log;

class EnumThread extends Thread {
	String grammar;
	int numRandomSentences;
	int numMaxWords;
	private final EnumerateDialog dialog;

	EnumThread(EnumerateDialog dialog, String grammar, int numRandomSentences,
			int numMaxWords) {
		this.dialog = dialog;
		this.grammar = grammar;
		this.numRandomSentences = numRandomSentences;
		this.numMaxWords = numMaxWords;
	}

	public void run() {
		try{
		    // The codepage is read when the thread runs, not when it is constructed.
		    EnumerateDialog.gramtest.Enumerate(grammar, numRandomSentences, numMaxWords, dialog.codepage);
		} catch (Exception ex){
			// Any exception is only logged, so the thread ends quietly.
			Log.log(this,ex.getMessage());
		}
	}
}
