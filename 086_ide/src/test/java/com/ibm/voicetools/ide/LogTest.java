/*
 * Logs a message and an exception through Log and checks that both appear in the log file.
 */
package com.ibm.voicetools.ide;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The toolkit log, as the weighting commands write it: logs/vtl.log under the toolkit directory. */
public class LogTest {

	@Test
	public void writesLogsVtlLogUnderTheToolkitDirectory() throws Exception {
		// The nanoTime suffix makes the message unique, so entries left by earlier runs cannot
		// satisfy the checks.
		String message = "prob = 0.5 yes " + System.nanoTime();
		Log.log("", message);
		Log.log("", new Exception(message));
		File log = new File(new File(VoiceToolkit.getToolkitDir(), "logs"), "vtl.log");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains(" " + message + System.lineSeparator()));
		// The exception entry is written last, so the file ends with the exception's own text
		// line.
		assertTrue(text, text.endsWith(System.lineSeparator() + "java.lang.Exception: " + message + System.lineSeparator()));
	}
}
