package com.ibm.voice.server.pt;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains the code to parse voiceTest's command lines. It relies on 
 * ILogger to log the TTS and dictation results.
 */
public class CommandParser {
	private ILogger log;
	/**
	 * Shared by every command of a run, so values set here persist until a "setup" verb resets
	 * them. -commandFile is intercepted by the parser to open a file instead of storing a value.
	 */
	CmdOption[] globalOptions = {
		new SOption("-asrUrl", true, "rtsp://localhost/media/recognizer",
				"url \t- URL for ASR services"),
		new MOption("-commandFile", true, null,
				"file \t- reads the commands from 'file' instead of command line"),
				new SOption("-consoleTrace", false, "off", "on/off\t- echo the RTSP trace on stdout"),
				new SOption("-extraHeaders", false, "off",
				"on/off\t- any non recognized option will be send as a header in the mrcp request"),
				new SOption("-help", true, null, "\t\t- this help screen"),
				new SOption("-redOutput", false, null, "file \t- red formatted reco output"),
				new SOption("-rtpFrame", true, "20", "ms \t- output RTP frame duration"),
				new SOption("-rtpTimeout", true, "2000", "ms \t- timeout for the RTP socket"),
				new SOption("-rtpTrace", false, "off", "on/off\t- display RTP stats after each utterance"),
				new SOption("-rtspTimeout", true, "9000", "ms \t- timeout for the RTSP socket"),
				new SOption("-sdpPcm", true, null, "alaw/mulaw \t- audio format to set in the SDP"),
				new SOption("-shipSilence", true, "on",
				"on/off\t- RTP will send silence packets if no data"),
				new SOption("-traceFile", true, null, "file \t- writes the RTSP trace into 'file'"),
				new SOption("-ttsUrl", true, "rtsp://localhost/media/synthesizer", "url \t- URL for TTS services")

	};

	MrcpConnection connection;

	String cmdName;

	int exitCode;

	/**
	 * Returns the defined options for the recognize command
	 */
	CmdOption[] recognizeOptions() {
		return new CmdOption[] {
				new SOption("-overlap", false, "off", "on/off"),
				new SOption("-commandFile", false, null, "file"),
				new SOption("-count", false, "1", "num"),
				new MOption("-grammar", true, null, "grammar-URI"),
				new SOption("-charset", true, null, "encoding"),
				new SOption("-audioASR", true, null, "input-file"),
				new SOption("-onStartOfSpeech", false, null, "stop or barge-in-occured"),
				new SOption("-timeout", true, null, "ms") };

	}

	/**
	 * Returns the defined options for the define command
	 */
	CmdOption[] defineOptions() {
		return new CmdOption[] { new SOption("-commandFile", false, null, "file"),
				new MOption("-grammar", true, null, "grammar-URI"),
				new SOption("-charset", true, null, "encoding"),
				new SOption("-lexicon", true, null, "output-file"),
				new SOption("-package", false, null, "output-file"),
				new SOption("-timeout", true, null, "ms") };
	}

	/**
	 * Returns the defined options for the synthesize command
	 */
	CmdOption[] synthesizeOptions() {
		return new CmdOption[] {
				new SOption("-overlap", false, "off", "on/off"),
				new SOption("-commandFile", false, null, "file"),
				new SOption("-count", false, "1", "num"),
				new SOption("-speak", true, null, "text-file"),
				new SOption("-charset", true, null, "encoding"),
				new SOption("-audioTTS", true, null, "output-file"),
				new SOption("-timeout", true, null, "ms") };
	}

	/**
	 * Returns the defined options for the set-params command
	 */
	CmdOption[] setParamsOptions() {
		return new CmdOption[] { new SOption("-commandFile", false, null, "file"),
				new SOption("-service", true, "recognizer", "recognizer or synthesizer"),
				new SOption("-timeout", true, null, "ms") };
	}

	/**
	 * Returns the defined options for the getParams command
	 */
	CmdOption[] getParamsOptions() {
		return new CmdOption[] { new SOption("-commandFile", false, null, "file"),
				new SOption("-service", true, "recognizer", null),
				new SOption("-timeout", true, null, "ms") };
	}

	/**
	 * Returns the defined options for the sleep command
	 */
	CmdOption[] sleepOptions() {
		return new CmdOption[] { new SOption("-commandFile", false, null, "file"),
				new SOption("-time", true, "1000", "ms") };
	}

