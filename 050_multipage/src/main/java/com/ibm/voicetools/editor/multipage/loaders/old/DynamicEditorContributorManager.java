package com.ibm.voicetools.editor.multipage.loaders.old;

import org.eclipse.ui.internal.ObjectContributorManager;

/**
 * Adds nothing to ObjectContributorManager. The reader registers contributors here under their
 * object class name.
 */
public class DynamicEditorContributorManager extends ObjectContributorManager {
}
