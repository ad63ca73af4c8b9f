/*
 * Client-side helpers that query a test server and find the local VVT_HOME setting.
 * getOSInfoFromServer sends the line "osversion" over a socket and reads back one FileInfo whose
 * byte payload is the answer. getVVTHome runs a shell, on non-Windows systems feeding it an echo
 * command through sendCommand, then reads the buffered output with getOutput. Failures are printed
 * and give an empty string.
 */
package com.ibm.voicetools.vvt;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * This class provides common methods used by the VVT from the client side
 */
public class VVTProduct
{

	/**
	 * This method asks the server for the OS info
	 */
	public String getOSInfoFromServer( String ipAddress, int port )
	{
		String retValue = "";
		Socket s = null;
		PrintWriter writer = null;
		ObjectInputStream reader = null;

		try
		{
			s = new Socket( ipAddress, port );
			writer = new PrintWriter( s.getOutputStream(), true );
			reader = new ObjectInputStream( s.getInputStream() );
			// Only FileInfo and java.lang classes may be deserialized; any other class in the
			// stream is rejected.
			reader.setObjectInputFilter( ObjectInputFilter.Config.createFilter( "com.ibm.voicetools.vvt.FileInfo;java.lang.*;!*" ) );
			FileInfo fi = null;
			writer.println( "osversion" );
			fi = ( FileInfo )reader.readObject();
			retValue = new String( fi.abData );
			Thread.sleep( 2000 );
			writer.close();
			reader.close();
			s.close();
		}
		catch( Exception e )
		{
			System.out.println( "VVTProduct.getOSInfoFromServer():" + e );
			retValue = "";
		}
		finally
		{
			// Closes the socket again here so it is released even when readObject or the cast
			// fails.
			try
			{
				if( s != null )
					s.close();
			}
			catch( Exception e )
			{
			}
		}

		return retValue;
	}

	/**
	 * This method determines where the VVT_HOME directory is
	 */
	public static String getVVTHome()
	{
		String vvtHome = "";
		String cmdLine = "";
		Process p = null;
		OutputStream out = null;
		String osName = System.getProperty( "os.name" );

		// On Windows, cmd expands %VVT_HOME% in the command line itself, while elsewhere a bare
		// /bin/sh reads the echo from standard input.
		if( osName.startsWith( "Windows" ) )
		{
			cmdLine = "cmd /c echo %VVT_HOME%";
		}
		else
		{
			cmdLine = "/bin/sh";
		}

		try
		{
			p = Runtime.getRuntime().exec( cmdLine );
			if( !osName.startsWith( "Windows" ) )
			{
				out = p.getOutputStream();
				sendCommand( out );
			}
			p.waitFor();
			vvtHome = getOutput( p.getInputStream() );
		}
		catch( Exception e )
		{
			System.out.println( "VVTProduct.getVVTHome(): " + e );
			vvtHome = "";
		}
		finally
		{
			if( p != null )
			{
				try
				{
					p.getInputStream().close();
					p.getErrorStream().close();
					p.getOutputStream().close();
				}
				catch( Exception e )
				{
				}
			}
		}
		return vvtHome;
	}

	/**
	 * This method provides support for the getVVTHome() method
	 */
	public static void sendCommand( OutputStream out )
	{
		String cmd = "";

		cmd = "echo $VVT_HOME";
		try
		{
			// No newline is written, but closing the stream gives the shell end of input, so it
			// still runs the line and exits, letting waitFor return.
			out.write( cmd.getBytes() );
			out.flush();
			out.close();
		}
		catch( Exception e )
		{
			System.out.println( "VVTProduct.sendCommand(): " + e );
		}
	}

	/**
	 * This method processes the results of the VVT_HOME lookup
	 */
	public static String getOutput( InputStream in )
	{

		String content = "";
		int length = 0;

		try
		{
			// available() counts only bytes already buffered, so output that is not yet readable
			// yields "".
			length = in.available();
			if( length > 0 )
			{
				InputStreamReader reader = new InputStreamReader( in );
				// The spare char stays '\0', and trim() removes it along with the trailing
				// newline.
				char[] cbuf = new char[ length+1 ];
				reader.read( cbuf, 0, length );
				content = new String( cbuf );
			}
		}
		catch( Exception e )
		{
			System.out.println( "VVTProduct.getOutput(): " + e );
		}
	
		return content.trim();
	}

}
