/*
 * Parses MRCP server trace text with Parser into an HSQLDB-backed DAO kept in a temporary
 * directory, then checks what the DAO returns for sessions, recognitions, results, grammars,
 * syntheses and time ranges. setUp registers a fresh DAO under "test", the name every Parser here
 * is created with, so parsed rows land in it; tearDown destroys it. Most tests read the bundled
 * trace resource, while the last two build short traces from the head, recognize and complete
 * templates.
 */
package com.ibm.voicetools.tests.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.database.hsqldb.Hsqldb_MrcpDAO;
import com.ibm.voicetools.analysis.log.Parser;
import com.ibm.voicetools.analysis.model.grammar.Grammar;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.model.synthesis.Synthesis;
import com.ibm.voicetools.analysis.ui.outline.SessionPropertySource;

/** MRCP server traces parsed into the trace database, as the new trace analysis file wizard imports them. */
public class TraceImportTest {

	private Hsqldb_MrcpDAO dao;

	private File dir;

	@Before
	public void setUp() throws Exception {
		if (Wvs51Plugin.getDefault() == null)
			new Wvs51Plugin(); // its resources name the session genders and completion codes
		dir = Files.createTempDirectory("wta").toFile();
		dao = new Hsqldb_MrcpDAO(dir.getPath());
		// Must happen before any parse, since a Parser finds its DAO by this name.
		MrcpDAOFactory.setMrcpDAO("test", dao);
	}

	@After
	public void tearDown() {
		dao.destroy();
	}

	static Date time(String s) throws Exception {
		// Matches stamps such as "10/12/05 14:03:20:100 EDT": month/day/year, then
		// hours:minutes:seconds:milliseconds and the zone.
		return new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS z").parse(s);
	}

	private void parse(String trace) throws Exception {
		new Parser("test").parse(new ByteArrayInputStream(trace.getBytes(StandardCharsets.UTF_8)), null, "UTF-8");
	}

	@Test
	public void sessionsRecognitionsResultsAndGrammarsOfTheTrace() throws Exception {
		new Parser("test").parse(getClass().getResourceAsStream("/traces/trace.log"), null, "UTF-8");

		List<String> ids = new ArrayList<>();
		for (MrcpSession s : dao.getSessions())
			ids.add(s.getId());
		assertEquals(Arrays.asList("1.1001", "2.1002", "4.1004", "3.1003"), ids);
		MrcpSession first = dao.getSession("1.1001");
		assertEquals("a session spans its messages", time("10/12/05 14:03:20:100 EDT"), first.getStartTime());
		assertEquals(time("10/12/05 14:03:23:500 EDT"), first.getEndTime());
		assertEquals("the last utterance recognized", "yes", new SessionPropertySource(first).getPropertyValue("LAST_UTTERANCE_ID"));
		// as the property sheet edits it: saved with the session and shown again
		new SessionPropertySource(first).setPropertyValue("LAST_UTTERANCE_ID", "yes please");
		// Read through a new source on a freshly fetched session, so the edited value must have
		// been stored by the DAO.
		assertEquals("yes please", new SessionPropertySource(dao.getSession("1.1001")).getPropertyValue("LAST_UTTERANCE_ID"));

		RecognitionComplete[] completes = dao.getRecognitionCompletes("1.1001");
		assertEquals(1, completes.length);
		assertEquals("success", completes[0].getCompletionCode());
		assertEquals(2.5, completes[0].getDuration(), 0.001);
		assertEquals("the media converter's copy of the utterance", "CWV/audio/1.1001.1.mc.asr.pcm", completes[0].getFilename());
		int turn = completes[0].getRecognition().getTurn();
		RecognitionResult[] results = dao.getRecognitionResults("1.1001", turn);
		assertEquals("yes", results[0].getInput());
		assertEquals(87, results[0].getConfidence());
		assertEquals("session:yesno", results[0].getGrammarId().trim());
		assertEquals("order-app", dao.getParameters("1.1001", turn).getLoggingTag().trim());
		Grammar[] grammars = dao.getGrammarsForRecognition("1.1001", turn);
		assertEquals(1, grammars.length);
		assertEquals("the defined grammar's text", true, grammars[0].getDetail().contains("<item>yes</item>"));

		RecognitionComplete noMatch = dao.getRecognitionCompletes("2.1002")[0];
		assertEquals("no-match", noMatch.getCompletionCode());
		// A no-match completion has no recognition results, and it is the only failed completion
		// in the trace.
		assertEquals(0, dao.getRecognitionResults("2.1002", noMatch.getRecognition().getTurn()).length);
		assertEquals(Arrays.asList(noMatch), Arrays.asList(dao.getFailedRecognitionCompletes()));
		assertEquals("a grammar named by URI", "http://localhost/grammars/digits.grxml",
				dao.getGrammarsForRecognition("2.1002", 1)[0].getDetail());

		Synthesis[] syntheses = dao.getSyntheses("4.1004");
		assertEquals(1, syntheses.length);
		assertEquals("Do you want to pay now?", syntheses[0].getText());
		assertEquals("CWV/audio/4.1004.0.tts.pcm", syntheses[0].getFilename());
		assertEquals(time("10/12/05 14:20:39:900 EDT"), syntheses[0].getEndTime());
	}

