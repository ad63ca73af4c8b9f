package com.ibm.voicetools.vvt;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class waits for connections.
 * It acts as a server for remote queries.
 * After the work socket is established, it hands off the socket to 
 * a connection class which will process the request independent of this
 * class
 */
public class VVTCommandServer extends Thread
{

	private ServerSocket s;
	public static final int VVT_COMMAND_SERVER_PORT = 8188;

	public VVTCommandServer() throws Exception
	{
		s = new ServerSocket( VVT_COMMAND_SERVER_PORT );
		start();
	}

	public void run()
	{
		while( true )
		{
			try
			{
				LogServerMessages.log( this, "Waiting for connections." );
				Socket socket = s.accept();
				LogServerMessages.log( this, "Accepted a connection from: " + socket.getInetAddress() );
				@SuppressWarnings("unused")
				ConnectForQueries conn = new ConnectForQueries( socket );
			}
			catch( Exception e )
			{
				LogServerMessages.log( this, "run(): " + e );
			}
		}
	}
}