	/**
	 * Check if the given option is a valid option for an array of predefined options
	 */
	private static CmdOption optionLookup(CmdOption[] optTbl, String option) {
		if (optTbl == null) {
			return null;
		}
		// Options match case-insensitively, and a unique prefix is accepted. An exact name wins
		// even if it is also a prefix of another. Example: "-ext" finds -extraHeaders, while
		// "-rtp" fits -rtpFrame, -rtpTimeout and -rtpTrace and gives null.
		int possible = -1;
		int poss = 0;
		option = option.toLowerCase();

		for (int i = 0; i < optTbl.length; i++) {
			String candidate = optTbl[i].option.toLowerCase();

			if (candidate.equals(option)) {
				// Exact match
				return optTbl[i];
			} else if (candidate.startsWith(option)) {
				// Holding possible match
				possible = i;
				poss++;
			}
		}
		// Return unique abbreviated match
		if (poss == 1) {
			return optTbl[possible];
		}
		// No match
		return null;
	}

	/**
	 * Returns the right set of options for a given command
	 */
	private CmdOption[] getOptionTable(String cmd) {
		// Each command verb gets a fresh option array, so its values start from the defaults every
		// time. Only the global table is shared, and it keeps its values until a setup command
		// resets it.
		if (cmd == null) {
			return null;
		}
		if ("recognize".equals(cmd)) {
			return recognizeOptions();
		} else if ("synthesize".equals(cmd)) {
			return synthesizeOptions();
		} else if ("define".equals(cmd)) {
			return defineOptions();
		} else if ("set-params".equals(cmd)) {
			return setParamsOptions();
		} else if ("get-params".equals(cmd)) {
			return getParamsOptions();
		} else if ("sleep".equals(cmd)) {
			return sleepOptions();
		} else if ("setup".equals(cmd)) {
			// Unset all global options when starting a new setup
			for (int i = 0; i < globalOptions.length; i++) {
				globalOptions[i].resetValue();
			}
			return globalOptions;
		}
		return null;
	}

	/**
	 * Returns the usage for a given command
	 */
	public String cmdUsage(String cmd, boolean l4Experimental) {
		CmdOption[] optTbl = getOptionTable(cmd);

		String retVal = new String();

		retVal += cmd + " ";

		if (optTbl == globalOptions) {
			return retVal;
		}

		for (int i = 0; i < optTbl.length; i++) {
			String oHelp = optTbl[i].getHelp(l4Experimental);

			if (oHelp != null) {
				retVal += " " + oHelp;
			}
		}

		return retVal;
	}

	/**
	 * Constructor
	 * 
	 * @param log ILogger object used to log the TTS and Dictation results
	 * @param cmdName name of the command shown in the usage text
	 */
	public CommandParser(ILogger log, String cmdName) {
		this.log = log;
		this.cmdName = cmdName;
	}

	/**
	 * Prints the usage text.
	 */
	public void usage(boolean l4Experimental) {
		System.out.println("");
		System.out.println(cmdName + " [options...] cmd cmd-args [cmd cmd-args ...]");
		System.out.println(cmdName + " [options...] -commandFile file");
		System.out.println(cmdName + " -help");
		System.out.println("");
		System.out.println("  options:");
		System.out.println("");
		for (int i = 0; i < globalOptions.length; i++) {
			String oHelp = globalOptions[i].getHelp(l4Experimental);

			if (oHelp != null) {
				System.out.println("    " + oHelp);
			}
		}
		System.out.println("");
		System.out.println("  commands:");
		System.out.println("");

		String[] release = { "define", "recognize", "synthesize" };
		String[] experimental = { "define", "recognize", "synthesize", "set-params", "get-params",
				"sleep" };
		String[] commands = l4Experimental ? experimental : release;

		for (int i = 0; i < commands.length; i++) {
			System.out.println("    " + cmdUsage(commands[i], l4Experimental));
		}
		System.out.println("");
		System.out
		.println("For output .au and .wav files are supported with 8 kHz mu-law or A-law content.");
		System.out
		.println("Additionally, raw mu-law (.ulw) and A-law (.alw) are accepted for input.");
	}

