/*
 * Carries one transcription result to listeners. Only the source is set at construction, so the
 * file, grammar, transcription text and interpretation stay null until their setters are called.
 */
package com.ibm.voicetools.grammar.testtool.batch.events;

import java.util.EventObject;

public class TranscriptionEvent extends EventObject {
	
	//item, transcription, interpretation
	private String file;
	private String grammar;
	private String transcription;
	private String transcriptionInterpretation;
	
    /**
     * Constructs a TranscriptionEvent. 
     *
     */    
	public TranscriptionEvent(Object source) {
		super(source);
	}

	/**
	 * Delegates unchanged to EventObject and returns the object given to the constructor.
	 */
	public Object getSource() {
		return super.getSource();
	}
	
	public String getFile() {
		return this.file;
	}
	
	public String getGrammar() {
		return this.grammar;
	}	

	public String getTranscription() {
		return this.transcription;
	}
	
	public String getTranscriptionInterpretation() {
		return this.transcriptionInterpretation;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	public void setGrammar(String grammar) {
		this.grammar = grammar;
	}

	public void setTranscription(String transcription) {
		this.transcription = transcription;
	}
	
	public void setTranscriptionInterpretation(String interpretation) {
		this.transcriptionInterpretation = interpretation;
	}	
}
