package com.ibm.voicetools.grammar.graphical.layouts;

import com.ibm.voicetools.editor.graphical.layouts.BaseOrderedLayout;

/**
 * This is a utility class for layouts that use a collection of ordered layout
 * constraints.
 * 
 */
public class OrderedLayout extends
        BaseOrderedLayout {
} // end class
