package com.ibm.voicetools.editor.voicexml.wizards.rdc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads a script file line by line with plain text scanning. Comments are stripped per line, and a
 * value may run over several lines until one ends with ';'.
 */
public class ESFileParser {
  
  private static final String inLineComment = "//";  //$NON-NLS-1$
  private static final String openingComment = "/*"; //$NON-NLS-1$
  private static final String closingComment = "*/"; //$NON-NLS-1$
  
  private static final String openingParenthesis = "("; //$NON-NLS-1$
  private static final String closingParenthesis = ")"; //$NON-NLS-1$
  
  private static final String openingCurlyBrace = "{"; //$NON-NLS-1$
  private static final String closingCurlyBrace = "}"; //$NON-NLS-1$
  
  private static final String singleQuote = "'";
  private static final String doubleQuote = "\"";
  private static final String equal = "=";
  private static final String semiColon = ";";
  
  
  private static final String thisDot = "this.";
  private static final String function = "function ";
  
  private File targetFile;

  /**
   * A null file is reported as IOException. The file is opened only by the methods below, and each
   * reads it from the start, so they can be called in any order.
   */
  public ESFileParser(File targetFile) throws IOException {
    if(targetFile == null)
      throw new IOException();
    this.targetFile = targetFile;
  }
  /**
   * The index of the first "//" outside a quoted string, so a value such as "http://host/" keeps
   * its slashes; -1 when there is none.
   */
  private static int inLineCommentStart(String line) {
    char quote = 0;
    for(int index = 0; index < line.length(); index++){
      char c = line.charAt(index);
      if(quote != 0){
        if(c == '\\')
          index++;
        else if(c == quote)
          quote = 0;
      }
      else if(c == '\'' || c == '"')
        quote = c;
      else if(line.startsWith(inLineComment, index))
        return index;
    }
    return -1;
  }

