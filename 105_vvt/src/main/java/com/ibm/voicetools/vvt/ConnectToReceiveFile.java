package com.ibm.voicetools.vvt;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Sends the workbench one file of the server's folder, such as the audio a test recorded: the
 * request is a FileInfo that names the file, the reply the same FileInfo with the file's bytes
 * (none when the server has no such file).
 */
public class ConnectToReceiveFile extends Thread
{
	private Socket socket;

	public ConnectToReceiveFile( Socket socket )
	{
		this.socket = socket;
		start();
	}

	public void run()
	{
		try
		{
			ObjectOutputStream out = new ObjectOutputStream( socket.getOutputStream() );
			out.flush();
			ObjectInputStream in = VVTCommandServer.objectInput( socket.getInputStream() );
			FileInfo request = ( FileInfo )in.readObject();
			File file = VVTCommandServer.serverFile( request.sFileName );
			if( file != null && file.isFile() )
			{
				request.abData = Files.readAllBytes( file.toPath() );
				request.iFileLength = request.abData.length;
				request.shortFileName = file.getName();
				LogServerMessages.log( this, "Sending " + file );
			}
			else
			{
				request.abData = null;
				LogServerMessages.log( this, "No file " + request.sFileName );
			}
			out.writeObject( request );
			out.flush();
			socket.close();
		}
		catch( Exception e )
		{
			LogServerMessages.log( this, "run(): " + e );
		}
		finally
		{
			try { socket.close(); } catch( Exception e ) {}
		}
	}
}
