package com.ibm.voicetools.editor.ecmascript.text;

import com.ibm.voicetools.editor.ecmascript.Messages;
import com.ibm.voicetools.editor.ecmascript.exceptions.ECMAException;

import java.util.ArrayList;
import java.util.List;

/**
 *	Contains descriptions for objects
 *	which have built-in ECMAScript
 *  language significance.
 */
public class ECMABuiltInObjectDescription implements Cloneable {
	
	/**
	 * Codes returned by hasProperty and hasMethod; MEMBER_UNDEFINED (0) means no match, so callers
	 * test against it rather than for a positive value.
	 */
	public static int MEMBER_UNDEFINED = 0;
	public static int MEMBER_PROPERTY_TYPE_SIMPLE = 1;
	public static int MEMBER_PROPERTY_TYPE_COMPLEX = 2;
	public static int MEMBER_METHOD = 3;
	/**
	 * Holds this description's own name, description and displayInfo. getDescriptionPair returns
	 * this same instance, so changes made through it change this object.
	 */
	protected ECMAContextAssistProposalInfo property = new ECMAContextAssistProposalInfo();
	
	/* A parent is not present for the default object */
	ECMABuiltInObjectDescription parent = null;
	
	/**
	 * Shared zero-length result returned by every lookup that finds nothing, so callers get an
	 * empty array and never null.
	 */
	public static ECMAContextAssistProposalInfo[] EMPTY_PAIR_ARRAY = {};
	public static int[] EMPTY_INT_ARRAY = {};
	
	/** An object can have both simple properties and method */
	protected List simpleProperties = new ArrayList();
	protected List methods = new ArrayList();
	
	/**
	 *	A complex property is an object definition which acts as
	 *	the descriptor for a property.
	 */
	protected List complexProperties = new ArrayList();

	/**
	 * Name and description start empty; displayInfo is left as the proposal info sets it.
	 */
	public ECMABuiltInObjectDescription() {
		property.name = "";               //$NON-NLS-1$
		property.description = "";        //$NON-NLS-1$
	}
	
	public ECMABuiltInObjectDescription(String pname, String ident) {
		property.name = pname;
		property.description = ident;
		// displayInfo defaults to the name. A null pname throws NullPointerException here.
		property.displayInfo = new String(pname);
	}
	
	public ECMABuiltInObjectDescription(String pname, String ident, String displayInfo) {
		property.name = pname;
		property.description = ident;
		property.displayInfo = displayInfo;
	}
	
	/**
	 *	Function to create a deep copy of this 
	 *  object.
	 */
	protected Object clone() throws CloneNotSupportedException {
		// The copy starts with no parent. Complex children are cloned recursively and added
		// through the one-argument addComplexProperty, which does not set a parent, so cloned
		// children also have a null parent.
		ECMABuiltInObjectDescription clone = new ECMABuiltInObjectDescription();
		if(property.name != null) {
			clone.setPropertyName(new String(property.name));
		}
		if(property.displayInfo != null) {
			clone.setDisplayInfo(new String(property.displayInfo));
		}
		if(property.description != null) {
			clone.setDescription(new String(property.description));
		}
		try {
			// Simple properties are copied before complex ones, so the duplicate check in
			// addSimpleProperty sees only names already copied from this list.
			for(int x = 0; x < simpleProperties.size(); x++) {
				clone.addSimpleProperty(new ECMAContextAssistProposalInfo((ECMAContextAssistProposalInfo)simpleProperties.get(x)));
			}
			for(int x = 0; x < methods.size(); x++) {
				clone.addMethod(new ECMAContextAssistProposalInfo((ECMAContextAssistProposalInfo)methods.get(x)));
			}
			ECMABuiltInObjectDescription nprop = null;
			for(int x = 0; x < complexProperties.size(); x++) {
				nprop = (ECMABuiltInObjectDescription)complexProperties.get(x);
				clone.addComplexProperty((ECMABuiltInObjectDescription)nprop.clone());
			}
		}
		catch(ECMAException ex) {
			// If exception occurs, will return partial clone. 
		}
		return clone;
	}
	
