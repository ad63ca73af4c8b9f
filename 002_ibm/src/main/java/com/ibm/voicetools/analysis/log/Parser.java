package com.ibm.voicetools.analysis.log;

import com.ibm.voicetools.analysis.database.MrcpDAO;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.database.cloudscape.Cloudscape_MrcpDAO;
import com.ibm.voicetools.analysis.model.recognition.Parameters;
import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.synthesis.Synthesis;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.CollectorDataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An instance of this class is used to parse traces files and generate
 * the database data from the information in the traces.
 */
public class Parser {

	//turns debug messages on/off
	private boolean debug = false;
	//send debug messages to Log
	private boolean logOutput = true;

	private int count = 0;
	private String daoID;
	private DocumentBuilder builder = null;
	private DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	private String m_saveLogTag;	// this log tag is used in default param line
	/* The following field controls how many lines of grammar text are read in */
	private static int MAX_LINES_TO_READ = 1000;

	/* The following formats control how traces are parsed */
	public static final String PARSE_FORMAT_DEFAULT = "MM/dd/yy HH:mm:ss:SSS";
	public static final String PARSE_FORMAT_GMT = "dd/MM/yy HH:mm:ss:SSS";
	public static final String PARSE_FORMAT_DOTS = "dd.MM.yy HH:mm:ss:SSS";
	public static final String PARSE_FORMAT_DASHES = "yy-MM-dd HH:mm:ss:SSS";
	/* Use this field to see which format was used for parsing */
	public static String PARSE_LAST_FORMAT_USED = "MM/dd/yy HH:mm:ss:SSS";
	private String PARSE_FORMAT_USED = null;
	private boolean parseExceptionLogged;

	private Vector vRestarts = new Vector();

	private String[] recoCache = null;
	private String codec = null;

	private Properties headers = null;

	private HashSet visitedSessions = new HashSet();
	private HashMap sessionCodecs = new HashMap();
	private HashMap sessionTurns = new HashMap();

	public Parser(String daoID) {

		this.daoID = daoID;

	}

	/**
	 * Parses out and returns the date from the first line of the 
	 * passed in String array.  Gets the date string and uses
	 * first the format detected from the date string and, if that fails,
	 * the default SimpleDateFormat pattern to parse the date.
	 * @param lines the String array with the date.
	 * @return the date.
	 * @exception Exception if there is an error.
	 */
	private Date getDateAndTime(String[] lines) throws Exception {

		String dateAndTime = lines[0];

		int opening = dateAndTime.indexOf('[');
		int closing = dateAndTime.indexOf(']', opening + 1);

		dateAndTime = new String(
			dateAndTime.substring(opening + 1, closing));

		Date date = null;
		
		if (PARSE_FORMAT_USED == null) {
			if (dateAndTime.indexOf(".") != -1) {
				PARSE_FORMAT_USED = PARSE_FORMAT_DOTS;
			} else if (dateAndTime.indexOf("GMT") != -1) {
				PARSE_FORMAT_USED = PARSE_FORMAT_GMT;
			} else if (dateAndTime.indexOf("-") != -1) {
				PARSE_FORMAT_USED = PARSE_FORMAT_DASHES;
			} else {
				PARSE_FORMAT_USED = PARSE_FORMAT_DEFAULT;
			}

			PARSE_LAST_FORMAT_USED = PARSE_FORMAT_USED;
		}
		
		SimpleDateFormat parser =
			new SimpleDateFormat(PARSE_FORMAT_USED + " z");
		
		try {
			date = parser.parse(dateAndTime);
		} catch (ParseException e) {
			if (!parseExceptionLogged) {
				Log.log(Parser.class, e);
			}
			
			parser = new SimpleDateFormat();
			PARSE_LAST_FORMAT_USED = parser.toPattern();
		
			try {
				date = parser.parse(dateAndTime);
			} catch (ParseException e2) {
				if (!parseExceptionLogged) {
					Log.log(Parser.class, e2);
					
					parseExceptionLogged = true;
				}
			}
		}
		
		return date;
	}

	/**
	 * Returns the session id for the passed in String array.
	 * Gets the sid attribute if it exists or, if it's not there,
	 * the value that comes after one of the strings "RTSPBridgeImpl handleEvent",
	 * "RTSPBridgeImpl tearDownSynthesizer" or "RTSPBridgeImpl tearDownRecognizer"
	 * in the first line of the String array.
	 * @param lines the String array.
	 * @return the session id.
	 * @exception Exception if there is an error.
	 */
	private String getSessionId(String[] lines) throws Exception {

		// Session id will be in the first line
		if (lines.length == 0) {
			return null;
		}

		String session = null;

		int index = lines[0].indexOf("sid=");

		String[] extraTokens =
			{
				"RTSPBridgeImpl handleEvent ",
				"RTSPBridgeImpl tearDownSynthesizer ",
				"RTSPBridgeImpl tearDownRecognizer " };

		if (index < 0) {
			for (int i = 0; i < extraTokens.length; i++) {
				index = lines[0].indexOf(extraTokens[i]);
				if (index >= 0) {
					session =
						new String(
							lines[0].substring(index + extraTokens[i].length()));
					session = new String(session.substring(0, session.indexOf(' ')));

					break;
				}
			}

		} else {
			session = new String(lines[0].substring(index + 4));
			session = new String(session.substring(0, session.indexOf(']')));
		}

		if (session != null && session.equalsIgnoreCase("null")) {
			session = null;
		}

		return session;
	}

