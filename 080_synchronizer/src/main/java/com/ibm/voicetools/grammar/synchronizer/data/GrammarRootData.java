/*
 * Holds the grammar-level attributes (tag format, version, base, language, root and mode) as
 * strings that default to empty. They are reachable through typed getters and setters and through
 * the generic property-id interface of GrammarData. Any id other than the six named constants
 * falls through to the inherited extra-property map.
 */
package com.ibm.voicetools.grammar.synchronizer.data;

public class GrammarRootData extends GrammarData {
	public static final String ID_PROP_TAG_FORMAT = "tag-format";
	public static final String ID_PROP_VERSION = "version";
	public static final String ID_PROP_BASE = "base";
	public static final String ID_PROP_LANGUAGE = "Language";
	public static final String ID_PROP_ROOT = "root";
	public static final String ID_PROP_MODE = "mode";
	protected String tagFormat="";
	protected String version="";
	protected String base="";
	protected String language="";
	protected String root="";
	protected String mode="";
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.grammar.synchronizer.data.GrammarData#makeSimpleClone()
	 */
	public GrammarData makeSimpleClone() {
		// The six attribute strings are copied by reference, which is enough because strings are
		// immutable.
		GrammarRootData clone = new GrammarRootData();
		clone.base = this.base;
		clone.language = this.language;
		clone.mode = this.mode;
		clone.root = this.root;
		clone.tagFormat = this.tagFormat;
		clone.version = this.version;
		// Extra properties are copied into the clone's own map, but the value objects are shared;
		// when this node never created a map, the clone gets none either.
		if(null!=otherProperties)
			clone.getOtherPropertiesMap().putAll(otherProperties);
		return clone;
	}
	/**
	 * @return Returns the base.
	 */
	public String getBase() {
		return base;
	}
	/**
	 * @param base The base to set.
	 */
	public void setBase(String base) {
		this.base = base;
	}
	/**
	 * @return Returns the language.
	 */
	public String getLanguage() {
		return language;
	}
	/**
	 * @param language The language to set.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * @return Returns the mode.
	 */
	public String getMode() {
		return mode;
	}
	/**
	 * @param mode The mode to set.
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
	/**
	 * @return Returns the root.
	 */
	public String getRoot() {
		return root;
	}
	/**
	 * @param root The root to set.
	 */
	public void setRoot(String root) {
		this.root = root;
	}
	/**
	 * @return Returns the tagFormat.
	 */
	public String getTagFormat() {
		return tagFormat;
	}
	/**
	 * @param tagFormat The tagFormat to set.
	 */
	public void setTagFormat(String tagFormat) {
		this.tagFormat = tagFormat;
	}
	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	public Object getPropertyValue(Object name) {
		
		// Matching uses equals on the given id, so it is exact and case-sensitive: "language" does
		// not match ID_PROP_LANGUAGE ("Language") and is looked up in the extra map instead. A
		// null id throws NullPointerException.
		if(name.equals(GrammarRootData.ID_PROP_TAG_FORMAT)){
			return getTagFormat();
		}else if(name.equals(GrammarRootData.ID_PROP_VERSION)){
			return getVersion();
		}else if(name.equals(GrammarRootData.ID_PROP_BASE)){
			return getBase();
		}else if(name.equals(GrammarRootData.ID_PROP_LANGUAGE)){
			return getLanguage();
		}else if(name.equals(GrammarRootData.ID_PROP_ROOT)){
			return getRoot();
		}else if(name.equals(GrammarRootData.ID_PROP_MODE)){
			return getMode();
		}
		return super.getPropertyValue(name);
	}
	public boolean setPropertyValue(Object name, Object value) {
		
		if(name.equals(GrammarRootData.ID_PROP_TAG_FORMAT)){
			 // The value is stored as its toString form, so an Integer 1 becomes "1"; a null value
			 // throws NullPointerException.
			 setTagFormat(value.toString());
			 return true;
		}else if(name.equals(GrammarRootData.ID_PROP_VERSION)){
			 setVersion(value.toString());
			 return true;
		}else if(name.equals(GrammarRootData.ID_PROP_BASE)){
			 setBase(value.toString());
			 return true;
		}else if(name.equals(GrammarRootData.ID_PROP_LANGUAGE)){
			 setLanguage(value.toString());
			 return true;
		}else if(name.equals(GrammarRootData.ID_PROP_ROOT)){
			 setRoot(value.toString());
			 return true;
		}else if(name.equals(GrammarRootData.ID_PROP_MODE)){
			 setMode(value.toString());
			 return true;
		}
		// Unrecognised ids are stored unchanged in the extra map, and the result is true.
		return super.setPropertyValue(name, value);
	}

}
