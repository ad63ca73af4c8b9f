package com.ibm.voicetools.grammar.util;

import java.util.Vector;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Wraps the native grammar compiler. After each compile, result holds the native return code: 1000
 * is an error, any other positive value a warning, and 0 success. Parsed errors and warnings are
 * appended to vError and vWarning. Nothing clears them, so one instance collects entries from
 * every compile call.
 */
public class BNFCompiler 
{
	private int result = -1; // return code of the C function
	private Vector vError   = new Vector();
	private Vector vWarning = new Vector();

	/**
	 * A missing library is only printed, so the class still loads. The first native call then
	 * throws UnsatisfiedLinkError.
	 */
	static 
	{
		try 
		{
			System.loadLibrary("vtbnfc31");
		} catch (UnsatisfiedLinkError e) 
		{
			System.err.println("Can't find " + "vtbnfc31" + " dll/so :" + e); 
		}

		try 
		{
			System.loadLibrary("vtbnfcmessage");

		} catch (UnsatisfiedLinkError e) 
		{
			System.err.println("Can't find " + "vtbnfcmessage" + " dll/so :" + e); 
		}

	} // static block


	// Native methods that call the JNI C functions.
	// The fsgFilename is generated from the bnfFilename and the directoryName.
	private native int vtCompileGrammar( String bnfFilename, String directoryName);
	private native int vtCompileGrammar( String bnfFilename, String directoryName, String fsgFilename);	
	private native String vtGetMessage();

	// Compiles with explicit compiler options: language id, uniform probability,
	// translation, mumble filter, silence and annotation settings.
	private native int vtCompileGrammar(java.lang.String fname, java.lang.String odir, int nlanguageID, int bUniformProbability, int bTranslateCompile, int bEnableMumbleFilter, int bEnableSilence, int dwAnnotation);
	
	/*
	 * This method compiles the input bnf file into the output directory.
	 * @param strFileName Input filename
	 * @param strDirName Output directory name
	 * @param bOptions
	 *           false = bWriteFsg decides which native call is used
	 *           true  = the compiler options are read from the preference store; bWriteFsg is ignored
	 * @param bWriteFsg
	 *           true  = the output filename is generated as the input filename (without extension) + ".fsg"
	 *                   in the output directory
	 *           false = the native compiler chooses the output file
	 * @return the result code of the native compiler
	 */
	public int compile(String strFileName, String strDirName, boolean bOptions, boolean bWriteFsg)
	{			
		String c = System.getProperty("file.separator");	

		if ( ( ! bOptions ) && (bWriteFsg == true) )
		{
			// Strips the directory and the extension. With separator "\" and strFileName
			// "c:\test\test.bnf" this gives "test", and strDirName "." then gives ".\test.fsg".
			// The name needs a '.' after its last separator, otherwise substring throws
			// StringIndexOutOfBoundsException.
			String strFSGFileName = strFileName.substring(strFileName.lastIndexOf(c)+1, strFileName.lastIndexOf('.')); 
			String outputFilename = strDirName + c + strFSGFileName + ".fsg";					
			result = vtCompileGrammar( strFileName, strDirName, outputFilename );
			
			// pull the messages and set up the errors or warnings here.
			formatMessage( vtGetMessage() );
		}
		else

		if ( ( ! bOptions ) && (bWriteFsg == false) )
		{

			result = vtCompileGrammar( strFileName, strDirName );

			// pull the messages and set up the errors or warnings here.
			formatMessage( vtGetMessage() );
		}
		else
		{

		
		// bOptions is true; start from the default options.
		int languageID 			= 0;
		// These defaults are kept for any group whose preference flags are all false.
		int bUniformProbability = 1;
		int bTranslateCompile 	= 0;
		int bEnableMumbleFilter = 0;
		int bReturnMumble 		= 0;
		int bEnableSilence 		= 1;
		int bAnnotation 		= 0;

		String[] localInfo;
		// Null when the toolkit plugin or its store is missing, or the locale is not in the table;
		// languageID then stays 0.
		localInfo = BNFCompilerPlugin.getToolkitLocaleInfo(); // get the setup information (codepage locale filename) of the locale specified by the toolkit preference page.

		if(localInfo != null)
		{
		System.out.println("localInfo[0] =" + localInfo[0]);
		System.out.println("localInfo[1] =" + localInfo[1]);
		System.out.println("localInfo[2] =" + localInfo[2]);
		// Entry 0 is the code page string; a non-numeric value throws NumberFormatException.
		languageID = (new Integer (localInfo[0])).intValue();
		}

		// In each group below the flags are tested in order and the first true one wins. The
		// resulting 0, 1 or 2 goes to the native call unchanged.
		IPreferenceStore store = BNFCompilerPlugin.getInstance().getPreferenceStore();

		// Set the ANNOTATION value
		if (store.getBoolean("ANNOTATION_DISABLE"))
			bAnnotation = 0;
		else if (store.getBoolean("ANNOTATION_ENABLE"))
			bAnnotation = 1;
		else if (store.getBoolean("ANNOTATION_ENABLE_MOVEEARLY"))
			bAnnotation = 2;
		
		// Set the MUMBLE setting
		if (store.getBoolean("MUMBLE_DISABLE"))		
			bEnableMumbleFilter =   0;		
		else if (store.getBoolean("MUMBLE_ENABLE_NOT_RETURN"))
			bEnableMumbleFilter =   1;
		else if (store.getBoolean("MUMBLE_ENABLE_RETURN"))
			bEnableMumbleFilter =   2;

		// Set the SILENCE setting
		if (store.getBoolean("SILENCE_DISABLE"))
			bEnableSilence =   0;
		else if (store.getBoolean("SILENCE_ENABLE_NOT_RETURN"))
			bEnableSilence =   1;
		else if (store.getBoolean("SILENCE_ENABLE_RETURN"))
			bEnableSilence =   2;

		// Set the TRANSLATION setting
		bTranslateCompile =   store.getBoolean("TRANSLATION") ? 1 : 0;
		// Set the UNIFORM PROBABILITY setting
		bUniformProbability = store.getBoolean("UNIFORM_PROB") ? 1 : 0;

		// Call the native method.
		result = vtCompileGrammar( strFileName, strDirName, languageID, bUniformProbability, bTranslateCompile,
								   bEnableMumbleFilter, bEnableSilence, bAnnotation                                           );
		// pull the messages and set up the errors or warnings here.
		formatMessage( vtGetMessage() );
		}
		return result;
	} // compile

