/*
 * Play action: it runs the same warnInvalidIPA check as the accept action and selects the invalid
 * range on failure. Otherwise it speaks the text with sayIPA and leaves the composer open.
 */
package com.ibm.voicetools.lexicon;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LexiconComposer$3 extends AbstractAction {
    final LexiconComposer composer;

    LexiconComposer$3(LexiconComposer lexiconComposer) {
        super();
        composer = lexiconComposer;
    }

    public void actionPerformed(ActionEvent event) {
	    String text = composer.field.getText();

        composer.messageBoxResult = 32;
	    if (composer.warnInvalidIPA(text))
            {
                composer.field.setSelectionStart(composer.invalidStartIndex);
                composer.field.setSelectionEnd(composer.invalidEndIndex);
            } else
                composer.worker.sayIPA(text);
    }
}
