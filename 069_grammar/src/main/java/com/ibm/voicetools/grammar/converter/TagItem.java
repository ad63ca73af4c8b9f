package com.ibm.voicetools.grammar.converter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds Tag(s) in an EBNF rule It converts EAT type tags to JSGF syntax.
 * 
 */

public class TagItem {

    public String sEATTagVal = null;
    public boolean needSmplDollar;
    public boolean needCmplxDollar;

    /**
     * These flags are static, so they describe the whole grammar being converted rather than one
     * tag. Call reset() before converting another grammar, or earlier tags will steer how later
     * ones are written.
     */
    private static boolean bComplexTagsInGram = false;
    public static boolean bNotEATTag = false;
    /**
     * Latches true once any tag is an EAT tag, meaning it uses "this." or "$value" or is complex.
     * From then on bNotEATTag stays false until reset().
     */
    private static boolean bNeverEAT = false;

    private boolean bEndOfTag = false;

    private StringBuffer sbTagVal = new StringBuffer();

    private StringReader reader = null;

    private static final String SISR_SMPL_GRN = "$";
    private static final String SISR_CMPLX_VAL = "$.$value";

	private static final String EAT_LOCAL_REF = "this.";
    private static final String EAT_VAL_REF = "$value";
    private static final String EAT_LOCAL_VAL_REF = "this.$value";
    private static final String EAT_TTS = "$tts";
    private static final String EAT_TOKEN = "$token";
    private static final String EAT_UTTERANCE = "$utterance";

    /**
     * Characters that end a this.<path> token in complex conversion, so the path stops before the
     * first of these.
     */
    private static final char[] END_OF_EXPR = 
    	       {';', '+', '*', '/', '%', '<', '>', '=', ' '};    
    private boolean bConvertTTS;
    

    /**
     * Default constructor
     */
    public TagItem(){        
    }

    /**
     * Constructor
     * @param bConvertTTS
     */
    public TagItem(boolean bConvertTTS){
        // Unless this is true, isComplexTag is always false, so $tts, $token and $utterance never
        // select complex conversion.
        this.bConvertTTS = bConvertTTS;
    }

    /**
     * Sets the initial EAT value of the tag to be converted
     * @param sTag
     */
    public void setEATValue(String sTag){

        // analyseTag reads sEATTagVal, so it must be assigned first. A null tag throws inside
        // tagHas.
        sEATTagVal = sTag;
        analyseTag();
    }

    /**
     * Sets the initial SISR value of this Tag. This is usually the value after
     * JSGF to SISR conversion
     * @param sTag
     */
    public void setSISRValue(String sTag){

        // Replaces the output buffer. The convert methods append to whatever this holds and never
        // clear it.
        sbTagVal = new StringBuffer(sTag);
    }

    /**
     * Changes the value of this Tag after user modification
     * @param sTag
     */
    public void changeSISRValue(String sTag){
        setSISRValue(sTag);
    }

    /**
     * Returns the value of this SISR tag
     * @return
     */
    public String getValue(){
        return sbTagVal.toString();
    }

    /**
     * Order matters: the complex flag is recorded first, then the non-EAT flag is set only while
     * no EAT tag has been seen. Example: after "yes" bNotEATTag is true; after a following
     * "this.$value" it is false and stays false for "no".
     */
    private void analyseTag(){
                
        if (isComplexTag())
            bComplexTagsInGram = true;

        if(isNonEATTag() && !bNeverEAT)
           bNotEATTag = true;
        else
            bNeverEAT = true;

        if(bNeverEAT)
			bNotEATTag = false;
    }

    /**
     * A tag is non-EAT when it is not complex and mentions neither "this." nor "$value", e.g. a
     * bare literal like yes.
     */
    private boolean isNonEATTag(){

        if(!isComplexTag()){

            if (tagHas(sEATTagVal, EAT_LOCAL_REF)   ||
  			    tagHas(sEATTagVal, EAT_VAL_REF))
                return false;
           return true;
        }else
           return false;
    }

