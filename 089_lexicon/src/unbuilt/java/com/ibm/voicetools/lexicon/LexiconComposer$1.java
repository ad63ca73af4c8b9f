/*
 * Accept action for the composer: it checks the field text with warnInvalidIPA. Invalid input gets
 * its range from invalidStartIndex to invalidEndIndex selected. Valid text becomes the result and
 * the composer is hidden.
 */
package com.ibm.voicetools.lexicon;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LexiconComposer$1 extends AbstractAction {
    final LexiconComposer composer;

    LexiconComposer$1(LexiconComposer lexiconComposer) {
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
                {
                    composer.setResult(text);
                    composer.hide();
                }
    }
}
