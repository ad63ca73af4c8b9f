package com.ibm.voicetools.editor.ecmascript.text;

import java.util.ArrayList;
import java.util.List;

/**
 * This class supplies the properties used my the ECMA Scanner.
 * 
 * The keywords, future keywords and properties provided are used by the ECMAScriptCodeScanner.
 * 
 */
 
public class ECMAScannerProperties {
	/**
	 * Created on the first getDefault call and then shared by every caller that asks for the
	 * default.
	 */
	private static ECMAScannerProperties  singleton = null;
	
	protected List tokenProperties;
	protected List keywords; //Current KeyWords
	protected List futureKeywords; //Reserved keywordsfor future use
	protected List types;
	protected List constants;	
	/**
	 * Protected so a subclass can change the word lists by overriding the create methods. Those
	 * overrides run from this constructor, before the subclass's own field initializers.
	 */
	protected ECMAScannerProperties() {
		initialize();
	}

	protected void initialize() {
		createTokenProperties();
		createKeyWords();
		createFutureKeyWords();
		createTypes();
		createConstants();
	}

	/**
	 * Holds color keys from IECMAColorConstants, which the code scanner reports as its token
	 * properties. A list is created only if still null, so an override may add entries and then
	 * call up to append these.
	 */
	protected void createTokenProperties() {
		if (null == tokenProperties) {
			tokenProperties = new ArrayList(10);
		}
		
		tokenProperties.add(IECMAColorConstants.ECMA_KEYWORD);
		tokenProperties.add(IECMAColorConstants.ECMA_FUTURE_KEYWORD);
		tokenProperties.add(IECMAColorConstants.ECMA_STRING);
		tokenProperties.add(IECMAColorConstants.ECMA_DEFAULT);	
		tokenProperties.add(IECMAColorConstants.ECMA_METHOD_NAME);
		tokenProperties.add(IECMAColorConstants.ECMA_KEYWORD_RETURN);
		tokenProperties.add(IECMAColorConstants.ECMA_OPERATOR);
	}

	
	/**
	 * These words get the keyword token and also keep MethodNameMatcher from marking them as
	 * method names when '(' follows.
	 */
	protected void createKeyWords() {
		if (null == keywords) {
			keywords = new ArrayList(30); 
		}
		keywords.add("else");  //$NON-NLS-1$
		keywords.add("new");  //$NON-NLS-1$
		keywords.add("case");  //$NON-NLS-1$
		keywords.add("finally");  //$NON-NLS-1$
		keywords.add("catch");  //$NON-NLS-1$
		keywords.add("for");  //$NON-NLS-1$
		keywords.add("switch");  //$NON-NLS-1$
		keywords.add("while");  //$NON-NLS-1$
		keywords.add("function");  //$NON-NLS-1$
		keywords.add("this"); //$NON-NLS-1$
		keywords.add("default");  //$NON-NLS-1$
		keywords.add("if");  //$NON-NLS-1$
		keywords.add("delete");  //$NON-NLS-1$
		keywords.add("in");  //$NON-NLS-1$
		keywords.add("try");  //$NON-NLS-1$
		keywords.add("do");  //$NON-NLS-1$
		keywords.add("instanceof");  //$NON-NLS-1$
		keywords.add("typeof");  //$NON-NLS-1$
		keywords.add("var");  //$NON-NLS-1$
		keywords.add("break");  //$NON-NLS-1$
		keywords.add("throw");  //$NON-NLS-1$
		keywords.add("continue");  //$NON-NLS-1$
		keywords.add("void");  //$NON-NLS-1$
		keywords.add("with");  //$NON-NLS-1$
	}	
	
