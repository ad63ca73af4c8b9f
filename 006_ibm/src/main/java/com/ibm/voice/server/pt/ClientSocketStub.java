/*
 * Sends recognition results and engine state as TxRxMessage text to a configured host and port,
 * opening one new socket per message. Callers set hostname and port first. fireResults packs type,
 * source and messages into a table that RecognizedWords turns into parameters.
 */
package com.ibm.voice.server.pt;

import com.ibm.voicetools.engines.mrcp.TxRxMessage;

import java.io.BufferedOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

//*************************************************************************
//--------------------- MSG Communication Module Class -------------------
//*************************************************************************
public class ClientSocketStub
{
	String hostname;
	int port;

	boolean RecognizedWords( Hashtable hash )
	{
		TxRxMessage msge = new TxRxMessage();
		msge.setVerb("MRCPMessage");
		// Hashtable enumeration order is unspecified, so parameter order in the message can vary.
		Enumeration e = hash.keys();
		while( e.hasMoreElements() )
		{
				String parm = (String)e.nextElement();
				msge.addParameter( parm, (String)hash.get( parm ) );
		}
		return sendMessage( msge.getMessage() );
	}

	boolean engineState(int state)
	{
		TxRxMessage msge = new TxRxMessage();
		msge.setVerb("EngineState");
		msge.addParameter("engineState", String.valueOf(state));
		return sendMessage( msge.getMessage() );
	}

	boolean sendMessage( String msg )
	{
		try {
			// Any exception here, including an unreachable or unset host, makes the send return
			// false instead of throwing.
			Socket sc = new Socket( hostname, port );
			PrintStream outBuff = new PrintStream(new BufferedOutputStream(sc.getOutputStream(),1024), false);
			outBuff.print( msg );
			outBuff.flush();
			outBuff.close();
			sc.close();
			return true;
		}
		catch (Exception e ) {
			return false;
		}
	}

	public void setHostname(String host)
	{
		hostname=host;
	}

	public void setPort(int p)
	{
		port=p;
	}

	public void fireResults(int resultsType, String src, String rsc)
	{
		Hashtable ht = new Hashtable();
		ht.put("Type", String.valueOf(resultsType));
		// A null src or rsc throws NullPointerException here, before anything is sent.
		ht.put("Source", new String(src));
		ht.put("Messages", new String(rsc));
		RecognizedWords(ht);
	}
}
