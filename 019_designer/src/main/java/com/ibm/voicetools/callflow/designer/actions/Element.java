/*
 * Couples an element tag with its DataPair and forwards property application and value lookups to
 * it; addPair must run first, since p starts null.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

class Element
{
	private DataPair	p			= null;
	private String		element		= null;
	
	void addPair( String s, DataPair dp1 )
	{
		element = new String( s );
		p = dp1;
	}

	void addProperties( LogicSubpart dp1 )
	{
		p.addProperties( element, dp1 );
	}
	
	String findValue( String s )
	{
		return p.findValue( s );
	}
}