	/**
	 * Colored with their own future-keyword token by a separate word matcher.
	 */
	protected void createFutureKeyWords() {
		if (null == futureKeywords) {
			futureKeywords = new ArrayList(40);
		}
		futureKeywords.add("abstract");  //$NON-NLS-1$
		futureKeywords.add("enum"); //$NON-NLS-1$
		futureKeywords.add("int");  //$NON-NLS-1$
		futureKeywords.add("short");  //$NON-NLS-1$
		futureKeywords.add("boolean");  //$NON-NLS-1$
		futureKeywords.add("export");  //$NON-NLS-1$
		futureKeywords.add("interface"); //$NON-NLS-1$
		futureKeywords.add("static");  //$NON-NLS-1$
		futureKeywords.add("byte");  //$NON-NLS-1$
		futureKeywords.add("extends");  //$NON-NLS-1$
		futureKeywords.add("long"); //$NON-NLS-1$
		futureKeywords.add("super");  //$NON-NLS-1$
		futureKeywords.add("char");  //$NON-NLS-1$
		futureKeywords.add("final");  //$NON-NLS-1$
		futureKeywords.add("native"); //$NON-NLS-1$
		futureKeywords.add("synchronized");  //$NON-NLS-1$
		futureKeywords.add("class");  //$NON-NLS-1$
		futureKeywords.add("float"); //$NON-NLS-1$
		futureKeywords.add("package");  //$NON-NLS-1$
		futureKeywords.add("throws");  //$NON-NLS-1$
		futureKeywords.add("const");  //$NON-NLS-1$
		futureKeywords.add("goto");  //$NON-NLS-1$
		futureKeywords.add("private");  //$NON-NLS-1$
		futureKeywords.add("transient");  //$NON-NLS-1$
		futureKeywords.add("debugger");  //$NON-NLS-1$
		futureKeywords.add("implements");  //$NON-NLS-1$
		futureKeywords.add("protected");  //$NON-NLS-1$
		futureKeywords.add("volatile");  //$NON-NLS-1$
		futureKeywords.add("double");  //$NON-NLS-1$
		futureKeywords.add("import");  //$NON-NLS-1$
		futureKeywords.add("public");  //$NON-NLS-1$
	}
	/**
	 * Types and constants get the same keyword token as the keywords.
	 */
	protected void createTypes() {
		if (null == types) {
			types = new ArrayList(8); 
		}
		types.add("Undefined");  //$NON-NLS-1$
		types.add("Null");  //$NON-NLS-1$
		types.add("Boolean");  //$NON-NLS-1$
		types.add("Number");  //$NON-NLS-1$
		types.add("String");  //$NON-NLS-1$
		types.add("Object");  //$NON-NLS-1$
	}
	protected void createConstants() {
		if (null == constants) {
			constants = new ArrayList(8);
		}
		constants.add("true");  //$NON-NLS-1$
		constants.add("false");  //$NON-NLS-1$
		constants.add("null");  //$NON-NLS-1$
		constants.add("undefined");  //$NON-NLS-1$
		constants.add("Infinity");  //$NON-NLS-1$
		constants.add("NaN");  //$NON-NLS-1$
	}
	
	/**
	 * Returns the singleton ECMAScannerProperties object.
	 */
	public static ECMAScannerProperties getDefault() {
		if (null == singleton) {
			singleton = new ECMAScannerProperties();
		}
		return singleton;
	}
	
	/** Returns the constants.
	 * 
	 * @return String[]
	 */
	public String[] getConstants() {
		// Each getter fills a new array, so changes to the result do not reach the lists.
		String[] result = new String[constants.size()];
		constants.toArray(result);
		return result;
	}
	/** Returns the futureKeywords.
	 * @return String[]
	 */
	public String[] getFutureKeywords() {
		String[] result = new String[futureKeywords.size()];
		futureKeywords.toArray(result);
		return result;
	}
	/** Returns the keywords.
	 * @return String[]
	 */
	public String[] getKeywords() {
		String[] result = new String[keywords.size()];
		keywords.toArray(result);
		return result;
	}
	/** Returns the tokenProperties.
	 * @return String[]
	 */
	public String[] getTokenProperties() {
		String[] result = new String[tokenProperties.size()];
		tokenProperties.toArray(result);
		return result;
	}
	/** Returns the types.
	 * 
	 * @return String[]
	 */
	public String[] getTypes() {
		String[] result = new String[types.size()];
		types.toArray(result);
		return result;
	}
}
