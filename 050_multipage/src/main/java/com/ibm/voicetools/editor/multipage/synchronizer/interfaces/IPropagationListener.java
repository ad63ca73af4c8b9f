package com.ibm.voicetools.editor.multipage.synchronizer.interfaces;

/**
 * Anyone implementing this interface should be called when something changed
 * in a Synchronizable Dynamic Editor.
 */
public interface IPropagationListener {
   /**
    * Called for each fired message, except messages whose source is this same object.
    */
   public void changeOccurred( IChangeMessage cMessage );
}
