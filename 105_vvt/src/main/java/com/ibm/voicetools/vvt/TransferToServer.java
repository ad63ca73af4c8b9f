package com.ibm.voicetools.vvt;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class waits for connections.
 * It acts as a server for file transfer processes.
 * After the work socket is established, it hands off the socket to 
 * a connection class which will process the request independent of this
 * class
 */
public class TransferToServer extends Thread
{

	private ServerSocket ss ;
	public static final int TRANSFER_TO_SERVER_PORT = Integer.getInteger("vvt.port.transferTo", 8189).intValue();

	public TransferToServer() throws Exception
	{
		ss = new ServerSocket( TRANSFER_TO_SERVER_PORT );
		start();
	}

	public void run()
	{
		while( true )
		{
			try
			{
				LogServerMessages.log( this, "Waiting for connections." );
				Socket socket = ss.accept();
				LogServerMessages.log( this, "Accepted a connection from: " + socket.getInetAddress() );
				@SuppressWarnings("unused")
				ConnectForFileTransfer conn = new ConnectForFileTransfer( socket );
			}
			catch( Exception e )
			{
				LogServerMessages.log( this, "run(): " + e );
			}
		}
	}
}
