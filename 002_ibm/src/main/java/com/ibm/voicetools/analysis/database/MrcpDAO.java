/*
 * Declares the storage operations for sessions, grammars, recognitions, recognition completes and
 * results, packages, vocabularies and syntheses. Most records are addressed by a recognizer
 * session id string. Per-request records take that id together with an int request id.
 * MrcpDAOFactory registers implementations under string ids, and its entry point registers a
 * Hsqldb_MrcpDAO. Two listener methods let callers register for session and recognition-complete
 * changes.
 */
package com.ibm.voicetools.analysis.database;

import com.ibm.voicetools.analysis.model.grammar.Grammar;
import com.ibm.voicetools.analysis.model.recognition.Parameters;
import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionCompleteChangedListener;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.model.session.MrcpSessionChangedListener;
import com.ibm.voicetools.analysis.model.synthesis.Synthesis;

import java.util.Date;

public interface MrcpDAO {
      /**
       * MrcpDAOFactory.setMrcpDAO passes the registry key here before storing the object, so an
       * implementation can report that key from getDaoId.
       */
      public void setDaoId(String name);
      public String getDaoId();
      public void commit();
      public void destroy();
      public void shutdown();
      public MrcpSession getSession(final String recognizerSessionId);
      public void updateSession(MrcpSession session);
      /**
       * Takes only an id and a date rather than a session object; the factory's entry point calls
       * it twice with the same id.
       */
      public void createOrUpdateSession(String recognizerSessionId, Date date);
      /**
       * Two overloads: one limited to a from/to date range, one with no limit.
       */
      public MrcpSession [] getSessions(Date fromDate, Date toDate);
      public MrcpSession [] getSessions();
      public int getSessionCount();
      public void addRecoCompleteChangedListener(RecognitionCompleteChangedListener listener);
      public void addSessionChangedListener(MrcpSessionChangedListener listener);
      public Date getEarliestStartTime();
      public Date getLatestStartTime();
      public void createParameters(Parameters parameters);
      /**
       * Per-request lookups such as this one key on the session id plus the int request id, the
       * same pair used for recognitions, completes, results, recordings and vocabularies.
       */
      public Parameters getParameters(String recognizerSessionId, int requestId);
      /**
       * Grammars are looked up by session id and grammar name, while getSessionIdsForGrammar and
       * the getRecognitionCountForGrammar overloads take a grammar URI instead.
       */
      public Grammar getGrammar(final String recognizerSessionId, final String grammarName);
      public Grammar[] getGrammarsForSession(final String recognizerSessionId);
      public void createOrUpdateGrammar(String recognizerSessionId, String grammarName, String grammarURI, String grammarText);
      public int getGrammarCount();
      public Grammar [] getGrammars();
      public String [] getUniqueGrammarDetails();
      public String [] getUniqueGrammarDetailsForSession(final String recognizerSessionId);
      public Grammar[] getGrammarsForRecognition(final String recognizerSessionId, final int requestId);
      public String [] getSessionIdsForGrammar(final String grammarURI);
      public int getRecognitionCountForGrammar(String grammarUri);
      public int getRecognitionCountForGrammar(String grammarUri, String recognizerSessionId);
      public Recognition getRecognition(final String recognizerSessionId, final int requestId);
      public int getLastTurnForSession(final String recognizerSessionId);
      public void createOrUpdateRecognition(Recognition recognition);
      public Recognition[] getRecognitions();
      public Recognition[] getRecognitions(String recognizerSessionId);
      public int getRecognitionCount();
      public int getRecognitionCountForSession(String recognizerSessionId);
      /**
       * Overloaded for both Recognition and RecognitionComplete, so a caller holding either type
       * can store a transcription.
       */
      public void saveTranscription(Recognition recognition);
      public void saveTranscription(RecognitionComplete recoComplete);
      public void saveAccuracy(RecognitionComplete recoComplete);
      public void saveInGrammar(RecognitionComplete recoComplete);
      public void addGrammarToRecognition(Recognition recognition, final String grammarName);
      public void createRecognitionComplete(RecognitionComplete recoComplete);
      public void saveRecordingFileName(String recognizerSessionId, int requestId, String recordingFilename, String recordingDirectory);
      public RecognitionComplete getRecognitionComplete(String recognizerSessionId, int requestId);
      public RecognitionComplete [] getFailedRecognitionCompletes();
      public RecognitionComplete [] getRecognitionCompletes();
      public RecognitionComplete [] getRecognitionCompletes(String recognizerSessionId);
      /**
       * The grammar-filtered lookups come in two argument orders: session then grammar name here,
       * grammar name then session in getRecognitionCompletesForGrammar.
       */
      public RecognitionComplete [] getRecognitionCompletes(String recognizerSessionId, String grammarName);
      public RecognitionComplete [] getRecognitionCompletesForGrammar(final String grammarName);
      public RecognitionComplete [] getRecognitionCompletesForGrammar(final String grammarName, final String recognizerSessionId);
      public void addRecognitionResult(final RecognitionResult recognitionResult, final String recognizerSessionId, final int requestId);
      public RecognitionResult[] getRecognitionResults(final String recognizerSessionId, final int requestId);
      public void cleanSessionIfExists(String recognizerSessionId);
      public void addPackage(String recognizerSessionId, String packageName);
      public void addPackage(String recognizerSessionId, String packageName, String packageVersion);
      /**
       * The session id is passed here under the name executionId, in the position that
       * recognizerSessionId takes elsewhere.
       */
      public String[] getPackagesForRecognition(String executionId, int requestId);
      public void createOrUpdateRecognitionComplete(RecognitionComplete recoComplete);
      public void addVocabForRecognition(String recognizerSessionId, int requestId, String vocabularyUsed);
      /**
       * Unlike the other transcription methods, this takes no session or request id, only log_type
       * and speech strings.
       */
      public void updateTranscription(String log_type, String speech);
      public void createSynthesis(Synthesis synthesis);
      public void updateSynthesis(Synthesis synthesis);
      public Synthesis[] getSyntheses();
      public Synthesis[] getSyntheses(String recognizerSessionId);
      /**
       * Narrows the syntheses of one session to a single request id.
       */
      public Synthesis[] getSessionSynthesesByRequestID(String recognizerSessionId, int requestId);
}