	// This private method parses the strMessage and sets up 
	// the errors or warnings according to the result
	private void formatMessage( String strMessage )
	{		
		// 1000 must be tested before "> 0", otherwise errors would be stored as warnings. Negative
		// codes are only logged and the message is dropped.
		if(result== 1000) // Error
		{
				setError( strMessage );				
		}
		else
		if(result > 0) // warning
		{
				setWarning( strMessage );
		}
		else
		if(result == 0) // No Error
		{
			com.ibm.voicetools.ide.Log.dbg("NO ERROR");
		}
		else
		com.ibm.voicetools.ide.Log.dbg("SHOULD NOT BE HERE result = " + result);
			
	} // formatMessage
		
	// This method returns the errors. It may have the length zero.
	public BNFError[] getErrors()
	{
		// A new array on every call; it is empty when no error was parsed.
		BNFError[] errors = new BNFError[vError.size()];
		vError.copyInto(errors);
		return errors;	
	}


	// Returns the number starting at the first digit of block, or the number after
	// the last space if that fails; -1 if no number is found.
	private int getNumber(String block){
		// Examples: "line 2" gives 2 and "col 21" gives 21. "x1 y 7" fails on "1 y 7" and falls
		// back to the text after the last space, giving 7. A block with no digit, an empty block,
		// or a failed fallback gives -1. A minus sign is skipped, so "-3" gives 3.
		int chunkNumber = -1;
		for ( int j = 0; j < block.length(); j++ ){
			if(Character.isDigit(block.charAt(j))){
				try{
					chunkNumber = Integer.valueOf(block.substring(j)).intValue();
				}catch(NumberFormatException nfe){				
					chunkNumber = -1;	
					try{
						chunkNumber = Integer.valueOf(block.substring(block.lastIndexOf(' ')+1)).intValue();	
					}catch(NumberFormatException nfe2){				
						chunkNumber = -1;				
					}
				}
				break;
			}
		}
		return chunkNumber;
	}
	// This method returns the result of the vtCompileGrammar
	public int getResult()
	{
		return result;
	}	
	// This method returns the warnings. It may have the length zero.
	public BNFWarning[] getWarnings()
	{	
		BNFWarning [] warnings = new BNFWarning[ vWarning.size() ];
		vWarning.copyInto(warnings);
		return warnings;
	}	
	
	/**
	 * Manual test: compiles a fixed path into the current directory and logs any errors or
	 * warnings.
	 */
	public static void main(String[] args)
	{
		BNFCompiler c = new BNFCompiler();		
		
		c.compile("c:\\test\\test.bnf",".", false, false);
		int n = c.getResult();
		com.ibm.voicetools.ide.Log.dbg("c.compile = " + n);
		if( n == 1000 ) // Error
	{
			BNFError[] error = c.getErrors();
			com.ibm.voicetools.ide.Log.dbg("error.length = " + error.length); 
			
			for(int i = 0; i < error.length; i++)
			{
				com.ibm.voicetools.ide.Log.dbg("*** " + i + " ***");
				com.ibm.voicetools.ide.Log.dbg("error[" + i + "].message=" + error[i].message);
				com.ibm.voicetools.ide.Log.dbg("error[" + i + "].line=" + error[i].line);
				com.ibm.voicetools.ide.Log.dbg("error[" + i + "].column=" + error[i].column);
				com.ibm.voicetools.ide.Log.dbg("*********");
			}
		}
		else
		if(n > 0) // Warnings			
		{
			BNFWarning[] warning = c.getWarnings();
			com.ibm.voicetools.ide.Log.dbg("warning.length = " + warning.length); 
			
			for(int i = 0; i < warning.length; i++)
			{
				com.ibm.voicetools.ide.Log.dbg("*** " + i + " ***");
				com.ibm.voicetools.ide.Log.dbg("warning[" + i + "].message=" + warning[i].message);
				com.ibm.voicetools.ide.Log.dbg("warning[" + i + "].line=" + warning[i].line);
				com.ibm.voicetools.ide.Log.dbg("warning[" + i + "].column=" + warning[i].column);
				com.ibm.voicetools.ide.Log.dbg("*********");
			}
		}								
	}

