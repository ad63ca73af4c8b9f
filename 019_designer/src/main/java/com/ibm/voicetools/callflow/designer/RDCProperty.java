/*
 * Keeps parallel name and value vectors, created on first add, so that index i pairs names[i] with
 * values[i].
 */
package com.ibm.voicetools.callflow.designer;

import java.util.Vector;

class RDCProperty
{
	public Vector names = null;
	public Vector values = null;
	
	public void add( String name, String value )
	{
		if( names == null )
			names = new Vector();
		if( values == null )
			values = new Vector();
		names.add(name);
		values.add(value);
	}
}
