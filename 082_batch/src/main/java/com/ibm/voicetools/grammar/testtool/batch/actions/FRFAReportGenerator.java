package com.ibm.voicetools.grammar.testtool.batch.actions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Creates a False Reject / False Accept report.
 */
public class FRFAReportGenerator extends CAFAReportGenerator {

	/**
	 * Constructor; public.
	 */
	public FRFAReportGenerator() {
		super();
	}

	/**
	 * @see com.ibm.voicetools.grammar.testtool.batch.actions.CAFAReportGenerator#getSuggestedFilename(java.lang.String, java.lang.String)
	 */
	protected String getSuggestedFilename(String partName, String elementId) {
		// Only the suffix differs from the CAFA report name.
		return partName + "_" + elementId + "_FRFA.txt";  //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Calculates the FRFA plot points and writes the results to a file.
	 * 
	 * @param filename - name of the file to write to
	 */
	protected void writeResults(String filename) {
		float[][] result = calculatePlotPoints();

		// Get the deltas array.
		float[][] deltas = getDeltas(result);
		
		// Open the file.
		File file = new File(filename);
		FileWriter writer = null;
		try {
			// Obtain a writer for the file.
			writer = new FileWriter(file);
			
			// Write the column headings to the file.
			writer.write("FalseReject\tFalseAccept\r\n");   //$NON-NLS-1$
			
			// Write each set of values to the file.
			for (int i=0; i<100; i++) {
				float FR;
				try {
					// Row 1 holds false reject ratios here, so the first column and the deltas
					// used for the optimal levels compare false reject with false accept.
					FR = result[1][i];
				} catch (Exception e) {
					FR = 0;
				}
				float FA;
				try {
					FA = result[0][i];
				} catch (Exception e) {
					FA = 0;
				}
				writer.write(new Float(FR).toString());
				writer.write("\t");  //$NON-NLS-1$
				writer.write(new Float(FA).toString());
				writer.write("\t");  //$NON-NLS-1$
				writer.write(new Float(deltas[1][i]).toString());
				writer.write("\t");  //$NON-NLS-1$
				writer.write(new Float(deltas[0][i]).toString());
				writer.write("\r\n");  //$NON-NLS-1$
			}
			
			List resultList = calcOptimalConfidenceLevel(deltas);
			writer.write("\r\n");  //$NON-NLS-1$
			writer.write("Optimal ConfidenceLevel: ");  //$NON-NLS-1$
			for (int i=0; i<resultList.size(); i++) {
				String currentCL = (String) resultList.get(i);
				if (i > 0)
					writer.write(",");
				writer.write(currentCL);
			}
			// Unlike the CAFA report, the level list is followed by a line break.
			writer.write("\r\n");  //$NON-NLS-1$
			// Close the file.
			writer.flush();
			writer.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// Nothing more can be done here.
				}
			}
		}
	}
	
	/**
	 * Calculates the plot points using the data within the false accept and 
	 * false reject arrays.
	 * 
	 * @return float[][] - 2D array representing the plot points
	 */
	protected float[][] calculatePlotPoints() {
		float[][] result = new float[2][100];
		for (int i=0; i<100; i++) {
			float FR;
			try {
				// Same layout as the parent's points, with false reject in row 1 in place of
				// correct accept, which the inherited getDeltas and calcOptimalConfidenceLevel
				// read unchanged. With total 4 and falseReject[9] = 1, slot 9 is 0.25.
				FR = (float)falseReject[i] / (float)total;
			} catch (Exception e) {
				FR = 0;
			}
			float FA;
			try {
				FA = (float)falseAccept[i] / (float)total;
			} catch (Exception e) {
				FA = 0;
			}
			result[0][i] = FA;
			result[1][i] = FR;
		}
		return result;
	}
	
}
