package com.ibm.voicetools.vvt;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class waits for connections.
 * It acts as a server for remote file transfer processes.
 * After the work socket is established, it hands off the socket to 
 * a connection class which will process the request independent of this
 * class
 */
public class TransferFromServer extends Thread
{

	private ServerSocket ss ;
	public static final int TRANSFER_FROM_SERVER_PORT = Integer.getInteger("vvt.port.transferFrom", 8187).intValue();

	public TransferFromServer() throws Exception
	{
		ss = new ServerSocket( TRANSFER_FROM_SERVER_PORT );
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
				ConnectToReceiveFile conn = new ConnectToReceiveFile( socket );
			}
			catch( Exception e )
			{
				LogServerMessages.log( this, "run(): " + e );
			}
		}
	}
}
