package com.ibm.voicetools.tests.lexicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.Test;

import com.ibm.voicetools.ide.VoiceToolkit;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.LexiconManager;

/** The build steps of the exception dictionary and pool builders, which run the speech engine's tools through noconsol. */
public class EngineToolsBuildTest {

	@Test
	public void buildRunsTheEngineToolsOnDictionaryAndPool() throws Exception {
		IProject project = Projects.create("engineToolsTest", "com.ibm.voicetools.manager.eci.eci",
				"com.ibm.voicetools.manager.pool.pbs");
		try {
			Projects.file(project, "names.eci", "hello `[.1hEl]\n");
			Projects.file(project, "names.pbs", "hello HH AH L OW\n'new york' N UW Y AO R K\n");
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			// buildeci writes the engine's dictionary beside the .eci; the builder copies it for the AIX server
			assertEquals("hello `[.1hEl]\n", Projects.text(project.getFile("names.dct")));
			assertTrue(project.getFile("dictAIX/names.dct").exists());
			assertEquals("", Projects.markerLines(project.getFile("names.eci"), "com.ibm.voicetools.manager.eci.ecimarker"));
			// buildpol builds the pool the builder's .pol file describes; vvconv converts it for the AIX server
			String locale = VoiceToolkitPlugin.getDefaultRecoLocale(new LexiconManager(project).getLocale().toString());
			assertEquals("hello HH AH L OW\n'new york' N UW Y AO R K\n",
					Projects.text(project.getFile("pools/" + locale + "/names.pool")));
			assertTrue(project.getFile("poolsAIX/" + locale + "/names.pool").exists());
			assertEquals("", Projects.markerLines(project.getFile("names.pbs"), "com.ibm.voicetools.manager.pool.pbsmarker"));
		} finally {
			Projects.delete(project);
		}
	}

	@Test
	public void toolsRunInTheEnvironmentNoconsolReports() {
		assertNotNull(VoiceToolkit.getVoiceToolkitEnvironment());
		List<String> environment = Arrays.asList(VoiceToolkit.getVoiceToolkitEnvironment());
		assertTrue(environment.contains("PATH=" + System.getenv("PATH")));
		assertTrue(environment.contains("HOME=" + System.getenv("HOME")));
	}
}
