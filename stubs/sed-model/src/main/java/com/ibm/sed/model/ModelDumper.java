/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import java.io.IOException;
import java.io.OutputStream;

/** Writes a model's text out. */
public interface ModelDumper {
	void dump(StructuredModel model, OutputStream outputStream) throws IOException;
}
