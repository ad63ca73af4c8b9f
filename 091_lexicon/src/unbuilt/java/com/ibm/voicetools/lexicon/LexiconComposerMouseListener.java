/*
 * Speaks the pronunciation of an IPA button when the user makes the platform's popup gesture on
 * it. The same check runs on press, release and click because platforms differ in which mouse
 * event reports isPopupTrigger.
 */
package com.ibm.voicetools.lexicon;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener.
 */
class LexiconComposerMouseListener extends MouseAdapter {

    /**
     * The LexiconComposer.
     */
    private final LexiconComposer composer;


    /**
     * LexiconComposerMouseListener constructor.
     */
    LexiconComposerMouseListener(LexiconComposer composer) {
        this.composer = composer;
    }

    /**
     * Handle mousePress.
     */
    public void mousePressed(MouseEvent event) {
        checkForPopup(event);
    }

    /**
     * Handle mouseClick.
     */
    public void mouseClicked(MouseEvent event) {
        checkForPopup(event);
    }

    /**
     * Handle mouseRelease.
     */
    public void mouseReleased(MouseEvent event) {
        checkForPopup(event);
    }
    
    /**
     * Check for popup trigger.
     */
    private void checkForPopup(MouseEvent event) {
        if (event.isPopupTrigger()) {
            // The listener must be attached only to LexiconComposer.IPAButton instances, or this
            // cast fails.
            LexiconComposer.IPAButton button = (LexiconComposer.IPAButton)event.getSource();
            composer.worker.sayText(button.getSpeakString());
        }
    }
}
