package com.ibm.voicetools.editor.multipage.loaders.old;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;
import org.eclipse.ui.internal.ObjectContributorManager;

/**
 * Adds nothing to ObjectContributorManager. The reader registers contributors here under their
 * object class name.
 */
public class DynamicEditorContributorManager extends ObjectContributorManager {
	// the reader registers the contributors; added extensions bring none
	public void addExtension(IExtensionTracker tracker, IExtension extension) {
	}
}
