package com.ibm.voicetools.vvt;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Deletes the files a test left on the server: the command "cleanupfiles" with the list of the
 * server's file names. Names outside the server's folder are left alone.
 */
public class ConnectForFileCleanUp extends Thread
{
	private Socket socket;

	public ConnectForFileCleanUp( Socket socket )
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
			CommandInfo command = ( CommandInfo )in.readObject();
			if( "cleanupfiles".equals( command.sCommand ) && command.fileList != null ) //$NON-NLS-1$
			{
				for( int i = 0; i < command.iNumberOfFiles && i < command.fileList.length; i++ )
				{
					File file = VVTCommandServer.serverFile( command.fileList[ i ] );
					if( file != null && file.delete() )
						LogServerMessages.log( this, "Deleted " + file );
				}
			}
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