    /*
     * This method parses errorMessage and stores it in vError.
     * vError will be returned as BNFError[] by calling getErrors().
     * The message has the form "message,line,column", for example
     * "Invalid style usage,line 2,col 21".
     * The text before the first "," is the message; the numbers are taken from
     * the following parts. Missing numbers are set to -1.
     */
    private void setError( String errorMessage )
    {

    	// Each call adds exactly one BNFError for the whole message.
    	int firstSeperator 	= -1; 	// the first  "," will be placed here.
    	int secondSeperator = -1;  	// the second "," will be place here.

    	String strErrorMessage = "";
		String message  = "";
		String line     = "";
		String column   = "";
		int lineNumber   = -1;  // value from line
		int columnNumber = -1;	// value from column

    	strErrorMessage  	= errorMessage;

    	// With only one comma the text after it is taken as the line, so "msg,line 2" gives line
    	// 2 and column -1. A third comma stays in the column text, and getNumber then returns -1
    	// for "col 21,x". With no comma the whole text is the message and both numbers are -1.
    	if( (firstSeperator = errorMessage.indexOf(",")) > -1){

    		message = errorMessage.substring(0, firstSeperator).trim();
        	if( (secondSeperator = errorMessage.indexOf(",", firstSeperator+1)) > -1){
    		line 	= errorMessage.substring(firstSeperator+1, secondSeperator).trim();
    		column 	= errorMessage.substring(secondSeperator+1).trim();
    	}else {
    		line 	= errorMessage.substring(firstSeperator+1).trim();
    		com.ibm.voicetools.ide.Log.dbg("!!! Interesting! there is line number, but no column number");
    	}
    	lineNumber   	   = getNumber(line);
    	columnNumber   	   = getNumber(column);
    	}else{
    		message = errorMessage.substring(0);
    	}

    	vError.add(new BNFError (message, lineNumber, columnNumber));
		
    }

    /*
     * This method parses warningMessage and stores it in vWarning.
     * vWarning will be returned as BNFWarning[] by calling getWarnings().
     * Each warning ends with a '\n'; the line number is the first number
     * after " line " in the warning, -1 if there is none.
     */
    private void setWarning( String warningMessage )
    {
    	// Text after the last '\n' is dropped, and an empty message adds nothing. An empty line
    	// adds a warning with an empty message. The column is always -1.
    	String strMessage = "";  
    	
        strMessage = warningMessage; 		
        int endOfPreviousLine = 0; 
        int lengthOfMessage = strMessage.length(); // length of the whole string 

    	  do 
        {     
        	// while finding the new line character, the substring will be extracted.
            int endOfLine = strMessage.indexOf( '\n', endOfPreviousLine );  
            if(endOfLine == -1) break; // the loop will end here if there is no more new line character
            String strAMessage = strMessage.substring(endOfPreviousLine, endOfLine );  // a message  
            
            // default values for BNFWarning( String message, int lineNumber, int columnNumber )
            int numberOfPosition = -1;

            String lineCharacter = "";
            int NAPosition = -1; // position of " line "
            
            // check "line" first
            lineCharacter = " line ";
            NAPosition = strAMessage.indexOf(lineCharacter);
            if(NAPosition != -1) // found "line"
            {
            	// collect the first run of digits after " line "
            	String data = strAMessage.substring(NAPosition + lineCharacter.length());                
            	String nb = "";
            	int length = data.length();
            	for ( int j = 0; j < length; j++)
            	{
            		if ( Character.isDigit(data.charAt(j)) )            	
            		{
            			nb += data.charAt(j);            			
            		}
            		else
            		if (nb.length() > 0)
            		{
            			// Stops at the first non-digit once digits have begun, so "warning at line
            			// 12 col 3" yields 12, not 123.
            			j = length; // break out
            		}
            	}
            	if(nb.length() > 0)
            	{
            		try
            		{
            			// A run too long for an int is only logged, leaving -1.
            			numberOfPosition = (new Integer( nb )).intValue();
            		}
            		catch (NumberFormatException e)
            		{
            			com.ibm.voicetools.ide.Log.dbg("setWarning: " + e);
            		}
            	}
            }
            
            vWarning.add( new BNFWarning ( strAMessage.trim(), numberOfPosition, -1 ));
            

            // After a final '\n' this equals the length, so the loop runs once more and the
            // indexOf check ends it.
            endOfPreviousLine = endOfLine + 1;
        } while ( endOfPreviousLine <= lengthOfMessage );        
    }

}
