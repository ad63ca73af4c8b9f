/*
 * Runs one speech test on its own thread: it loads the grammars into the dialog's mrcpIFace,
 * optionally sets the n-best limit, then tests the audio file.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

class TestwithSpeechThread extends Thread{

    String []grammars;
    String audiofile;
    int maxnbest;
    private final TestWithSpeechDialog dialog;

    TestwithSpeechThread(TestWithSpeechDialog dialog, String []gram, String audfile, int numBests){
	this.dialog = dialog;
	grammars = gram;
	audiofile = audfile;
	maxnbest = numBests;

    }
    
    public void run(){	
	dialog.mrcpIFace.setGrammars(grammars, false);	
	// The numBests value passed to the constructor is applied only when the dialog's maxNB flag is
	// set.
	if (dialog.maxNB){
	    dialog.mrcpIFace.setMaxNBest(maxnbest);
	}
	dialog.mrcpIFace.testAudioFile(audiofile);
    }
}
