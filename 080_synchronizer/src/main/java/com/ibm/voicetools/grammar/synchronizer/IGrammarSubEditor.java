/*
 * Adds two grammar format name constants, SRGXML and ABNF, to IDynamicEditor.
 */
package com.ibm.voicetools.grammar.synchronizer;

import com.ibm.voicetools.editor.multipage.IDynamicEditor;

public interface IGrammarSubEditor extends IDynamicEditor {
	String FORMAT_SRGXML="SRGXML";
	String FORMAT_ABNF="ABNF";
	
}