	@Test
	public void destroyRemovesTheDatabaseWithItsCachedRows() throws Exception {
		new Parser("test").parse(getClass().getResourceAsStream("/traces/trace.log"), null, "UTF-8");
		dao.destroy();
		assertEquals(false, dir.exists());
	}

	@Test
	public void aGrammarsRecognitionCountTakesInRecognitionsAddedAfterIt() throws Exception {
		String trace = new String(Files.readAllBytes(new File(getClass().getResource("/traces/trace.log").toURI()).toPath()), StandardCharsets.UTF_8);
		parse(trace);
		String detail = dao.getGrammarsForSession("1.1001")[0].getDetail();
		assertEquals(1, dao.getRecognitionCountForGrammar(detail));
		// the first session's recognition once more, under another session id
		parse(trace.substring(0, trace.indexOf("[10/12/05 14:10")).replace("1.1001", "5.1005"));
		// The count goes by grammar detail text, so the same grammar in session 5.1005 raises it
		// from 1 to 2.
		assertEquals(2, dao.getRecognitionCountForGrammar(detail));
	}

	@Test
	public void timeRangeHoldsSessionsStartingWithinItsBounds() throws Exception {
		new Parser("test").parse(getClass().getResourceAsStream("/traces/trace.log"), null, "UTF-8");
		// Both bounds are inclusive: the earliest and latest sessions start exactly on them, and
		// all four come back.
		assertEquals(4, dao.getSessions(dao.getEarliestStartTime(), dao.getLatestStartTime()).length);
		MrcpSession[] later = dao.getSessions(time("10/12/05 14:10:05:000 EDT"), time("10/12/05 14:30:00:000 EDT"));
		assertEquals(3, later.length);
		assertEquals("2.1002", later[0].getId());
		// Session 1.1001 starts at 14:03:20:100, one millisecond before this range; with three
		// sessions in the later range and four in all, it is the only session that starts before
		// 14:10:05.
		assertEquals(0, dao.getSessions(time("10/12/05 14:03:20:101 EDT"), time("10/12/05 14:10:04:999 EDT")).length);
	}

	/**
	 * %d fills the seconds, so each head stamps the message after it at 09:00:0n and ties it to
	 * session 7.1.
	 */
	static final String head = "[10/12/05 09:00:0%d:000 EDT] 0000002a RTSPBridge    > RTSPBridgeImpl handleEvent ENTRY [sid=7.1]\n";
	/**
	 * %d is the MRCP request id; the grammar is given by URI.
	 */
	static final String recognize = "ANNOUNCE rtsp://localhost/media/recognizer RTSP/1.0\nCSeq: 2\n\nRECOGNIZE %d MRCP/1.0\n"
			+ "Speech-Language: en-US\n\nhttp://localhost/g.grxml\n\n";
	static final String complete = "RECOGNITION-COMPLETE %d COMPLETE MRCP/1.0\ncompletion-cause: 002 no-input-timeout\n\n\n";

	@Test
	public void turnsOfASessionFollowEachOtherAndACompletionWithoutRequestIsDropped() throws Exception {
		// The completion for request 1 has no RECOGNIZE before it and is dropped; requests 3 and 4
		// become turns 1 and 2.
		parse(String.format(head, 1) + String.format(complete, 1) + String.format(head, 2) + String.format(recognize, 3)
				+ String.format(head, 3) + String.format(complete, 3) + String.format(head, 4) + String.format(recognize, 4)
				+ String.format(head, 5) + String.format(complete, 4));
		RecognitionComplete[] completes = dao.getRecognitionCompletes("7.1");
		assertEquals(2, completes.length);
		assertEquals(2, dao.getLastTurnForSession("7.1"));
		// Duration is the gap between the request's and the completion's stamps in seconds, here
		// 03 - 02 = 1.0.
		assertEquals(1.0, completes[0].getDuration(), 0.001);
		assertEquals("no-input-timeout", completes[1].getCompletionCode());
		// Turns are numbered per session, so request id 3 is not a turn.
		assertNull(dao.getRecognition("7.1", 3));
	}

	@Test
	public void aBadTimestampAndAnAudioLineWithoutTurnLoseNoLaterData() throws Exception {
		// The first stamp has no seconds or milliseconds; the recognition of 7.1 at 09:00:01 must
		// still be stored.
		parse("[10/12/05 09:00 EDT] 0000002a RTSPBridge    > RTSPBridgeImpl handleEvent ENTRY [sid=6.1]\n" + String.format(recognize, 1)
				+ String.format(head, 1) + String.format(recognize, 1)
				+ "[10/12/05 09:00:02:000 EDT] 0000002a MediaConv     > AudioStartRecording: [sid=7.1] CWV/audio/7.1.1.ep.pcm\n"
				+ String.format(head, 3) + String.format(complete, 1));
		RecognitionComplete[] completes = dao.getRecognitionCompletes("7.1");
		assertEquals(1, completes.length);
		// Request at 09:00:01, completion at 09:00:03, so 2.0 seconds.
		assertEquals("later dates still parse", 2.0, completes[0].getDuration(), 0.001);
		// The expected name is built from session 7.1 and turn 1, not the ep file the audio line
		// names.
		assertEquals("CWV/audio/7.1.1.mc.asr.pcm", completes[0].getFilename());
	}
}
