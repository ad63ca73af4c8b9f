/*
 * Holds four strings (variable, value, description, data) and a changed flag. read and writeObject
 * stream the four strings in one fixed order, so each can read what the other writes.
 */
package com.ibm.voicetools.callflow.designer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RDCInitItem implements Serializable
{
	static final long serialVersionUID = 1;
	protected String data = "";
	protected String description = "";
	protected String value = "";
	protected String variable = "";
	
	/**
	 * Set by setChanged and setValue only. No method here clears it, and the other setters leave
	 * it unchanged.
	 */
	protected boolean changed = false;
	
	
	public RDCInitItem( String name, String address, String pdescription,
	String pdata )
	{
		// The arguments map as name→variable, address→value, pdescription→description, pdata→data.
		// A null argument makes new String throw NullPointerException.
		variable = new String( name );
		value = new String( address );
		description = new String( pdescription );
		data = new String( pdata );
	
	}
	public RDCInitItem()
	{}
	
	public void setChanged()
	{
		changed = true;
	}
    public boolean isChanged()
    {
        return changed;
    }
	
	public void setData( String pData )
	{
		data = pData;
	}
	public String getData()
	{
		return data;
	}

	public void setDescription( String pDescr )
	{
		description = pDescr;
	}
	public String getDescription()
	{
		return description;
	}
	
	public void setValue( String pAddrs )
	{
		value = pAddrs;
		changed = true;
	}
	public String getValue()
	{
		return value;
	}
	
	public void setVariable( String pName )
	{
		variable = pName;
	}
	public String getVariable()
	{
		return variable;
	}
	/**
	 * Any exception is caught and only a message is printed. Fields read before the failure keep
	 * their new values, and the rest keep their old ones.
	 */
	public void read( ObjectInputStream s )throws IOException, ClassNotFoundException
	{
		try{
			variable = s.readUTF();
			value = s.readUTF();
			description = s.readUTF();
			data = s.readUTF();
		}catch( Exception e ){
			System.out.println("exception in PromptItem read" );
		}
	}
	/**
	 * Being public, this is not the private hook that Java serialization calls, so it runs only
	 * when called directly.
	 */
	public void writeObject( ObjectOutputStream s ) throws IOException
	{
		s.writeUTF( variable );
		s.writeUTF( value );
		s.writeUTF( description );
		s.writeUTF( data );
	}
}
