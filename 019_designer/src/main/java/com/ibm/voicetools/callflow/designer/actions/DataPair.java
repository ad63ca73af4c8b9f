/*
 * Stores the names and values parsed for one serialized diagram element and applies them to a
 * model object. addPair fills two index-aligned lists. addProperties then walks the names in order
 * and offers each pair to four handlers in turn: the size/location handler, the rdc handler, the
 * editable-field handler and the prompt/value handler. Once one handler returns true, the rest are
 * skipped. In addPrompt the element's tag arrives as elementName and the pair's name arrives as
 * type, while the other handlers get the pair name. Some handlers use one value by index, and
 * others take the whole value list.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.PromptItem;
import com.ibm.voicetools.callflow.designer.edit.LinkEditPolicy;
import com.ibm.voicetools.callflow.designer.edit.PromptEditPolicy;
import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.Confirmation;
import com.ibm.voicetools.callflow.designer.model.Decision;
import com.ibm.voicetools.callflow.designer.model.Disconnect;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.Link;
import com.ibm.voicetools.callflow.designer.model.LogicElement;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.model.Prompt;
import com.ibm.voicetools.callflow.designer.model.Transfer;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

class DataPair
{
	/**
	 * Pair names; value holds the matching value at the same index, so both lists must only grow
	 * together through addPair.
	 */
	private Vector	name		= new Vector();
	private Vector	value		= new Vector();
	
	public void setGoto( Goto element, String gotoTo )
	{
		// The target is looked up only when setGoto on the element returns 0. If the target is an
		// Editable with a non-empty alias, the goto is set again to that alias.
		if ( element.setGoto( gotoTo ) == 0 )
		{
			LogicSubpart temp = Callflow.findObject( gotoTo );
			if ( temp != null && temp instanceof Editable )
			{
				String alias = ((Editable)temp).getAlias();
				if ( alias.length() > 0 )
					element.setGoto( alias );
			}
		}
	}
	
	/**
	 * Handles fields shared by editable elements, matched on the pair name; unmatched names return
	 * false so that addProperties can go on to addPrompt.
	 */
	boolean addEditable( LogicElement p, String elementName, int i )
	{
		if ( elementName.equals( "id" ) ) //$NON-NLS-1$
		{
			((Editable)p).setId( (String)value.get( i ) );
			return true;
		}

		if ( elementName.equals( "alias" ) ) //$NON-NLS-1$
		{
			((Editable)p).setAlias( (String)value.get( i ) );
			return true;
		}

		if ( elementName.equals( "speech" ) ) //$NON-NLS-1$
		{
			Editable temp = (Editable)p;
			return true;
		}
		
		if ( elementName.equals( "description" ) ) //$NON-NLS-1$
		{
			Editable temp = (Editable)p; 
			// Strips the first `value expr="` and then the first `"/` in what remains; for example
			// `value expr="hello"/` becomes `hello`, while text without the opening marker is kept
			// whole.
			String line = new String( (String)value.get( i ) );
			final String value1 = new String( "value expr=\"" ); //$NON-NLS-1$
			int ix = line.indexOf( value1 );
			if( ix > -1 )
			{
				StringBuffer buf = new StringBuffer( line );
				buf.delete( ix, ix + value1.length() );
				final String value2 = new String( "\"/" ); //$NON-NLS-1$
				ix = buf.toString().indexOf( value2 );
				if( ix > -1 )
				{
					buf.delete( ix, ix + value2.length() );
				}
				line = buf.toString();
			}
			temp.setText( line );
			
			// Prompts are cleared after the text is set, so sprompt or dprompt pairs handled
			// before a description pair in the name list are lost.
			temp.clrPrompts();
			return true;
		}
		
		if ( elementName.equals( "back" ) ) //$NON-NLS-1$
		{
			((Editable)p).setBack( (String)value.get( i ) );
			return true;
		}
		
		if ( elementName.equals( "action" ) ) //$NON-NLS-1$
		{
			((Disconnect)p).setAction( (String)value.get( i ) );
			return true;
		}
		return false;
	}	
	
	boolean addLogicSubpart( LogicElement p, String elementName, int i )
	{
		if ( elementName.equals( "size" ) ) //$NON-NLS-1$
		{
			String item = (String)value.get( i );
			// Parses "w,h" at the first comma; a value without a comma or with non-numeric parts
			// throws.
			Integer x = new Integer( item.substring( 0, item.indexOf( ',' ) ) );
			Integer y = new Integer( item.substring( item.indexOf( ',' ) + 1, item.length() ) );
			Dimension d = new Dimension( x.intValue(), y.intValue() );

			LogicSubpart temp = (LogicSubpart)p;			
			// For these four types only the width is taken: "120,40" on an element 60 high gives
			// 120 by 60.
			if ( p instanceof Link ||
			     p instanceof Processing ||
			     p instanceof Confirmation ||
			     p instanceof Decision ) {
				d.height = temp.getSize().height;
			}  
			temp.setSize( d );
			
			return true;
		}
		
		if ( elementName.equals( "location" ) ) //$NON-NLS-1$
		{
			String item = (String)value.get( i );
			Integer x = new Integer( item.substring( 0, item.indexOf( ',' ) ) );
			Integer y = new Integer( item.substring( item.indexOf( ',' ) + 1, item.length() ) );
			Point location = new Point( x.intValue(), y.intValue() );
			LogicSubpart temp = (LogicSubpart)p;
			temp.setLocation( location );
			return true;
		}
		return false;
	}
	
	void addPair( String e1, String e2 )
	{
		name.add( e1 );
		value.add( e2 );
	}
	
	boolean addRDC( String elementName, LogicSubpart p, int i )
	{
		if ( elementName.startsWith( "rdc:" ) ) //$NON-NLS-1$
		{
			Processing temp = (Processing)p;
			// The RDC type is set and imported only on the first pair. The tag does not change
			// during addProperties, so every later pair other than size or location is also
			// claimed here and never reaches addEditable or addPrompt.
			if ( temp.getRDCType() == null )
			{
				// The type is the text after the first colon, so "rdc:abc" gives "abc".
				temp.setRDCType( elementName.substring( elementName.indexOf( ':' ) + 1 ) );
				ImportXML.importRDC( temp );
			}
			return true;
		}
		return false;
	}

	boolean addPrompt( String elementName, LogicSubpart p, String type, int i )
	{
		if ( type.equals( "tts" ) ) //$NON-NLS-1$
		{
			if ( elementName.equals( "speech" ) ) //$NON-NLS-1$
			{
				Editable temp = (Editable)p;
				return true;
			}

			if ( elementName.equals( "dtmfspeech" ) ) //$NON-NLS-1$
			{
				if ( p instanceof Confirmation )
				{
					Confirmation temp = (Confirmation)p;
				}
				else
				{
					Prompt temp = (Prompt)p;
				}
				return true;
			}
		}
		else if ( type.equals( "audio" ) ) //$NON-NLS-1$
		{
			String item = (String)value.get( i );
			item =  item.substring( item.lastIndexOf( "/" ) > -1 ? item.lastIndexOf( "/" ) + 1: 0, item.length() ); //$NON-NLS-1$ //$NON-NLS-2$

			if ( elementName.equals( "speech" ) ) //$NON-NLS-1$
			{
				Editable temp = (Editable)p;
				return true;
			}

			if ( elementName.equals( "dtmfspeech" ) ) //$NON-NLS-1$
			{
				if ( p instanceof Confirmation )
				{
					Confirmation temp = (Confirmation)p;
				}
				else
				{
					Prompt temp = (Prompt)p;
				}
				return true;
			}
		}
		else if ( type.equals( "value" ) ) //$NON-NLS-1$
		{
			if ( elementName.equals( "response" ) ) //$NON-NLS-1$
			{
				if ( p instanceof Link )
				{					
					LinkEditPolicy.AddChildCommand addChildCommand = new LinkEditPolicy.AddChildCommand();
					addChildCommand.setParent( p );
					addChildCommand.setContents( (String)value.get( i ) );
					// The child gets every value after the first, copied into a new Vector, while
					// entry i becomes its contents.
					addChildCommand.setItems( new Vector( value.subList( 1, value.size() ) ) );
					addChildCommand.execute();
					// For a Link, the child's goto is then pointed at the gotoid pair's value, if
					// there is one.
					String gotoID = findValue( "gotoid" ); //$NON-NLS-1$
					if ( gotoID.length() > 0 )
						setGoto( addChildCommand.cChildGoto, gotoID );
					return true;
				}
				else
				{
					PromptEditPolicy.AddChildCommand addChildCommand = new PromptEditPolicy.AddChildCommand();
					addChildCommand.setParent( p );
					addChildCommand.setContents( (String)value.get( i ) );
					addChildCommand.setItems( new Vector( value.subList( 1, value.size() ) ) );
					addChildCommand.execute();
					return true;
				}
			}
			if ( elementName.equals( "comment" ) ) //$NON-NLS-1$
			{
				((Comment)p).setLabelContents( (String)value.get( i ) );
				return true;
			}
			if ( elementName.equals( "phone" ) ) //$NON-NLS-1$
			{
				((Transfer)p).setItems( value );
				return true;
			}			
			if ( elementName.equals( "notes" ) ) //$NON-NLS-1$
			{
				((Processing)p).setItems( value );
				return true;
			}
			if ( elementName.equals( "processing" ) ) //$NON-NLS-1$
			{
				((Processing)p).setProcessingFile( (String)value.get( i ) );
				return true;
			}
			if ( elementName.equals( "builtin" ) ||  //$NON-NLS-1$
			     elementName.equals( "grammar" ) ) //$NON-NLS-1$
			{
				if ( p instanceof Confirmation )
				{
					((Confirmation) p).setGrammar( (String)value.get( i ) );
				}
				else
				{
					((Prompt)p).setGrammar( (String)value.get( i ) );
				}
				return true;
			}
			
			if ( elementName.equals( "goto" ) ) //$NON-NLS-1$
			{
				setGoto( (Goto)p, (String)value.get( i ) );
				return true;
			}
			
			
		}
		else
		{
			if ( elementName.equals( "catch" ) ) //$NON-NLS-1$
			{
				if ( p instanceof Confirmation )
				{
					((Confirmation)p).setCatchers( value );
				}
				else
				{
					((Prompt)p).setCatchers( value );
				}
				return true;
			}
			
			if ( type.equals( "score" ) ) //$NON-NLS-1$
			{
				if ( p instanceof Confirmation )
				{
					((Confirmation)p).setScore( (String)value.get( i ) );
				}
				else
				{
					((Prompt)p).setScore( (String)value.get( i ) );
				}
				return true;
			}
			
			if ( type.equals( "bargein" ) ) //$NON-NLS-1$
			{
				if ( p instanceof Confirmation )
				{
					((Confirmation)p).setBargeIn( (String)value.get( i ) );
				}
				else
				{
					((Prompt)p).setBargeIn( (String)value.get( i ) );
				}
				return true;
			}
			
			if ( type.equals( "next" ) ) //$NON-NLS-1$
			{
				// A next pair connects nothing here; it hands p and this pair set to
				// Callflow.addWire.
				Callflow.addWire( new wireObject( p, this ) );
				return true;
			}
			
			if ( elementName.equals( "condition" ) )  //$NON-NLS-1$
			{
				((Decision)p).setItems( value );
				return true;
			}

			if ( elementName.equals( "sprompt" )  ) //$NON-NLS-1$
			{
				// Markup prompts need at least three values. The first three build the PromptItem
				// with an empty fourth field, and the pair is claimed even when it is skipped.
				if ( type.equalsIgnoreCase( "markup" ) && //$NON-NLS-1$
					  value.size() > 2 )
				{
					Editable editable = (Editable)p;
					PromptItem prompt = new PromptItem( (String)value.get( 0 ),
														(String)value.get( 1 ),
														(String)value.get( 2 ),
														"" ); //$NON-NLS-1$
					prompt.parseItem();
					editable.addPrompt( prompt );
				}
				return true;
			}

			if ( elementName.equals( "dprompt" )  ) //$NON-NLS-1$
			{
				if ( type.equalsIgnoreCase( "markup" ) && //$NON-NLS-1$
					  value.size() > 2 )
				{
					Editable editable = (Editable)p;
					PromptItem prompt = new PromptItem( (String)value.get( 0 ),
														(String)value.get( 1 ),
														(String)value.get( 2 ),
														"" ); //$NON-NLS-1$
					prompt.parseItem();
					editable.addDTMFPrompt( prompt );
				}
				return true;
			}
		}
		return false;
	}

	void addProperties( String s, LogicSubpart p )
	{
		int i = 0;
		// i tracks the iterator's position so that each handler reads the value matching the
		// current name.
		for ( Iterator iter = name.iterator(); iter.hasNext(); i++ )
		{
			String elementName = (String)iter.next();

			if ( addLogicSubpart( p, elementName, i ) )
				continue;

			if ( addRDC( s, p, i ) )
				continue;

			if ( addEditable( p, elementName, i ) )
				continue;

			if ( addPrompt( s, p, elementName, i ) )
				continue;
		}
	}
	
	String findValue( String e1 )
	{
		// Returns a copy of the value of the first pair with this name, or an empty string when
		// none matches.
		String e2 = new String( "" ); //$NON-NLS-1$
		int i = 0;
		for ( Iterator iter = name.iterator(); iter.hasNext(); i++ )
		{
			if ( ((String)iter.next()).equals( e1 ) )
			{
				e2 = new String( ((String)value.get( i )) );
				break;
			}
		}
		return e2;
	}	
}
