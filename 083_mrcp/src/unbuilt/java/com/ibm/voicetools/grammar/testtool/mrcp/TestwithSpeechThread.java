/*
 * Runs one recognition off the UI thread: it holds the grammar identifiers, one audio file and the
 * N-best limit, and run passes them to testGrammars on the dialog's shared recognizer.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import java.io.File;

class TestwithSpeechThread extends Thread {
    String[] grammars;
   File audiofile;
    int maxnbest;
    private final TestWithSpeechDialog dialog;

    TestwithSpeechThread
(TestWithSpeechDialog dialog, String[] grams, String filename, int nbest) {
	this.dialog = dialog;
        this.grammars = grams;
        this.audiofile = new File(filename);
        this.maxnbest = nbest;
    }			
    
    public void run() {
        dialog.recognizer.testGrammars(grammars, audiofile, maxnbest);
    }
}