  /**
   * Returns one [name, value] row per assignment to any of parameterNames, in file order, so a
   * name assigned twice gives two rows.
   */
  public String[][] getDefaultParameterValues(String[] parameterNames) throws IOException {
    
     BufferedReader testFileReader = new BufferedReader(new FileReader(targetFile)); 
     String readLine = ""; //$NON-NLS-1$
     
     String fieldName = ""; //$NON-NLS-1$
     String parameterValue = ""; //$NON-NLS-1$
     
     boolean commentOpen = false;
     boolean continuedInitialization = false;
     boolean noQuotations = false;
     
     Vector na = new Vector();
     Vector va = new Vector();
     
     // An empty name list gives an empty array.
     if(parameterNames.length <= 0)
       return new String[0][0];
     
     // Scan the file line by line for assignments to the given parameter names;
     // a value may be continued over several lines until a ';' ends it
     while( (readLine = testFileReader.readLine()) != null) {
           
       // Check for a commented out line
       if(commentOpen){
         
         // Check to see if this line contains a closing comment delimiter
         if(readLine.indexOf(closingComment) == -1)
           continue;
         
         // New code has been found after the comment
         else{
           // The +2 skips the two characters of the closing delimiter, so any code after the
           // comment is kept.
           readLine = readLine.substring(readLine.indexOf(closingComment) + 2);
           commentOpen = false;
         }
       }// if commentOpen
       
       // Ignore any in line comments
       if(inLineCommentStart(readLine) != -1)
         readLine = readLine.substring(0, inLineCommentStart(readLine));
       
       // Ignore any block comments
       while(readLine.indexOf(openingComment) != -1){
         
         // If there is no closing delimiter after the opening one, the comment
         // continues on a further line.
         if(readLine.indexOf(closingComment) == -1 || readLine.indexOf(closingComment) <= readLine.indexOf(openingComment)){
           // Only the code before the opening delimiter is kept. The following lines are skipped
           // until one holds the closing delimiter.
           readLine = readLine.substring(0, readLine.indexOf(openingComment));
           commentOpen = true;
           break;
         } 
                   
         // Check to see if there is more code after the current closing comment
         readLine = readLine.substring(0, readLine.indexOf(openingComment)) 
           + readLine.substring(readLine.indexOf(closingComment) + 2);
       } // while openingComment != -1
       
       // Trim the line stripped of all code comments 
       readLine = readLine.trim();
      
       // A declaration began on an earlier line, so this line only adds to its value.
       if(continuedInitialization){
                       
        // The first thing to check is if there is an opening or closing quote
        int opensQuote = readLine.indexOf(singleQuote);
        int closesQuote = readLine.lastIndexOf(singleQuote);
        int opensQuoteDouble = readLine.indexOf(doubleQuote);
        int closesQuoteDouble = readLine.lastIndexOf(doubleQuote);
        
        // The declaration ends on this line
        if(readLine.endsWith(semiColon)){
        
          // Without quotes the value is taken as it is, without '=' and the trailing ';'
          if(opensQuote == -1 && opensQuoteDouble == -1){ 
            // A leading '=' appears when the name stood alone on the line before, as in foo
            // followed by = 5; which gives 5.
            if(readLine.startsWith(equal))
              readLine = readLine.substring(1, readLine.length() - 1).trim();
            else
              readLine = readLine.substring(0, readLine.length() - 1).trim();
            // Once any line of the value has no quotes, the value is stored without added quotes.
            // The flag is cleared only when the declaration ends.
            noQuotations = true;
          }
          
          // Only double quotes: they tell us where to begin and end the string
          else if(opensQuote == -1 && opensQuoteDouble != -1){ 
            readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble); 
          }
        
          else if(opensQuoteDouble == -1 && opensQuote != -1){ 
            readLine = readLine.substring(opensQuote + 1, closesQuote); 
          }
        
          else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuote < opensQuoteDouble){
            // The quote that comes first is the outer one, so 'say "hi"' yields say "hi" with the
            // inner double quotes kept.
            readLine = readLine.substring(opensQuote + 1, closesQuote);  
          }
        
          else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuoteDouble < opensQuote){
            // Example: "it's" has its double quote at 0 and its single quote at 3, which gives
            // it's.
            readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble);  
          }
             
          // Pieces are joined with no separator, since each line was trimmed.
          parameterValue += readLine;
          
          // Values in either quote style end up in single quotes here.
          if(!noQuotations)
            parameterValue = "'" + parameterValue + "'";
           
          noQuotations = false;
          continuedInitialization = false;
             
          // fieldName was set on the line where the declaration began.
          na.add(fieldName);
          va.add(parameterValue);
           
