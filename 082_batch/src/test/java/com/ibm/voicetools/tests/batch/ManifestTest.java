/*
 * Checks GrammarTest's manifest helpers against files made in a temporary folder.
 * convertToManifest writes an audio (.xcr) or grammar (.gmf) manifest from a folder or a single
 * file. getAudioFilesInManifest and getGrammarFilesInManifest read the listed paths back. Files of
 * other kinds, such as .txt, are left out, and a jar or URI base location fails isValidBaseLoc.
 */
package com.ibm.voicetools.tests.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTest;
import com.ibm.voicetools.grammar.testtool.batch.manifest.Manifest;

/** Grammar (.gmf) and audio (.xcr) manifests: made from a folder or a file, read back to the files they list. */
public class ManifestTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Writes a one-byte file under the temporary root, creating its parent folders first, so tests
	 * can name nested paths such as audio/a.au.
	 */
	File file(String name) throws Exception {
		File f = new File(dir.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[1]);
		return f;
	}

	@Test
	public void anAudioManifestListsTheFolderAudioAgainstItsBaseLocation() throws Exception {
		File a = file("audio/a.au"), b = file("audio/b.ulw");
		file("audio/notes.txt");
		File xcr = new File(dir.getRoot(), "audio/audio.xcr");
		assertTrue(GrammarTest.convertToManifest(null, xcr.getPath(), a.getParent()));
		// A manifest kept in the audio folder itself begins with "." and CRLF as its base location
		// line.
		assertTrue(new String(Files.readAllBytes(xcr.toPath()), "UTF-8").startsWith(".\r\n"));
		List listed = GrammarTest.getAudioFilesInManifest(xcr);
		// The tests assert no listing order, so the list is sorted before it is compared.
		Collections.sort(listed);
		assertEquals(Arrays.asList(a.getPath(), b.getPath()), listed);
		assertTrue(GrammarTest.isValidBaseLoc(xcr));

		// a manifest elsewhere names the audio folder as its base location
		File other = new File(dir.getRoot(), "tests.xcr");
		// Given a single file rather than a folder, the manifest lists only that file.
		assertTrue(GrammarTest.convertToManifest(null, other.getPath(), a.getPath()));
		assertEquals(Arrays.asList(a.getPath()), GrammarTest.getAudioFilesInManifest(other));
	}

	@Test
	public void aGrammarManifestListsItsGrammarsBesideIt() throws Exception {
		File g = file("g/drink.grxml"), h = file("g/answer.gram");
		file("g/drink.txt");
		File gmf = new File(g.getParent(), "grammars.gmf");
		assertTrue(GrammarTest.convertToManifest(null, gmf.getPath(), g.getParent()));
		List listed = GrammarTest.getGrammarFilesInManifest(gmf);
		Collections.sort(listed);
		// After sorting, answer.gram comes before drink.grxml.
		assertEquals(Arrays.asList(h.getPath(), g.getPath()), listed);
	}

	@Test
	public void aJarOrUriBaseLocationIsNoValidBaseAndWrongEntriesAreRefused() throws Exception {
		File jar = new File(dir.getRoot(), "jar.xcr");
		// The first line is the base location, here a jar path, followed by one entry.
		Files.write(jar.toPath(), "C:/audio/clips.jar\r\na.au\r\n".getBytes("UTF-8"));
		assertFalse(GrammarTest.isValidBaseLoc(jar));
		File uri = new File(dir.getRoot(), "uri.xcr");
		Files.write(uri.toPath(), "http://localhost/audio/\r\na.au\r\n".getBytes("UTF-8"));
		assertFalse(GrammarTest.isValidBaseLoc(uri));
		// Entries under a URI base are still read back joined to it, even though the base is not
		// valid.
		assertEquals(Arrays.asList("http://localhost/audio/a.au"), GrammarTest.getAudioFilesInManifest(uri));

		// a grammar is no entry of an audio manifest, and nothing is made of a manifest
		assertNull(new Manifest(new File(dir.getRoot(), "x.xcr"), "drink.grxml").getManifest());
		assertFalse(new File(dir.getRoot(), "x.xcr").exists());
		// Converting the audio manifest jar.xcr into a grammar manifest returns false.
		assertFalse(GrammarTest.convertToManifest(null, new File(dir.getRoot(), "y.gmf").getPath(), jar.getPath()));
	}
}