	/**
	 * @return exitCode Integer defining the "completion-cause" return code
	 * @param args Array of strings containing the arguments to set
	 */
	public int run(String[] args) {
		exitCode = 0;
		// With a single argument only usage is printed, and only for -help or -experimental. Any
		// other single argument does nothing, so commands need at least two arguments.
		if (args.length == 0) {
			usage(false);
			return 0;
		} else if (args.length == 1) {
			if (args[0].equals("-help")) {
				usage(false);
			} else if (args[0].equals("-experimental")) {
				usage(true);
			}
			return 0;
		}

		int returnCode = 0;
		System.out.println("IBM WebSphere Voice Server voiceTest");
		System.out.println("");
		try {
			String cmdLine = new String();
			if ((returnCode = parseCmdLine(args)) != 0) {
				log.msg(null, 1L, "", "", "CWVPT0001I",
						(cmdLine += returnCode));
			}
		} catch (VtEx ex) {
			log.msg(null, 4L, "", "", ex.getMessage(), ex.getArgs());
			// Format the error for GUI in order to display a human readable message.
			ArrayList message = log.getLogMessage(ex.getMessage());
			notifyError((String) message.get(0), (String) message.get(1),
					(String) message.get(2), ex.getArgs());
			exitCode = 1;
			try {
				releaseConnection();
			} catch (VtEx e) {
				connection = null;
			}
			if (redStream != null) {
				redStream.close();
				redStream = null;
			}
		}
		// 1 if parsing or a command threw, or if any printed reply had a nonzero completion cause.
		// The count of commands run goes only to the log.
		return exitCode;
	}

	// COMMAND LINE PARSING

	/** A command file. */
	class Context {

		String from;

		int idx;

		String toks[];

		Context(String from, String toks[]) {
			this.from = from;
			this.idx = 0;
			this.toks = toks;
		}
	}

	/*** Matches a token, a quoted sequence, a ';' comment up to the end of the line, or a line start. */
	static final Pattern pCmdToken = Pattern.compile("([^;\\s\"]+)|" + // a quoteless token
	"(\\\"([^\"]|(\\\"\\\"))*\\\")|" + // or a quoted sequence with "" escape for "
			"(;.*$)|" + "^", Pattern.MULTILINE);

	/*** Matches a completion status code. */
	static final Pattern pCompletionCode = Pattern.compile("completion-cause:\\s*0*(\\d+)\\s*(.*)",
			Pattern.CASE_INSENSITIVE);

