package com.ibm.voicetools.engines.mrcp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
 * Listens on a local socket for the callback messages sent by the MRCP engine server
 * and passes the results on to the MRCPClientImpl.
 */
public class ClientSocketHandler implements Runnable {

	MRCPClientImpl parent;
	private boolean isServer=true;
	public static boolean alive = true;

	private ServerSocket ourServerSocket = null;
	private Socket currentSocket = null;
	boolean listening = true;
	ServerSocket serverSocket = null;

	/**
	 * Characters separating the individual messages; each character
	 * counts as a delimiter on its own
	 */
	private String delimiter = "$$$$";
	//The port on the client where the client will be listening for the callback
	public static final int MRCP_CLIENT_PORT= 8101;

	public ClientSocketHandler(MRCPClientImpl p) {
		System.out.println("Creating the client object");
		parent = p;
	}

	public void RecognizedWords(Hashtable info)	{
		parent.notifyListener(info);
	}

	public void StopListening() {
		// Closing the socket makes a blocked accept throw, which ends run through its catch block.
		listening = false;
		try {
			if (serverSocket != null)
			serverSocket.close();
		}
		catch (IOException ex) {
		}
	}

	private void handleRequest(String messages){
		System.out.println("Message is " + messages);
		//Extract the type and other information from the recognized messages
		TxRxMessage msg = new TxRxMessage(messages);
		//Check the type of the message. It should be either
		//Recognition results/Status/Sythesizer status
		if (msg.getVerb().compareToIgnoreCase("MRCPMessage") == 0) {
			String source = "";
			Hashtable info = new Hashtable();
			String type = msg.findValue("Type");
			source = msg.findValue("Source");
			// "None" or a bare newline means there is no source.
			if (source.compareTo("\n")==0 || source.compareTo("None")==0){
				source = "";
			}
			//Pick up the messages
			String messagsStr = msg.findValue("Messages");
			if(messagsStr.compareTo("\n")==0){
				messagsStr = "";
			}
			String[] messagsAry = getMessagsAry(messagsStr);
			System.out.println(type + " : " + type + " : " + messagsStr);
			int typeVal;
			// A non-numeric Type drops the message without notifying the parent.
			try {
				typeVal = Integer.parseInt(type);
			} catch (NumberFormatException e) {
				return;
			}
			parent.fireResults(typeVal, source, messagsAry);
		}
	}

	/**
	 * Splits on any '$' character, so runs of '$' give no empty entries. Returns null, not an
	 * empty array, when there are no tokens, e.g. for "" or "$$".
	 */
	private String[] getMessagsAry(String messagsStr) {
		StringTokenizer st;
		ArrayList arrayList = new ArrayList();
		st = new StringTokenizer(messagsStr,delimiter);
		if(!st.hasMoreTokens())return null;
		arrayList.add(st.nextToken());
		while(st.hasMoreTokens()){
			arrayList.add(st.nextToken());
		}
		return (String[])arrayList.toArray(new String[0]);
	}

	public void run() {

		try {
			// Bound to the loopback address with a backlog of 50, so only local processes can
			// deliver callbacks.
			serverSocket = new ServerSocket(MRCP_CLIENT_PORT, 50, InetAddress.getByName(null));
			while (listening) {
				Socket serSocket = serverSocket.accept();
				try {
				BufferedReader recvRequest = new BufferedReader(new InputStreamReader(serSocket.getInputStream()));
				String line = null;
				StringBuffer messages= new StringBuffer();
				// A message ends only when the server closes its end of the connection. Lines are
				// trimmed and blank lines dropped, so each kept line ends with exactly one "\n".
				while((line = recvRequest.readLine()) != null) {
					String line1 = line.trim();
					if (line1.compareToIgnoreCase("") != 0)
						messages.append(line1 + "\n");
				}
				//Call the parent here

				handleRequest(messages.toString());

				recvRequest.close();
				} catch (IOException e) {
					System.out.println("Callback connection failed: " + e);
				} finally {
					try {
						serSocket.close();
					} catch (IOException ex) {
					}
				}
			}
			System.out.println("Closing the server");

		}	catch (IOException e) {

		}	finally {
				try {
					if (serverSocket != null){
						serverSocket.close();
					}
				}
				catch (IOException ex) {
				}
			}
		}
	}
