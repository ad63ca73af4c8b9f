package com.ibm.voicetools.analysis.ui.outline;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels of the outline's tree: the section headers and the session ids, which the content
 * provider hands in as strings.
 */
public class OutlineLabelProvider extends LabelProvider
{
}
