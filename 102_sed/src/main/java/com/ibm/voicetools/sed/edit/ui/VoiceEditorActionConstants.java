package com.ibm.voicetools.sed.edit.ui;

/**
 * string identifiers of action ids, menu groups, toolbar groups, etc.
 */
public interface VoiceEditorActionConstants {

	public static final String copyright = "(c) Copyright Example Corporation 2001.";

	// menu and toolbar contribution groups

	public static final String GROUP_NAME_MENU_ADDITIONS = "MenuAdditions";
	/**
	 * Group names are matched as plain strings, so renaming one detaches any contribution that
	 * refers to the old value.
	 */
	public static final String GROUP_NAME_TOOLBAR_ADDITIONS = "ToolbarAdditions";
	
	// action bundle keys
	public static final String ACTION_NAME_CONTENT_ASSIST_PROPOSAL = "ContentAssistProposal";
	/**
	 * Each value is used as a lookup key, so changing a string changes which bundle entry is
	 * found.
	 */
	public static final String ACTION_NAME_CLEANUP_DOCUMENT = "CleanupDocument";
	public static final String ACTION_NAME_FORMAT_DOCUMENT = "FormatDocument";
	public static final String ACTION_NAME_FORMAT_ACTIVE_ELEMENTS = "FormatActiveElements";
	public static final String ACTION_NAME_ADD_BREAKPOINTS = "AddBreakpoints";
	public static final String ACTION_NAME_MANAGE_BREAKPOINTS = "ManageBreakpoints";

	/**
	 * Separator for dotted keys, e.g. a prefix, DOT and an action name joined together.
	 */
	public static final String DOT = "."; //$NON-NLS-1$
}
