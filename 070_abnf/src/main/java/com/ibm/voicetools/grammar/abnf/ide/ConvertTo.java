/*
 * Writes temporary JSGF grammar files from a rule name and a list of words, for the new-file
 * wizard to convert into ABNF. One CreateJSGF overload takes the words as an array, one writes
 * only the header, and one reads the words from a text file one per line, then delegates to the
 * array overload. Each overload writes the grammar header through FileHeader and returns the
 * temporary file, which the caller is expected to delete.
 */
package com.ibm.voicetools.grammar.abnf.ide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

public class ConvertTo {

	/**
	 * For rule "menu" this writes "#JSGF V1.0 ;\n\ngrammar menu;\n\npublic <menu> = " as one
	 * string. An IOException from the write is swallowed.
	 */
	void FileHeader(String rname_r, OutputStreamWriter ol)
		throws IOException {

		String jsgf_Vrsn;
		String publicV;
		String publicR;
		String gra;
		String semi;

		jsgf_Vrsn = "#JSGF V1.0 ";
		publicV = "public <";
		publicR = "> = ";
		gra = "grammar ";
		semi = ";";
		String out = "";

		try {
 
	    out = jsgf_Vrsn + semi + "\n\n" + gra + rname_r + semi + "\n\n" + publicV + rname_r + publicR;

		ol.write(out);

		} catch (IOException ie) {
			int stop = 1;
		}

	}

// ===================================================================================================
	void FileHeader(String rname_r, PrintWriter ol)
		throws IOException {

		String jsgf_Vrsn;
		String publicV;
		String gra;

		jsgf_Vrsn = "#JSGF V1.0";
		publicV = "public";
		gra = "grammar";

		try {
	    ol.println(jsgf_Vrsn + ";");
	    ol.println("");
	    ol.println(gra + " " + rname_r + ";");
	    ol.println("");
	    ol.print(publicV + " <" + rname_r + "> = ");

		} catch (Exception ie) {
			int stop = 1;
		}

	}

// ===================================================================================================

	public File CreateJSGF(String rname_r,String charSet, String[] wds_r ) throws IOException {

		int i = 0;
        String jsgf_Vrsn;
        String publicV;
        String gra;
        String semi;
        String bar;

		jsgf_Vrsn = "#JSGF V1.0";
		publicV = "public <";
		gra = "grammar ";
		semi = ";";

		// The fixed "abnf" start keeps the prefix at least three characters long, as
		// createTempFile requires.
		File outputFile = File.createTempFile("abnf".concat(rname_r),".JSGF");
        bar = "| ";

		FileOutputStream fj;
		OutputStreamWriter oj = null;
		PrintWriter oh = null;

		try {

	    fj = new FileOutputStream(outputFile);
	    // Without a charset, this writer uses the platform default encoding.
	    oj = new OutputStreamWriter(fj);	    
	    oh = new PrintWriter(oj);

	    if (rname_r != null)
	       FileHeader(rname_r, oh);

	    // one word per line, alternatives separated by "| ", rule closed with ";"
	    for (i = 0; i < wds_r.length; i++) {
		oh.println(wds_r[i]);
		if (i < wds_r.length - 1)
		   oh.print(bar);
			else
		   oh.print(";");
	    }

		try {

	    // Closing the PrintWriter flushes the buffered text and also closes the underlying writer
	    // and stream.
	    oh.close();
	    oj.close();
	    fj.close();
		} catch (IOException uio) {
    	    String eerr = "Problems Opening Editor\n" + uio.getMessage();
    	    System.err.println(eerr);
    	    uio.printStackTrace();
        }
		} catch (java.io.FileNotFoundException fe) {
    	    String eerr = "Problems Opening Editor\n" + fe.getMessage();
    	    System.err.println(eerr);
    	    fe.printStackTrace();
		}

		return outputFile;

	}

// ===================================================================================================

	File CreateJSGF(String rname_r,String charSet) throws IOException {

		// The result is a grammar whose public rule has no body.
		File outputFile = File.createTempFile("abnf".concat(rname_r),".JSGF");

		FileOutputStream fj;
		OutputStreamWriter oj = null;
		PrintWriter oh = null;

		try {

	    fj = new FileOutputStream(outputFile);
	    oj = new OutputStreamWriter(fj);	    
	    oh = new PrintWriter(oj);

	    if (rname_r != null)
	       FileHeader(rname_r, oh);

		try {

	    oh.close();
	    oj.close();
	    fj.close();
		} catch (IOException uio) {
    	    String eerr = "Problems Opening Editor\n" + uio.getMessage();
    	    System.err.println(eerr);
    	    uio.printStackTrace();
        }

		} catch (java.io.FileNotFoundException fe) {
    	    String eerr = "Problems Opening Editor\n" + fe.getMessage();
    	    System.err.println(eerr);
    	    fe.printStackTrace();
		}

		return outputFile;

	}

// ===================================================================================================

	public File CreateJSGF(
		String rname_r,
		String charSet,
		String infil)
		throws IOException {
		String[] af = { "xx" };
		File ix = new File(infil);
		int i = 0;
		Vector lv = new Vector();
		String rw = new String();


		try {

	    FileInputStream fi = new FileInputStream(ix);
	    InputStreamReader in = new InputStreamReader(fi);
	    BufferedReader br = new BufferedReader(in);

	    do {

		rw = br.readLine();
		if (rw != null)
		   lv.add(rw);

	    } while (rw != null);
	    br.close();
		} catch (java.io.FileNotFoundException fe) {
			String err1 = "Problems Opening Editor\n" + fe.getMessage();

			System.err.println(err1);
			fe.printStackTrace();
		}

		af = (String[]) lv.toArray(new String[0]);
		// Delegates to the array overload; the charSet argument passed here is null.
		File outputFile = (new ConvertTo()).CreateJSGF(rname_r, null,af);

		return outputFile;

	}

}
