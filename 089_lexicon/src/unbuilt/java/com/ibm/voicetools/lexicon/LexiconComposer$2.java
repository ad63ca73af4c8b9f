/*
 * Cancel action that hides the composer without storing the field text as a result.
 */
package com.ibm.voicetools.lexicon;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LexiconComposer$2 extends AbstractAction {
    final LexiconComposer composer;

    LexiconComposer$2(LexiconComposer lexiconComposer) {
        super();
        composer = lexiconComposer;
    }

    public void actionPerformed(ActionEvent event) {
	    composer.hide();
    }
}
