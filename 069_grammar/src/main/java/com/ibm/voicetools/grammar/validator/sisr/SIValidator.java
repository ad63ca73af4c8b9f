/*
 * Pulls semantic-interpretation scripts from the extractor in batches until it returns an empty
 * one, then syntax-checks every collected script. When the grammar has rule names, each script
 * first gets declarations for those names so that rule references can be evaluated.
 * Undefined-value errors are turned into warnings. An "is not defined" error whose parsed name is
 * a known rule is dropped. Anything left is thrown together in one SIValidationException. After a
 * first call, done stays true, so a later validate call skips extraction and rechecks only the
 * scripts already collected.
 */
package com.ibm.voicetools.grammar.validator.sisr;

import com.ibm.voicetools.es.EsSyntaxError;
import com.ibm.voicetools.grammar.GrammarPlugin;
import com.ibm.voicetools.ide.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

public class SIValidator {
	private SIExtractor extractor;
	private Vector scriptTable;
	private Vector allScripts = new Vector();
	private boolean done = false;
	private Vector allErrors = new Vector();
	EsSyntaxError anError;
	SISyntaxChecker syntaxChecker;
	Object test;
	
	public SIValidator(SIExtractor extractor){
		this.extractor = extractor;
		Log.log(this, "In Validator");
		
		try{
		  syntaxChecker = new SISyntaxChecker();
	      }catch (Exception e){
			e.printStackTrace();
		   
	      }//try 
		test = new Object();
		}

	public void validate() throws SIValidationException, IOException{
		trace("New Validator");

		// The batch is copied into allScripts before it is cleared. clearScriptTable empties the
		// very vector the extractor returned.
		while(! done){
			scriptTable = extractor.extract();
			
			if (scriptTable.isEmpty() == true){
				done = true;
				break;
			}
			collectScripts();
			clearScriptTable();
		
		}
		reportErrors();
	} //validate

	private void collectScripts(){
		allScripts.addAll(scriptTable);
	} //collectScripts
	
	private Vector checkScripts() {
		Vector errors = new Vector();
		Iterator i = allScripts.iterator();
		boolean useRules = false;
		//if no rules, never make a rules string.
		Vector rules = extractor.getRuleNames();

		// The declaration string is built once and shared by all scripts, and only when at least
		// one rule name exists.
		String ruleDeclarations = null; 
		if (! rules.isEmpty()){
		  useRules = true;
		  ruleDeclarations = makeRuleDeclarations(rules);
		}
		
		while(i.hasNext()){
			SIScript script = (SIScript) i.next();

         if (useRules){
			   script.addDefaultDeclarations(ruleDeclarations);
         }
			anError = syntaxChecker.check(new StringReader(script.getTagText()),
			                              script.getTagOffset());
			if (anError != null){
			    
				 anError.getMessage();
				 //if undefined value, no javascript error
				 // change the severity from error to warning.
				 if (anError.getMessage() != null && 
					 anError.getMessage().endsWith("The undefined value has no properties.")){
				      anError.addMessage(GrammarPlugin.getResourceString
				          ("sisr.warning.complexItems"));
					  anError.addSeverity("warning");
			   }//if
			   errors.add(anError);
			} //if
		} //while
		return(errors);
	} //checkScripts

	/**
	 * For rule "city" this yields: var $city = new Object(); var $city$ = new Object();
	 * $city.$value = new Object(); $city.$value = ""; A name already starting with "$" is not
	 * given a second one.
	 */
	private String makeRuleDeclarations(Vector rules){
		Iterator i = rules.iterator();
		StringBuffer tagDecl = new StringBuffer();

		String ruleName;
		while (i.hasNext()){
			tagDecl.append("var ");
		ruleName = (String)i.next();
		
		if (! ruleName.startsWith("$"))
		  ruleName = "$" + ruleName;
		  
		tagDecl.append(ruleName);
		tagDecl.append(" = new Object(); ");
		tagDecl.append("var ");
		tagDecl.append(ruleName + "$"); 
		tagDecl.append(" = new Object(); ");
		tagDecl.append(ruleName);
		tagDecl.append(".$value");
		tagDecl.append(" = new Object(); ");
		tagDecl.append(ruleName);
		tagDecl.append(".$value");
		tagDecl.append(" = \"\"; ");
		}

		return(tagDecl.toString());
	} //makeRuleDeclarations

	protected void collectErrors(Vector allErrorsForThisScript){
		allErrors.addAll(allErrorsForThisScript);
	}
	
	protected void clearScriptTable(){

		scriptTable.clear();

	}//clearScriptTable

	

	protected String trimRuleName(String ruleName){
		
		//strip leading $ and trailing $ that might be present.
			ruleName.trim();
			
			// One leading and one trailing "$" are removed, so "$city$" becomes "city".
			if (ruleName.startsWith("$"))
				ruleName = ruleName.substring(1);
			if (ruleName.endsWith("$"))
				ruleName = ruleName.substring(0,ruleName.length() - 1);
		
			return(ruleName);
		}

   protected String parseRuleName(String fullError){
		String trimmedName = null;

		int dollarSign = fullError.indexOf("$");
		// The name is taken from the first "$" up to the last double quote. For the message x
		// "$city$" is not defined, that gives "$city$", which is trimmed to "city". A message with
		// no "$" after its first character is returned whole.
		if (dollarSign > 0){ //doesn't tell is last $ or $ follows $ in rule name.
			trimmedName =  trimRuleName
				(fullError.substring
			     (dollarSign, fullError.lastIndexOf("\"")));	
		}
		else{
			trimmedName =  fullError;	
		}
		
		return(trimmedName);
				
		
	}
   
   private void reportErrors() throws SIValidationException{
  
 
	allErrors = checkScripts();
	if (! (allErrors.isEmpty()) ){
	    trace(this, "In done()");
	
		Vector rules = extractor.getRuleNames();
		trace(this, "In done2()");
		Iterator i = allErrors.iterator();
		EsSyntaxError oneError = null;
		trace(this, "In done3()");
		
		while (i.hasNext()){ 
			oneError = (EsSyntaxError)(i.next());    
			// Removal goes through the iterator, which keeps the traversal valid while the vector
			// shrinks.
			if (oneError.getMessage().indexOf("is not defined") > 0){  
             trace("before parse");
			 String ruleName = parseRuleName(oneError.getMessage());
			trace("after parse");
			 if (rules.contains(ruleName)){
			 	i.remove();
	   		 }
			}
		
		}
		trace(this, "In done4()");
		Iterator ii = allErrors.iterator();
		while (ii.hasNext()){
           EsSyntaxError oneErr = (EsSyntaxError)ii.next();
		   oneErr.getMessage();
		   
		}//while
		trace(this, "In done5()");
		// Warnings that survive the filter are also thrown.
		if (allErrors.iterator().hasNext() == true){
       	SIValidationException validationException = 
  	         new SIValidationException(allErrors);

  	       trace(this, "Throwing new Validation Exception");
  	       throw validationException;
  	   }
        } //if there are errors
  }
   
   
private void trace(String s){
}

private void trace(Object o, String s){
} //trace


} //class
