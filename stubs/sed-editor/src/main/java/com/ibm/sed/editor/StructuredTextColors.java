/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import java.util.ArrayList;
import java.util.List;

/** The colors the structured editors share; disposed with the editor plug-in. */
public class StructuredTextColors extends StructuredSharedTextColors {
	private static final List instances = new ArrayList();

	public StructuredTextColors() {
		instances.add(this);
	}

	public static List getInstancesIfExists() {
		return instances;
	}

	public void dispose() {
		instances.remove(this);
		super.dispose();
	}
}
