package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;

/**
 * IGrammarDrawable is the common base where the dynamic drawable model
 * extension point and the grammar specification are put together
 * 
 */

public interface IGrammarDrawable extends IGrammarModel, IDynamicDrawable {

}
