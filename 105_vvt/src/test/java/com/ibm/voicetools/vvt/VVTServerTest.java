/*
 * Runs the test server as a separate Java process on four free ports, with a scratch folder as its
 * working folder, and drives it through the synthesis client. The tests cover a whole synthesis
 * run, script mode, the folder limits of the transfer and cleanup listeners, and the query port.
 * The process is started once for the class and destroyed after all tests. Every test ends by
 * checking that the server's folder is empty, so a test that leaves files behind makes the next
 * ones fail as well.
 */
package com.ibm.voicetools.vvt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test server (its command, transfer and cleanup listeners, started as the README starts them,
 * with the stand-in test host tools on its PATH) and the synthesis test client that talks to it.
 */
public class VVTServerTest {

	static Process server;
	static File serverDir;
	static File local;

	@BeforeClass
	public static void startServer() throws Exception {
		serverDir = Files.createTempDirectory("vvt-server").toFile();
		local = Files.createTempDirectory("vvt-local").toFile();
		// Each port is found by opening a server socket on port 0 and closing it at once. The
		// number is set as a property in this JVM, where the wait loop below reads it, and is
		// passed to the server with -D.
		String[] names = { "vvt.port.command", "vvt.port.transferTo", "vvt.port.transferFrom", "vvt.port.remove" };
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		ProcessBuilder command = new ProcessBuilder(java, "-cp", "target/classes", "-Dvvt.dir=" + serverDir);
		for (String name : names) {
			ServerSocket free = new ServerSocket(0);
			System.setProperty(name, String.valueOf(free.getLocalPort()));
			free.close();
			command.command().add("-D" + name + "=" + System.getProperty(name));
		}
		command.command().add("com.ibm.voicetools.vvt.VVTCommandServer");
		// The tools folder comes first on PATH, so ctsm and ctts resolve there; the ':' separator
		// suits Unix-like systems.
		command.environment().put("PATH", new File("../stubs/vvt-tools/bin").getAbsolutePath() + ":" + System.getenv("PATH"));
		server = command.inheritIO().start();
		// Tries the command port up to 100 times, 100 ms apart, about ten seconds in all; if the
		// server never answers, the loop ends quietly and the tests run anyway.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", Integer.getInteger("vvt.port.command"))) {
				break;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void synthesisTestBringsTheRecordingBackAndCleansUp() throws Exception {
		CTTSApp app = new CTTSApp("localhost");
		File audio = new File(local, "hello.ulaw");
		// The text's newline and indentation come out as a single space in the phrase the output
		// reports.
		String output = app.run("hello\n  world", null, audio.getPath());
		assertTrue(output, output.contains("phrase 1: hello world"));
		assertEquals(1, app.pcmAudioFiles.length);
		assertTrue(app.pcmAudioFiles[0].endsWith("/hello.pcm"));
		assertEquals(1, app.ulawAudioFiles.length);
		// a second of 8 kHz u-law speech at least
		assertTrue(audio.length() > 4000);
		assertEquals(audio.getPath(), CTTSApp.recordedFiles.get(Message.CTTS, "hello", "hello", Message.RECORDED_AUDIO));
		assertTrue(VvtDspApp.returnAmrTalkBursts(audio.getPath(), EncodingFormat.AMR_3GPP).length > 0);
		// An empty folder shows that cleanup removed both the uploaded text and the recording.
		assertEquals(0, serverDir.list().length);
	}

	@Test
	public void scriptModeSpeaksEachLineIntoItsOwnFile() throws Exception {
		File script = new File(local, "phrases.txt");
		// The blank line between the two phrases is skipped, so "no" is phrase 2 and only answer_1
		// and answer_2 are written.
		Files.write(script.toPath(), "yes\n\nno\n".getBytes("UTF-8"));
		CTTSApp app = new CTTSApp("localhost");
		String output = app.run(null, script.getPath(), new File(local, "answer.au").getPath());
		assertTrue(output, output.contains("phrase 2: no"));
		assertEquals(2, app.ulawAudioFiles.length);
		assertTrue(new File(local, "answer_1.au").length() > 0);
		assertTrue(new File(local, "answer_2.au").length() > 0);
		assertEquals(0, serverDir.list().length);
	}

	@Test
	public void serverKeepsToItsOwnFolder() throws Exception {
		CTTSApp app = new CTTSApp("localhost");
		File outside = new File(local, "keep.txt");
		Files.write(outside.toPath(), "keep".getBytes());
		// A path outside the server's folder cannot be read or deleted; a null entry in the
		// cleanup list is skipped without error.
		assertNull(app.receiveFile(outside.getPath()));
		app.cleanUp(Arrays.asList(outside.getPath(), null));
		assertTrue(outside.exists());
		FileInfo sent = app.sendFile(outside);
		assertEquals(serverDir.getCanonicalFile(), new File(sent.sFileName).getParentFile().getCanonicalFile());
		assertArrayEquals("keep".getBytes(), app.receiveFile(sent.sFileName));
		app.cleanUp(Arrays.asList(sent.sFileName));
		assertEquals(0, serverDir.list().length);
	}

	@Test
	public void commandsAndQueries() throws Exception {
		CTTSApp app = new CTTSApp("localhost");
		assertEquals("Unknown query: rm -x\n", app.executeCommand("rm -x"));
		assertTrue(app.executeCommand("ctts -n x").contains("ctts ended with exit code 2"));
		assertEquals(System.getProperty("os.name"), new VVTProduct().getOSInfoFromServer("localhost", VVTCommandServer.VVT_COMMAND_SERVER_PORT).split(" ")[0]);
		// Runs of spaces between words collapse, spaces inside quotes stay as they are, and a
		// trailing space adds no empty word.
		assertEquals(Arrays.asList("ctsm", "-a", "/x/a b.ulw", "-g", "gram /tmp/a.fsg  50", "-l", "3", "-u"),
				ConnectForQueries.splitCommandLine("ctsm  -a \"/x/a b.ulw\" -g \"gram \"/tmp/a.fsg\"  50\" -l 3 -u "));
	}
}
