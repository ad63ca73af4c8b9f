package com.ibm.voicetools.grammar.validator.sisr;

import com.ibm.voicetools.es.EsPlugin;
import com.ibm.voicetools.es.EsSyntaxError;
import com.ibm.voicetools.grammar.GrammarPlugin;

import java.io.StringReader;

/**
 * <p>Checks the syntax of SI scripts using the es plugin, if it is present.
 */
public class SISyntaxChecker {

  public SISyntaxChecker()
  {}
  
  /** Checks the syntax of an SI script. 
   * @param contents the string to check the syntax of 
   * @return the result of the es check, or null if a syntax error was found
   */
  public String check(String contents)
  {
    return check(contents, false);
  }
  
  /**
   * Checks the syntax of an SI script. 
   * <p>
   * This method checks that the es plugin exists.
   * @param contents the string to be validated
   * @param toString if true, the error message is returned when an error occurs
   *                 or the es plugin is not present
   */
  public String check(String contents, boolean toString) {
    StringReader reader = new StringReader(contents);
    String retString = null;
    EsSyntaxError retObj = null;
    // With the es plugin absent, null is returned unless toString is set, in which case the
    // warning text is returned.
    if (EsPlugin.esExist()) {
      try {
          // this method completes successfully if no errors occurred
          // or throws an es Exception
        retString = (String) EsPlugin.checkEsSyntax(reader);
      }
      catch(EsSyntaxError e)
      {  
        retObj= e;
        // The line is re-added here unchanged, with no offset.
        retObj.addLine(e.getLine());
        if(toString)
          retString = retObj.getMessage();
      }
    }
    else {
      retObj= new EsSyntaxError();
      retObj.addMessage(GrammarPlugin.getResourceBundle().getString("sisr.error.nojs"));
      retObj.addSeverity("warning");
      //if es can't be found then generate a warning
      if(toString)
        retString = retObj.getMessage();
    }
    return retString;
  }

 /**
  * Returns null when no error occurs. addLines is the 0-based line of the tag and the checker counts
  * the script's lines from 1, so an error on the script's line 2 with addLines 10 is reported at 12.
  */
 public EsSyntaxError check(StringReader reader, int addLines) {
    EsSyntaxError retObj = null;
    if (EsPlugin.esExist()) {
      try {
        // this method completes successfully if no errors occurred
        // or throws an es Exception
        EsPlugin.checkEsSyntax(reader);
      }
      catch(EsSyntaxError e)
      {  
        retObj= e;
        retObj.addLine(e.getLine() + addLines);
      }
    }
    else {
      // A missing es plugin yields a warning-severity error instead of null.
      retObj= new EsSyntaxError();
      retObj.addMessage(GrammarPlugin.getResourceBundle().getString("sisr.error.nojs"));
      retObj.addSeverity("warning");
      //if es can't be found then generate a warning
    }
    return retObj;
  }

}
