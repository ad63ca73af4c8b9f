package com.ibm.voicetools.editor.graphical.policies;

import org.eclipse.gef.EditPolicy;

/**
 * Marks the edit policies of the dynamic graphical editor, which work on its dynamic models.
 */
public interface IDynamicEditPolicy extends EditPolicy {
}
