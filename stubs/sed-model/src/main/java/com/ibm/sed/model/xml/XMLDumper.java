/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.xml;

import com.ibm.sed.model.ModelDumper;
import com.ibm.sed.model.StructuredModel;

import java.io.IOException;
import java.io.OutputStream;

/** Writes an XML model's text in UTF-8. */
public class XMLDumper implements ModelDumper {
	public void dump(StructuredModel model, OutputStream outputStream) throws IOException {
		outputStream.write(model.getFlatModel().get().getBytes("UTF-8"));
		outputStream.flush();
	}
}
