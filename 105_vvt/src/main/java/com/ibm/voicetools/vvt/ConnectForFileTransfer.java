package com.ibm.voicetools.vvt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Takes one file the workbench sends to the server: stores it in the server's folder under a new
 * name that ends in the file's own name, and answers a FileInfo that names the stored file.
 */
public class ConnectForFileTransfer extends Thread
{
	private Socket socket;

	public ConnectForFileTransfer( Socket socket )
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
			FileInfo received = ( FileInfo )in.readObject();
			File stored = File.createTempFile( "vvt", "_" + new File( received.shortFileName ).getName(), VVTCommandServer.WORK_DIRECTORY ); //$NON-NLS-1$ //$NON-NLS-2$
			FileOutputStream file = new FileOutputStream( stored );
			file.write( received.abData, 0, received.iFileLength );
			file.close();
			LogServerMessages.log( this, "Stored " + received.sFileName + " as " + stored );
			FileInfo reply = new FileInfo();
			reply.sFileName = stored.getPath();
			reply.shortFileName = stored.getName();
			reply.iFileLength = received.iFileLength;
			out.writeObject( reply );
			out.flush();
			socket.close();
		}
		catch( Exception e )
		{
			LogServerMessages.log( this, "run(): " + e );
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch( Exception e )
			{
				LogServerMessages.log( this, "run(): " + e );
			}
		}
	}
}
