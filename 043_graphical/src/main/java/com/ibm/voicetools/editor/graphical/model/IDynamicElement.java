/*
 * Marker type for leaf drawables; it adds nothing to IDynamicDrawable.
 */
package com.ibm.voicetools.editor.graphical.model;

public interface IDynamicElement extends IDynamicDrawable {
}
