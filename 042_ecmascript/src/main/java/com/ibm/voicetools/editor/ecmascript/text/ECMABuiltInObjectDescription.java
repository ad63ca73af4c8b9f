package com.ibm.voicetools.editor.ecmascript.text;

import com.ibm.voicetools.editor.ecmascript.Messages;
import com.ibm.voicetools.editor.ecmascript.exceptions.ECMAException;

import java.util.ArrayList;
import java.util.List;

 /**
  * Describes a built-in ECMAScript object: its own name and description,
  * its simple properties, its methods and its complex (object-valued) properties.
  */
 public class ECMABuiltInObjectDescription implements Cloneable
 {
 	
 	/** return codes for "hasProperty", "hasMethod" */
 	public static int MEMBER_UNDEFINED					= 0;
 	public static int MEMBER_PROPERTY_TYPE_SIMPLE	= 1;
 	public static int MEMBER_PROPERTY_TYPE_COMPLEX	= 2;
 	public static int MEMBER_METHOD						= 3;
 		
 	/**
 	 * This object's own name, description and display text. getDescriptionPair hands out this same
 	 * instance, so changes to it through that pair show up here.
 	 */
 	protected ECMAContextAssistProposalInfo property = new ECMAContextAssistProposalInfo();
 	
 	ECMABuiltInObjectDescription parent = null;
 	
 	/**
 	 * Shared zero-length result returned by every lookup that finds nothing.
 	 */
 	public static ECMAContextAssistProposalInfo[] EMPTY_PAIR_ARRAY = new ECMAContextAssistProposalInfo[0];
 	public static int[] EMPTY_INT_ARRAY = new int[0];
 	
 	/** simple properties */
 	protected List simpleProperties = new ArrayList();
 	/** methods */
 	protected List methods = new ArrayList(); 				
 	/** complex properties */
 	protected List complexProperties = new ArrayList();			
 	
 	/**
 	 * Constructor ECMABuiltInObjectDescription.
 	 */
 	public ECMABuiltInObjectDescription ()
 	{
 		property.name = "";
		property.description = "";		
 	}
 
 	/**
 	 * Constructor ECMABuiltInObjectDescription.
 	 * @param name
 	 * @param description
 	 */
 	public ECMABuiltInObjectDescription ( String name, String description )
 	{
 		property.name = name;
 		property.description = description;
 		// A null name throws NullPointerException here.
 		property.displayInfo = new String(name);
 	}
 
 	/**
 	 * Constructor ECMABuiltInObjectDescription.
 	 * @param name
 	 * @param description
 	 * @param displayInfo
 	 */
 	public ECMABuiltInObjectDescription ( String name, String description, String displayInfo )
 	{
 		property.name = name;
 		property.description = description;	
 		property.displayInfo = displayInfo;	
 	}
 	
 	/**
 	 * @see java.lang.Object#clone()
 	 */
 	protected Object clone () throws CloneNotSupportedException 
 	{
 		ECMABuiltInObjectDescription desc = new ECMABuiltInObjectDescription();
 		int i;
 		
 		// The no-argument constructor already set name and description to "", so a null field in
 		// the source leaves "" in the copy rather than null.
 		if ( property.name != null )
 			desc.setPropertyName(new String(property.name));
 		if ( property.displayInfo != null )
 			desc.setDisplayInfo(new String(property.displayInfo));
 		if ( property.description != null )
 			desc.setDescription(new String(property.description));
 		
 		try {
 			for ( i=0; i<simpleProperties.size(); i++)
 				desc.addSimpleProperty(new ECMAContextAssistProposalInfo((ECMAContextAssistProposalInfo)simpleProperties.get(i)));
 			for ( i=0; i<methods.size(); i++)
 				desc.addMethod(new ECMAContextAssistProposalInfo((ECMAContextAssistProposalInfo)methods.get(i)));
 			for ( i=0; i<complexProperties.size(); i++){
 				desc.addComplexProperty((ECMABuiltInObjectDescription)((ECMABuiltInObjectDescription)complexProperties.get(i)).clone());
 			}
 		} catch ( ECMAException ecea ) {
 			;
 		}
 		
 		return desc;
 	}
 
 	/**
 	 * Gets the parent.
 	 * @return Returns a ECMABuiltInObjectDescription
 	 */
 	public ECMABuiltInObjectDescription getParent() {
 		return parent;
 	}
 
 	/**
 	 * Sets the parent.
 	 * @param parent The parent to set
 	 */
 	public void setParent(ECMABuiltInObjectDescription parent) {
 		this.parent = parent;
 	}
 
 	/**
 	 * Gets the propertyName.
 	 * @return Returns a String
 	 */
 	public String getPropertyName() {
 		return property.name;
 	}
 
 	/**
 	 * Sets the propertyName.
 	 * @param propertyName The propertyName to set
 	 */
 	public void setPropertyName(String propertyName) {
 		if ( property.name != propertyName )
 			property.name = propertyName;
 	}
 
 	/**
 	 * Gets the description.
 	 * @return Returns a String
 	 */
 	public String getDescription() {
 		return property.description;
 	}
 
 	/**
 	 * Sets the description.
 	 * @param description The description to set
 	 */
 	public void setDescription(String description) {
 		if ( property.description != description )
 			property.description = description;
 	}
 	
 	/**
 	 * Gets the displayInfo.
 	 * @return Returns a String
 	 */
 	public String getDisplayInfo() {
 		return property.displayInfo;
 	}
 
	/**
	 * Sets the displayInfo.
	 * @param displayInfo The displayInfo to set
	 */
 	public void setDisplayInfo(String displayInfo) {
 		if ( property.displayInfo != displayInfo )
 			property.displayInfo = displayInfo;
 	}
 	
 	/**
 	 * Add a simple data property, 
 	 * Throws an ecmaException if property already exists, or if property name is null or empty
 	 * @param property
 	 * @throws ECMAException
 	 */
 	public void addSimpleProperty ( String property, String description ) throws ECMAException
 	{
 		// Names must be non-null and non-blank after trimming. The duplicate check covers simple
 		// and complex property names but not method names, so a property and a method may share a
 		// name.
 		if ( (property == null) 
 			|| (property.trim().equals("")) )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName") + property +  "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
 		if ( hasProperty(property) !=  MEMBER_UNDEFINED )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists") ); //$NON-NLS-1$
 		simpleProperties.add(new ECMAContextAssistProposalInfo(property, description));		
 	}
 
 	/**
 	 * Add a simple data property, 
 	 * Throws an ecmaException if property already exists, or if property name is null or empty
 	 * @param property
 	 * @param displayString
 	 * @throws ECMAException
 	 */
 	public void addSimpleProperty ( String property, String description, String displayString ) throws ECMAException
 	{
 		if ( (property == null) 
 			|| (property.trim().equals("")) )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName") + property +  "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
 		if ( hasProperty(property) !=  MEMBER_UNDEFINED )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists") ); //$NON-NLS-1$
 		simpleProperties.add(new ECMAContextAssistProposalInfo(property, description, displayString));		
 	}
  	
 	/**
 	 * Add a simple data property, 
 	 * Throws an ecmaException if property already exists, or if property name is null or empty
 	 * @param property
 	 * @throws ECMAException
 	 */
 	public void addSimpleProperty ( ECMAContextAssistProposalInfo property ) throws ECMAException
 	{
 		// The given object itself is stored, not a copy. A null argument throws
 		// NullPointerException.
 		if ( (property.name == null) 
 			|| (property.name.trim().equals("")) )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName") + property.name +  "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
 		if ( hasProperty(property.name) !=  MEMBER_UNDEFINED )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists") ); //$NON-NLS-1$
 		simpleProperties.add(property);		
 	}
 
 	/**
 	 * Remove simple property, if it exists
 	 * @param property
 	 */
 	public void removeSimpleProperty ( String property )  
 	{
 		int j;
 		// Every entry with the given name is removed. j is stepped back after each removal so that
 		// the element shifted into slot j is also checked.
 		for ( j=0; j<simpleProperties.size(); j++)
 			if ( ((ECMAContextAssistProposalInfo)simpleProperties.get(j)).name.equals(property) )
 			{
 				simpleProperties.remove(j);
 				j--;
 			}
 	}
 	
 	/**
 	 * add a method name
 	 * Throws an ecmaException if method already exists or method is null
 	 * @param method
 	 * @throws ECMAException
 	 */
 	public void addMethod ( String method, String description ) throws ECMAException
 	{
 		if ( (method == null) 
 				|| (method.trim().equals("")) ) //$NON-NLS-1$
 				throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.InvalidMethodName") + method +  "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
 		// Only other method names are checked, so a method may share a name with a property.
 		if ( hasMethod(method) !=  MEMBER_UNDEFINED )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.MethodAlreadyExists") ); //$NON-NLS-1$
 		methods.add(new ECMAContextAssistProposalInfo(method, description));		
 	}	
 	
 	/**
 	 * add a method name
 	 * Throws an ecmaException if method already exists or method is null
 	 * @param method
 	 * @param displayString
 	 * @throws ECMAException
 	 */
 	public void addMethod ( String method, String description, String displayString ) throws ECMAException
 	{
 		if ( (method == null) 
 				|| (method.trim().equals("")) ) //$NON-NLS-1$
 				throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.InvalidMethodName") + method +  "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
 		if ( hasMethod(method) !=  MEMBER_UNDEFINED )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.MethodAlreadyExists") ); //$NON-NLS-1$
 		methods.add(new ECMAContextAssistProposalInfo(method, description, displayString));		
 	}	
  	
 	/**
 	 * add a method name
 	 * Throws an ecmaException if method already exists or method is null
 	 * @param method
 	 * @throws ECMAException
 	 */
 	public void addMethod ( ECMAContextAssistProposalInfo method ) throws ECMAException
 	{
 		if ( (method.name == null) 
 				|| (method.name.trim().equals("")) ) //$NON-NLS-1$
 				throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.InvalidMethodName") + method.name +  "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
 		if ( hasMethod(method.name) !=  MEMBER_UNDEFINED )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.MethodAlreadyExists") ); //$NON-NLS-1$
 		// The given object itself is stored, not a copy.
 		methods.add(method);		
 	}	
 	
 	/**
 	 * Remove method, if it exists
 	 * @param method
 	 */
 	public void removeMethod ( String method )  
 	{
 		int j;
 		for ( j=0; j<methods.size(); j++)
 			if ( ((ECMAContextAssistProposalInfo)methods.get(j)).name.equals(method) )
 			{
 				methods.remove(j);
 				j--;
 			}
 	}
 	
 	/**
 	 * Add a complex property
 	 * @param description ECMABuiltInObjectDescription
 	 * @throws ECMAException
 	 */
 	public void addComplexProperty ( ECMABuiltInObjectDescription description ) throws ECMAException
 	{
 		complexProperties.add(description);
 	}	
 	
 	/**
 	 * Add a complex property
 	 * Throws an ecmaException if property already exists, or if property name is null or empty
 	 * @param propertyName
 	 * @param description
 	 * @throws ECMAException
 	 */
 	public void addComplexProperty ( String propertyName, String description, ECMABuiltInObjectDescription property ) throws ECMAException
 	{		
 		if ( (propertyName == null) 
 			|| (propertyName.trim().equals("")) )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName") + propertyName +  "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
 		if ( hasProperty(propertyName) !=  MEMBER_UNDEFINED )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists") ); //$NON-NLS-1$
 		// The passed description is modified in place. Its name, display text and description are
 		// overwritten, and this object becomes its parent. Display text is set equal to the name.
 		property.setPropertyName(propertyName);
 		property.setDisplayInfo(propertyName);
 		property.setDescription(description);
 		property.setParent(this);
 		complexProperties.add(property);
 	}	
 	
 	/**
 	 * Add a complex property
 	 * Throws an ecmaException if property already exists, or if property name is null or empty
 	 * @param propertyName
 	 * @param description
 	 * @param displayString
 	 * @throws ECMAException
 	 */
 	public void addComplexProperty ( String propertyName, String description, String displayString, ECMABuiltInObjectDescription property ) throws ECMAException
 	{		
 		if ( (propertyName == null) 
 			|| (propertyName.trim().equals("")) )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName") + propertyName +  "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
 		if ( hasProperty(propertyName) !=  MEMBER_UNDEFINED )
 			throw new ECMAException( Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists") ); //$NON-NLS-1$
 		property.setPropertyName(propertyName);
 		// Unlike the overload above, display text comes from displayString rather than the name.
 		property.setDisplayInfo(displayString);
 		property.setDescription(description);
 		property.setParent(this);
 		complexProperties.add(property);
 	}	
 	
 	/**
 	 * remove complex property, if it exists
 	 * @param propertyName
 	 */
 	public void removeComplexProperty ( String propertyName )  
 	{
 		int j;
 		// Every complex property with the given name is removed. The index is stepped back after
 		// each removal so that shifted elements are not skipped.
 		for ( j=0; j<complexProperties.size(); j++)
 			if ( ((ECMABuiltInObjectDescription)complexProperties.get(j)).getPropertyName().equals(propertyName) )
 			{
 				complexProperties.remove(j);
 				j--;
 			}
 	}
 	
 	/**
 	 * @param property
 	 * @return int
 	 * returns 0 - if the property does not exist
 	 * 1 - if the property is a data item
 	 * 2 - if the property is an object 
 	 */
 	public int hasProperty ( String property )
 	{
 		int j;
 		for ( j=0; j<simpleProperties.size(); j++)
 			if ( ((ECMAContextAssistProposalInfo)simpleProperties.get(j)).name.equals(property) )
 				return MEMBER_PROPERTY_TYPE_SIMPLE;
 
 		for ( j=0; j<complexProperties.size(); j++)
 			if ( ((ECMABuiltInObjectDescription)complexProperties.get(j)).getPropertyName().equals(property) )
 				return MEMBER_PROPERTY_TYPE_COMPLEX;
 		return MEMBER_UNDEFINED;		
 	}
 	
 	/**
 	 * @param method
 	 * @return int
 	 * 3 if the method exists
 	 * 0 otherwise
 	 */
 	public int hasMethod ( String method )
 	{
 		int j;
 		for ( j=0; j<methods.size(); j++)
 			if ( ((ECMAContextAssistProposalInfo)methods.get(j)).name.equals(method) )
 				return MEMBER_METHOD;
 		return MEMBER_UNDEFINED;		
 	}
 	 
 	/**
 	 * get the property description pair for this element
 	 * @return ECMAContextAssistProposalInfo
 	 */	
 	public ECMAContextAssistProposalInfo getDescriptionPair ()
 	{
 		// Returns the live object, not a copy.
 		return property;
 	}

 
 	/**
 	 *  returns the element descriptions
 	 * @return ECMAContextAssistProposalInfo[] returns the simpleproperty descriptions if any exist, an empty array if none exist
 	 */
 	public ECMAContextAssistProposalInfo[] getAllSimplePropertyDescriptions ()
 	{	
 		if ( simpleProperties.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;
 		List keys = new ArrayList( simpleProperties.size() );
 			
 		for ( int j=0; j<simpleProperties.size(); j++){
 			keys.add( (ECMAContextAssistProposalInfo)simpleProperties.get(j) );
 		}
 		if ( keys.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;
 		ECMAContextAssistProposalInfo[] simpleElements = new ECMAContextAssistProposalInfo[keys.size()]; 
 		return (ECMAContextAssistProposalInfo[])keys.toArray(simpleElements);		
 	}
 	
 	/**
 	 *  returns the element descriptions
 	 * @return ECMAContextAssistProposalInfo[] returns the method descriptions if any exist, an empty array if none exist
 	 */
 	public ECMAContextAssistProposalInfo[] getAllMethodDescriptions ()
 	{	
 		if ( methods.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;
 		List keys = new ArrayList( methods.size() );
 			
 		for ( int j=0; j<methods.size(); j++){
 			keys.add( (ECMAContextAssistProposalInfo)methods.get(j) );
 		}
 		if ( keys.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;
 		ECMAContextAssistProposalInfo[] methodElements = new ECMAContextAssistProposalInfo[keys.size()]; 
 		return (ECMAContextAssistProposalInfo[])keys.toArray(methodElements);		
 	}
 	
 	/**
 	 *  returns the element descriptions
 	 * @return ECMAContextAssistProposalInfo[] returns the complex property descriptions if any exist, an empty array if none exist
 	 */
 	public ECMAContextAssistProposalInfo[] getAllComplexPropertyDescriptions ()
 	{	
 		if ( complexProperties.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;
 		List keys = new ArrayList( complexProperties.size() );
 			
 		for ( int j=0; j<complexProperties.size(); j++){
 			keys.add( ((ECMABuiltInObjectDescription)complexProperties.get(j)).getDescriptionPair() );
 		}
 		if ( keys.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;
 		ECMAContextAssistProposalInfo[] complexElements = new ECMAContextAssistProposalInfo[keys.size()]; 
 		return (ECMAContextAssistProposalInfo[])keys.toArray(complexElements);		
 	}
 	
 	
 	/**
 	 * returns all the element descriptions
 	 * @return ECMAContextAssistProposalInfo[] the simple property, method and complex property descriptions
 	 * returns an empty array if none exist
 	 */
 	public ECMAContextAssistProposalInfo[] getAllElementDescriptions () 
 	{
 		if ( ( methods.size() + simpleProperties.size() + complexProperties.size() ) <= 0 )
 			return EMPTY_PAIR_ARRAY;  
 		List keys = new ArrayList( ( methods.size() + simpleProperties.size() + complexProperties.size() ) );
 		for ( int  j=0; j<simpleProperties.size(); j++){
 			keys.add((ECMAContextAssistProposalInfo)simpleProperties.get(j));
 		}
 		for ( int  j=0; j<methods.size(); j++){
 			keys.add((ECMAContextAssistProposalInfo)methods.get(j));
 		}
 		for ( int  j=0; j<complexProperties.size(); j++){
 			keys.add( ((ECMABuiltInObjectDescription)complexProperties.get(j)).getDescriptionPair() );
 		}
 		if ( keys.size() <= 0 )
 			return EMPTY_PAIR_ARRAY; 			
 		ECMAContextAssistProposalInfo[] allElements = new ECMAContextAssistProposalInfo[keys.size()]; 
 		return (ECMAContextAssistProposalInfo[])keys.toArray(allElements);		
 	}
 					
 	/**
 	 * return all simple property descriptions that match the pattern
 	 * @param pattern
 	 * @return ECMAContextAssistProposalInfo[]
 	 */
 	public ECMAContextAssistProposalInfo[] getMatchingSimplePropertyDescriptions ( String pattern )
 	{
 		if ( simpleProperties.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;   
 		List matches = new ArrayList( simpleProperties.size() );
 		ECMAContextAssistProposalInfo pair = null;
 		for ( int j=0; j<simpleProperties.size(); j++)
 		{
 			pair = (ECMAContextAssistProposalInfo)simpleProperties.get(j);
 			if ( pair.name.startsWith(pattern) )
 					matches.add(pair);	
 		}	
 		if ( matches.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;   
 		ECMAContextAssistProposalInfo[] matchingElements = new ECMAContextAssistProposalInfo[matches.size()]; 
 		return (ECMAContextAssistProposalInfo[])matches.toArray(matchingElements);		
 	}
 		
 	/**
 	 * return all method descriptions that match the pattern
 	 * @param pattern
 	 * @return ECMAContextAssistProposalInfo[]
 	 */
 	public ECMAContextAssistProposalInfo[] getMatchingMethodDescriptions ( String pattern )
 	{
 		if ( methods.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;   
 		List matches = new ArrayList( methods.size() );
 		ECMAContextAssistProposalInfo pair = null;
 		for ( int j=0; j<methods.size(); j++)
 		{
 			pair = (ECMAContextAssistProposalInfo)methods.get(j);
 			if ( pair.name.startsWith(pattern) )
 					matches.add(pair);	
 		}	
 		if ( matches.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;   
 		ECMAContextAssistProposalInfo[] matchingElements = new ECMAContextAssistProposalInfo[matches.size()]; 
 		return (ECMAContextAssistProposalInfo[])matches.toArray(matchingElements);		
 	}
 	
 	/**
 	 * return all complex property descriptions that match the pattern
 	 * @param pattern
 	 * @return ECMAContextAssistProposalInfo[]
 	 */
 	public ECMAContextAssistProposalInfo[] getMatchingComplexPropertyDescriptions ( String pattern )
 	{
 		if ( complexProperties.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;   
 		List matches = new ArrayList( complexProperties.size() );
 		ECMABuiltInObjectDescription desc = null;
 		for ( int j=0; j<complexProperties.size(); j++)
 		{
 			desc = (ECMABuiltInObjectDescription)complexProperties.get(j);
 			if ( desc.getDescriptionPair().name.startsWith(pattern) )
 					matches.add(desc.getDescriptionPair());	
 		}	
 		if ( matches.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;   
 		ECMAContextAssistProposalInfo[] matchingElements = new ECMAContextAssistProposalInfo[matches.size()]; 
 		return (ECMAContextAssistProposalInfo[])matches.toArray(matchingElements);		
 	}
 	
 	/**
 	 * return all descriptionPair objects that match pattern
 	 * @param pattern
 	 * @return ECMAContextAssistProposalInfo[]
 	 */
 	public ECMAContextAssistProposalInfo[] getAllMatchingElementDescriptions ( String pattern )
 	{
 		if ( ( methods.size() + simpleProperties.size() + complexProperties.size() ) <= 0 )
 			return EMPTY_PAIR_ARRAY;   
 		List matches = new ArrayList( ( methods.size() + simpleProperties.size() + complexProperties.size() ) );
 		ECMAContextAssistProposalInfo pair = null;
 		for ( int j=0; j<simpleProperties.size(); j++)
 		{
 			pair = (ECMAContextAssistProposalInfo)simpleProperties.get(j);
 			if ( pair.name.startsWith(pattern) )
 					matches.add(pair);	
 		}	
 	
 		for ( int j=0; j<methods.size(); j++)
 		{
 			pair = (ECMAContextAssistProposalInfo)methods.get(j);
 			if ( pair.name.startsWith(pattern) )
 					matches.add(pair);	
 		}	
 		
 		ECMABuiltInObjectDescription desc = null;
 		for ( int j=0; j<complexProperties.size(); j++)
 		{
 			desc = (ECMABuiltInObjectDescription)complexProperties.get(j);
 			if ( desc.getDescriptionPair().name.startsWith(pattern) )
 					matches.add(desc.getDescriptionPair());	
 		}
 			
 		if ( matches.size() <= 0 )
 			return EMPTY_PAIR_ARRAY;   
 		ECMAContextAssistProposalInfo[] matchingElements = new ECMAContextAssistProposalInfo[matches.size()]; 
 		return (ECMAContextAssistProposalInfo[])matches.toArray(matchingElements);		
 	}
 	
 	/**
 	 * descends the tree and returns the description pairs for a specific pattern 
 	 * @param pattern
 	 * @return ECMAContextAssistProposalInfo[]
 	 */
 	public ECMAContextAssistProposalInfo[] getDescriptorsForPattern ( String pattern )
 	{ 		
 		/** blank pattern, nothing to match */
 		if ( pattern.trim().equals("") )
 			return EMPTY_PAIR_ARRAY;
 		
 		List foundItems = new ArrayList( methods.size() + simpleProperties.size() + complexProperties.size() );
 		/** simple case, there's only one token */
 		if ( pattern.indexOf('.') < 0 )
 		{
 			if ( property.name.equals(pattern) )
 				return getAllElementDescriptions();
 			if ( property.name.startsWith(pattern) ){
 				foundItems.add(property);
 				if ( foundItems.size() <= 0 )
 					return EMPTY_PAIR_ARRAY;
 				ECMAContextAssistProposalInfo[] descriptionPairs = new ECMAContextAssistProposalInfo[foundItems.size()];
 				return (ECMAContextAssistProposalInfo[])foundItems.toArray(descriptionPairs);
 			} else 
 				return EMPTY_PAIR_ARRAY;			
 		} else {
 			// A trailing dot keeps its empty last token, so "Math." yields ["Math", ""] and offers
 			// all of Math's members. Only tokens[1] onward is used; tokens[0] is never compared
 			// with this object's own name.
 			String[] tokens = pattern.split("\\.", -1);
 			if ( tokens.length < 2 )
 				return EMPTY_PAIR_ARRAY;
 			// the last token is the start of one of this object's own members
 			if ( tokens.length == 2 )
 				return getAllMatchingElementDescriptions(tokens[1]);
 			// The remainder is rejoined starting with tokens[1], so each child receives a pattern
 			// that begins with its own (partial) name. For "a.b.c", pat is "b.c"; a child whose
 			// name starts with "b" recurses and then matches its own children against "c".
 			String pat = tokens[1];
 			for ( int j=2; j<tokens.length; j++)			
 				pat += "." + tokens[j];
 			ECMAContextAssistProposalInfo[] descs = (ECMAContextAssistProposalInfo[])null;
 
 			for ( int j=0; j<complexProperties.size(); j++)
 			{
 				// This is a prefix test, so for "Math.P.x" every complex property whose name starts
 				// with "P" is searched. Results from all matching children are concatenated in
 				// list order.
 				if ( ((ECMABuiltInObjectDescription)complexProperties.get(j)).getPropertyName().startsWith(tokens[1]) ){
 					// The child receives pat, which still starts with tokens[1]; its own members
 					// are matched against the token after it.
 					descs = ((ECMABuiltInObjectDescription)complexProperties.get(j)).getDescriptorsForPattern(pat);
 					
 					for ( int k=0; k<descs.length; k++){
 						foundItems.add(descs[k]);
 					}
 				}
 			}
 			
 			if ( foundItems.size() <= 0 )
 				return EMPTY_PAIR_ARRAY;
 			ECMAContextAssistProposalInfo[] descriptionPairs = new ECMAContextAssistProposalInfo[foundItems.size()];
 			return (ECMAContextAssistProposalInfo[])foundItems.toArray(descriptionPairs);
 			
 		}				
	}

 
 }
