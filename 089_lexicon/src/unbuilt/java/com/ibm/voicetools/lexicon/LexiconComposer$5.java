/*
 * Mouse listener that, on an IPA button's popup-trigger gesture, speaks that button's speak string
 * through the worker's sayText.
 */
package com.ibm.voicetools.lexicon;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class LexiconComposer$5 extends MouseAdapter {
    final LexiconComposer composer;

    LexiconComposer$5(LexiconComposer lexiconComposer) {
        super();
        composer = lexiconComposer;
    }

    public void mousePressed(MouseEvent event) {
        // Press, click and release are all checked because the event that reports isPopupTrigger
        // differs between platforms.
        checkForPopup(event);
    }

    public void mouseClicked(MouseEvent event) {
        checkForPopup(event);
    }

    public void mouseReleased(MouseEvent event) {
        checkForPopup(event);
    }

    private void checkForPopup(MouseEvent event) {
	    if (event.isPopupTrigger())
            {
                LexiconComposer.IPAButton ipaButton = (LexiconComposer.IPAButton) event.getSource();
                composer.worker.sayText(ipaButton.getSpeakString());
            }
    }
}