    private boolean isComplexTag(){

        if (tagHas(sEATTagVal, EAT_TTS) && bConvertTTS)
            return true;

        if (tagHas(sEATTagVal, EAT_TOKEN) && bConvertTTS)
            return true;

        if (tagHas(sEATTagVal, EAT_UTTERANCE) && bConvertTTS)
            return true;
        
        return false;
    }

    /**
    * if there is a complex object or some other reference besides $value just return true
    */    
    public boolean complexObjectInRule()
    {
        // Walks every "this." reference. $tts, $token, $utterance and $value are allowed, and
        // anything else counts as a complex object. Example: "this.$value + this.x" is true at the
        // second reference, while "this.$value" alone is false.
        int nIndex = 0;
        while (sEATTagVal.indexOf(EAT_LOCAL_REF, nIndex) > -1)
        {
            int nRef = sEATTagVal.indexOf(EAT_LOCAL_REF, nIndex);
            
            String sRef = sEATTagVal.substring(nRef+EAT_LOCAL_REF.length(), sEATTagVal.length());
            if (sRef == null)
                break;
            
            if (sRef.startsWith(EAT_TTS) || 
                sRef.startsWith(EAT_TOKEN) || 
                sRef.startsWith(EAT_UTTERANCE) || 
                sRef.startsWith(EAT_VAL_REF))
            {
                // Resume just past the "this." so the same reference is not matched again.
                nIndex = nRef+EAT_LOCAL_REF.length();
                if (nIndex>=sEATTagVal.length())
                    break;
            }
            else
            {
                return true;
            }
        }
        return false;
    }
    
    private boolean tagHas(String sTag, String sKeyVal){

        if (sTag.indexOf(sKeyVal)>-1)
            return true;
        return false;
    }

    /**
     * Call this method to convert this Tag to JSGF
     *
     */
    public void convert(){

        // A tag never given an EAT value produces no output.
        if (sEATTagVal != null){

            reader = new StringReader(sEATTagVal);

            // Order matters: a grammar-wide non-EAT state wins over complex, and simple conversion
            // is the fallback.
            if(bNotEATTag){
                convertNonEATTag();

            }else if(bComplexTagsInGram){
                convertComplexTag();
            }else
                convertSimpleTag();
            
        }
    }
    
    /**
     * Call this method to convert this Tag to JSGF,
     * always using the complex behavior.
     *
     */
    public void convertComplex(){

        if (sEATTagVal != null){

            reader = new StringReader(sEATTagVal);

            convertComplexTag();

        }
    }    

    private void convertNonEATTag(){

        sEATTagVal = sEATTagVal.trim();
        
        // Literals are quoted unless they already start with a double quote. Example: yes becomes
        // $="yes" in a simple grammar and $.$value="yes" in a complex one.
        if (bComplexTagsInGram){
        	if (sEATTagVal.startsWith("\""))
        		write(SISR_CMPLX_VAL + "=" + sEATTagVal);
        	else
        		write(SISR_CMPLX_VAL + "=\""+ sEATTagVal +"\"");
        	
        }else {
        	if (sEATTagVal.startsWith("\""))
        		write(SISR_SMPL_GRN + "=" + sEATTagVal);
        	else
        		write(SISR_SMPL_GRN +"=\""+ sEATTagVal +"\"");
        }
    }

