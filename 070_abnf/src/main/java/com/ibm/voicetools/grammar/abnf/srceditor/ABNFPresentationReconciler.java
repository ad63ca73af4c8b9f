package com.ibm.voicetools.grammar.abnf.srceditor;

import org.eclipse.jface.text.presentation.PresentationReconciler;

/**
 * The presentation reconciler of the ABNF source viewer: one damager/repairer per ABNF partition.
 */
public class ABNFPresentationReconciler extends PresentationReconciler {
}
