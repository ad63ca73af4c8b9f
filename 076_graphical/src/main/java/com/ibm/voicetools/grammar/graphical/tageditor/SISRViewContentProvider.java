/*
 * Content source for the SISR view; getGrammarDeclarations supplies text placed before the tag
 * during checking.
 */
package com.ibm.voicetools.grammar.graphical.tageditor;

import com.ibm.voicetools.editor.ecmascript.views.IECMAScriptViewContentProvider;

public interface SISRViewContentProvider extends IECMAScriptViewContentProvider{
	public String getGrammarDeclarations();
}