	/**
	 *	Return the parent of this property description.
	 *  Can be null for top level element.
	 */
	public ECMABuiltInObjectDescription getParent() {
		return parent;
	}

	/**
	 *	Set the parent of this complex property description.
	 */
	public void setParent(ECMABuiltInObjectDescription par) {
		parent = par;
	}

	/**
	 *	Returns the name of this property.
	 *
	 * @return java.lang.String
	 */
	public String getPropertyName() {
		return property.name;
	}

	/**
	 *	Sets the property name.
	 *
	 * @return void
	 */
	public void setPropertyName(String newProperty) {
		// The reference test only skips assigning the identical string. The new name is not
		// checked against sibling names in the parent.
		if(property.name != newProperty) property.name = newProperty;
	}

	/**
	 *	Returns the description of this property.
	 *
	 * @return java.lang.String
	 */
	public String getDescription() {
		return property.description;
	}

	/**
	 *	Sets the description of this property.
	 *
	 * @return void
	 */
	public void setDescription(String newDescription) {
		if(property.description != newDescription) property.description = newDescription;
	}
	
	/**
	 *	Returns the property display info of this property.
	 *
	 * @return java.lang.String
	 */
	public String getDisplayInfo() {
		return property.displayInfo;
	}

	/**
	 *	Sets the display info of this property.
	 *
	 * @return void
	 */
	public void setDisplayInfo(String newInfo) {
		if(property.displayInfo != newInfo) property.displayInfo = newInfo;
	}

