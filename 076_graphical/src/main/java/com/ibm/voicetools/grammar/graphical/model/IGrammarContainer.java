package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;

/**
 * IGrammarContainer is the common base where the dynamic container container extension point
 * and the grammar specification are put together
 * 
 */

public interface IGrammarContainer extends IDynamicContainer, IGrammarModel {

}
