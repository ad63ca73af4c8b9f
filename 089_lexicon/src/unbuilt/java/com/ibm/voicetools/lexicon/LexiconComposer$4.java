/*
 * Inserts the clicked IPA button's string into the composer field, replacing any selected text or
 * inserting at the caret.
 */
package com.ibm.voicetools.lexicon;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LexiconComposer$4 extends AbstractAction {
    final LexiconComposer composer;

    LexiconComposer$4(LexiconComposer lexiconComposer) {
        super();
        composer = lexiconComposer;
    }

    public void actionPerformed(ActionEvent event) {
	    // The cast requires the event source to be an IPAButton.
	    composer.field.replaceSelection(((LexiconComposer.IPAButton) event.getSource()).getIPAString());
    }
}
