/*
 * Declares an abstract, member-less subclass of Eclipse's FileDocumentProvider, inheriting all its
 * file-backed document handling unchanged.
 */
package com.ibm.voicetools.grammar.editor;

import org.eclipse.ui.editors.text.FileDocumentProvider;

public abstract class GrammarDocumentProvider extends FileDocumentProvider {
}
