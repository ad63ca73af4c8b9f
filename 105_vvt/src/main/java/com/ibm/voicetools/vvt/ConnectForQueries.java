package com.ibm.voicetools.vvt;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers one query of the workbench on the command port: "osversion" gives the server's system;
 * a test host tool with its options (ctsm, the recognition test, or ctts, the synthesis test) runs
 * in the server's folder. The reply is a FileInfo whose data is the answer or the tool's output.
 */
public class ConnectForQueries extends Thread
{
	private Socket socket;
	/** The test host's tools, which the server finds on its PATH. */
	static final List<String> TOOLS = Arrays.asList( "ctsm", "ctts" ); //$NON-NLS-1$ //$NON-NLS-2$

	public ConnectForQueries( Socket socket )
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
			BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream(), "UTF-8" ) ); //$NON-NLS-1$
			String query = in.readLine();
			if( query != null )
			{
				LogServerMessages.log( this, "Query: " + query );
				FileInfo reply = new FileInfo();
				if( query.trim().equals( "osversion" ) ) //$NON-NLS-1$
					reply.abData = ( System.getProperty( "os.name" ) + " " + System.getProperty( "os.version" ) + " " + System.getProperty( "os.arch" ) ).getBytes( "UTF-8" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				else
					reply.abData = runCommand( query ).getBytes( "UTF-8" ); //$NON-NLS-1$
				reply.iFileLength = reply.abData.length;
				out.writeObject( reply );
				out.flush();
			}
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
			}
		}
	}

	/**
	 * Runs a tool's command line in the server's folder and answers its output (standard output
	 * and error together).
	 */
	static String runCommand( String commandLine )
	{
		List<String> command = splitCommandLine( commandLine );
		if( command.isEmpty() || !TOOLS.contains( command.get( 0 ) ) )
			return "Unknown query: " + commandLine + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			Process p = new ProcessBuilder( command ).directory( VVTCommandServer.WORK_DIRECTORY ).redirectErrorStream( true ).start();
			p.getOutputStream().close();
			InputStream in = p.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[ 8192 ];
			for( int n; ( n = in.read( buffer ) ) > 0; )
				output.write( buffer, 0, n );
			int exit = p.waitFor();
			String text = output.toString( "UTF-8" ); //$NON-NLS-1$
			return exit == 0 ? text : text + command.get( 0 ) + " ended with exit code " + exit + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch( Exception e )
		{
			return "Cannot run " + command.get( 0 ) + ": " + e.getMessage() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Splits a command line into its words as a shell does with double quotes: a quoted part keeps
	 * its spaces and joins the text around it, so -g "gram "a.fsg" 50" gives the word "gram a.fsg 50".
	 */
	static List<String> splitCommandLine( String line )
	{
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		boolean quoted = false;
		for( int i = 0; i < line.length(); i++ )
		{
			char c = line.charAt( i );
			if( c == '"' )
			{
				quoted = !quoted;
				if( word == null )
					word = new StringBuilder();
			}
			else if( !quoted && Character.isWhitespace( c ) )
			{
				if( word != null )
					words.add( word.toString() );
				word = null;
			}
			else
			{
				if( word == null )
					word = new StringBuilder();
				word.append( c );
			}
		}
		if( word != null )
			words.add( word.toString() );
		return words;
	}
}
