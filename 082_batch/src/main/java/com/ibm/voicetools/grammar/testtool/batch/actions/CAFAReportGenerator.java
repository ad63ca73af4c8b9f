package com.ibm.voicetools.grammar.testtool.batch.actions;

import com.ibm.voicetools.grammar.testtool.batch.IDocumentConstants;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.NodeProperties;
import com.ibm.voicetools.grammar.testtool.batch.ReportGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates a Correct Accept / False Accept report.
 */
public class CAFAReportGenerator extends ReportGenerator implements IDocumentConstants {

	/**
	 * Array to record correct accept stats.  Each slot in the array represents 
	 * a confidence level (0-99) and records the number of correct accept results
	 * within the test result set.
	 */
	protected int[] correctAccept = new int[100];
	/**
	 * Array to record false accept stats.  Each slot in the array represents 
	 * a confidence level (0-99) and records the number of false accept results
	 * within the test result set.
	 */
	protected int[] falseAccept = new int[100];
	/**
	 * Array to record false reject stats.  Each slot in the array represents 
	 * a confidence level (0-99) and records the number of false reject results
	 * within the test result set.
	 */
	protected int[] falseReject = new int[100];
	/**
	 * Total number of audio results.
	 */
	protected int total = 0;
	/**
	 * Name of the file to write results to.
	 */
	protected String filename;
	/**
	 * File format for the plot file to be created.
	 */
	protected static final String[] FILTER_NAMES = {"Text File (*.txt)"};
	/**
	 * File format for the plot file to be created.
	 */
	protected static final String[] FILTER_EXTS = {"*.txt"};

	/**
	 * Constructor; public.
	 */
	public CAFAReportGenerator() {
		super();
	}

