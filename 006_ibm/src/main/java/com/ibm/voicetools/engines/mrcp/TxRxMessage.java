package com.ibm.voicetools.engines.mrcp;

import java.util.StringTokenizer;

/**
 *  Recognition Engine, integration Transmit and Receive Messages
 */
public class TxRxMessage
{
	/**
	 * Wire format is verb^name#value^name#value, e.g. "VERB^a#1^b#2". At most 25 parameters are
	 * kept.
	 */
	private int max_parms = 25;
	private String delimiter = "^";
	private String separator = "#";
	private class Parm
	{
		String name;
		String value;
	} protected Parm[] m_parms = null;
	protected int m_numParms = 0;

	protected String m_message = "";
	/**
	 * m_message == null marks the text as stale. getMessage then rebuilds it from the verb and the
	 * parameters.
	 */
	protected String m_verb = "";

	/**
	 * The constructor initializes the message definition and if it is a valid
	 * message, the parameters are parsed out and stored.
	 */
	public TxRxMessage ( String message )
	{
		// Create the parameter structures.
		
		m_parms = new Parm[ max_parms ];

		addMessage( message );
	} /* TxRxMessage */

	/**
	 * Create a default message class
	 *
	 */

	public TxRxMessage ()
	{
		// Create the parameter structures.
		m_parms = new Parm[ max_parms ];
	}
	
	/**
	 * getMessage - this method gets the formatted message. If the message
	 * has not already been formatted, then it is formatted here.
	 */
	public String getMessage ()
	{
		if ( m_message == null )
			buildMessage();
		
		System.out.println ("Message:" + m_message);
		return m_message;
	} /* getMessage */

	/**
	 * getVerb - this method gets the verb for the message.
	 */
	public String getVerb ()
	{
		return m_verb;
	} /* getVerb */

	/**
	 * setVerb - this method sets the verb for the message.
	 */
	public void setVerb(String verb)
	{
		this.m_message = null;
		this.m_verb = verb;
	} /* setVerb */

	/**
	 * buildMessage - this method builds the message from the parameters stored.
	 */
	public void buildMessage ()
	{
		m_message = m_verb;
		
		for ( int i=0;i<m_numParms;i++ )
			m_message += delimiter + buildParameter ( m_parms[ i ].name, m_parms[ i ].value );
	} /* buildMessage */
	
	/**
	 * buildParameter - build a single parameter from its individual parts.
	 */
	public String buildParameter ( String name, String value )
	{
		return name+separator+value;
	} /* buildParameter */
	
	/**
	 * addParameter - add a single parameter to the message (from a string).
	 */
	public boolean addParameter ( String parm )
	{
		boolean added = false;
		
		// Separate the string:
		StringTokenizer st = new StringTokenizer ( parm, separator );
		// A token without '#' is not stored and gives false. With more than one '#', only the text
		// up to the second '#' becomes the value.
		String name = st.nextToken();

		if ( st.hasMoreTokens() )
			added = addParameter ( name, st.nextToken() );
		
		return added;
	} /* addParameter */

	/**
	 * addParameter - add a single parameter to the message.
	 */
	public boolean addParameter ( String name, String value )
	{
		// Once 25 parameters are stored, further ones are refused and the message text stays
		// unchanged.
		if ( m_numParms>=max_parms )
			return false;

		m_message = null;
		m_parms[ m_numParms ] = new Parm();
		m_parms[ m_numParms ].name = name;
		m_parms[ m_numParms ].value = value;
		
		m_numParms++;

		return true;
	} /* addParameter */

	/**
	 * addMessage - this method is passed a pre-formatted string and it is
	 *	parsed out and the parameters that are part of the protocol definition
	 *	are stored for later access.
	 */
	public boolean addMessage ( String message )
	{
		// Keeps the given text as is. Parameters are added to any already stored, and the count is
		// not reset.
		m_message = message;

		// Break it down into pieces:
		StringTokenizer st = new StringTokenizer( m_message, delimiter );
		
		// Must have the verb:
		if ( st.hasMoreTokens() )
			m_verb = st.nextToken();
		else
			return false;
		
		// Parameters beyond the limit are silently dropped.
		while ( st.hasMoreTokens() && m_numParms < max_parms )
		{
			String curToken = st.nextToken();
			addParameter ( curToken );
		}
		
		return true;
	} /* addMessage */

	/**
	 * Returns the first parameter with a matching name, or null if there is none.
	 */
	public String findValue ( String name )
	{
		for ( int i=0; i < m_numParms; i++ )
			if ( m_parms[ i ].name.equals( name ) )
				return m_parms[ i ].value;
		
		return null;
	}
} /* TxRxMessage */
