package com.ibm.voicetools.vvt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The synthesis test (CTTS) as the workbench runs it on a test server: the phrase, or a script
 * file of phrases, goes to the server, ctts speaks it there and records the audio; the output
 * names the recorded files (.pcm and .ulaw), whose audio is brought back next to the audio file
 * the user chose and kept in recordedFiles; the server's files are then removed.
 */
public class CTTSApp {

	/** The recorded audio of the test runs, by tool, test, file and kind. */
	public static final RecordedFiles recordedFiles = new RecordedFiles();

	/**
	 * The local files that hold recorded audio.
	 */
	public static class RecordedFiles {
		private final Map<String, String> files = new HashMap<String, String>();

		public synchronized void put(Message tool, String test, String file, Message kind, String localFile) {
			files.put(tool + "/" + test + "/" + file + "/" + kind, localFile); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** The local file of the recorded audio, or null when there is none. */
		public synchronized String get(Message tool, String test, String file, Message kind) {
			return files.get(tool + "/" + test + "/" + file + "/" + kind); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private String hostname;
	/** The recorded files the last run named, as the server names them. */
	String[] pcmAudioFiles = new String[0];
	String[] ulawAudioFiles = new String[0];

	public CTTSApp(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * Runs ctts on the test server for the phrase, or for the script file when one is given. The
	 * recorded audio is named after audioFile: each recording goes into audioFile's folder under
	 * its own name with audioFile's extension. Returns the output, or "" when the server gave none.
	 */
	public String run(String phrase, String scriptFile, String audioFile) throws IOException {
		File audio = new File(audioFile);
		String name = audio.getName();
		String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')); //$NON-NLS-1$
		name = name.substring(0, name.length() - extension.length());
		List<String> serverFiles = new ArrayList<String>();
		String command = "ctts -n \"" + name + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		if (scriptFile != null) {
			FileInfo sent = sendFile(new File(scriptFile));
			serverFiles.add(sent.sFileName);
			command += " -s \"" + sent.sFileName + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		} else
			command += " \"" + phrase.replace('"', '\'').replaceAll("\\s+", " ") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String output = executeCommand(command);
		List<String> pcm = new ArrayList<String>(), ulaw = new ArrayList<String>();
		for (String line : output.split("\n")) { //$NON-NLS-1$
			line = line.trim();
			if (line.indexOf('/') < 0)
				continue;
			String file = line.substring(line.indexOf('/'));
			if (file.endsWith(".pcm")) //$NON-NLS-1$
				pcm.add(file);
			else if (file.endsWith(".ulaw")) //$NON-NLS-1$
				ulaw.add(file);
		}
		pcmAudioFiles = pcm.toArray(new String[0]);
		ulawAudioFiles = ulaw.toArray(new String[0]);
		serverFiles.addAll(pcm);
		serverFiles.addAll(ulaw);
		for (String file : ulawAudioFiles) {
			byte[] data = receiveFile(file);
			if (data == null)
				continue;
			String test = file.substring(file.lastIndexOf('/') + 1, file.lastIndexOf('.'));
			File local = new File(audio.getParentFile(), test + extension);
			local.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(local)) {
				out.write(data);
			} catch (IOException e) {
				cleanUp(serverFiles);
				throw e;
			}
			recordedFiles.put(Message.CTTS, test, test, Message.RECORDED_AUDIO, local.getPath());
		}
		cleanUp(serverFiles);
		return output;
	}

	private ObjectInputStream replies(InputStream in) throws IOException {
		ObjectInputStream objects = new ObjectInputStream(in);
		objects.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.ibm.voicetools.vvt.FileInfo;java.lang.*;!*")); //$NON-NLS-1$
		return objects;
	}

	/** Sends a file to the server; the reply names the server's copy. */
	FileInfo sendFile(File file) throws IOException {
		FileInfo info = new FileInfo();
		info.sFileName = file.getPath();
		info.shortFileName = file.getName();
		info.abData = Files.readAllBytes(file.toPath());
		info.iFileLength = info.abData.length;
		try (Socket socket = new Socket(hostname, TransferToServer.TRANSFER_TO_SERVER_PORT)) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream in = replies(socket.getInputStream());
			out.writeObject(info);
			out.flush();
			return (FileInfo) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	/** Runs a command on the server; answers its output, or "" when the server cannot be reached. */
	String executeCommand(String command) {
		try (Socket socket = new Socket(hostname, VVTCommandServer.VVT_COMMAND_SERVER_PORT)) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			ObjectInputStream in = replies(socket.getInputStream());
			out.println(command);
			FileInfo reply = (FileInfo) in.readObject();
			return reply == null || reply.abData == null ? "" : new String(reply.abData, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** The bytes of a server file, or null when the server has no such file. */
	byte[] receiveFile(String serverFile) throws IOException {
		FileInfo request = new FileInfo();
		request.sFileName = serverFile;
		try (Socket socket = new Socket(hostname, TransferFromServer.TRANSFER_FROM_SERVER_PORT)) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream in = replies(socket.getInputStream());
			out.writeObject(request);
			out.flush();
			return ((FileInfo) in.readObject()).abData;
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	/** Removes the files of a run from the server. */
	void cleanUp(List<String> serverFiles) throws IOException {
		CommandInfo command = new CommandInfo();
		command.sCommand = "cleanupfiles"; //$NON-NLS-1$
		command.fileList = serverFiles.toArray(new String[0]);
		command.iNumberOfFiles = command.fileList.length;
		try (Socket socket = new Socket(hostname, RemoveFilesFromServer.REMOVE_FILES_FROM_SERVER_PORT)) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream in = replies(socket.getInputStream());
			out.writeObject(command);
			out.flush();
			in.read(); // the server closes the connection when the files are gone
		}
	}
}