	/*** Matches an input tag with its confidence. */
	static final Pattern pInputTag = Pattern.compile("<input[^>]*"
			+ "(?:confidence\\s*=\\s*(?:\\\"|\\')(\\d+))" + "[^>]*>([^<]*)</input[^>]*>",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Static, so it numbers utterances across every command and every parser instance in the
	 * process. It labels both grammar ids and red output lines.
	 */
	static int recoCount = 1;

	private PrintStream redStream;

	/** Tokenize a file of input commands.
	 * @param fName name of the command file
	 * @return An array of input command tokens
	 */
	private String[] tokenizeFile(String fName) throws VtEx {

		String retVal[] = null;

		String fStr = new String(MrcpConnection.readFile(fName));

		Matcher m = pCmdToken.matcher(fStr);

		ArrayList toks = new ArrayList();

		int line = 1;

		while (m.find()) {

			String tok = m.group();

			// Zero-length matches come from the "^" alternative at line starts and carry no token.
			if (tok.length() == 0) {
				line++;
				continue;
			}

			// ';' comments run to the end of the line and are dropped. Quoted tokens keep their
			// quotes and their doubled "" as written.
			if (!tok.startsWith(";")) {
				toks.add(tok);
			}
		}

		retVal = (String[]) toks.toArray(new String[0]);

		return retVal;
	}

	/** Get the next token.
	 * @param Context for the command
	 * @param ArrayList stack of the enclosing contexts
	 * @return The next token, or null when all contexts are exhausted
	 */
	private String getTok(Context context, ArrayList stack) {
		// A finished file resumes its parent. The parent's state is copied into this same Context
		// object, so the caller's reference stays valid. Empty files are passed over, and null
		// comes back only when the command line and every file are used up.
		while (context.idx >= context.toks.length) {

			if (stack.size() == 0) {
				return null;
			}

			Context next = (Context) stack.remove(stack.size() - 1);

			context.idx = next.idx;
			context.from = next.from;
			context.toks = next.toks;
		}

		return context.toks[context.idx++];
	}

	private void printCmd(String from, CmdOption[] optTbl, String[] content) {

		String msg = "==" + (from == null ? "****" : from) + "== ";

		for (int i = 0; i < optTbl.length; i++) {
			msg += optTbl[i].option + " " + optTbl[i].getValue() + " ";
		}

		for (int i = 0; i < content.length; i++) {
			msg += "\r\n" + content[i];
		}

		System.out.println(msg);
	}

	/** Run the command line.
	 * @param array of commands line arguments
	 * @return The number of tests run 
	 */
	private int parseCmdLine(String[] requested) throws VtEx {
		Context context = new Context(null, requested);

		ArrayList stack = new ArrayList();

		CmdOption[] optsAfterThis = globalOptions;

		String commandVerb = null;
		String nextTok = null;

		ArrayList headers = new ArrayList();
		int result = 0;

		String[] overLapHeaders = null;
		String overLapVerb = null;
		CmdOption[] overLapOpts = null;

		while (true) {

			// The first pass parses the global options; later passes start with a command verb.
			if (context.idx != 0 || context.from != null) {
				// End of input. Any held overlap command runs alone, then the connection and the
				// red output file are closed and the total is returned.
				if (nextTok == null) {
					if (overLapVerb != null) {
						result += runCmd(overLapVerb, overLapOpts, overLapHeaders);
					}
					releaseConnection();
					if (redStream != null) {
						redStream.close();
						redStream = null;
					}

					return result;
				}
				commandVerb = nextTok.toLowerCase();
				optsAfterThis = getOptionTable(commandVerb);
			}

			if (optsAfterThis == null) {
				throw new VtEx("CWVPT0004E", nextTok);
			}

			nextTok = getTok(context, stack);

			while ((nextTok != null) && nextTok.startsWith("-")) {

				CmdOption opt = optionLookup(optsAfterThis, nextTok);

				if ((opt != null) && opt.option.equals("-commandFile")) {
					String command = getTok(context, stack);
					if (command == null) {
						throw new VtEx("CWVPT0049E", opt.option);

					} else {
						// The current context is pushed so parsing resumes after the file name
						// once the file is used up.
						stack.add(context);

						// Starts at 1 because index 0 is the outermost context, which is the
						// command line, with a null name, when the first -commandFile appears
						// there. A file already open further up the stack is rejected, so a file
						// that includes itself, directly or through others, fails with CWVPT0046E.
						for (int i = 1; i < stack.size(); i++) {
							if (((Context) stack.get(i)).from.equals(command)) {
								throw new VtEx("CWVPT0046E", command);
							}
						}
						context = new Context(command, tokenizeFile(command));

						nextTok = getTok(context, stack);

						continue;
					}

				} else if (opt == null) {
					if (commandVerb == null) {
						throw new VtEx("CWVPT0005E", nextTok);
					} else {
						// Headers are taken for any verb once -extraHeaders is on, and always for
						// set-params and get-params. Example: "-Speech-Language en-US" becomes
						// "Speech-Language: en-US". Under get-params only the name is read, giving
						// "Speech-Language: ".
						if (optionLookup(globalOptions, "-extraHeaders").getBooleanValue()
								|| commandVerb.matches("(g|s)et-params")) {
							// Treat unrecognized option as a header when the
							// toggle is on.
							String header = nextTok.substring(1).trim() + ": ";
							nextTok = getTok(context, stack);
							if (commandVerb.equals("get-params")) {
								// For get-params, the header takes no value.
							} else {
								if (nextTok == null) {
									throw new VtEx("CWVPT0005E", header);
								}
								header += nextTok.trim();

								nextTok = getTok(context, stack);
							}
							headers.add(header);
							continue;
						} else {
							throw new VtEx("CWVPT0005E", nextTok);
						}
					}
				}
				nextTok = getTok(context, stack);

				// A boolean option takes the next token only if it is a boolean literal. Otherwise
				// the option becomes "true" and the token stays in nextTok to be parsed next, so
				// "-overlap recognize" sets overlap and then starts a recognize command.
				if (opt.isBoolean() && ((nextTok == null) || !CmdOption.isBooleanValue(nextTok))) {
					opt.setValue("true");

					continue;
				}

				opt.setValue(nextTok);

				nextTok = getTok(context, stack);
			}

			// A recognize or synthesize with -overlap on is held back rather than run. A following
			// command with the other verb runs alongside it through run2Cmds. A following command
			// with the same verb first runs the held one alone, then loops to decide afresh about
			// the new one.
			if (commandVerb != null) {
				String[] args = (String[]) headers.toArray(new String[0]);
				while (true) {
					if (overLapVerb == null) {
						if (commandVerb.matches("(recognize)|(synthesize)")
								&& optionLookup(optsAfterThis, "-overlap").getBooleanValue()) {
							overLapVerb = commandVerb;
							overLapOpts = optsAfterThis;
							overLapHeaders = args;
							break;
						} else {
							result += runCmd(commandVerb, optsAfterThis, args);
							break;
						}
					} else if (!commandVerb.equals(overLapVerb)) {
						result += run2Cmds(overLapVerb, overLapOpts, overLapHeaders, commandVerb,
								optsAfterThis, args);
						overLapVerb = null;
						break;
					} else {
						result += runCmd(overLapVerb, overLapOpts, overLapHeaders);
						overLapVerb = null;
					}
				}
			}
			headers.clear();
			optsAfterThis = null;
			commandVerb = null;
		}
	}

	private void releaseConnection() throws VtEx {
		if (connection != null) {
			connection.disconnect();
		}
		connection = null;
	}

	/**
	 * Instantiate the MRCP connection object
	 * @return connection MRCPConnection object
	 * @throws VtEx
	 */
	synchronized MrcpConnection getConnection() throws VtEx {
		// The connection is built once and reused until releaseConnection, so global options are
		// read only here. Values from a later setup apply once that setup command has released the
		// old connection. Synchronized because run2Cmds can call this from two threads, which must
		// share one connection.
		if (connection != null) {
			return connection;
		}
		RtspTracer rtspTracer = null;
		if (optionLookup(globalOptions, "-consoleTrace").getBooleanValue()) {
			rtspTracer = new RtspTracer(null);
		}
		String traceFile = optionLookup(globalOptions, "-traceFile").getValue();
		if (traceFile != null) {
			// With both -consoleTrace and -traceFile, the file tracer wraps the console tracer, so
			// the trace goes to both.
			rtspTracer = new RtspTracer(traceFile, rtspTracer);
		}
		connection = new MrcpConnection(log, rtspTracer,
				optionLookup(globalOptions, "-asrUrl").getValue(),
				optionLookup(globalOptions, "-ttsUrl").getValue(), null, "UTF-8");

		connection.shipSilence(optionLookup(globalOptions, "-shipSilence").getBooleanValue());
		connection.setRtspTimeout(optionLookup(globalOptions, "-rtspTimeout").getIntValue());
		connection.setRtpTimeout(optionLookup(globalOptions, "-rtpTimeout").getIntValue());
		connection.setRtpTrace(optionLookup(globalOptions, "-rtpTrace").getBooleanValue());
		int packetMSec = optionLookup(globalOptions, "-rtpFrame").getIntValue();
		// Frames shorter than 20 ms are refused; 20 is also the default.
		if (packetMSec < 20) {
			throw new VtEx("CWVPT0045E", optionLookup(globalOptions, "-rtpFrame").getValue());
		}
		connection.setRtpFrameDuration(packetMSec);

		CmdOption opt = optionLookup(globalOptions, "-sdpPcm");
		// Each name maps to RTP static payload type 0 (mu-law) or 8 (A-law). A result of -2 is
		// treated as an unrecognized name.
		String[] values = new String[] { "mulaw", "alaw", "pcmu",
				"pcma", "mu-law", "a-law" };
		int[] codes = new int[] { 0, 8, 0, 8, 0, 8 };
		int code = opt.getEnumValue(values, codes);
		if (code == -2) {
			throw new VtEx("CWVPT0040E", optionLookup(globalOptions, "-sdpPcm").getValue());
		}
		connection.setSdpAudioFormat(code);
		return connection;
	}

	/**
	 * Print the MRCP reply in format: MRCP line + status + content if not null
	 * @param reply MrcpReply object
	 */
	public void printReply(MrcpReply reply) {
		if (reply == null) {
			log.msg(null, 1L, "", "", "CWVPT0044E");
			return;
		}
		for (int i = 0; i < reply.reply.length; i++) {
			System.out.println(reply.reply[i]);
			// A completion cause other than 0 marks the run as failed. Leading zeros are dropped,
			// so "Completion-Cause: 002 no-match" reads as 2.
			Matcher cc = pCompletionCode.matcher(reply.reply[i]);
			if (cc.matches()) {
				if (Integer.valueOf(cc.group(1)).intValue() != 0) {
					exitCode = 1;
				}
			}
		}
		// The body is decoded with the reply's charset, or UTF-8 when none is given. If that
		// charset is not supported, the body is left out with no message.
		try {
			if (reply.content != null) {
				String str = new String(reply.content, (reply.contentCharset == null) ? "UTF-8"
						: reply.contentCharset);
				System.out.println(str);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Returns a one line status of a recognition response
	 * @param reply MrcpReply object
	 * @return a status representing using current recognizer response.
	 */
	private String redOutput(MrcpReply reply) {
		// Line shapes are "3: yes [ACCEPT::87]", "3: [Error: 2 no-match]", or "3: [Error: timed
		// out]" for a null reply. Only the first <input> element with a quoted numeric confidence
		// is used.
		String msg = new String() + recoCount + ": ";

		if (reply == null) {
			return msg + "[Error: timed out]";
		}

		for (int i = 0; i < reply.reply.length; i++) {
			Matcher cc = pCompletionCode.matcher(reply.reply[i]);
			if (cc.matches()) {
				int status = Integer.valueOf(cc.group(1)).intValue();
				if (status != 0) {
					msg += "[Error: " + status + " " + cc.group(2) + "]";
					return msg;
				}
			}
		}

		try {
			if (reply.content != null) {
				String str = new String(reply.content, (reply.contentCharset == null) ? "UTF-8"
						: reply.contentCharset);

				Matcher ri = pInputTag.matcher(str);
				if (ri.find()) {
					msg += ri.group(2).trim() + " [ACCEPT::" + ri.group(1) + "]";
				}
			}
		} catch (IOException e) {
		}

		return msg;
	}

	/**
	 * Return an array of the names of the audio files within the directory dir,
	 * or the name itself if it is not a directory.
	 */
	private static String[] getFileNames(String dirName) throws VtEx {
		if (dirName == null) {
			return null;
		}
		File dir = new File(dirName);
		FileFilter audioFilter = new FileFilter() {
			public boolean accept(File pathName) {
				try {
					new AudioFileSource(pathName.toString());
				} catch (Exception ex) {
					return false;
				}
				return true;
			}
		};

		// A directory expands to every file in it that AudioFileSource can open, and finding none
		// is an error. Any other name is returned as given and checked only when it is opened.
		if (dir.isDirectory()) {
			File[] files = dir.listFiles(audioFilter);

			if (files.length == 0) {
				throw new VtEx("CWVPT0048E", dirName);
			}

			String[] fileNames = new String[files.length];

			for (int i = 0; i < fileNames.length; i++) {
				fileNames[i] = files[i].toString();
			}

			return fileNames;
		}

		return new String[] { dirName };
	};

	private static String[] addStr(String[] head, String str) {
		if (head == null) {
			return new String[] { str };
		}

		String[] heads = new String[head.length + 1];

		for (int i = 0; i < head.length; i++) {
			heads[i] = head[i];
		}

		heads[head.length] = str;

		return heads;
	}

	static final Pattern pCount = Pattern.compile("[0-9]+");

	/**
	 * Open the redirection output file
	 * @return Pointer on the redirection output location
	 * @throws VtEx
	 */
	private PrintStream getRedFile() throws VtEx {
		// Opened on the first recognize that needs it and closed when parsing ends. Without
		// -redOutput this returns null every time.
		if (redStream != null) {
			return redStream;
		}
		String outfile = optionLookup(globalOptions, "-redOutput").getValue();
		if (outfile == null) {
			return null;
		}
		try {
			redStream = new PrintStream(new FileOutputStream(outfile));
		} catch (IOException ex) {
			throw new VtEx("CWVPT0007E", outfile);
		}
		return redStream;
	}

	/**
	 * Increment the first run of digits found in the string.
	 */
	private String incrCount(String str) {
		Matcher m = pCount.matcher(str);
		if (m.find()) {
			int start = m.start();
			int end = start + m.group().length();
			char[] c = str.toCharArray();
			// Carries from the right and keeps the width: "t09.txt" becomes "t10.txt" and
			// "t99.txt" becomes "t00.txt". The first digit run anywhere in the path is used, even
			// one inside a directory name.
			for (int i = end - 1; i >= start; i--) {
				if (c[i] != '9') {
					c[i]++;
					break;
				}
				c[i] = '0';
			}
			return new String(c);
		}
		return str;
	}

	int threadResult;

	VtEx threadEx;

	/*** Run two commands at the same time. 
	 * @param cmd1 First command to be run
	 * @param options1 string Array containing options 
	 * @param header1 String Array containing headers 
	 * @param cmd2 second command to be run
	 * @param options2 string Array containing options 
	 * @param header2 String Array containing headers 
	 * @return The number of tests run, 0 if no test run. 
	 */
	private int run2Cmds(final String cmd1, final CmdOption[] options1, final String[] headers1,
			String cmd2, CmdOption[] options2, String[] headers2) throws VtEx {
		// cmd1 runs on a helper thread and cmd2 on this one. The helper's result and exception
		// come back through these fields, read after the join loop. That loop polls every 200 ms
		// until the helper ends, so a helper exception is rethrown only after cmd2 has also
		// finished.
		threadEx = null;
		threadResult = 0;
		Thread c1 = new Thread(new Runnable() {
			public void run() {
				try {
					threadResult = runCmd(cmd1, options1, headers1);
				} catch (VtEx e) {
					threadEx = e;
				}
			}
		});
		c1.start();

		int result;
		try {
			result = runCmd(cmd2, options2, headers2);
		} finally {
			while (c1.isAlive()) {
				try {
					c1.join(200);
				} catch (Exception e) {
				}
			}
		}

		if (threadEx != null) {
			throw threadEx;
		}
		return threadResult + result;

	}

	/**
	 * This function is used to send the whole set in argument to the 
	 * connection object.
	 * @param cmd Name of command to be run
	 * @param options Options to send to the recognizer
	 * @param header MRCP Headers to send to the recognizer
	 * @return number of command run
	 */
	private int runCmd(String cmd, CmdOption[] options, String[] header) throws VtEx {
		if (cmd == null) {
			return 0;
		}
		String[] grammar = null;
		int loopCount;
		try { 
			// loopCount is only used to repeat same recognition / synthesis.
			// The "count" option might not even exist.
			loopCount = optionLookup(options, "-count").getIntValue();
		} catch (Exception e) {
			loopCount = 1;
		}

		if (cmd.equals("recognize")) {
			String[] audioFiles = getFileNames(optionLookup(options, "-audioASR").getValue());
			if (audioFiles == null) {
				throw new VtEx("CWVPT0037E");
			}
			PrintStream redf = getRedFile();
			grammar = optionLookup(options, "-grammar").getValues();
			// With no grammar, or only session: grammars, no grammar id is sent. Otherwise each
			// utterance gets the id "reco" plus the current recoCount, for example "reco3".
			boolean mlcp = true;
			if (grammar != null) {
				for (int i = 0; i < grammar.length; i++) {
					mlcp = mlcp && grammar[i].toLowerCase().startsWith("session:");
				}
			}
			// The lower-case name still finds -onStartOfSpeech because optionLookup ignores case.
			String ssmode = optionLookup(options, "-onstartofspeech").getValue();
			if ((ssmode != null) && !ssmode.toLowerCase().matches("(stop)|(barge-in-occured)")) {
				throw new VtEx("CWVPT0099I",
				"-onStartOfSpeech otion must be set to either 'STOP' or 'BARGE-IN-OCCURED'");
			}
			if (ssmode != null) {
				ssmode = ssmode.toUpperCase();
			}

			for (int i = 0; i < loopCount; i++) {
				for (int j = 0; j < audioFiles.length; j++) {
					log.msg(null, 1L, "", "", "CWVPT0051I", audioFiles[j]);
					// getConnection encapsulate the connection
					MrcpReply reply = getConnection().recognize(grammar,
							mlcp ? null : new String("reco") + recoCount,
									new AudioFileSource(audioFiles[j]),
									optionLookup(options, "-charset").getValue(), header,
									optionLookup(options, "-timeout").getIntValue(), ssmode);

					// With -redOutput set, each utterance gives one summary line to the file and
					// to stdout in place of the full reply.
					if (redf != null) {
						String red = redOutput(reply);
						redf.println(red);
						System.out.println(red);
					} else {
						printReply(reply);
					}
					recoCount++;
				}
			}
			return 1;

		} else if (cmd.equals("synthesize")) {

			String audioFile = optionLookup(options, "-audioTTS").getValue();
			if (audioFile == null) {
				throw new VtEx("CWVPT0035E");
			}
			String textFile = optionLookup(options, "-speak").getValue();
			if (textFile == null) {
				throw new VtEx("CWVPT0036E");
			}

			for (int i = 0; i < loopCount; i++) {
				// The first pass uses the names as given, and later passes bump the first run of
				// digits in each. So -count 3 with t1.txt and a1.wav speaks t1, t2 and t3 into a1,
				// a2 and a3.
				if (i != 0) {
					textFile = incrCount(textFile);
					audioFile = incrCount(audioFile);
				}
				log.msg(null, 1L, "", "", "CWVPT0052I", audioFile);
				printReply(getConnection().speak(textFile, new AudioFileSink(audioFile),
						optionLookup(options, "-charset").getValue(), header,
						optionLookup(options, "-timeout").getIntValue()));
			}
			return 1;
		} else if (cmd.equals("define")) {
			String lexFile = optionLookup(options, "-lexicon").getValue();
			String packageName = optionLookup(options, "-package").getValue();

			if ((lexFile != null) || (packageName != null)) {
				// Grammar saving is switched on before define whenever a lexicon or package file
				// is named.
				getConnection().enableSaveGrammar(-1);
			}

			grammar = optionLookup(options, "-grammar").getValues();

			if (grammar.length == 0) {
				throw new VtEx("CWVPT0038E");
			}

			// The define request always carries Cache-Control:max-age=0 after any user headers.
			MrcpReply reply = getConnection().define(grammar, null,
					optionLookup(options, "-charset").getValue(),
					addStr(header, "Cache-Control:max-age=0"),
					optionLookup(options, "-timeout").getIntValue());

			if (lexFile != null) {
				printReply(reply, getConnection().getGrammarUrl(-1));
			}

		} else if (cmd.equals("set-params")) {
			MrcpConnection con = getConnection();

			String service = con.setupService(optionLookup(options, "-service").getValue());

			printReply(con.setParams(service, header,
					optionLookup(options, "-timeout").getIntValue()));
		} else if (cmd.equals("sleep")) {
			int sleepTime = optionLookup(options, "-time").getIntValue();
			// Logs the time actually elapsed, so an interrupted or zero-length sleep shows its
			// real duration.
			long time = Rtp.timeNow();
			if (sleepTime > 0) {
				try {
					msg("Sleeping " + sleepTime);
					Thread.sleep(sleepTime);
				} catch (Exception ex) {
				}
			}
			time = Rtp.timeNow() - time;
			log.msg(null, 1L, "", "", "CWVPT0042I", new String() + time);
		} else if (cmd.equals("setup")) {
			releaseConnection();
		} else if (cmd.equals("get-params")) {
			MrcpConnection con = getConnection();

			String service = con.setupService(optionLookup(options, "-service").getValue());
			printReply(con.getParams(service, header,
					optionLookup(options, "-timeout").getIntValue()));
		}
		return 1;
	}

	/**
	 * Hook for printing a reply together with a grammar URL; does nothing here.
	 */
	public void printReply(MrcpReply reply, String urlName) {
	}

	/**
	 * Receive the error info in order to possibly handle the error level in the implementing class
	 * @param ibm first part of the logged message
	 * @param common second part of the logged message
	 * @param msg third part of the logged message
	 * @param args Any other information needed in order to generate message to user
	 */
	public void notifyError(String ibm, String common, String msg, String[] args) {
	};

	/**
	 * Send a user message
	 * @param String message of information
	 */
	public void msg(String msg) {
		log.msg(null, 1L, "", "", "CWVPT0099I", msg);
	}

}