    /**
     * Converting EAT's tag string into JSGF tag string. EAT's rule:
     *  -string literals must be delimited with single or 
     *   double quotes (no single backquotes)
     *  - $value object must be prepended with "this."
     *  JSGF's rule: same as EAT's with the following exceptions
     *      -"$$" always and always mean and refer to the value
     *       of the parent node ("this.$value" in EAT)
     *  
     */
    private void convertSimpleTag(){
        // An IOException ends conversion silently, keeping whatever was already written.
        try{
            
	        // "this.$value" and the "this.$tts"-style prefixes must be tested before bare "this.",
	        // which would otherwise match them first.
	        while(!bEndOfTag) {
			      
	            // we could have $ref1 alone or 
	            // $.$value, $.$tts, $.$token, $.$utterance  
	            // $.member_variable
	            if (peek(EAT_LOCAL_VAL_REF)) {
	                    // this.$value -> $ (could be $$...)
	                    write(SISR_SMPL_GRN);
	                    skip(EAT_LOCAL_VAL_REF);
	            }
	            else if (peek(EAT_LOCAL_REF + EAT_TTS) || 
	                     peek(EAT_LOCAL_REF + EAT_TOKEN) ||
	                     peek(EAT_LOCAL_REF + EAT_UTTERANCE)) {
	                    // this.$tts -> /* this.$tts=value*/
	                    // this.$tts  = value 
	                    // this.$token = value 
	                    if (peek(EAT_LOCAL_REF + EAT_TTS)) {
	                        skip(EAT_LOCAL_REF + EAT_TTS);
	                        write("/*" + EAT_LOCAL_REF + EAT_TTS); 
	                    }
	                    else if (peek(EAT_LOCAL_REF + EAT_TOKEN)) {
	                        skip(EAT_LOCAL_REF + EAT_TOKEN);
	                        write("/*" + EAT_LOCAL_REF + EAT_TOKEN); 
	                    }
	                    else if (peek(EAT_LOCAL_REF + EAT_UTTERANCE)) {
	                        skip(EAT_LOCAL_REF + EAT_UTTERANCE);
	                        write("/*" + EAT_LOCAL_REF + EAT_UTTERANCE); 
	                    }
	
	                    while (peek(" ")) nextChar();
	                    if (peek("=")) {
	                            write(nextChar());
	                            while (!peek(";") && !bEndOfTag) {
	                                write(nextChar());
	                            }
	                    }
	                    write("*/");
	                    if (peek(";")) write(nextChar()); //terminate
	            }
	            else if (peek(EAT_LOCAL_REF)) {
	                    // this.<objects> -> $.<objects>
	                    skip(EAT_LOCAL_REF);
	                    write("$.");
	            }
	            else if (peek("=")) {
	                    //Pass the equal
	                    //Lookahead to parse
	                    char c = nextChar();
	
	                    write(c);
	                    // A second '=' marks a comparison. "==" is copied, and its right side is
	                    // left to the outer loop instead of the assignment rewriting below.
	                    if (peek("="))
	                    {
	                        write(nextChar());
	                    }
	                    else
	                    {
	                    // Rewrites the right side of an assignment up to, but not including, the
	                    // ';'.
	                    while (!peek(";") && !bEndOfTag)
	                    {
	                        //Skip either this.$value or .$value
	                        boolean bSingleDollar = false;
	                        if (peek(EAT_LOCAL_VAL_REF)) {
	                            skip(EAT_LOCAL_VAL_REF);
	                            write(SISR_SMPL_GRN);
	                        }
	                        else if (peek(EAT_LOCAL_REF)) {
	                            // this.<member> -> $.<member>
	                            skip(EAT_LOCAL_REF);
	                            write("$.");
	                        }
	                        else if (peek("." + EAT_VAL_REF)) {
	                            // drop a trailing .$value
		                        skip("." + EAT_VAL_REF);
	                        }                        
	                        else if (peek(SISR_SMPL_GRN + " ") || peek(SISR_SMPL_GRN + ";")) {
	                            // Write a '$' when a '$' is not intended to be parsed
	                            write(nextChar());
	                            // A '$' before a space or ';' is doubled so it is not read as a
	                            // reference, e.g. x=$; becomes x=$$;
	                            write(SISR_SMPL_GRN);
	                        }
	                        else if (peek(SISR_SMPL_GRN))
	                        {
	                            bSingleDollar = true;
	                            write(nextChar());
	                        } 
	                        else { 
	                            write(nextChar());
	                        }
	
	                        // when $a=$= type is converted 
	                        // don't drop the second $
	                        peek(); 
	                        if (bEndOfTag && bSingleDollar){
	                            write(SISR_SMPL_GRN);  
	                        }
	                    }
	                    }
	            }
	            else if (!bEndOfTag) {
	                // write it as is (do not translate)
	                write(nextChar());
	            }                    
	        } 

        }catch (IOException ie){
        }
    }

