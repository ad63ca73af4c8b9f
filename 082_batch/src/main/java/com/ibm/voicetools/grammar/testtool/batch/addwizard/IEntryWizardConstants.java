/*
 * Holds the constants the add-entry wizard shares: manifest extensions, file dialog filter labels
 * and patterns, and integer codes for entry category and entry type.
 */
package com.ibm.voicetools.grammar.testtool.batch.addwizard;

public interface IEntryWizardConstants {
	String GRAMMAR_MANIFEST_EXTENSION = ".gmf";
	String AUDIO_MANIFEST_EXTENSION = ".xcr";

	/**
	 * Each names array runs parallel to the patterns array below it: FileDialog shows label i for
	 * pattern i, so the two must keep the same length and order.
	 */
	static final String[] GRAMMAR_FILTER_NAMES = {"Grammar Files (*.grxml;*.gram;*.gra;*.abnf)", "SRGS-XML Grammar (*.grxml)", "SRGS ABNF Grammar (*.gram;*.gra;*.abnf)", "All Files (*.*)"};
	static final String[] GRAMMAR_FILTER_EXTS = { "*.grxml;*.gram;*.gra;*.abnf", "*.grxml", "*.gram;*.gra;*.abnf", "*.*"};

	static final String[] AUDIO_FILTER_NAMES = {"Audio Files (*.ulw;*.alw;*.pcm;*.au;*.vox;*.bin)", "All Files (*.*)"};
	static final String[] AUDIO_FILTER_EXTS = { "*.ulw;*.alw;*.pcm;*.au;*.vox;*.bin", "*.*"};

	static final String[] GRAMMAR_MANIFEST_NAMES = {"Grammar Manifest (*.gmf)", "All Files (*.*)"};
	static final String[] GRAMMAR_MANIFEST_EXTS = { "*.gmf", "*.*"};

	static final String[] AUDIO_MANIFEST_NAMES = {"Audio Manifest (*.xcr)", "All Files (*.*)"};
	static final String[] AUDIO_MANIFEST_EXTS = { "*.xcr", "*.*"};

	/**
	 * Chooses between grammar and audio filters, manifests and checks.
	 */
	final int CATEGORY_GRAMMAR	= 0;
	final int CATEGORY_AUDIO	= 1;

	/**
	 * Codes stored in selectedType, one for each radio button.
	 */
	final int TYPE_MANIFEST 	= 0;
	final int TYPE_FILE 		= 1;
	final int TYPE_DIRECTORY 	= 2;
	final int TYPE_URI 		= 3;

	final int TYPE_MANIFEST_CONVERT 		= 4;
	/**
	 * An alias with the same value, 4.
	 */
	final int TYPE_MANIFEST_CONV 		= TYPE_MANIFEST_CONVERT;
}
