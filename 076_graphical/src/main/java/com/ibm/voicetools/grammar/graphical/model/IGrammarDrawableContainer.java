package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawableContainer;

/**
 * IGrammarDrawableContainer is the common base where the dynamic drawable container extension point
 * and the grammar specification are put together
 * 
 */

public interface IGrammarDrawableContainer extends IDynamicDrawableContainer, IGrammarContainer, IGrammarDrawable {

}
