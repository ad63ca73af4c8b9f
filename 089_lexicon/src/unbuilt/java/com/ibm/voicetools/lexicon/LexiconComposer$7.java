/*
 * IPA button that returns false from isFocusTraversable, so keyboard focus traversal skips it.
 */
package com.ibm.voicetools.lexicon;

final class LexiconComposer$7 extends LexiconComposer.IPAButton {
    final LexiconComposer composer;

	LexiconComposer$7(LexiconComposer lexiconComposer, String ipaString, String speakString, boolean flag) {
	    // IPAButton is an inner class of LexiconComposer, so its constructor needs the enclosing
	    // instance through this qualified super call.
	    lexiconComposer.super(ipaString, speakString, flag);
	    composer = lexiconComposer;
    }

    public boolean isFocusTraversable() {
	    return false;
    }
}
