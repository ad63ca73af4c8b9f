package com.ibm.voicetools.tests.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

import com.ibm.voicetools.debug.vxml.runtime.WASAdminClient;
import com.ibm.voicetools.debug.vxml.runtime.actions.StartVoiceServerAction;
import com.ibm.voicetools.engines.mrcp.jmx.TTSVoiceFinder;
import com.ibm.voicetools.engines.mrcp.jmx.WVSJMXClient;

/**
 * The runtime's job starts the local (stand-in) voice server and follows its state; the server's JMX
 * client, contributed to the MRCP engines, then reads the voices the server has.
 */
public class VoiceServerTest {

	@Test
	public void theStartJobStartsTheServerAndItsClientReadsTheVoices() throws Exception {
		WASAdminClient admin = WASAdminClient.getInstance();
		if (admin.getServerStatus() != WASAdminClient.STARTED) {
			Job job = new StartVoiceServerAction("Starting the voice server");
			job.schedule();
			assertTrue(DebugSessionTest.waitFor(90000, () -> job.getResult() != null));
			assertEquals(IStatus.OK, job.getResult().getSeverity());
		}
		assertEquals(WASAdminClient.STARTED, admin.getServerStatus());

		WVSJMXClient client = WVSJMXClient.getClient("localhost", null);
		assertNotNull(client);
		assertEquals("com.ibm.voicetools.wvsjmx.v61.WVSJMX61", client.getClass().getName());
		assertEquals("rtsp://localhost/media/synthesizer", client.getObject("com.ibm.voice.server.rtspbridge.synthurl"));
		// the stand-in's synthesizer is espeak-ng: its English voices, beside the default voice
		assertTrue(new TTSVoiceFinder("localhost").getVoices("en-US").length > 1);
	}
}