    /**
     * Converting EAT's tag string into JSGF tag string. EAT's rule:
     *  -string literals must be delimited with single or 
     *   double quotes (no single backquotes)
     *  - $value object must be prepended with "this."
     *  JSGF's rule: same as EAT's with the following exceptions
     *      -"$$" always and always mean and refer to the value
     *       of the parent node ("this.$value" in EAT)
     *  
     */
    private void convertComplexTag(){    	
    	String sTempObj = null;
    	// Parent objects already declared. It starts empty on each call, so every tag declares its
    	// own parents.
    	Vector assignedObjects = new Vector();
		String sObjResults = null;
        try{
            
	        while(!bEndOfTag) {
			      
	            // we could have $ref1 alone or 
	            // $.$value, $.$tts, $.$token, $.$utterance  
	            // $.member_variable
	            if (peek(EAT_LOCAL_VAL_REF)) {
	                    // this.$value -> $.$value
	                    write(SISR_CMPLX_VAL);
	                    skip(EAT_LOCAL_VAL_REF);
	            }                                                                        
	            else if (peek(EAT_LOCAL_REF + EAT_TTS) || 
	                     peek(EAT_LOCAL_REF + EAT_TOKEN) ||
	                     peek(EAT_LOCAL_REF + EAT_UTTERANCE)) {
	            	
	            	// Without TTS conversion these assignments are wrapped in a comment by
	            	// commentTTS. With it, only the prefix is rewritten to "$." and the loop
	            	// copies the rest.
	            	if(bConvertTTS){
						if (peek(EAT_LOCAL_REF + EAT_TTS)) {
							// this.$tts = value --> $.$tts = value
							    write("$.$tts");		                                                     
		                        skip(EAT_LOCAL_REF + EAT_TTS);
		                    }
					    	else 
	                        if (peek(EAT_LOCAL_REF + EAT_TOKEN)) {
						    	// this.$token = value --> $.$token = value

						    	write("$.$token");
		                        skip(EAT_LOCAL_REF + EAT_TOKEN);
		                    }
	                    	else 
	                        if (peek(EAT_LOCAL_REF + EAT_UTTERANCE)) {
						    	// this.$utterance = value --> $.$utterance = value

						    	write("$.$utterance");
		                        skip(EAT_LOCAL_REF + EAT_UTTERANCE);
		                    }
	            	} else
		                commentTTS();
	            }
	            else if (peek("$")) {

                	//Dollar on left of a rule with alias
	                //Write unchanged
	                write(nextChar());
	                // Look ahead 1 char and stop if it is one of: ;+ space
		            if( !(peek() == ';' || peek() == '+' || Character.isWhitespace(peek()) || bEndOfTag))
		                continue;
                        // else fall through
		                    write("$");
		                    // Reached only when the '$' is followed by ';', '+', whitespace or the
		                    // end. The '$' is doubled and that next character, if any, copied, e.g. $;
		                    // becomes $$;. Any other '$' is copied alone and the loop continues.
		                    if (!bEndOfTag) write(nextChar());
	            }
	            else if (peek(EAT_LOCAL_REF)) {
		                // this.objects -> $.<objects>, creating the parent object
		                // the first time it is referenced
	            	StringBuffer sbToken = new StringBuffer();
		            skip(EAT_LOCAL_REF);
		                // Stops at any END_OF_EXPR character, so "this.a.b=1" yields the token
		                // a.b.
		                while(!peek(END_OF_EXPR) && !bEndOfTag){
		                	sbToken.append(nextChar());
		            }
		                
		                // Every parent of a dotted path that does not exist yet is created, once per
		                // tag. Example: this.a.b.c = 1 becomes if (!$.a) $.a = new Object();
		                // if (!$.a.b) $.a.b = new Object();$.a.b.c = 1, so members set by earlier
		                // tags are kept. A token starting with '.' takes the plain branch.
		                if(sbToken.toString().indexOf('.') > 0 ){
		                	for (int nDot = sbToken.indexOf("."); nDot > 0; nDot = sbToken.indexOf(".", nDot + 1)){
		                		String sStr1 = sbToken.substring(0, nDot);
		                		if(!assignedObjects.contains(sStr1)){
		                			assignedObjects.addElement(sStr1);
		                			write("if (!$." + sStr1 + ") $.");
		                			write(sStr1);
		                			write(" = new Object();");
		                		}
		                	}
	                		write("$.");
	                		write(sbToken.toString());
		                } else {
		                	write("$.");
		                	write(sbToken.toString());
		                }
		                		                		
		                } // end this. process
	                else if (peek("=")) {
	                    //Pass the equal
	                    //Lookahead to parse
	                    while (!peek(";") && !bEndOfTag)
	                    {
	                        //Skip either this.$value or .$value
	                        boolean bSingleDollar = false;
	                        // The '=' is not consumed before this loop; the final branch copies it
	                        // on the first pass. "==" gets no special case here.
	                        if (peek(EAT_LOCAL_VAL_REF)) {
	                            skip(EAT_LOCAL_VAL_REF);
	                            // In complex grammars this.$value becomes $.$value instead of $.
	                            write(SISR_CMPLX_VAL);
	                        }
	                        else if (peek("." + EAT_VAL_REF)) {
		                        // drop a trailing .$value
		                        skip("." + EAT_VAL_REF);
	                        }                        
	                        else if (peek(SISR_SMPL_GRN + " ") || peek(SISR_SMPL_GRN + ";")) {
	                            // preceded by "$"
	                            // Write a '$' when a '$' is not intended to be parsed
	                            write(nextChar());
	                            write(SISR_SMPL_GRN);
	                        }
	                        // keep the $ here if this is necessary
	                        else if (peek(SISR_SMPL_GRN))
	                        {
	                            bSingleDollar = true;
	                            write(nextChar());
	                        }
	                        else if (peek(EAT_LOCAL_REF + EAT_TTS)) {
	                            // this.$tts -> $.$tts
	                            write("$.$tts");
	                            skip(EAT_LOCAL_REF + EAT_TTS);
	                        } else if (peek(EAT_LOCAL_REF)) {
	                            // this.<member>, this.$token, this.$utterance -> $.<...>
	                            skip(EAT_LOCAL_REF);
	                            write("$.");
	                        } else {
	                            write(nextChar());
	                        } 
	                        // when $a=$= type is converted 
	                        // don't drop the second $
	                        peek(); 
	                        if (bEndOfTag && bSingleDollar){
	                            write(SISR_SMPL_GRN);  
	                        }
	                    }
	                }
	            else if (!bEndOfTag) {
	                // write it as is (do not translate)
	                write(nextChar());
	            }                    
	        } 
	        return;
        }catch (IOException ie){
        }
    }