	public void addSimpleProperty(String newProperty, String description) throws ECMAException {
		// Null, empty and whitespace-only names are rejected. The message ends with the offending
		// name and a closing quote.
		if(null == newProperty || newProperty.trim().equals("")) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName")+newProperty+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Duplicates are checked against simple and complex properties but not methods, so a
		// property may share a name with a method.
		if(hasProperty(newProperty) != MEMBER_UNDEFINED) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists")); //$NON-NLS-1$
		}
		simpleProperties.add(new ECMAContextAssistProposalInfo(newProperty, description));
	}
	
	public void addSimpleProperty(String newProperty, String description, String displayInfo) throws ECMAException {
		if(null == newProperty || newProperty.trim().equals("")) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName")+newProperty+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(hasProperty(newProperty) != MEMBER_UNDEFINED) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists")); //$NON-NLS-1$
		}
		simpleProperties.add(new ECMAContextAssistProposalInfo(newProperty, description, displayInfo));
	}
	
	/**
	 *	Add a simple property to this object.
	 *
	 * @return void
	 */
	public void addSimpleProperty(ECMAContextAssistProposalInfo newProperty) throws ECMAException {
		// A null newProperty throws NullPointerException here. The given object is stored as is,
		// not copied.
		if(null == newProperty.name || newProperty.name.trim().equals("")) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName")+newProperty.name+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(hasProperty(newProperty.name) != MEMBER_UNDEFINED) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists")); //$NON-NLS-1$
		}
		simpleProperties.add(newProperty);
	}
	
	/**
	 *	Remove a simple property from this object.
	 *
	 * @return void
	 */
	public void removeSimpleProperty(String property) {
		ECMAContextAssistProposalInfo descriptionPair = null;
		for(int x = 0; x < simpleProperties.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)simpleProperties.get(x);
			// Names are never null here because every add rejects null names.
			if(descriptionPair.name.equals(property)) {
				// Stepping x back re-examines the element that shifted into slot x, so every entry
				// with this name is removed.
				simpleProperties.remove(x);
				x--;
			}
		}
	}
	
	public void addMethod(String newMethod, String description) throws ECMAException {
		if(null == newMethod || newMethod.trim().equals("")) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.InvalidMethodName")+newMethod+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Only methods are searched, so a method may share a name with a property.
		if(hasMethod(newMethod) != MEMBER_UNDEFINED) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.MethodAlreadyExists")); //$NON-NLS-1$
		}
		methods.add(new ECMAContextAssistProposalInfo(newMethod, description));
	}
	
	public void addMethod(String newMethod, String description, String displayInfo) throws ECMAException {
		if(null == newMethod || newMethod.trim().equals("")) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.InvalidMethodName")+newMethod+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(hasMethod(newMethod) != MEMBER_UNDEFINED) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.MethodAlreadyExists")); //$NON-NLS-1$
		}
		methods.add(new ECMAContextAssistProposalInfo(newMethod, description, displayInfo));
	}
	
	/**
	 *	Add a method to this object.
	 *
	 * @return void
	 */
	public void addMethod(ECMAContextAssistProposalInfo newMethod) throws ECMAException {
		// A null newMethod throws NullPointerException here. The object itself is stored.
		if(null == newMethod.name || newMethod.name.trim().equals("")) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.InvalidMethodName")+newMethod.name+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(hasMethod(newMethod.name) != MEMBER_UNDEFINED) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.MethodAlreadyExists")); //$NON-NLS-1$
		}
		methods.add(newMethod);
	}

	/**
	 *	Remove a method.
	 *
	 * @return void
	 */
	public void removeMethod(String method) {
		ECMAContextAssistProposalInfo descriptionPair = null;
		for(int x = 0; x < methods.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)methods.get(x);
			if(descriptionPair.name.equals(method)) {
				methods.remove(x);
				x--;
			}
		}
	}

	/**
	 *	Add a complex property to this object. The complex property
	 *  is itself a object definition.
	 *
	 * @return void
	 */
	public void addComplexProperty(ECMABuiltInObjectDescription newProperty) throws ECMAException {
		// Unlike the named overloads, this stores the description as given, with no name check, no
		// duplicate check and no change to its parent.
		complexProperties.add(newProperty);
	}
	
	/**
	 *	Add a complex property to this object. The complex property
	 *  is itself a object definition. The properties name and,
	 *  description would be set by this function.
	 *
	 * @return void
	 */
	public void addComplexProperty(String name, String description, ECMABuiltInObjectDescription newProperty) throws ECMAException {
		if(null == name || name.trim().equals("")) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName")+name+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(hasProperty(name) != MEMBER_UNDEFINED) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists")); //$NON-NLS-1$
		}
		// The passed description is changed in place: its name, displayInfo (set to the name) and
		// description are overwritten and its parent becomes this object.
		newProperty.setPropertyName(name);
		newProperty.setDisplayInfo(name);
		newProperty.setDescription(description);
		newProperty.setParent(this);
		complexProperties.add(newProperty);
	}
	
	public void addComplexProperty(String name, String description, String displayInfo, ECMABuiltInObjectDescription newProperty) throws ECMAException {
		if(null == name || name.trim().equals("")) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.InvalidPropertyName")+name+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(hasProperty(name) != MEMBER_UNDEFINED) {
			throw new ECMAException(Messages.getString("ECMABuiltInObjectDescription.PropertyAlreadyExists")); //$NON-NLS-1$
		}
		newProperty.setPropertyName(name);
		newProperty.setDisplayInfo(displayInfo);
		newProperty.setDescription(description);
		newProperty.setParent(this);
		complexProperties.add(newProperty);
	}
	
	public void removeComplexProperty(String property) {
		ECMABuiltInObjectDescription descriptionPair = null;
		for(int x = 0; x < complexProperties.size(); x++) {
			descriptionPair = (ECMABuiltInObjectDescription)complexProperties.get(x);
			if(descriptionPair.getPropertyName().equals(property)) {
				// Stepping x back keeps the loop from skipping the element that shifted down, so
				// all entries with this name are removed.
				complexProperties.remove(x);
				x--;
			}
		}
	}

	/**
	 *	Does this element have the given property as a simple or complex property.
	 *
	 * @return ECMABuiltInObjectDescription.MEMBER_UNDEFINED, ECMABuiltInObjectDescription.MEMBER_PROPERTY_TYPE_SIMPLE
	 *             or ECMABuiltInObjectDescription.MEMBER_PROPERTY_TYPE_COMPLEX
	 */
	public int hasProperty(String property) {
		ECMAContextAssistProposalInfo descriptionPair = null;
		// Simple properties are searched first, so a name present in both lists reports
		// MEMBER_PROPERTY_TYPE_SIMPLE.
		for(int x = 0; x < simpleProperties.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)simpleProperties.get(x);
			if(descriptionPair.name.equals(property)) {
				return MEMBER_PROPERTY_TYPE_SIMPLE;
			}
		}
	
		ECMABuiltInObjectDescription propDescription = null;
		for(int x = 0; x < complexProperties.size(); x++) {
			propDescription = (ECMABuiltInObjectDescription)complexProperties.get(x);
			if(propDescription.getPropertyName().equals(property)) {
				return MEMBER_PROPERTY_TYPE_COMPLEX;
			}
		}
		// Methods are not considered; use hasMethod for them.
		return MEMBER_UNDEFINED;
	}
	
	/**
	 *	Does this element have the given method.
	 *
	 * @return int
	 */
	public int hasMethod(String name) {
		ECMAContextAssistProposalInfo descriptionPair = null;
		for(int x = 0; x < methods.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)methods.get(x);
			if(descriptionPair.name.equals(name)) {
				return MEMBER_METHOD;
			}
		}
		return MEMBER_UNDEFINED;
	}
	
	/**
	 *	Get the name and description of this property.
	 *
	 * @return ECMAContextAssistProposalInfo
	 */
	public ECMAContextAssistProposalInfo getDescriptionPair() {
		return property;
	}
	
	/**
	 *	Return all of the simple property descriptions.
	 *
	 * @return ECMAContextAssistProposalInfo[]
	 */
	public ECMAContextAssistProposalInfo[] getAllSimplePropertyDescriptions() {
		// The arrays returned by these getters hold the stored info objects themselves, so edits
		// to the elements affect this description.
		if(simpleProperties.size() <= 0) return EMPTY_PAIR_ARRAY;
		List result = new ArrayList(simpleProperties.size());
		ECMAContextAssistProposalInfo descriptionPair = null;
		for(int x = 0; x < simpleProperties.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)simpleProperties.get(x);
			result.add(descriptionPair);
		}
		if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
		ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
		result.toArray(toReturn);
		return toReturn;
	}

	/**
	 *	Return all of the method descriptions.
	 *
	 * @return ECMAContextAssistProposalInfo[]
	 */
	public ECMAContextAssistProposalInfo[] getAllMethodDescriptions() {
		if(methods.size() <= 0) return EMPTY_PAIR_ARRAY;
		List result = new ArrayList(methods.size());
		ECMAContextAssistProposalInfo descriptionPair = null;
		for(int x = 0; x < methods.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)methods.get(x);
			result.add(descriptionPair);
		}
		if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
		ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
		result.toArray(toReturn);
		return toReturn;
	}
	
	/**
	 *	Return all of the complex property descriptions.
	 *
	 * @return ECMAContextAssistProposalInfo[]
	 */
	public ECMAContextAssistProposalInfo[] getAllComplexPropertyDescriptions() {
		if(complexProperties.size() <= 0) return EMPTY_PAIR_ARRAY;
		List result = new ArrayList(complexProperties.size());
		ECMABuiltInObjectDescription descriptionPair = null;
		for(int x = 0; x < complexProperties.size(); x++) {
			descriptionPair = (ECMABuiltInObjectDescription)complexProperties.get(x);
			// Each complex property contributes its own name/description pair, not its members.
			result.add(descriptionPair.getDescriptionPair());
		}
		if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
		ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
		result.toArray(toReturn);
		return toReturn;
	}
	
	/**
	 *	Return all of the element descriptions.
	 *
	 * @return ECMAContextAssistProposalInfo[]
	 */
	public ECMAContextAssistProposalInfo[] getAllElementDescriptions() {
		// Result order is simple properties, then methods, then complex properties.
		if((methods.size() + simpleProperties.size() + complexProperties.size()) <= 0) return EMPTY_PAIR_ARRAY;
		List result = new ArrayList((methods.size() + simpleProperties.size() + complexProperties.size()));
		ECMAContextAssistProposalInfo descriptionPair = null;
		for(int x = 0; x < simpleProperties.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)simpleProperties.get(x);
			result.add(descriptionPair);
		}
		for(int x = 0; x < methods.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)methods.get(x);
			result.add(descriptionPair);
		}
		ECMABuiltInObjectDescription propDescription = null;
		for(int x = 0; x < complexProperties.size(); x++) {
			propDescription = (ECMABuiltInObjectDescription)complexProperties.get(x);
			result.add(propDescription.getDescriptionPair());
		}
		if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
		ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
		result.toArray(toReturn);
		return toReturn;
	}

	/**
	 *	Return the simple property descriptions whose names start with the pattern.
	 *
	 * @return ECMAContextAssistProposalInfo[]
	 */
	public ECMAContextAssistProposalInfo[] getMatchingSimplePropertyDescriptions(String pattern) {
		// Matching is a case-sensitive prefix test, so an empty pattern matches every entry. A
		// null pattern throws NullPointerException once the list is non-empty.
		if(simpleProperties.size() <= 0) return EMPTY_PAIR_ARRAY;
		List result = new ArrayList(simpleProperties.size());
		ECMAContextAssistProposalInfo descriptionPair = null;
		for(int x = 0; x < simpleProperties.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)simpleProperties.get(x);
			if(descriptionPair.name.startsWith(pattern)) {
				result.add(descriptionPair);
			}
		}
		if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
		ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
		result.toArray(toReturn);
		return toReturn;
	}

	/**
	 *	Return the method descriptions whose names start with the pattern.
	 *
	 * @return ECMAContextAssistProposalInfo[]
	 */
	public ECMAContextAssistProposalInfo[] getMatchingMethodDescriptions(String pattern) {
		if(methods.size() <= 0) return EMPTY_PAIR_ARRAY;
		List result = new ArrayList(methods.size());
		ECMAContextAssistProposalInfo descriptionPair = null;
		for(int x = 0; x < methods.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)methods.get(x);
			if(descriptionPair.name.startsWith(pattern)) {
				result.add(descriptionPair);
			}
		}
		if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
		ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
		result.toArray(toReturn);
		return toReturn;
	}

	/**
	 *	Return the complex property descriptions whose names start with the pattern.
	 *
	 * @return ECMAContextAssistProposalInfo[]
	 */
	public ECMAContextAssistProposalInfo[] getMatchingComplexPropertyDescriptions(String pattern) {
		if(complexProperties.size() <= 0) return EMPTY_PAIR_ARRAY;
		List result = new ArrayList(complexProperties.size());
		ECMABuiltInObjectDescription descriptionPair = null;
		for(int x = 0; x < complexProperties.size(); x++) {
			descriptionPair = (ECMABuiltInObjectDescription)complexProperties.get(x);
			// Only the complex property's own name is matched; its members are not searched.
			if(descriptionPair.getDescriptionPair().name.startsWith(pattern)) {
				result.add(descriptionPair.getDescriptionPair());
			}
		}
		if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
		ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
		result.toArray(toReturn);
		return toReturn;
	}
	
	/**
	 *	Return all of the matching element descriptions.
	 *
	 * @return ECMAContextAssistProposalInfo[]
	 */
	public ECMAContextAssistProposalInfo[] getAllMatchingElementDescriptions(String pattern) {
		// Matches keep the order simple properties, methods, complex properties.
		if((methods.size() + simpleProperties.size() + complexProperties.size()) <= 0) return EMPTY_PAIR_ARRAY;
		List result = new ArrayList((methods.size() + simpleProperties.size() + complexProperties.size()));
		ECMAContextAssistProposalInfo descriptionPair = null;
		for(int x = 0; x < simpleProperties.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)simpleProperties.get(x);
			if(descriptionPair.name.startsWith(pattern)) {
				result.add(descriptionPair);
			}
		}
		for(int x = 0; x < methods.size(); x++) {
			descriptionPair = (ECMAContextAssistProposalInfo)methods.get(x);
			if(descriptionPair.name.startsWith(pattern)) {
				result.add(descriptionPair);
			}
		}
		ECMABuiltInObjectDescription propDescription = null;
		for(int x = 0; x < complexProperties.size(); x++) {
			propDescription = (ECMABuiltInObjectDescription)complexProperties.get(x);
			if(propDescription.getDescriptionPair().name.startsWith(pattern)) {
				result.add(propDescription.getDescriptionPair());
			}
		}
		if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
		ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
		result.toArray(toReturn);
		return toReturn;
	}

	/**
	 * Get all descriptions matching the given pattern.
	 * 
	 * A single segment pattern identical to the name of this property
	 * yields all descriptors under this level; a single segment pattern
	 * that is a prefix of the name yields this property's descriptor.
	 * For a pattern with several segments the first segment is skipped
	 * and the rest is resolved against the complex properties whose
	 * names start with the second segment.
	 * 
	 * The pattern must not be null.
	 * 
	 * @param java.lang.String
	 * @return ECMAContextAssistProposalInfo[]
	 */
	public ECMAContextAssistProposalInfo[] getDescriptorsForPattern(String pattern) {
		// A null pattern throws NullPointerException. A whitespace-only pattern yields an empty
		// result.
		if(pattern.trim().equals("")) { //$NON-NLS-1$
			return EMPTY_PAIR_ARRAY; // The desired functionality is undefined
		}
		// Capacity is sized for the largest possible result, which is all members of this level.
		List result = new ArrayList((methods.size() + simpleProperties.size() + complexProperties.size()));
		if(pattern.indexOf('.') < 0) {
			// Single segment pattern
			if(property.name.equals(pattern)) {
				// At the pattern level, return descriptors of all children
				return this.getAllElementDescriptions();
			}
			else if(property.name.startsWith(pattern)) {
				// A partial name yields only this object's own descriptor. For example, "doc"
				// against the name "document" returns one entry, the document itself.
				result.add(property);
				if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
				ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
				result.toArray(toReturn);
				return toReturn;
			} 
			else { // pattern is not defined at this level
				return EMPTY_PAIR_ARRAY;
			}
		}
		else {
			// Pattern with multiple segments
			String[] nodes = pattern.split("\\."); //$NON-NLS-1$
			// String.split drops trailing empty segments. For example, "." gives no segments and
			// "abc." gives ["abc"], and both end here with an empty result.
			if(nodes.length < 2) return EMPTY_PAIR_ARRAY;
			// The first segment is not compared with this object's name. For "window.document.wr"
			// the remainder is "document.wr".
			String remainingPatern = nodes[1];
			for(int x = 2; x < nodes.length; x++) {
				remainingPatern = remainingPatern + "." + nodes[x]; //$NON-NLS-1$
			}
			ECMAContextAssistProposalInfo[] desc = null;
			ECMABuiltInObjectDescription propDescription = null;
			
			// Resolve the rest of the pattern in each complex property matching the second segment
			for(int x = 0; x < complexProperties.size(); x++) {
				propDescription = (ECMABuiltInObjectDescription)complexProperties.get(x);
				// The second segment is a prefix test, so "doc" also descends into "document".
				// Only complex properties are descended into, so the final segment never matches
				// simple properties or methods of the parent. For example, "window.document."
				// passes "document" to the child named "document", which then returns all of its
				// members.
				if(propDescription.getPropertyName().startsWith(nodes[1])) {
					desc = propDescription.getDescriptorsForPattern(remainingPatern);
					for(int y = 0; y < desc.length; y++) {
						result.add(desc[y]);
					}
				}
			}
		}
		if(result.size() <= 0) return EMPTY_PAIR_ARRAY;
		ECMAContextAssistProposalInfo[] toReturn = new ECMAContextAssistProposalInfo[result.size()];
		result.toArray(toReturn);
		return toReturn;
	}
}