	/**
	 * Gets the session id from the passed in String array.  Uses getSessionId
	 * (lines) and then checks if the session id has already been visited.
	 * If so, removes the element with this session id from the given
	 * MrcpDAO (which is the DAO for the database where all
	 * this information is stored) and also removes
	 * the session id from the set of visited sessions.
	 * @param lines the String array.
	 * @param dao the Data Access Object for the database.
	 * @return the session id.
	 * @exception Exception if there is an error.
	 */
	private String getSessionId(String[] lines, MrcpDAO dao) throws Exception {

		String session = getSessionId(lines);
		
		if (session != null && visitedSessions.contains(session)) {

			//This is a repeat so we clean the session
			CPrint("Removing " + session);
			dao.cleanSessionIfExists(session);

			visitedSessions.remove(session);

		}

		return session;
	}

	/**
	 * Takes the information from the passed in String array and adds
	 * a RecognitionComplete element to the recognition element in the
	 * database/DAO with the appropriate session id.
	 * @param lines the String array with recognition information.
	 * @param session the session id.
	 * @param date the date of the event.
	 */
	private void parseRecoCompleteMessage(
								String[] lines, 
								String session, 
								Date date) { 
									
		CPrint("CALLBACK >> RecoCompleteMessage");

		try {

			MrcpDAO dao = MrcpDAOFactory.getMrcpDAO(this.daoID);

			Integer t = (Integer) sessionTurns.get(session);

			int turn = (t == null) ? dao.getLastTurnForSession(session) : t.intValue();

			RecognitionComplete rc = new RecognitionComplete();
			rc.setEndTime(date);

			int index = 2;

			while (index < lines.length) {
				if (lines[index].length() == 0) {
					index++;
					break;
				}

				if (lines[index].startsWith("completion-cause: ")) {
					rc.setCompletionCode(
						new String(
							lines[index].substring(
								lines[index].lastIndexOf(' ')).trim()));
				}

				index++;
			}

			if (index >= lines.length) {
				return;
			}

			if (rc.getCompletionCode().equalsIgnoreCase("success")) {

				String xml = new String();

				while (index < lines.length) {
					xml += lines[index++];
				}

				try {
					if (builder == null) {
						builder = domFactory.newDocumentBuilder();
					}
					Document doc = builder.parse(new InputSource(new StringReader(xml)));
	
					NodeList nl =
						doc.getDocumentElement().getChildNodes();
	
					for (int i = 0; i < nl.getLength(); i++) {
						Node node = nl.item(i);
	
						if (node.getNodeName().equalsIgnoreCase("interpretation")) {
							RecognitionResult r = new RecognitionResult();
							Element interpretation = (Element) node;
							r.setGrammarId(interpretation.getAttribute("grammar"));
							r.setConfidence(
								Integer.valueOf(interpretation.getAttribute("confidence")));
	
							NodeList results = interpretation.getChildNodes();
	
							for (int j = 0; j < results.getLength(); j++) {
								Node result = results.item(j);
								if (result != null
									&& !result.getNodeName().equalsIgnoreCase("#text")) {
									if (result.getNodeName().equalsIgnoreCase("instance")) {
	
										String string =
											(result.getFirstChild() == null
												|| result.getFirstChild().getNodeValue() == null)
												? "" : result.getFirstChild().getNodeValue();
	
										if (string != null) {
											string = string.trim();
											if (string.length() == 0) {
												//see if we can assemble a composite instance!
	
												NodeList nnl = result.getChildNodes();
	
												if (nnl != null && nnl.getLength() > 0) {
													for (int k = 0; k < nnl.getLength(); k++) {
														Node n = nnl.item(k);
														if (n.getNodeType() == Node.ELEMENT_NODE
															&& n.getFirstChild() != null) {
															string +=
																n.getNodeName()
																	+ ":"
																	+ n
																		.getFirstChild()
																		.getNodeValue()
																		.trim()
																	+ " ";
														}
													}
												}
												string = string.trim();
											}
	
											r.setInterpretation(string);
										}
									} else if (result.getNodeName().equalsIgnoreCase("input")) {
										r.setMode(((Element) result).getAttribute("mode"));
										String input =
											result.getFirstChild().getNodeValue();
										if (input != null) {
											r.setInput(input.trim());
										}
									}
								}
							}
	
							dao.addRecognitionResult(r, session, turn);
	
						}
					}
				} catch (Exception e) {
					CPrint(e); 
				}
			} 

			Recognition reco = dao.getRecognition(session, turn);

			if (reco == null) {
				CPrint("Missing recognize request for session: " + session);
				CPrint("Time: " + date);
				// Dropped: the recognition_complete row needs its recognize request.
				return;
			}

			dao.createOrUpdateRecognition(reco);

			rc.setRecognition(reco);
			float duration = (rc.getEndTime().getTime() - reco.getStart_time().getTime()) / 1000.0F;
			rc.setDuration(duration);

			dao.createOrUpdateRecognitionComplete(rc);

		} catch (Exception e) {
			CPrint(e);
			CPrint(lines);
		}

	}

	private void CPrint(String s) {
		if (debug) {
			if (logOutput) {
				Log.log(this, s);
			} else {
				System.out.println(s);
			}
		}
	}