    private void commentTTS() throws IOException{        
            if (peek(EAT_LOCAL_REF + EAT_TTS)) {
                    // this.$tts -> /* this.$tts=value;*/
                    // this.$tts  = value 
                    // this.$token = value 
                    skip(EAT_LOCAL_REF + EAT_TTS);
                    // do not write this.$tts -- comment
		            write("/*" + EAT_LOCAL_REF + EAT_TTS);
            }
            else if (peek(EAT_LOCAL_REF + EAT_TOKEN)) {
                    skip(EAT_LOCAL_REF + EAT_TOKEN);
                    // do not write this.$token -- comment
		            write("/*" + EAT_LOCAL_REF + EAT_TOKEN);
            }
            else if (peek(EAT_LOCAL_REF + EAT_UTTERANCE)) {
                    skip(EAT_LOCAL_REF + EAT_UTTERANCE);
                    // do not write this.$utterance -- comment
		            write("/*" + EAT_LOCAL_REF + EAT_UTTERANCE);
            }

            while (peek(" ")) nextChar();
            if (peek("=")) {
                    write(nextChar());
                    while (!peek(";") && !bEndOfTag) {
                        write(nextChar());
                    }
                    if (peek(";")) write(nextChar()); //terminate 
            } 
            write("*/");
    }

    private void write(char c){

        sbTagVal.append(c);
    }

    private void write(String s){

        sbTagVal.append(s);
    }

    private void skip() throws IOException{
        reader.read();
    }

