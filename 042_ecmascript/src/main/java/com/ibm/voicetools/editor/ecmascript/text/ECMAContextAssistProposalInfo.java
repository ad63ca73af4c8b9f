package com.ibm.voicetools.editor.ecmascript.text;

/**
 * A content assist entry: the name inserted, its description, and what the proposal list shows.
 */
public class ECMAContextAssistProposalInfo {
	public String name;
	public String description;
	public String displayInfo;

	public ECMAContextAssistProposalInfo() {
	}

	/** Shows the name itself. */
	public ECMAContextAssistProposalInfo(String name, String description) {
		this(name, description, name);
	}

	public ECMAContextAssistProposalInfo(String name, String description, String displayInfo) {
		this.name = name;
		this.description = description;
		this.displayInfo = displayInfo;
	}

	public ECMAContextAssistProposalInfo(ECMAContextAssistProposalInfo info) {
		this(info.name, info.description, info.displayInfo);
	}
}