	private void CPrint(String[] lines) {
		if (debug) {
			for (int i = 0; i < lines.length; i++) {
				if (logOutput) {
					Log.log(this, lines[i]);
				} else {
					System.out.println(lines[i]);
				}
			}
		}
	}

	private void CPrint(Exception e) {
		if (debug) {
			if (logOutput) {
				Log.log(this, e);
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the information from the passed in String array with an announce 
	 * message and creates the appropriate Grammar, Parameter, Recognition 
	 * and Synthesis elements in the passed Data Access Object 
	 * for the database.  
	 * @param lines the String array with the information.
	 * @param dao the Data Access Object for the database.
	 * @param session the session id.
	 * @param date the date of the event.
	 */
	private void parseAnnounceMessage(
		String[] lines,
		MrcpDAO dao,
		String session,
		Date date) {

		int index = 2;

		while (index < lines.length) {
			if (lines[index].length() == 0) {
				index++;
				break;
			}
			index++;
		}

		if (index >= lines.length) {
			return;
		}

		if (headers == null) {
			headers = new Properties();
		} else {
			headers.clear();
		}

		String command = lines[index];
		String s = "";

		//initialize headers
		index++;

		while (index < lines.length) {
			if (lines[index].length() == 0) {
				index++;
				break;
			}

			String key =
				new String(
					lines[index]
						.substring(0, lines[index].indexOf(':'))
						.trim()
						.toLowerCase());

			String value =
				new String(
					lines[index].substring(lines[index].indexOf(':') + 1).trim());
			s += (key + "=" + value + "\n");
			headers.put(key, value);
			index++;
		}

		while (index < lines.length) {
			if (lines[index].length() > 0) {
				break;
			}

			index++;
		}

		CPrint("COMMAND >> " + command);
		CPrint("HEADERS >> " + s);

		s = "";

		if (command.startsWith("DEFINE-GRAMMAR ")) {
			String uri = headers.getProperty("content-location");

			if (uri != null && uri.trim() != "") {
				s = "* " + uri + "\n \n";
			}

			if (index < lines.length && !lines[index].startsWith("PKG")) {
				boolean isFirst = true;

				while (true) {
					if (index >= lines.length
						|| index >= MAX_LINES_TO_READ) {
						break;
					}

					if (lines[index].length() <= 0) {
						index++;
						continue;
					}

					if (isFirst) {
						isFirst = false;
						if (uri != null && uri.equals(lines[index])) {
							s = lines[index] + "\n";
						} else {
							s += (lines[index] + "\n");
						}
						index++;
						continue;
					}

					if (s.length() + lines[index].length() < 2000) {
						s += (lines[index] + "\n");
						index++;
					} else {
						s +=
							"------- Grammar exceeds 2000 characters ---------";
						break;
					}
				}

				if (isFirst) {
					s = s.substring(2);
				}

				String base = headers.getProperty("content-base");

				if (base != null
					&& base.length() > 0
					&& s.indexOf(':') == -1) {
					int slashIndex = base.lastIndexOf('/');

					if (slashIndex == -1) {
						s = base + '/' + s;
					} else {
						s = base.substring(0, slashIndex + 1) + s;
					}
				}
			}

			String gid = "session:" + headers.getProperty("content-id");

			CPrint(
				"Grammar session "
					+ gid
					+ " : length "
					+ lines.length);

			dao.createOrUpdateGrammar(
				session,
				gid,
				headers.getProperty("speech-language"),
				s);

		} else if (command.startsWith("RECOGNIZE ")) {
			Recognition reco = new Recognition();
			reco.setSession(session);
			String gid = headers.getProperty("content-id");

			Integer t = (Integer) sessionTurns.get(session);

			int turn = (t == null) ? dao.getLastTurnForSession(session) : t.intValue();

			reco.setTurn(turn + 1);
			reco.setLanguage(headers.getProperty("speech-language"));
			reco.setStart_time(date);
			reco.setContentId(gid);
			dao.createOrUpdateRecognition(reco);

			if (headers.getProperty("sensitivity-level") != null
				&& headers.getProperty("sensitivity-level").trim() != "") {
				Parameters param = new Parameters();
				param.setSession(session);
				param.setTurn(turn + 1);
				param.setSensitivityLevel(headers.getProperty("sensitivity-level"));
				param.setSpeedVsAccuracy(headers.getProperty("speed-vs-accuracy"));
				param.setSpeechCompleteTimeout(
					headers.getProperty("speech-complete-timeout"));
				param.setSpeechIncompleteTimeout(
					headers.getProperty("speech-incomplete-timeout"));
				param.setRecognitionTimeout(headers.getProperty("recognition-timeout"));
				param.setDtmfTermTimeout(headers.getProperty("dtmf-term-timeout"));
				param.setNBestListLength(headers.getProperty("n-best-list-length"));
				param.setConfidenceThreshold(
					headers.getProperty("confidence-threshold"));
				param.setNoInputTimeout(headers.getProperty("no-input-timeout"));
				param.setDtmfInterdigitTimeout(
					headers.getProperty("dtmf-interdigit-timeout"));
				param.setDtmfTermChar(headers.getProperty("dtmf-term-char"));
				if (headers.getProperty("logging-tag") != null
					&& headers.getProperty("logging-tag").trim().length() > 0) {
					param.setLoggingTag(headers.getProperty("logging-tag"));
				} else {
					param.setLoggingTag(m_saveLogTag);
				}

				dao.createParameters(param);
			}

			String content = "";

			while (index < lines.length) {
				if (lines[index].length() > 0) {
					if (gid != null) {
						content += (lines[index] + "\n");
					} else {
						String grammarName = lines[index];

						if (!lines[index].startsWith("session:")) {
							dao.createOrUpdateGrammar(
								session,
								grammarName,
								headers.getProperty("speech-language"),
								lines[index]);
							dao.addGrammarToRecognition(reco, grammarName);
						} else {
							dao.addGrammarToRecognition(reco, lines[index]);
						}
					}
				}
				index++;
			}

			if (gid != null) {
				String gName = "session:" + gid;
				dao.createOrUpdateGrammar(
					session,
					gName,
					null,
					content);

				dao.addGrammarToRecognition(reco, gName);
			}

		} else if (command.startsWith("SET-PARAMS ")) {
			int count = 0;
			Parameters param = new Parameters();
			param.setSession(session);
			Integer t = (Integer) sessionTurns.get(session);
			int turn = (t == null) ? dao.getLastTurnForSession(session) : t.intValue();

			param.setTurn(turn + 1);
			if (headers.getProperty("sensitivity-level") != null) {
				count++;
			}

			param.setSensitivityLevel(headers.getProperty("sensitivity-level"));
			if (headers.getProperty("speed-vs-accuracy") != null) {
				count++;
			}

			param.setSpeedVsAccuracy(headers.getProperty("speed-vs-accuracy"));
			if (headers.getProperty("speech-complete-timeout") != null) {
				count++;
			}

			param.setSpeechCompleteTimeout(
				headers.getProperty("speech-complete-timeout"));
			if (headers.getProperty("speech-incomplete-timeout") != null) {
				count++;
			}

			param.setSpeechIncompleteTimeout(
				headers.getProperty("speech-incomplete-timeout"));
			if (headers.getProperty("recognition-timeout") != null) {
				count++;
			}

			param.setRecognitionTimeout(headers.getProperty("recognition-timeout"));
			if (headers.getProperty("dtmf-term-timeout") != null) {
				count++;
			}

			param.setDtmfTermTimeout(headers.getProperty("dtmf-term-timeout"));
			if (headers.getProperty("n-best-list-length") != null) {
				count++;
			}

			param.setNBestListLength(headers.getProperty("n-best-list-length"));
			if (headers.getProperty("confidence-threshold") != null) {
				count++;
			}

			param.setConfidenceThreshold(
				headers.getProperty("confidence-threshold"));
			if (headers.getProperty("no-input-timeout") != null) {
				count++;
			}

			param.setNoInputTimeout(headers.getProperty("no-input-timeout"));
			if (headers.getProperty("dtmf-interdigit-timeout") != null) {
				count++;
			}

			param.setDtmfInterdigitTimeout(
				headers.getProperty("dtmf-interdigit-timeout"));
			if (headers.getProperty("dtmf-term-char") != null) {
				count++;
			}

			param.setDtmfTermChar(headers.getProperty("dtmf-term-char"));
			if (headers.getProperty("logging-tag") != null
				&& headers.getProperty("logging-tag").trim().length() > 0) {
				param.setLoggingTag(headers.getProperty("logging-tag"));
				m_saveLogTag = headers.getProperty("logging-tag");
				count++;
			}

			if (count > 5) {
				dao.createParameters(param);
			}

		} else if (command.startsWith("RECOGNITION-START-TIMERS ")) {
			//ignore

		} else if (command.startsWith("STOP ")) {
			//ignore

		} else if (command.startsWith("SPEAK ")) {
			s = "";

			while (index < lines.length) {
				if (lines[index].length() > 0) {
					s += (lines[index].trim() + "\n");
				}

				index++;
			}

			s = s.trim();

			CPrint("ssml is (" + s + ")");

			StringTokenizer tok = new StringTokenizer(command);
			int requestId = -1;
			String t = command;

			if (tok.hasMoreTokens()) {
				t = tok.nextToken(); //skip SPEAK

				if (tok.hasMoreTokens()) {
					t = tok.nextToken();
					try {
						requestId = Integer.parseInt(t);
					} catch (Exception e) {
						try {
							requestId =
								(int)((Double.parseDouble(t) % Integer.MAX_VALUE));
						} catch (Exception ex) {
							CPrint(e);
							return;
						}
					}
				}

			}

			Synthesis syn = new Synthesis(session, requestId);
			syn.setStartTime(date);
			syn.setSSML(s);

			try {
				if (builder == null) {
					builder = domFactory.newDocumentBuilder();
				}
				Document doc = builder.parse(new InputSource(new StringReader(s)));

				NodeList nl = doc.getChildNodes();

				s = parseNodes(nl);

				s = s.trim();

			} catch (Exception e) {
				CPrint(e);
			}

			syn.setText(s);

			dao.createSynthesis(syn);

			CPrint("Inserted synthesis");

		} else if (command.startsWith("BARGE-IN-OCCURRED ")) {
			//ignore

		} else if (command.startsWith("GET-PARAMS ")) {
			//ignore request
		} else {
			CPrint("Unknown command: " + command);
		}

	}

	/**
	 * Gets the XML text parsed from the passed in NodeList.
	 * @param nl the NodeList.
	 * @return the parsed XML text.
	 */
	private String parseNodes(NodeList nl) {
		
		String s = "";
		
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeValue() != null) {
				s += nl.item(i).getNodeValue();
			} else {
				NodeList nnl = nl.item(i).getChildNodes();
	
				if (nnl.getLength() > 0) {
					s += parseNodes(nnl);
				} else {
					s += " <" + nl.item(i).getNodeName() + "> ";
				}
			}
		}
		
		return s;
		
	}

	/**
	 * Marks the session of the passed in string array as visited and gets
	 * the audio codec information from it into the value for the current session.
	 * @param lines the String array with the information.
	 * @param dao the Data Access Object for the database.
	 * @param captureAudio if true save the audio recording filename into 
	 * the DAO for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleTeardownMessage(
		String[] lines,
		MrcpDAO dao,
		boolean captureAudio)
		throws Exception {

		CPrint("CALLBACK >> TearDown");

		String line = lines[0];

		String session = getSessionId(lines);

		visitedSessions.add(session);

		if (captureAudio) {
			String c = (String) sessionCodecs.get(session);
			if (c == null) {
				int i = line.indexOf("codec=");

				if (i >= 0) {
					codec = line.substring(i + 6);
					codec = codec.substring(0, codec.indexOf(' '));
					sessionCodecs.put(session, codec);
				}
			} else {
				codec = c; //restore from last
			}

			int i = line.indexOf("captured audio filename=");

			if (i >= 0) {
				line = line.substring(i + 24);
				String rest = line.substring(line.indexOf(session) + session.length() + 1);

				int suffixIndex = rest.indexOf('.');
				
				Integer turn = Integer.valueOf(rest.substring(0, suffixIndex));
				String filename = new String(line);

				// Save the captured audio filename for this session and turn
				dao.saveRecordingFileName(session, turn, codec, filename);
			}
		}
	}

	/**
	 * Gets the vocab name from the passed in string array with a set vocab
	 * message and updates the vocab name in the passed MrcpDAO for the database.
	 * Stores the given turn with the given session in the sessionTurns HashMap.
	 * @param lines the String array with a set vocab message.
	 * @param dao the Data Access Object for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleSmSetVocabsMessage(String[] lines, MrcpDAO dao)
		throws Exception {

		int index = lines[0].indexOf("turn=");

		String turn = null;

		if (index != -1) {
			turn = new String(lines[0].substring(index + 5));
			turn = new String(turn.substring(0, turn.indexOf(']')));
		}
		
		if (turn == null) {
			return;
		}
		
		int t = Integer.parseInt(turn);
		
		String session = getSessionId(lines);
		
		sessionTurns.put(session, new Integer(t));
		
		int start = lines[0].indexOf("SM_SET_VOCABS");
		int end = lines[0].indexOf('<', start);
		
		if (end < 0) {
			return;
		}
		
		start = end;
		
		while (true) {
			start = lines[0].indexOf('<', start + 1);
			if (start < 0) {
				break;
			}
			
			end = lines[0].indexOf('>', start);
			
			if (end < 0)
				return;
			
			int comma = lines[0].indexOf(',', start);
			
			if (comma == -1) {
				return;
			}
			
			String name = lines[0].substring(start + 1, comma);
			
			dao.addVocabForRecognition(session, t, name);

			if ((end > 0) && lines[0].charAt(end + 2) == '>') {
				return; //done!
			}
		}
	}

	/**
	 * Gets the session id from the passed in string array with a write 
	 * to output stream message and updates the codec into the session codec 
	 * HashMap.
	 * @param lines the String array with a write 
	 * to output stream message.
	 * @param dao the Data Access Object for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleWriteToOutputStreamMessage(String[] lines, MrcpDAO dao)
		throws Exception {

		for (int i = 11; i < lines.length && i < 15; i++) {
			if (lines[i].startsWith("m=audio ")) {
				int index = lines[i].indexOf("RTP/AVP ");
				if (index != -1 && lines[i].length() > index + 8) {
					index = lines[i].charAt(index + 8);
					if (index == '0') {
						codec = "G711ulaw";
					} else if (index == '8') {
						codec = "G711alaw";
					} else {
						return;
					}

					String session = getSessionId(lines);
					if (session != null) {
						sessionCodecs.put(session, codec);
					}

					return;
				}
			}
		}

	}

	/**
	 * Gets the vocab and package names from the passed in string array 
	 * with a define grammar message and adds them to the passed in MrcpDAO 
	 * for the database.
	 * @param lines the String array with a define grammar message.
	 * @param dao the Data Access Object for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleDefineGrammarMessage(String[] lines, MrcpDAO dao)
		throws Exception {

		String vocab = "";
		String pkg = "";

		int index = lines[0].indexOf("CWV");

		if (index != -1) {

			pkg = new String(lines[0].substring(index));
			pkg = new String(pkg.substring(0, pkg.indexOf(".pkg") + 4));

			String str = "for vocab '";

			index = lines[0].indexOf(str);

			if (index != -1) {
				index += str.length();
				vocab = new String(lines[0].substring(index));
				vocab = new String(vocab.substring(0, vocab.indexOf("'")));
			} else {
				return;
			}

			//update package
			try {
				dao.addPackage(vocab, pkg);

			} catch (Exception e) {
				CPrint(e);
			}

		}
	}

	/**
	 * Gets the vocab name, content id, and content uri from the passed in 
	 * string array with a load grammar message and adds them to the passed 
	 * in MrcpDAO for the database.
	 * @param lines the String array with a load grammar message.
	 * @param dao the Data Access Object for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleLoadGrammarMessage(String[] lines, MrcpDAO dao)
		throws Exception {

		String vocab = new String();
		String pkg = new String();
		String contentId = new String();
		int index;
		String str;

		str = "contentID=";
		index = lines[0].indexOf(str);

		if (index != -1) {
			index += str.length();
			contentId = lines[0].substring(index);
			contentId = contentId.substring(0, contentId.indexOf(')'));
		} else {
			contentId = "";
		}

		str = "contentURI=";
		index = lines[0].indexOf(str);

		if (index != -1) {
			index += str.length();
			pkg = lines[0].substring(index);
			pkg = pkg.substring(0, pkg.indexOf(')'));
		} else {
			pkg = "";
		}

		str = "name=";
		index = lines[0].indexOf(str);

		if (index != -1) {
			index += str.length();
			vocab = lines[0].substring(index);
			vocab = vocab.substring(0, vocab.indexOf(')'));
		} else {
			vocab = "";
		}

		if (!vocab.equals("")) {
			try {
				dao.addPackage(vocab, contentId, pkg);
			} catch (Exception e) {
				CPrint(e);
			}

		}

	}

	/**
	 * Gets the audio filename from the passed in string array with an 
	 * audio captured message and adds it to the passed in MrcpDAO 
	 * for the database at the correct turn.  Also adds the codec for the 
	 * session.
	 * @param lines the String array with an audio captured message.
	 * @param dao the Data Access Object for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleASRAudioMessage(String[] lines, MrcpDAO dao)
		throws Exception {

		String session = getSessionId(lines);

		int index = lines[0].indexOf("turn=");
		String turn = "";

		if (index != -1) {
			turn = new String(lines[0].substring(index + 5));
			turn = new String(turn.substring(0, turn.indexOf(']')));
			
			Integer t = Integer.valueOf(turn);
			sessionTurns.put(session, new Integer(t.intValue()));
		} 

		String filename = "";

		index = lines[0].indexOf("CWV");

		if (index != -1) {

			filename = new String(lines[0].substring(index));

			//Search for the end of the filename
			int extPos = filename.indexOf(".pcm");
			
			if (extPos == -1) {
				extPos = filename.indexOf(".wav");
			}
			
			if (extPos == -1) {
				//Try the next space?
				extPos = filename.indexOf(" ");
				
				if (extPos != -1) {
					filename = new String(filename.substring(0, extPos));
				}
			} else {
				filename = new String(filename.substring(0, extPos+4));
			}
			
			filename = formatAudioName(filename);
	
			String c = (String) sessionCodecs.get(session);

			if (c != null) {
				codec = c;
			}
	
			Integer st = (Integer) sessionTurns.get(session);
			int turnNo = (st == null) ? dao.getLastTurnForSession(session) : st.intValue();
			Recognition reco = dao.getRecognition(session, turnNo);
			
			if (reco == null) {
				CPrint("Missing recognize request for session: " + session);
			}
			
			RecognitionComplete rc = new RecognitionComplete();
			rc.setRecognition(reco);
			rc.setCodec((codec == null) ? "" : codec);
			rc.setFilename(filename);
			
			try {
				dao.createOrUpdateRecognitionComplete(rc);
			} catch (Exception e) {
				CPrint(e);
			}
		}
	}

	/**
	 * Gets the audio filename from the passed in string array with a 
	 * TTS audio captured message and adds it to the passed in MrcpDAO 
	 * for the database at the correct turn.  Also adds the codec for the 
	 * session.
	 * @param lines the String array with a TTS audio captured message.
	 * @param dao the Data Access Object for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleTTSAudioMessage(String[] lines, MrcpDAO dao)
		throws Exception {

		String session = getSessionId(lines);

		int index = lines[0].indexOf("turn=");
		String turn = "";

		if (index != -1) {
			turn = new String(lines[0].substring(index + 5));
			turn = new String(turn.substring(0, turn.indexOf(']')));
			
			Integer t = Integer.valueOf(turn);
			sessionTurns.put(session, new Integer(t.intValue()));
		} 

		String filename = "";

		if (lines.length > 1) {
			index = lines[1].indexOf("CWV");

			if (index != -1) {
				filename = new String(lines[1].substring(index));
				int endOfFilepath = filename.indexOf(".pcm")+4;
				if (endOfFilepath == 3) {
					endOfFilepath = filename.indexOf(' ');
					if (endOfFilepath == -1) {
						endOfFilepath = filename.length();
					}
				}
				filename = new String(filename.substring(0,endOfFilepath));

				String c = (String)sessionCodecs.get(session);
				if (c != null) {
					codec = c;
				}
				
				Synthesis syn[] = dao.getSyntheses(session);
				
				// Without a turn the latest synthesis (the first, index 0) gets the file.
				int id = (turn.length() > 0) ? Integer.parseInt(turn) : Integer.MAX_VALUE;
				
				if (syn != null && syn.length > 0) {
					if (id >= syn.length) {
						id = 0;
					} else {
						id = syn.length - id - 1;
					}
					
					syn[id].setFilename(filename);
					syn[id].setCodec((codec == null) ? "" : codec);
					
					try {
						dao.updateSynthesis(syn[id]);
					} catch (Exception e) {
						CPrint(e);
					}
				}

			}
		} 
	}

	/**
	 * Uses the information from the passed in string array to create
	 * or update the given session in the passed MrcpDAO for the database.
	 * Also adds an announce message to this session.
	 * @param lines the String array with an announce message.
	 * @param dao the Data Access Object for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleAnnounceMessage(String[] lines, MrcpDAO dao)
		throws Exception {

		String s = getSessionId(lines, dao);

		if (s == null) {
			CPrint("Session id not found in ANNOUNCE.");
			return;
		}

		Date date = getDateAndTime(lines);

		if (date == null) {
			return;
		}

		CPrint("COMMAND >> CREATE/UPDATE SESSION " + s + " DATE " + date);

		dao.createOrUpdateSession(s, date);

		parseAnnounceMessage(lines, dao, s, date);
	}

	/**
	 * Uses the information from the passed in string array to create
	 * or update the given session in the passed MrcpDAO for the database.
	 * Also adds a recognition complete to this session.
	 * @param lines the String array with a recognition complete 
	 * message.
	 * @param dao the Data Access Object for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleRecoCompleteMessage(String[] lines, MrcpDAO dao)
		throws Exception {

		CPrint("COMMAND >> RECOGNITION-COMPLETE");

		String session = getSessionId(lines, dao);

		if (session == null) {
			CPrint("Session id not found in RECOGNITION-COMPLETE");
			return;
		}

		Date date = getDateAndTime(lines);

		if (date == null) {
			return;
		}

		dao.createOrUpdateSession(session, date);

		parseRecoCompleteMessage(lines, session, date);
	}

	/**
	 * Sets the end time of the synthesis with the request id given in the
	 * passed in String array, for the given session in the passed in MrcpDAO.
	 * @param lines the String array with a speak complete message.
	 * @param dao the Data Access Object for the database.
	 * @exception Exception if there is an error.
	 */
	private void handleSpeakCompleteMessage(String[] lines, MrcpDAO dao)
		throws Exception {

		CPrint("COMMAND >> SPEAK-COMPLETE");

		String session = getSessionId(lines, dao);
		Date date = getDateAndTime(lines);

		if (session == null || date == null) {
			return;
		}

		StringTokenizer tok = new StringTokenizer(lines[1]);
		int requestId = -1;
		String t;

		if (tok.hasMoreTokens()) {
			t = tok.nextToken(); //skip SPEAK-COMPLETE

			if (tok.hasMoreTokens()) {
				t = tok.nextToken();
				try {
					requestId = Integer.parseInt(t);
				} catch (Exception e) {
					try {
						requestId =
							(int)((Double.parseDouble(t) % Integer.MAX_VALUE));
					} catch (Exception ex) {
						CPrint(e);
						return;
					}
				}
			}

		}

		Synthesis syns[] = dao.getSessionSynthesesByRequestID(session, requestId);

		if (syns == null || syns.length == 0) {
			return;
		}

		syns[0].setEndTime(date);

		dao.updateSynthesis(syns[0]);
	}

	private void parseMessage(String[] lines, MrcpDAO dao) throws Exception {

		if (lines == null || lines.length == 0) {
			return;
		}

		if (lines[0].indexOf("SM_SET_VOCABS") >= 0) {
			//grammar set for recognition - SM_SET
			handleSmSetVocabsMessage(lines, dao);

		} else if (
			lines[0].indexOf("MediaConv     e ASRStreamThread teardown ") >= 0
				|| lines[0].indexOf(
					"MediaConv     1 ASRStreamThread teardown ")
					>= 0) {
			//stopping captured audio
			handleTeardownMessage(lines, dao, true);
		} else if (
			lines[0].indexOf("RTSPBridge    > RTSPBridgeImpl tearDown") >= 0) {

			//Tearing down session or synthesizer
			handleTeardownMessage(lines, dao, false);
		} else if (
			lines[0].indexOf("RTSPBridge    d RTSPSessionObj writeToOutPutStream ")
				>= 0) {
			//Determine codec
			handleWriteToOutputStreamMessage(lines, dao);
		} else if (lines[0].indexOf("DC_Vocab::DefineGrammar:") >= 0) {
			//Load grammars
			handleDefineGrammarMessage(lines, dao);
		} else if (lines[0].indexOf("ASRBEAN       e ASRBean loadGrammar") >= 0) {
			//Load pkgs
			handleLoadGrammarMessage(lines, dao);
		} else if (
			lines[0].indexOf("AudioStartRecording:") >= 0
				|| lines[0].indexOf("PCM file:") >= 0) {
			handleASRAudioMessage(lines, dao);
		} else if (
			lines[0].indexOf("MediaConv     > AudioFile open ") >= 0) {
			handleTTSAudioMessage(lines, dao);
		} else if (lines.length < 2) {
			return;
		} else if (lines[0].indexOf("> RTSP") >= 0) {

			if (lines[1].indexOf("ANNOUNCE ") >= 0
				|| lines[0].indexOf(" ENTRY ANNOUNCE ") >= 0) {

				handleAnnounceMessage(lines, dao);

			} else if (
				lines[1].indexOf("RECOGNITION-COMPLETE ") >= 0
					|| lines[0].indexOf(
						" ENTRY RECOGNITION-COMPLETE ")
						>= 0) {

				handleRecoCompleteMessage(lines, dao);

			} else if (
				lines[1].indexOf("SPEAK-COMPLETE ") >= 0
					|| lines[0].indexOf(
						" ENTRY SPEAK-COMPLETE ")
						>= 0) {
				//speakcomplete

				handleSpeakCompleteMessage(lines, dao);

			}
		}

	}

	/**
	 * Parses the passed in InputStream with the given progress monitor
	 * and the default charset.
	 */
	public void parse(InputStream in, IProgressMonitor m) throws IOException {
		parse(in, m, null);
	return;
	}

	/**
	 * Parses the passed in InputStream with the given progress monitor
	 * and charsetName.
	 */
	public void parse(InputStream in, IProgressMonitor m, String charsetName) throws IOException {

		if (m != null && m.isCanceled()) {
			return;
		}

		BufferedReader input = null;

		if (charsetName == null) {
			input = new BufferedReader(new InputStreamReader(in));
		} else {
			input = new BufferedReader(new InputStreamReader(in, charsetName));
		}

		String line = input.readLine();

		while (line != null && !line.startsWith("[")) {
			line = input.readLine();
		}
		
		MrcpDAO dao = MrcpDAOFactory.getMrcpDAO(this.daoID);
		Vector v = new Vector();

		while (line != null) {
			
			if (line.startsWith("[")) {
				
				if (m != null && m.isCanceled()) {
					input.close();
					return;
				}
				
				if (v.size() > 0) {
					try {
						parseMessage((String[]) v.toArray(new String[0]), dao);
					} catch (Exception e) {
						Log.log(this, e);
						CPrint(e);
					}

					v.clear();
				}
			}
			
			v.add(line);
			
			line = input.readLine();
		}

		if (m != null && m.isCanceled()) {
			input.close();
			return;
		}

		if (v.size() > 0) {
			try {
				parseMessage((String[]) v.toArray(new String[0]), dao);
			} catch (Exception e) {
				Log.log(this, e);
				CPrint(e);
			}
		}
		
		input.close();
		
		return;
	}

	/** 
 	 * Parses the passed in InputStream and prints the bracketed text of the
	 * line following each "End Display Current Environment" marker to the console.
	 * @param in the InputStream.
	 */
	public void parse2(InputStream in) throws IOException {
		BufferedReader input =
			new BufferedReader(new InputStreamReader(in, "UTF-8"));

		String line = input.readLine();

		String ds;
		String display;

		while (line != null) {
			if (line.startsWith("********")
				&& line.indexOf("End Display Current Environment") != -1) {
				//read display directly
				display = input.readLine();

				ds = display.substring(display.indexOf('['));
				ds = ds.substring(0, ds.indexOf(']'));
				System.out.println(ds);
			}

			line = input.readLine();
		}

	}

	/**
	 * Main method for testing this Parser class.
	 * @param args not used.
	 */
	public static void main(String[] args) {

		try {

			MrcpDAOFactory.setMrcpDAO(
				"test",
				new Cloudscape_MrcpDAO(
					"c://tmp//"));

			long time;

			CollectorDataSource cds2 = new CollectorDataSource("c:\\tmp\\server1.jar");
			String[] files = cds2.getTraceFileNames();

			time = System.currentTimeMillis();
			for (int i = 0; i < files.length; i++) {
				System.gc();

				System.out.println(
					"++ Total memory: " + Runtime.getRuntime().totalMemory());
				System.out.println(
					"Parsing, Free memory: "
						+ Runtime.getRuntime().freeMemory());

				Parser p = new Parser("test");
				p.parse(cds2.getFile(files[i]), null);

				System.out.println("Time " + (System.currentTimeMillis() - time) / 1000);

				System.gc();
				System.out.println(
					"-- Total memory: " + Runtime.getRuntime().totalMemory());
				System.out.println(
					"Parsed, Free memory: "
						+ Runtime.getRuntime().freeMemory());

			}

			System.out.println(
				"Reco Count: " + MrcpDAOFactory.getMrcpDAO("test").getRecognitionCount());

		} catch (Exception e) {
			e.printStackTrace();
		}
		MrcpDAOFactory.getMrcpDAO("test").shutdown();
		System.out.println("Shutdown complete");

		System.gc();

		System.out.println("Total memory: " + Runtime.getRuntime().totalMemory());
		System.out.println("Free memory: " + Runtime.getRuntime().freeMemory());
	}

	/** Replaces the extension of an input audio file name with ".mc.asr.pcm"
	 * unless it is already present.
	 * Also correct "//" to "/"
	 */
	private String formatAudioName(String name) {
		int extensionIndex = -1;

		if (!name.endsWith("mc.asr.pcm")) {
			if (name.endsWith(".ep.pcm")) {
				extensionIndex = name.indexOf(".ep.pcm");
				
			} else if (name.endsWith(".ep.wav")) {
				extensionIndex = name.indexOf(".ep.wav");
				
			} else if (name.endsWith(".pcm")) {
				extensionIndex = name.indexOf(".pcm");
			}
		}
		
		if (extensionIndex > 0) {
			String filePrefix = name.substring(0, extensionIndex);
			
			name = filePrefix + ".mc.asr.pcm";
		}

		int index = name.indexOf("//");

		while (index != -1) {
			name = name.substring(0, index) + name.substring(index + 1);
			index = name.indexOf("//", index + 1);
		}
		return name;
	}

	private void printVisited() {

		Iterator iter = visitedSessions.iterator();
		while (iter.hasNext()) {
			String s = (String) iter.next();
			System.out.print(s + " ");
		}
	}

	/**
	 * Enables or disables debug messages in this class.
	 * @param b if true enables debug messages in this class,
	 * if false disables debug messages in this class.
	 */
	public void setDebug(boolean b) {
		debug = b;
	}

}