    private void skip(String tag) throws IOException{

        // The buffer and mark limit are both 100, so tag must be at most 100 characters. On a
        // mismatch the reader is reset and nothing is consumed.
        char [] cArr = new char [100];
        int nRead;

        reader.mark(100);
        nRead = reader.read(cArr, 0 , tag.length());

        // A short read whose characters match is still consumed. Reading nothing sets bEndOfTag.
        if (nRead > 0){
            for (int nIdx = 0; nIdx < nRead; nIdx++){
                if(tag.charAt(nIdx) != cArr[nIdx]){
                    reader.reset();
                    break;
                }
            }
        }else
            bEndOfTag = true;
    }

    private char nextNonSpaceChar() throws IOException{

        while(Character.isWhitespace(peek()) && !bEndOfTag)
            skip();

        if(!bEndOfTag)
            return peek();
        else
            return 0;
    }

    /**
     * Returns 0 at end of input and sets bEndOfTag, which the conversion loops test to stop.
     */
    private char nextChar() throws IOException{

        char [] c = new char[2];

        if (reader.read(c,0,1) > 0){
            return c[0];
        }else{
            bEndOfTag = true;
            return 0;
        }
    }

    private char peek() throws IOException{

        char [] c = new char[2];

        // Does not consume. At end of input it returns 0 and sets bEndOfTag even though nothing
        // was read.
        reader.mark(1);
        if (reader.read(c,0,1) > 0){
                        reader.reset();
            return c[0];
        }else{
            bEndOfTag = true;
            return 0;
        }
    }

    private boolean peek(String s) throws IOException{

        char [] cArr = new char [100];
        int nRead;

        // True only if all of s is available and matches. With fewer characters left it returns
        // false without setting bEndOfTag. s must be at most 100 characters.
        reader.mark(100);
        nRead = reader.read(cArr, 0 , s.length());

        if (nRead > 0){

            if (nRead >= s.length()){
                for(int nIdx = 0; nIdx < nRead; nIdx++){
                    if(s.charAt(nIdx) != cArr[nIdx]){
                        reader.reset();
                        return false;
                    }
                }
                reader.reset();
                return true;
            }else{
                reader.reset();
                return false;
            }

        }else{
            bEndOfTag = true;
            return false;
        }
    }

    private boolean peek(char[] cArr) throws IOException{

        char [] c = new char[2];

        // True if the next character is any of cArr. Nothing is consumed.
        reader.mark(1);
        if (reader.read(c,0,1) > 0){

            for (int nIdx = 0; nIdx < cArr.length; nIdx++){
                if(cArr[nIdx] == c[0]){
                    reader.reset();
                    return true;
                }
            }
            reader.reset();
            return false;

        }else{
            bEndOfTag = true;
            return false;
        }        
    }
    
    /**
     *
     * @return true if this Tag contains external references
     */
    public boolean isNotEATTag(){

        return bNotEATTag;
    }

    /**
     * Resets the state
     *
     */
    public static void reset(){

        // Must run between grammars, since these flags are static and shared by all instances.
        bComplexTagsInGram = false;
        bNotEATTag = false;
        bNeverEAT = false;
    }
    
    /**
     * Replaces the SISR value of this Tag, same as setSISRValue(...).
     * @param sString
     */
    public void addATag (String sString){
        sbTagVal = new StringBuffer(sString);
    }

    public String getEATValue (){
        return sEATTagVal;
    }
    
