package com.ibm.voicetools.vvt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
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
	public static final int VVT_COMMAND_SERVER_PORT = Integer.getInteger("vvt.port.command", 8188).intValue();

	/**
	 * The folder that holds the files sent to this server and in which its commands run (setting
	 * vvt.dir).
	 */
	static final File WORK_DIRECTORY = new File(System.getProperty("vvt.dir", //$NON-NLS-1$
			new File(System.getProperty("java.io.tmpdir"), "vvt").getPath())); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Starts the test server: the command, file transfer and cleanup listeners.
	 */
	public static void main(String[] args) throws Exception
	{
		WORK_DIRECTORY.mkdirs();
		VVTCommandServer commands = new VVTCommandServer();
		new TransferToServer();
		new TransferFromServer();
		new RemoveFilesFromServer();
		LogServerMessages.log( commands, "Test server files: " + WORK_DIRECTORY.getAbsolutePath() );
	}

	/**
	 * The server file of this name, or null when the name is not that of a file in the server's
	 * folder.
	 */
	static File serverFile( String name ) throws IOException
	{
		if( name == null )
			return null;
		File f = new File( name ).getCanonicalFile();
		return WORK_DIRECTORY.getCanonicalFile().equals( f.getParentFile() ) ? f : null;
	}

	/**
	 * Reads the objects the workbench sends: file and command records only.
	 */
	static ObjectInputStream objectInput( InputStream in ) throws IOException
	{
		ObjectInputStream objects = new ObjectInputStream( in );
		objects.setObjectInputFilter( ObjectInputFilter.Config.createFilter( "com.ibm.voicetools.vvt.FileInfo;com.ibm.voicetools.vvt.CommandInfo;java.lang.*;!*" ) ); //$NON-NLS-1$
		return objects;
	}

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
