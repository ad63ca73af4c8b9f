package com.ibm.voicetools.tests.batch;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.actions.CAFAReportGenerator;
import com.ibm.voicetools.grammar.testtool.batch.actions.FRFAReportGenerator;

/**
 * The CAFA and FRFA reports of a test run: for each confidence threshold 1-100, the share of the scored
 * results accepted correctly (or rejected falsely) and accepted falsely at that threshold.
 */
public class ReportTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void strings() {
		new MRCPTestToolPlugin(); // the result names come from its strings
	}

	/** A run with one result of each kind: result, confidence. */
	static Element run(String... results) throws Exception {
		// Each audio element holds a recognition carrying the confidence and a test element
		// carrying the result, and all of them sit under one folders element.
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element test = d.createElement("GrammarTest"), folders = d.createElement("folders");
		test.appendChild(folders);
		// Arguments come in result and confidence pairs, so the count must be even.
		for (int i = 0; i < results.length; i += 2) {
			Element audio = d.createElement("audio"), reco = d.createElement("recognition"), result = d.createElement("test");
			reco.setAttribute("confidence", results[i + 1]);
			result.setAttribute("result", results[i]);
			audio.appendChild(reco);
			audio.appendChild(result);
			folders.appendChild(audio);
		}
		return test;
	}

	@Test
	public void plotsTheScoredResultsAtEachThreshold() throws Exception {
		Element run = run("Correct Accept", "60", "False Accept (In)", "30", "False Reject", "0", "Correct Reject", "0",
				"Accept", "90", "Failure", "0");
		File cafa = dir.newFile("run_CAFA.txt"), frfa = dir.newFile("run_FRFA.txt");
		new CAFAReportGenerator() {
			{
				// The protected filename field is set inside the subclass initializer, before
				// processResults writes to it.
				filename = cafa.getPath();
				processResults(run, new NullProgressMonitor());
			}
		};
		new FRFAReportGenerator() {
			{
				filename = frfa.getPath();
				processResults(run, new NullProgressMonitor());
			}
		};
		// 4 scored results (accepts without transcription and failures are not); threshold t is line t
		List<String> lines = Files.readAllLines(cafa.toPath());
		assertEquals("CorrectAccept\tFalseAccept", lines.get(0));
		// Each share is a count over the 4 scored results, so one result gives 0.25.
		assertEquals("0.25\t0.25\t0.0\t0.0", lines.get(1));
		// From threshold 31, the False Accept at confidence 30 is below the threshold, and the row
		// changes accordingly.
		assertEquals("0.25\t0.0\t0.0\t0.25", lines.get(31));
		assertEquals("0.0\t0.0\t0.25\t0.0", lines.get(61));
		// Only the label appears on this line, with no level after it.
		assertEquals("Optimal ConfidenceLevel: ", lines.get(102));

		lines = Files.readAllLines(frfa.toPath());
		assertEquals("FalseReject\tFalseAccept", lines.get(0));
		assertEquals("0.25\t0.25\t0.0\t0.0", lines.get(1));
		// The first column rises by 0.25 at threshold 31 and again at 61, just above the
		// confidences 30 and 60.
		assertEquals("0.5\t0.0\t0.25\t0.25", lines.get(31));
		assertEquals("0.75\t0.0\t0.25\t0.0", lines.get(61));
	}

	@Test(timeout = 10000)
	public void aRunWithNoScoredResultsHasNoOptimalLevel() throws Exception {
		// Both an Accept without transcription and a Failure are left out of the scoring, so this
		// run has nothing to score.
		Element run = run("Accept", "90", "Failure", "0");
		File cafa = dir.newFile("none_CAFA.txt");
		new CAFAReportGenerator() {
			{
				filename = cafa.getPath();
				processResults(run, new NullProgressMonitor());
			}
		};
		assertEquals("Optimal ConfidenceLevel: ", Files.readAllLines(cafa.toPath()).get(102));
	}
}