          fieldName = "";
          parameterValue = "";
          continue;
        }
        
        // The declaration goes on after this line
        if(opensQuote == -1 && opensQuoteDouble == -1){ 
          if(readLine.startsWith(equal))
            readLine = readLine.substring(1);
          readLine = readLine.trim();
          noQuotations = true;
        }
        
        else if(opensQuote == -1 && opensQuoteDouble != -1){ 
          readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble); 
        }
        
        else if(opensQuoteDouble == -1 && opensQuote != -1){ 
          readLine = readLine.substring(opensQuote + 1, closesQuote); 
        }
        
        else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuote < opensQuoteDouble){
          readLine = readLine.substring(opensQuote + 1, closesQuote);  
        }
        
        else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuoteDouble < opensQuote){
          readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble);  
        }
        
        parameterValue += readLine;
          
        continue;
       } // if continuedInitialization
    
       // Only the first matching name is handled per line, since each branch below ends with
       // break.
       for(int counter = 0; counter < parameterNames.length; counter++){
        
         boolean containsStringArray = false;
        
	         // The name must be followed by a space or '='. Matching is by substring, so the name
	         // may stand anywhere in the line.
	         if(readLine.indexOf(parameterNames[counter] + " ") != -1)
	           containsStringArray = true; 
	         else if(readLine.indexOf(parameterNames[counter] + "=") != -1)
	           containsStringArray = true;
	           
	           
         if(containsStringArray){
            
            // Only the text after the name is kept, e.g. foo = "a"; becomes = "a";.
            readLine = readLine.substring(readLine.indexOf(parameterNames[counter]) + parameterNames[counter].length()); 
            readLine = readLine.trim();
           
           // If we have located an equal sign, not an == test,
           // and we are also terminated, we have found a complete new declaration
           if(readLine.startsWith(equal) && !readLine.startsWith(equal + equal) && readLine.endsWith(semiColon)){
             //remove the starting '=' and the trailing ';'
             parameterValue = readLine.substring(1, readLine.length() - 1);
             // Example: = "a"; gives "a" here, which is stored as 'a'. An unquoted 5 is stored as
             // 5.
             parameterValue = parameterValue.trim();
             
             // A quoted value is stored in single quotes
             if((parameterValue.startsWith("'") && parameterValue.endsWith("'"))
                || (parameterValue.startsWith("\"") && parameterValue.endsWith("\"")))
               parameterValue = "'" + parameterValue.substring(1, parameterValue.length() - 1) + "'";
           
             na.add(parameterNames[counter]);
             va.add(parameterValue);
             continuedInitialization = false;
             break;
              
           }
           
           // If we have located an equal sign
           // and we are not terminated, we have found only part of a new declaration
           else if(readLine.startsWith(equal) && !readLine.startsWith(equal + equal) && readLine.length() > 1 && !readLine.endsWith(semiColon)){
             
             //remove the starting '='
             readLine = readLine.substring(1).trim();
            
             // Check for quotes
             int opensQuote = readLine.indexOf(singleQuote);
             int closesQuote = readLine.lastIndexOf(singleQuote);
             int opensQuoteDouble = readLine.indexOf(doubleQuote);
             int closesQuoteDouble = readLine.lastIndexOf(doubleQuote);
           
             // Only double quotes: they tell us where to begin and end the string
             if(opensQuote == -1 && opensQuoteDouble != -1){ 
               readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble);  
             }
             
             else if(opensQuoteDouble == -1 && opensQuote != -1){ 
               readLine = readLine.substring(opensQuote + 1, closesQuote); 
             }
          
             else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuote < opensQuoteDouble){
               readLine = readLine.substring(opensQuote + 1, closesQuote); 
             }
          
             else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuoteDouble < opensQuote){
               readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble);  
             }
            
             // This is the first part of the value; the following lines append to it.
             parameterValue = readLine;
             continuedInitialization = true;
             fieldName = parameterNames[counter];
             break;
           }
           
           // If that is all we have found, we have still found a new declaration 
           // to prepare it for continued parsing
           else if(readLine.length() <= 1){
             // Nothing or only '=' followed the name, so the value starts on the next line.
             parameterValue = "";
             continuedInitialization = true;
             fieldName = parameterNames[counter];
             break;
           }
         }  
       } // for names.length             
     } // while readLine != null
       
     // Finding no match gives an empty array, whereas getFieldNamesAndValues throws.
     if(na.size() <= 0)
       return new String[0][0];
     
     String[][] possibleReturnValue = new String[na.size()][2];
     
     for(int counter = 0; counter < na.size(); counter++){
       possibleReturnValue[counter][0] = (String)na.elementAt(counter);
       possibleReturnValue[counter][1] = (String)va.elementAt(counter);
     } 
     return possibleReturnValue; 
   }  
  
  /**
   * Returns one [name, value] row per "this." assignment, in file order. Throws IOException when
   * the file has none.
   */
  public String[][] getFieldNamesAndValues() throws IOException{
    
     BufferedReader testFileReader = new BufferedReader(new FileReader(targetFile)); 
     String readLine = ""; //$NON-NLS-1$
     
     String fieldName = ""; //$NON-NLS-1$
     String parameterValue = ""; //$NON-NLS-1$
     
     boolean commentOpen = false;
     boolean continuedInitialization = false;
     // The quote flags are set only on the line that ends the value, so that line's quote style
     // decides how the whole value is wrapped. If it has no quotes, the value is stored bare.
     boolean singleQuotesUsed = false;
     boolean doubleQuotesUsed = false;
     
     Vector na = new Vector();
     Vector va = new Vector();
     
     // Scan the file line by line for "this." assignments; a value may be
     // continued over several lines until a ';' ends it
     while( (readLine = testFileReader.readLine()) != null) {
           
       // Check for a commented out line
       if(commentOpen){
         
         // Check to see if this line contains a closing comment delimiter
         if(readLine.indexOf(closingComment) == -1)
           continue;
         
         // New code has been found after the comment
         else{
           readLine = readLine.substring(readLine.indexOf(closingComment) + 2);
           commentOpen = false;
         }
       }// if commentOpen
       
       // Ignore any in line comments
       if(inLineCommentStart(readLine) != -1)
         readLine = readLine.substring(0, inLineCommentStart(readLine));
       
       // Ignore any block comments
       while(readLine.indexOf(openingComment) != -1){
         
         // If there is no closing delimiter after the opening one, the comment
         // continues on a further line.
         if(readLine.indexOf(closingComment) == -1 || readLine.indexOf(closingComment) <= readLine.indexOf(openingComment)){
           readLine = readLine.substring(0, readLine.indexOf(openingComment));
           commentOpen = true;
           break;
         } 
                   
         // Check to see if there is more code after the current closing comment
         readLine = readLine.substring(0, readLine.indexOf(openingComment)) 
           + readLine.substring(readLine.indexOf(closingComment) + 2);
       } // while openingComment != -1
       
       // Trim the line stripped of all code comments 
       readLine = readLine.trim();
      
       // Same continuation handling as in getDefaultParameterValues, except that the quote style
       // is kept instead of always becoming single quotes.
       if(continuedInitialization){
        
        // The first thing to check is if there is an opening or closing quote
        int opensQuote = readLine.indexOf(singleQuote);
        int closesQuote = readLine.lastIndexOf(singleQuote);
        int opensQuoteDouble = readLine.indexOf(doubleQuote);
        int closesQuoteDouble = readLine.lastIndexOf(doubleQuote);
        
        // The declaration ends on this line
        if(readLine.endsWith(semiColon)){
        
          // Without quotes the value is taken as it is, without '=' and the trailing ';'
          if(opensQuote == -1 && opensQuoteDouble == -1){ 
            if(readLine.startsWith(equal))
              readLine = readLine.substring(1, readLine.length() - 1).trim();
            else
              readLine = readLine.substring(0, readLine.length() - 1).trim();
          }
          
          // Only double quotes: they tell us where to begin and end the string
          else if(opensQuote == -1 && opensQuoteDouble != -1){ 
            doubleQuotesUsed = true;
            readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble); 
          }
        
          else if(opensQuoteDouble == -1 && opensQuote != -1){ 
            singleQuotesUsed = true;
            readLine = readLine.substring(opensQuote + 1, closesQuote); 
          }
        
          else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuote < opensQuoteDouble){
            singleQuotesUsed = true;
            readLine = readLine.substring(opensQuote + 1, closesQuote);  
          }
        
          else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuoteDouble < opensQuote){
            doubleQuotesUsed = true;
            readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble);  
          }
        
          parameterValue += readLine;
         
          // The value is wrapped again in the kind of quote found on its last line.
          if(singleQuotesUsed)
            parameterValue = "'" + parameterValue + "'";
          else if(doubleQuotesUsed)
            parameterValue = "\"" + parameterValue + "\"";
                
          singleQuotesUsed = false;
          doubleQuotesUsed = false;
          continuedInitialization = false;
             
          na.add(fieldName);
          va.add(parameterValue);
           
          fieldName = "";
          parameterValue = "";
          continue;
        }
        
        // The declaration goes on after this line
        if(opensQuote == -1 && opensQuoteDouble == -1){ 
          if(readLine.startsWith(equal))
            readLine = readLine.substring(1);
          readLine = readLine.trim();
        }
        
        else if(opensQuote == -1 && opensQuoteDouble != -1){ 
          readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble); 
        }
        
        else if(opensQuoteDouble == -1 && opensQuote != -1){ 
          readLine = readLine.substring(opensQuote + 1, closesQuote); 
        }
        
        else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuote < opensQuoteDouble){
          readLine = readLine.substring(opensQuote + 1, closesQuote);  
        }
        
        else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuoteDouble < opensQuote){
          readLine = readLine.substring(opensQuoteDouble + 1, closesQuoteDouble);  
        }
        
        parameterValue += readLine;
          
        continue;
       } // if continuedInitialization
       
       
       int indexThisDot;
    
       // Only the first "this." on a line is looked at.
       if((indexThisDot = readLine.indexOf(thisDot)) != -1){
        
           String name = "";
           // The +5 is the length of "this.". For this.lineTest = 'test string'; this leaves
           // lineTest = 'test string';.
           String possibleFieldName = readLine.substring(indexThisDot + 5).trim();
           // e.g. this.lineTest = 'test string'            
           String newParameterValue = ""; 
           int indexEqual;
           
           if((indexEqual = possibleFieldName.indexOf("=")) != -1){
            
               // The '=' is kept so the checks below can test for it.
               newParameterValue = possibleFieldName.substring(indexEqual);
               name = possibleFieldName.substring(0, indexEqual).trim(); 
           }
           
           else  
             name = possibleFieldName;
           
            // A one-line value is stored as written, quotes included, e.g. 'test string'. An ==
            // test is no value.
            if(newParameterValue.startsWith(equal) && !newParameterValue.startsWith(equal + equal) && newParameterValue.endsWith(semiColon)){
              
             //remove the starting '=' and the trailing ';'
             parameterValue = newParameterValue.substring(1, newParameterValue.length() - 1);
             parameterValue = parameterValue.trim();
             
           
             na.add(name);
             va.add(parameterValue);
             continuedInitialization = false;
              
           } 
           
           // If we have located an equal sign
           // and we are not terminated, we have found only part of a new declaration
           else if(newParameterValue.startsWith(equal) && !newParameterValue.startsWith(equal + equal) && newParameterValue.length() > 1 && !newParameterValue.endsWith(semiColon)){
             
             //remove the starting '='
             newParameterValue = newParameterValue.substring(1).trim();
            
             // Check for quotes
             int opensQuote = newParameterValue.indexOf(singleQuote);
             int closesQuote = newParameterValue.lastIndexOf(singleQuote);
             int opensQuoteDouble = newParameterValue.indexOf(doubleQuote);
             int closesQuoteDouble = newParameterValue.lastIndexOf(doubleQuote);
          
             // Only double quotes: they tell us where to begin and end the string
             if(opensQuote == -1 && opensQuoteDouble != -1){ 
               newParameterValue = newParameterValue.substring(opensQuoteDouble + 1, closesQuoteDouble);  
             }
             
             else if(opensQuoteDouble == -1 && opensQuote != -1){ 
               newParameterValue = newParameterValue.substring(opensQuote + 1, closesQuote); 
             }
          
             else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuote < opensQuoteDouble){
               newParameterValue = newParameterValue.substring(opensQuote + 1, closesQuote); 
             }
          
             else if(opensQuote != -1 && opensQuoteDouble != -1 && opensQuoteDouble < opensQuote){
               newParameterValue = newParameterValue.substring(opensQuoteDouble + 1, closesQuoteDouble);  
             }
            
             // This is the first part of the value; the following lines append to it.
             parameterValue = newParameterValue;
             continuedInitialization = true;
             fieldName = name;
           }
           
           // Only the field name was found; its value follows on further lines. A line such as
           // this.init(); holds no field name.
           else if(newParameterValue.length() <= 1 && name.matches("[\\w$]+")){
             // Nothing or only '=' followed the name, so the value starts on the next line.
             parameterValue = "";
             continuedInitialization = true;
             fieldName = name;
           }

        } // if readLine.indexOf(thisDot)
            
     
     } // while readLine != null
       
     // Unlike in getDefaultParameterValues, finding nothing here is an error.
     if(na.size() <= 0)
       throw new IOException();
     
     String[][] possibleReturnValue = new String[na.size()][2];
     
     for(int counter = 0; counter < na.size(); counter++){
       possibleReturnValue[counter][0] = (String)na.elementAt(counter);
       possibleReturnValue[counter][1] = (String)va.elementAt(counter);
     } 
     
    return possibleReturnValue;
      
  }  
  
  /**
   * Finds the name of the single parameterless function defined in the file.
   */
  public String findESObjectName() throws IOException{
    
    // Throws IOException when no such function is found, when its name contains a space, when a
    // second one has a body, or when anything but blank lines stands between its ')' and '{'.
    BufferedReader testFileReader = new BufferedReader(new FileReader(targetFile));
    
    String readLine = ""; //$NON-NLS-1$
    boolean commentOpen = false;
    boolean parenthesesFound = false;
    
    String objectName = ""; //$NON-NLS-1$
    
    // The label lets the inner brace search go straight on to the next line of the outer scan.
    nextLine:
    while( (readLine = testFileReader.readLine()) != null) {
      
      
      if(commentOpen){
        
        if(readLine.indexOf(closingComment) == -1)
          continue;
        else{
          readLine = readLine.substring(readLine.indexOf(closingComment) + 2);
          commentOpen = false;
        } // else commentOpen is false
      }// if commentOpen
      
      // Ignore any in line comments
      if(readLine.indexOf(inLineComment) != -1)
        readLine = readLine.substring(0, readLine.indexOf(inLineComment));
      
      // Ignore any block comments
      while(readLine.indexOf(openingComment) != -1){
        
        // We know that the comment is closing on a further line
        if(readLine.indexOf(closingComment) == -1 || readLine.indexOf(closingComment) <= readLine.indexOf(openingComment) ){
          readLine = readLine.substring(0, readLine.indexOf(openingComment));
          commentOpen = true;
          break;
        }  
        
        // Check to see if there is more code after the current closing comment
        readLine = readLine.substring(0, readLine.indexOf(openingComment)) 
          + readLine.substring(readLine.indexOf(closingComment) + 2);
      } // while openingComment != -1
  
      if(readLine.indexOf(function) != -1){
        
        // Example: function Foo() { gives nameStart 9, just past "function ".
        int nameStart = readLine.indexOf(function) + function.length();
        int openingParanthesesIndex;
        int closingParanthesesIndex;
        int openingCurlyIndex;
        
        // It is impossible to have two object definitions
        if(parenthesesFound &&
           (openingParanthesesIndex = readLine.indexOf(openingParenthesis, nameStart)) > 0 &&
           readLine.indexOf(closingParenthesis, openingParanthesesIndex) > 0){
          testFileReader.close();
          throw new IOException();
        }
        
        // The flag is set only after the check above, so the first function line with a "(...)"
        // passes. Any later such line then fails that check, whatever its parameters.
        if(!parenthesesFound &&
           (openingParanthesesIndex = readLine.indexOf(openingParenthesis, nameStart)) > 0 &&
           readLine.indexOf(closingParenthesis, openingParanthesesIndex) > 0)
          parenthesesFound = true;
        
        // The function needs a name in front of its parameter list
        if((openingParanthesesIndex = readLine.indexOf(openingParenthesis, nameStart)) > 0 &&
           readLine.substring(nameStart, openingParanthesesIndex).trim().length() != 0){
          
          // The parameter list has to be empty
          if((closingParanthesesIndex = readLine.indexOf(closingParenthesis, openingParanthesesIndex + 1)) != -1 &&
             readLine.substring(openingParanthesesIndex + 1, closingParanthesesIndex).trim().length() == 0){
            
            // Set when '{' is found but the body does not close on that line. The closing brace is
            // then searched for below.
            boolean curlyOpen = false;
            
            // The body opens on a further line
            if(readLine.indexOf(openingCurlyBrace, closingParanthesesIndex + 1) == -1){
              // Body lines keep their own comment state; the outer scan's commentOpen is not
              // changed by them.
              boolean bodyCommentOpen = false;
              String bodyLine;
              
              while((bodyLine = testFileReader.readLine()) != null){
                
                if(bodyCommentOpen){
                  if(bodyLine.indexOf(closingComment) == -1)
                    continue;
                  bodyLine = bodyLine.substring(bodyLine.indexOf(closingComment) + 2);
                  bodyCommentOpen = false;
                }
                
                if(bodyLine.indexOf(inLineComment) != -1)
                  bodyLine = bodyLine.substring(0, bodyLine.indexOf(inLineComment));
                
                while(bodyLine.indexOf(openingComment) != -1){
                  if(bodyLine.indexOf(closingComment) == -1 || bodyLine.indexOf(closingComment) <= bodyLine.indexOf(openingComment)){
                    bodyLine = bodyLine.substring(0, bodyLine.indexOf(openingComment));
                    bodyCommentOpen = true;
                    break;
                  }
                  bodyLine = bodyLine.substring(0, bodyLine.indexOf(openingComment)) 
                    + bodyLine.substring(bodyLine.indexOf(closingComment) + 2);
                }
                
                // Only blank lines may come before the opening brace
                if(bodyLine.trim().length() != 0 && bodyLine.trim().indexOf(openingCurlyBrace) != 0){
                  testFileReader.close();
                  throw new IOException();
                }
                
                // The brace must be the first non-blank character of the line.
                if(bodyLine.trim().indexOf(openingCurlyBrace) == 0){
                  String body = bodyLine.substring(bodyLine.indexOf(openingCurlyBrace) + 1);
                  
                  // The body closes on the same line
                  if(body.indexOf(closingCurlyBrace) != -1 && objectName.length() == 0){
                    String rest = body.substring(body.indexOf(closingCurlyBrace) + 1);
                    int restFunctionIndex;
                    int restOpeningIndex;
                    
                    // There is another function on the same line -- Illegal
                    if(rest.length() != 0 && (restFunctionIndex = rest.indexOf(function)) != -1 &&
                       (restOpeningIndex = rest.indexOf(openingParenthesis, restFunctionIndex)) > 0 &&
                       rest.indexOf(closingParenthesis, restOpeningIndex) > 0){
                      testFileReader.close();
                      throw new IOException();
                    }
                    
                    // Otherwise, we are confirmed
                    objectName = readLine.substring(nameStart, openingParanthesesIndex).trim();
                    // A plain continue would only restart the inner loop.
                    continue nextLine;
                  }
                  
                  // It is illegal for a second definition to appear
                  if(body.indexOf(closingCurlyBrace) != -1 && objectName.length() > 0){
                    testFileReader.close();
                    throw new IOException();
                  }
                  
                  // The body stays open, so the search for '{' stops and the search for '}' below
                  // takes over.
                  curlyOpen = true;
                  break;
                }
              }
            }
            
            // The body opens on the same line
            if((openingCurlyIndex = readLine.indexOf(openingCurlyBrace, closingParanthesesIndex + 1)) != -1 &&
               readLine.substring(closingParanthesesIndex + 1, openingCurlyIndex).trim().length() == 0){
              
              String body = readLine.substring(openingCurlyIndex + 1);
              
              if(body.indexOf(closingCurlyBrace) != -1 && objectName.length() == 0){
                String rest = body.substring(body.indexOf(closingCurlyBrace) + 1);
                int restFunctionIndex;
                int restOpeningIndex;
                
                // There is another function on the same line -- Illegal
                if(rest.length() != 0 && (restFunctionIndex = rest.indexOf(function)) != -1 &&
                   (restOpeningIndex = rest.indexOf(openingParenthesis, restFunctionIndex)) > 0 &&
                   rest.indexOf(closingParenthesis, restOpeningIndex) > 0){
                  testFileReader.close();
                  throw new IOException();
                }
                
                // Otherwise, we are confirmed
                objectName = readLine.substring(nameStart, openingParanthesesIndex).trim();
                // The body opened and closed on this line, so the scan moves on to the next line.
                continue;
              }
              
              // It is illegal for a second definition to appear
              if(body.indexOf(closingCurlyBrace) != -1 && objectName.length() > 0){
                testFileReader.close();
                throw new IOException();
              }
              
              curlyOpen = true;
            }
            
            // Look for the closing brace of the body on further lines
            if(curlyOpen){
              boolean bodyCommentOpen = false;
              String bodyLine;
              
              // The first '}' on any later line is taken as the end of the body; braces are not
              // counted.
              while((bodyLine = testFileReader.readLine()) != null){
                
                if(bodyCommentOpen){
                  if(bodyLine.indexOf(closingComment) == -1)
                    continue;
                  bodyLine = bodyLine.substring(bodyLine.indexOf(closingComment) + 2);
                  bodyCommentOpen = false;
                }
                
                if(bodyLine.indexOf(inLineComment) != -1)
                  bodyLine = bodyLine.substring(0, bodyLine.indexOf(inLineComment));
                
                while(bodyLine.indexOf(openingComment) != -1){
                  if(bodyLine.indexOf(closingComment) == -1 || bodyLine.indexOf(closingComment) <= bodyLine.indexOf(openingComment)){
                    bodyLine = bodyLine.substring(0, bodyLine.indexOf(openingComment));
                    bodyCommentOpen = true;
                    break;
                  }
                  bodyLine = bodyLine.substring(0, bodyLine.indexOf(openingComment)) 
                    + bodyLine.substring(bodyLine.indexOf(closingComment) + 2);
                }
                
                if(bodyLine.indexOf(closingCurlyBrace) != -1 && objectName.length() == 0){
                  String rest = bodyLine.substring(bodyLine.indexOf(closingCurlyBrace) + 1);
                  int restFunctionIndex;
                  int restOpeningIndex;
                  
                  // There is another function on the same line -- Illegal
                  if(rest.length() != 0 && (restFunctionIndex = rest.indexOf(function)) != -1 &&
                     (restOpeningIndex = rest.indexOf(openingParenthesis, restFunctionIndex)) > 0 &&
                     rest.indexOf(closingParenthesis, restOpeningIndex) > 0){
                    testFileReader.close();
                    throw new IOException();
                  }
                  
                  // The name still comes from the function line. The break returns to the outer
                  // scan.
                  objectName = readLine.substring(nameStart, openingParanthesesIndex).trim();
                  break; 
                }
                
                // It is illegal for a second definition to appear
                if(bodyLine.indexOf(closingCurlyBrace) != -1 && objectName.length() > 0){
                  testFileReader.close();
                  throw new IOException();
                }
              }
            }
          }
        }
      } // if readLine.indexOf(function)
          
    } // While 
    
    testFileReader.close();
    // An empty name means no qualifying function was found.
    if(objectName.length() == 0 ||
       objectName.indexOf(' ') != -1)
      throw new IOException();
      
      
    return objectName;       
    
   }
}
