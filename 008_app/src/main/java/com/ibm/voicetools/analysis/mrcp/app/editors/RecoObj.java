/*
 * Holds one recognition request's values, filled in from a log by other code. These include ids,
 * timing, result, header values, grammars and the line where the request appears. Columns_Name
 * gives 32 shared column titles. Fields set to "" start empty, while the header fields start null
 * until assigned.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import java.util.ArrayList;

public class RecoObj {

	
	/**
	 * Titles in display order: index 0 is the session id and index 1 the request id.
	 */
	public static String [] Columns_Name = {
	  "Session Id", 
	  "Request Id", 
	  "Content_type", 
	  "Started", 
	  "Ended", 
	  "Completed", 
	  "Confidence", 
	  "Mode", 
	  "Phrase", 
	  "Confidence_threshold", 
	  "Sensitivity_level",
	  "Speed_vs_accuracy",
	  "N_best_list_length",
	  "No_input_timeout",
	  "Recognition_timeout",
	  "Waveform_url",
	  "Completion_cause",
	  "Recognizer_context_block",
	  "Recognizer_start_timers",
	  "Vendor_specific",
	  "Speech_complete_timeout",
	  "Speech_incomplete_timeout",
	  "Dtmf_interdigit_timeout",
	  "Dtmf_term_timeout",
	  "Dtmf_term_char",
	  "Fetch timeout",   
	  "Failed uri",
	  "Failed_uri_cause",
	  "Save_waveform",
	  "New_audio_channel",
	  "Speech_language",
	  "Logging_tag"
	  };

	
	public String session = "";
	public String mid = "";
	public String content_type;
	public String started = "";
	public String ended = "";
	public boolean completed = false;
	public String confidence_threshold;
	public String sensitivity_level;
	public String speed_vs_accuracy;
	public String n_best_list_length;
	public String no_input_timeout;
	public String recognition_timeout;
	public String waveform_url;
	/**
	 * Starts empty, which Filter treats as unsuccessful, because only the exact value "success"
	 * counts as successful.
	 */
	public String completion_cause = "";
	public String recognizer_context_block;
	public String recognizer_start_timers;
	public String vendor_specific;
	public String speech_complete_timeout;
	public String speech_incomplete_timeout;
	public String dtmf_interdigit_timeout;
	public String dtmf_term_timeout;
	public String dtmf_term_char;
	public String fetch_timeout;
	public String failed_uri;
	public String failed_uri_cause;
	public String save_waveform;
	public String new_audio_channel;
	public String speech_language;
	public String content_base;
	public String logging_tag;
	
	public String confidence = "";
	public String mode = "";
	public String phrase = "";
	
	public String audioFile = null; 
	
	/**
	 * Each record gets its own empty list.
	 */
	public ArrayList grammars = new ArrayList ();
	
	/**
	 * -1 means no line has been recorded; OpenLogDlg selects this index only when it is below the
	 * list's item count.
	 */
	public int lineInTheFile = -1;
	
	public RecoObj (String session, String mid) {
		this.session = session;
		this.mid = mid;
	}
}
