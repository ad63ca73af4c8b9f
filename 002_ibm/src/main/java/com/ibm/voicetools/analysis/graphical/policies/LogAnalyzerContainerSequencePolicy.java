package com.ibm.voicetools.analysis.graphical.policies;

import com.ibm.voicetools.editor.graphical.policies.SequenceLayoutEditPolicy;

/**
 * Sequence layout policy for the children of log analyzer containers
 */
public class LogAnalyzerContainerSequencePolicy extends SequenceLayoutEditPolicy 
{

}