	/**
	 * Create the CAFA report.
	 * 
	 * @see com.ibm.voicetools.grammar.testtool.batch.ReportGenerator#createReport(org.w3c.dom.Element, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void createReport(Element element, IProgressMonitor monitor) {
		// Start the progress monitor and update its information text.
		monitor.beginTask(MRCPTestToolPlugin.getResourceString("CAFAReportGenerator.BeginTask"), 3); //$NON-NLS-1$
		// Three units of work in all: one after the file is chosen, one after the results are
		// counted and one after the file is written.
		monitor.subTask(MRCPTestToolPlugin.getResourceString("CAFAReportGenerator.SubTask1")); //$NON-NLS-1$

		// Create the file name to use.
		String sfn = getSuggestedFilename(getEditor().getPartName(), element.getAttribute("id")); //$NON-NLS-1$
		filename = getTargetPlotFile(getEditor().getSite().getShell(), sfn);
		monitor.worked(1);
		
		// A null name means the dialog was cancelled or overwriting was declined; nothing is
		// counted or written, but the monitor is still closed. The arrays and total are not
		// cleared here, so a second call on the same instance adds to the earlier counts.
		if (filename != null) {
			// Process the results.
			processResults(element, monitor);
		}
		
		monitor.done();
	}
	
	/**
	 * Get the suggested file name.
	 * 
	 * @return String - suggested file name
	 */
	protected String getSuggestedFilename(String partName, String elementId) {
		return partName + "_" + elementId + "_CAFA.txt";  //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Verifies whether a result type is supported.
	 * 
	 * @param resultType - the result type
	 * @return boolean - true if the result type is supported; else, false
	 */
	protected boolean isVerifiedResultType(String resultType) {
		boolean isVerified;
		// Only these five values are accepted; any other result type is skipped and left out of
		// the total.
		if (!resultType.equals(VAL_CORRECT_ACCEPT) &&
			!resultType.equals(VAL_CORRECT_REJECT) &&
			!resultType.equals(VAL_FALSE_ACCEPT_IN) &&
			!resultType.equals(VAL_FALSE_ACCEPT_OUT) &&
			!resultType.equals(VAL_FALSE_REJECT)) {
				isVerified = false;
		} else {
			isVerified = true;
		}
		return isVerified;
	}

	/**
	 * Obtains the confidence level for the test result represented by 
	 * the given node.
	 * 
	 * @param np - NodeProperties object representing the test result
	 * @return int - confidence level
	 */
	protected int getConfidenceLevel(NodeProperties np) {
		// A missing or non-integer value, such as "85.5", counts as confidence 0.
		String confidenceStr = np.getProperty("audio.recognition.confidence"); //$NON-NLS-1$
		if (confidenceStr == null)
			return 0;
		int confidenceLevel = 0;
		try {
			confidenceLevel = new Integer(confidenceStr).intValue();
		} catch (NumberFormatException nfe) {
			// Keep the default level of 0.
		}
		return confidenceLevel;
	}
	
	/**
	 * Iterates through the XML document looking for test result nodes and checks 
	 * each one for the test result type & confidence level.  The correct accept, 
	 * false accept and false reject arrays are then incremented as appropriate.
	 * 
	 * @param element - the element representing the GrammarTest element
	 * @param monitor - the progress monitor
	 */
	protected void processResults(Element element, IProgressMonitor monitor) {
		// Change the progress monitor information text.
		monitor.subTask(MRCPTestToolPlugin.getResourceString("CAFAReportGenerator.SubTask2")); //$NON-NLS-1$

		// Validate the node type.
		if (element.getNodeType() != Node.ELEMENT_NODE)
			return;
		
		if (element.getNodeName().equals("GrammarTest") && element.hasChildNodes()) { //$NON-NLS-1$
			Node node = element.getFirstChild();
			
			// Start looking for the FOLDERS subnode.
			while (node != null && !monitor.isCanceled()) {
				if (node.getNodeName().equals("folders") && node.hasChildNodes()) { //$NON-NLS-1$
					// Found it! Now walk it to get the AUDIO subnodes.
					Node node2 = node.getFirstChild();
					
					while (node2 != null && !monitor.isCanceled()) {
						if (node2.getNodeName().equals("audio")) { //$NON-NLS-1$
							// Found an AUDIO element!  Create a NodeProperties object
							// from it.
							NodeProperties nodeProps = new NodeProperties(node2);
							String resultType = nodeProps.getProperty("audio.test.result"); //$NON-NLS-1$
							
							// If the result type is supported then process it.
							if (resultType != null && isVerifiedResultType(resultType)) {
								// Every supported type is counted here, correct reject included,
								// although correct reject adds to none of the three arrays; such
								// results lower every ratio.
								total++;
								int cl = getConfidenceLevel(nodeProps);

								// Note: The i values run from 1 to 100 and 
								//       map to the array slots 0 to 99.
								
								if (resultType.equals(VAL_CORRECT_ACCEPT)) {
									// Increment the slot for the confidence level and 
									// each preceding slot for the correct accept array.
									for (int i=1; i<101; i++) {
										// Slot k stands for a threshold of k+1, and a result with
										// confidence cl is accepted at every threshold up to cl.
										// For cl = 3, slots 0-2 gain a correct accept and slots
										// 3-99 a false reject; cl of 0 or less puts all 100 slots
										// in false reject, and cl of 100 or more puts all in
										// correct accept.
										if (i <= cl)
											correctAccept[i-1]++;
										else {
											// For every higher confidence level, 
											// increment the false reject array.
											falseReject[i-1]++;
										}
									}
								} else if (resultType.equals(VAL_FALSE_ACCEPT_IN)) {
									// Increment the slot for the confidence level and 
									// each preceding slot for the false accept array.
									for (int i=1; i<101; i++) {
										if (i <= cl)
											falseAccept[i-1]++;
										else {
											// For every higher confidence level, 
											// increment the false reject array.
											falseReject[i-1]++;
										}
									}
								} else if (resultType.equals(VAL_FALSE_ACCEPT_OUT)) {
									// Increment the slot for the confidence level 
									// and each preceding slot for the false accept 
									// array.
									for (int i=1; i<=cl; i++) {
										// Out-of-grammar false accepts add nothing for thresholds
										// above cl, unlike the in-grammar case.
										falseAccept[i-1]++;
									}
								} else if (resultType.equals(VAL_FALSE_REJECT)) {
									// Increment all slots in the false reject array.
									for (int i=1; i<101; i++) {
										// Confidence plays no part here: every threshold gains a
										// false reject.
										falseReject[i-1]++;
									}
								}
							}
						}
						// Get the next node at this level.
						node2 = node2.getNextSibling();
					}
				}
				// Get the next node at this level.
				node = node.getNextSibling();
			}
		}
		// This unit is reported even when the operation was cancelled.
		monitor.worked(1);
		
		// Only write the results if the operation was not canceled.
		if (!monitor.isCanceled()) {
			// Change the progress monitor information text.
			monitor.subTask(MRCPTestToolPlugin.getResourceString("CAFAReportGenerator.SubTask3")); //$NON-NLS-1$

			writeResults(filename);
			monitor.worked(1);
		}
	}
	
	/**
	 * Calculates the CAFA plot points and writes the results to a file.
	 *  
	 * @param filename - name of the file to write to
	 */
	protected void writeResults(String filename) {
		// Row 0 holds false accept ratios and row 1 correct accept ratios; a subclass that
		// overrides calculatePlotPoints changes what row 1 means.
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
			writer.write("CorrectAccept\tFalseAccept\r\n");  //$NON-NLS-1$
			
			// Write each set of values to the file.
			for (int i=0; i<100; i++) {
				float CA;
				try {
					CA = result[1][i];
				} catch (Exception e) {
					CA = 0;
				}
				float FA;
				try {
					FA = result[0][i];
				} catch (Exception e) {
					FA = 0;
				}
				writer.write(new Float(CA).toString());
				writer.write("\t");  //$NON-NLS-1$
				writer.write(new Float(FA).toString());
				writer.write("\t");  //$NON-NLS-1$
				// Each line holds four tab-separated values: row 1, row 0, then the row 1 delta
				// and the row 0 delta, ending in CRLF.
				writer.write(new Float(deltas[1][i]).toString());
				writer.write("\t");  //$NON-NLS-1$
				writer.write(new Float(deltas[0][i]).toString());
				writer.write("\r\n");  //$NON-NLS-1$
			}
			
			// Optimal levels are searched for in the deltas, not in the plotted ratios.
			List resultList = calcOptimalConfidenceLevel(deltas);
			writer.write("\r\n");  //$NON-NLS-1$
			writer.write("Optimal ConfidenceLevel: ");  //$NON-NLS-1$
			for (int i=0; i<resultList.size(); i++) {
				String currentCL = (String) resultList.get(i);
				// Entries are comma-separated with no space, and this file ends without a final
				// line break.
				if (i > 0)
					writer.write(",");
				writer.write(currentCL);
			}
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
	 * Calculates the plot points using the data within the correct accept and 
	 * false accept arrays.
	 * 
	 * @return float[][] - 2D array representing the plot points
	 */
	protected float[][] calculatePlotPoints() {
		// Row 0 holds the false accept values and row 1 holds the 
		// correct accept values.
		float[][] result = new float[2][100];
		for (int i=0; i<100; i++) {
			float CA;
			try {
				// Float division does not throw: with a total of 0 (no supported results) every
				// point becomes NaN. With total 4 and correctAccept[49] = 3, slot 49 is 0.75.
				CA = (float)correctAccept[i] / (float)total;
			} catch (Exception e) {
				CA = 0;
			}
			float FA;
			try {
				FA = (float)falseAccept[i] / (float)total;
			} catch (Exception e) {
				FA = 0;
			}
			result[0][i] = FA;
			result[1][i] = CA;
		}
		return result;
	}
	
	/**
	 * Displays a file dialog so the user can indicate the location 
	 * where a plot file should be written.
	 * 
	 * @param shell - the shell
	 * @param sfn - suggested file name
	 * @return String - name of the file to write to or null if not applicable
	 */
	protected String getTargetPlotFile(Shell shell, String sfn) {
		String filename = null;
	
		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
		fileDialog.setFileName(sfn);
		fileDialog.setFilterNames(FILTER_NAMES);
		fileDialog.setFilterExtensions(FILTER_EXTS);
		// open returns null if the user cancels the dialog.
		filename = fileDialog.open();
	
		if (filename != null) {
			File resourceFile = new File(filename);
			// Declining to overwrite an existing file returns null, so the caller skips the
			// report.
			if (resourceFile.exists())
				if (!overwrite(shell, resourceFile)) {
					return null;
				}
		}
			
		return filename;
	}

	/**
	 * Prompts the user to determine whether targeted file should 
	 * be overwritten.
	 * 
	 * @param shell - the shell
	 * @param file - the targeted file
	 * @return boolean - true if the file should be overwritten, else false
	 */
	protected boolean overwrite(Shell shell, File file) {
		return MessageDialog.openQuestion(
			shell, 
			MRCPTestToolPlugin.getResourceString("CAFAReportGenerator.OverwritePlotFileQuestion"),  //$NON-NLS-1$
			MRCPTestToolPlugin.getFormattedResourceString(
				"CAFAReportGenerator.OverwritePlotFileMessage",  //$NON-NLS-1$
				file.getName()));
	}
	
	/**
	 * Calculates the deltas between each CA / FA value.
	 * 
	 * @param result - array representing the plot points
	 * @return float[][] - array representing the deltas
	 */
	protected float[][] getDeltas(float[][] result) {
		// Keep in mind that the data array has false accept (FA) values 
		// for row 0 and correct accept (CA) values for row 1.
		float[][] deltas = new float[2][100];
		// Seeding with slot 0 makes both deltas at slot 0 zero; slot i then holds |value(i-1) -
		// value(i)|.
		float previousFA = result[0][0];
		float previousCA = result[1][0];

		for (int i=0; i<100; i++) {
			float currentFA = result[0][i];
			float currentCA = result[1][i];
			deltas[0][i] = Math.abs(previousFA - currentFA);
			deltas[1][i] = Math.abs(previousCA - currentCA);
			previousFA = currentFA;
			previousCA = currentCA;
		}		
		return deltas;
	}

	/**
	 * Calculates the range of optimal confidence levels.
	 * 
	 * @param result - array representing the deltas
	 * @return List - list of optimal confidence levels.  Levels of 1–100 are 
	 *                represented by 0–99.
	 */
	protected List calcOptimalConfidenceLevel(float[][] result) {
		List resultsList = new ArrayList();
		
		// Slots below 24 are never examined or reported.
		int startLevel = 24;

		while (startLevel < 100) {
			// Find next crossing point.  startLevel will equal 100 if none.
			startLevel = getStartLevel(startLevel, result);
			int currentLevel = getEndLevel(startLevel, result);
			
			// A start found only at the end of the array is not reported.
			if (startLevel < 100 && currentLevel < 100) {
				String currentCL = new Integer(startLevel).toString();
				// A run of equal values becomes "start-end", where end is the first slot after the
				// run; equal values at 30-32 and a difference at 33 give "30-33".
				if (currentLevel > startLevel) {
					currentCL += "-" + new Integer(currentLevel).toString();  //$NON-NLS-1$
				}
				resultsList.add(currentCL);
			}
			// The next search resumes where this run ended.
			startLevel = currentLevel;
		}
		return resultsList;
	}
	
	private int getStartLevel(int currentLevel, float[][] result) {
		int startLevel = currentLevel;

		// First skips slots where row 1 does not lead, then the stretch where row 1 leads; the
		// result is the first slot after that stretch, or 100. With row 1 ahead at 24-29 and not
		// at 30, a search from 24 returns 30.
		while (startLevel < 100 && !(result[1][startLevel] > result[0][startLevel])) {
			startLevel++;
		}
		while (startLevel < 100 && result[1][startLevel] > result[0][startLevel]) {
			startLevel++;
		}
		return startLevel;
	}

	private int getEndLevel(int startLevel, float[][] result) {
		int currentLevel = startLevel;

		// Returns startLevel itself when the two rows differ there, giving a single-level entry.
		while (currentLevel < 100 && result[0][currentLevel] == result[1][currentLevel]) {
			currentLevel++;
		}
		return currentLevel;
	}
	
}