	/**
	 * Attempts to convert any $var's not in the form $.$var
	 * @param tags
	 * @throws IOException
	 */
	public void fixCmplxRefAfterEqual (ArrayList tags) throws IOException
	{
		// Reprocesses converted output: after each '=', words equal to an entry of tags get
		// ".$value" appended, up to the ';'. Example with tags ["city"]: $.x=city; becomes
		// $.x=city.$value;
		StringBuffer sbOutBuffer = new StringBuffer();
		// Empty output is left unchanged.
		if(sbTagVal.length() <= 0 ) return;
				
		reader = new StringReader(sbTagVal.toString());
		// Cleared because the earlier conversion left it set at end of input.
		bEndOfTag = false;
		debug(this,"fixCmplxRefAfterEqual","");

			while(!bEndOfTag)
			{
				while(!bEndOfTag && !peek("=")) { 
					// Comment bodies are copied verbatim so an '=' inside them is not treated as
					// an assignment.
					if(peek("/*")){
						while(!bEndOfTag && !peek("*/")) sbOutBuffer.append(nextChar());
					}
					if(!bEndOfTag) sbOutBuffer.append(nextChar());
				}
				if(!bEndOfTag)
				{
	        		while(!bEndOfTag && !peek(";"))
	        		{
	        				String sTemp = null;
	        				// A null word means a delimiter is next, so one character is copied.
	        				// "city.$value" reads as the word "city.", which matches no tag, so an
	        				// existing suffix is not doubled.
	        				if( (sTemp = nextWord())!= null)
	        				if(in(sTemp, tags)){
	        					sbOutBuffer.append(sTemp + ".$value");
	        				} else sbOutBuffer.append(sTemp);					
	        				else if(!bEndOfTag) sbOutBuffer.append(nextChar());
	        		}
				}
			}
			// An empty result keeps the old value.
			if(sbOutBuffer.length()>0){ 
				sbTagVal = sbOutBuffer;
			}
			return ;
	}
	
	private boolean in (String str, ArrayList list)
	{
		for ( int i = 0; i < list.size(); i++)
		{
			// Exact, case-sensitive match.
			if (str.equals(list.get(i))) return true;
		}
		return false;
	}
	
	/**
	 * Returns the run of characters before the first delimiter and consumes it. Returns null if a
	 * delimiter is next or input is empty. '.' is not a delimiter, so a.b is one word. Words over
	 * 100 characters are split.
	 */
	private String nextWord() throws IOException
	{
		boolean bDelimiter = false;
		char[] delims = 
	       {';', ' ', '(', ')', '+', '>', '<', '-', '\"', '/',  '\\', '=', '?', '*', '$', ':'};    
		final int MAXWORDLEN = 100;
		char [] cArr = new char [MAXWORDLEN];
	        int nRead;

	        reader.mark(MAXWORDLEN);
	        nRead = reader.read(cArr, 0 , cArr.length);

	        if (nRead > 0){
	        	StringBuffer sbToken = new StringBuffer();
	    		for( int i = 0; i < nRead; i++ ){
	    			for( int d = 0; d < delims.length && ! bDelimiter; d++)
	    			{
	        			if(delims[d] == cArr[i]){
	        				bDelimiter = true;
	        				break;
	        			}			
	        			else if( d == delims.length - 1 ) sbToken.append(cArr[i]);
	    			}
	        	}
	            if (sbToken.length()>0){
	            	reader.reset();
	            	skip(sbToken.toString());
	            	return sbToken.toString();
	            }else {
	            	reader.reset();
	            	return null;
	            }
	        }
	     return null;
	}
	
	/**
	 * Tokens split on ';' and space. A token starting "$=" or "$." counts, as does a lone "$"
	 * followed by a token starting with "=". Example: "$ = 'a'" and "$.x=1" are true, "$x=1" is
	 * false.
	 */
	public boolean dollarAssigned(){
		int pos = 0;
		String tmp = sbTagVal.toString();
		StringTokenizer tokens = new StringTokenizer(tmp,"; ");
		
		while(tokens.hasMoreTokens()){
	    	if(tokens.hasMoreTokens()) {
	    		tmp = tokens.nextToken();
	    		if(tmp.equals("$") || tmp.startsWith("$")){
	    			// if it starts with $=, $.
	    			if(tmp.startsWith("$=") || tmp.startsWith("$.")) return true;
	    			// otherwise only a lone "$" followed by an "=" token counts
	    			else if(tmp.length() > 1) continue;
	    			if(tokens.hasMoreTokens()){
	    				String tmpNext = tokens.nextToken();
	    				// two token case
	    				if(tmpNext.equals("=") || tmpNext.startsWith("=")) {
	    					return true;
	    				}	    	
	    			}
	    		}
	    	}
		}
	return false;
	}
	
	/**
	 * Debug printing is off unless this is set.
	 */
	boolean debug = false;
	private void debug(Object o, String fcn, String s){

		if(debug)System.out.println(o.getClass().getName() + ": " + "-" + fcn + "-" + s);
	}	
}
