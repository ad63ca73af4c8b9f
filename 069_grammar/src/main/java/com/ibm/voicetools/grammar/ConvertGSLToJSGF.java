package com.ibm.voicetools.grammar;

import com.ibm.voicetools.ide.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * The ConvertGSLToJSGF class treats the GSL file as one long String.  This class
 * interprets the valid format of the GSL file, and finds misplaced characters that are not
 * formatted correctly.  The main function of this class is to convert the file to a JSGF format.
 * Algorithms were developed to parse the string to
 * account for every "valid" GSL file type.
 */
public class ConvertGSLToJSGF{
  //The file names for the input GSL and output JSGF grammar
  String GSLfile;
  String JSGFfile;
  String gramName;
  //these are all the characters that can be used to refer
  //to unary operators (+ and * and ?)
  String unaryDigits = "+?*";
  //These are all the characters that a rule name can
  //contain as a valid character
  String grammarDigits= "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_@\'.$";
  //all the characters a valid GSL weight tag contains
  String validWeights = "~1234567890.ef";
  /**
   * This includes '<' and '>', so a wrapped reference like "<Name>" counts as one operand when
   * moving unary operators or placing weights.
   */
  String gramNameOrWord = "0123456789<>_PLOKMIJNUHBYGVTFCRDXESZWAQqwertyuioplkjhgfdsazxcvbnm\'";
  
  /** 
   * Class Constructor, simply sets the values for the
   * fields of this class.
   * The GSL Filename, the new (final) JSGF grammar's file name, and the whole grammar's
   * name are stored.
   * (JSGF grammars are of the form #JSGF V1.0 path/grammarname; */
  public ConvertGSLToJSGF(String GSL, String JSGF, String GramName){
    this.GSLfile = GSL;
    this.JSGFfile = JSGF;
    this.gramName=GramName;
  }
  
  
  
  /**
   * The doConversion function begins the conversion process.  The algorithm is simply
   * called on the GSL file keeping all the new lines but omitting the comments.  Some rules
   * are put in place so that the file will be parsed correctly.  Another main function,
   * superAlgorithm completes most of the conversion of the grammar while incompleteConvert
   * tries to account for important details that the primary conversion doesn't account for.
   * For more information view the respective functions.
   * 
   * @return boolean
   * @throws IOException, GSLSyntaxError
  */
  public boolean doConversion() throws IOException, GSLSyntaxError{
    String comments = "";
    String quotations = "";
    String formatBetweenQuotes;
    String text = "";
    
    //gather up all of the text that is not a comment.
    //all commented is stored into string "comments"
    BufferedReader fileIn;
    fileIn = new BufferedReader(new InputStreamReader(new FileInputStream(this.GSLfile)));
    String input= fileIn.readLine();
    int linenum = 1;
    while (input != null){
      
      for (int j=0; j<input.length(); j++){
        //if we reach a character that will start a comment the
        //rest of the line gets put into a string 
        
        if (input.charAt(j)==';'){
          // Each comment tail is stored after a marker that carries its 1-based source line
          // number. addComments looks the marker up by that number to put the comment back on the
          // same line. The ';' itself is dropped.
          comments+="*(h$%"+linenum+"#d)7"+input.substring(j+1,input.length());
          j=input.length();
        }
        
        else
          text+=(input.charAt(j));
      }
      // Every line ends with "\r\n" whatever the source used. addComments and incompleteConvert
      // count or skip lines by '\r'.
      text+="\r\n";
      linenum++;
      input=fileIn.readLine();
    }
    fileIn.close();
    //Group up everything that is between quotation marks
    //and store it in the string called quotations
    int pos=0;
    int quoteCounter=0;
    while (pos<text.length()){
      if (text.charAt(pos)=='\"')
        quoteCounter++;    
      if(quoteCounter%2!=0){
        int start = pos;
        pos++;
        while (true && pos!=text.length()){
          if (text.charAt(pos)=='\"'){
            quotations+="<>!~";
            // The quoted body moves into quotations followed by the "<>!~" separator, and only an
            // empty "" pair stays in text. For example, "hi there" leaves "" behind and stores hi
            // there<>!~, so no parsing step below sees operators inside quotes. addQuotes later
            // refills each "" pair in order.
            text = text.substring(0,start+1)+text.substring(pos,text.length());
            quoteCounter++;
            // The closing quote was already counted just above, and the pos++ below steps past it.
            // That keeps quoteCounter even for the rest of the scan.
            pos=start+1;
            break;
          }
          else
            quotations+=text.charAt(pos);
          pos++;
        }
        // The scan ran off the end without a closing quote.
        if(pos==text.length())
          throw new GSLSyntaxError("There was a problem parsing the GSL file.  Please check for errors.");
      }
      pos++;
    }
    //make sure the GSL file has the correct amount of grouping operators
    checkParenthesis(text);
    //send the GSL file through the main operators in the algorithm.
    //comments and quotations get restored at the end
    formatBetweenQuotes = addQuotes(changeWeights(deleteParentheses(changeUnary(replaceString(superAlgorithm(mixedInitiative(text)),"return","this.$value = ")))),quotations);
    //add comments back
    String conversionSuccess = addComments(formatBetweenQuotes,comments);
    //after all important conversions are taken care of, incompleteConvert accounts for the details 
    //necessary to make the grammar complete
    conversionSuccess = incompleteConvert(conversionSuccess);
    //add the grammar header
    conversionSuccess = "#JSGF V1.0;\r\n\r\ngrammar "+this.gramName+";\r\n\r\n"+ conversionSuccess; 
    
    fileIn.close();
    //output grammar
    writeFile(this.JSGFfile,conversionSuccess);
    
    return true;
  }
  /**
   * This is the most important function in the conversion process of the GSL to JSGF.
   * This algorithm finds key changes in the text that need to be made while
   * parsing through the text.  When a key is found a certain situation will
   * trigger a response and the string will be changed accordingly.
   * 
   * @param String: the GSL as one string
   * @return String
   * @throws IOException,GSLSyntaxError
   */
  String superAlgorithm(String text) throws IOException,GSLSyntaxError{
    int elseCloseBracket = 0;
    int squareBraceCount = 0;
    int curlyBraceCount = 0;
    int parenCount = 0;
    
    //revaluate the count of all three grouping operators, parenCount, 
    //squareBraceCount, curlyBraceCount
    for(int i=0; i<text.length();i++){
      if (text.charAt(i)=='[')
        squareBraceCount++;
      if (text.charAt(i)=='{')
        curlyBraceCount++;
      if (text.charAt(i)=='(')
        parenCount++;
      if (text.charAt(i)==']')
        squareBraceCount--;
      if (text.charAt(i)=='}')
        curlyBraceCount--;
      if (text.charAt(i)==')')
        parenCount--;
      //if counts are 0 and the next char is not a { and the current char
      //is a grouping operator place a semi-colon after it
      if(squareBraceCount==0&&curlyBraceCount==0&&parenCount==0){
        // A top-level group that closes is ended with ';', unless a '{' tag follows. In that case
        // the ';' goes after the tag's closing '}' instead.
        if (nextChar(text,i+1)!='{'&&(text.charAt(i)==')'||text.charAt(i)==']'||text.charAt(i)=='}'))
          text = text.substring(0,i+1)+";"+text.substring(i+1,text.length());
      }
      //If all grouping operator counts are 0 and the current char is the start of a new 
      //rule, it needs to be labeled as a top_level grammar.  Therefore, apply all nec. text 
      //modifications
      if (i>=elseCloseBracket&&-1!=(grammarDigits.indexOf(text.charAt(i)))&&squareBraceCount==0&&curlyBraceCount==0&& parenCount==0 && (( prevChar(text, i-1))==';' || prevCharLoc(text, i-1)==-1)){
        int locInGram = i;
        i=endOfRuleName(text,i);
        String gram = text.substring(locInGram,i);
        // Only names containing an uppercase letter are treated as rule names; all-lowercase words
        // are left as words.
        if (!gram.equals(gram.toLowerCase())){
          String gramA = isSubGram(text,gram,locInGram);
          if (gram.charAt(0)=='.'){
            String g =gram.substring(1,gram.length());
            locInGram++;
            String c = isSubGram(text, g, locInGram);
            while (true){
              // isSubGram adds '<' and '>' around each other standalone use of the name, so the
              // definition can sit 2 characters further right per wrapped use before it; slide the
              // window by 2 until it holds the name and is not itself preceded by '<'.
              if (c.substring(locInGram,i).indexOf(g)==-1||c.charAt(locInGram-1)=='<'){
                locInGram+=2;
                i+=2;
              }
              else
                break;
            }
            c = c.substring(0,locInGram-1)+"public <"+c.substring(locInGram,c.length());
            // Worked example: ".Main (a)" becomes "public <Main> = (a)". The '.' is dropped and 8
            // characters are added, so the name now ends at i+7, and the one character after the
            // name is replaced by "> = ".
            c = c.substring(0,i+7)+"> = "+c.substring(i+8,c.length());
            text=c;
            i+=9;
          }
          //if the rule currently has no "<" preceding the rule name add them
          else if (gramA==text){
            gram = text.substring(0,locInGram) + "public <" +
            text.substring(locInGram, text.length());
            // Worked example: "Main (a)" becomes "public <Main> =  (a)". Nothing is dropped here,
            // so the name ends at i+8 and the following character is kept.
            gram = gram.substring(0,i+8)+"> = "+gram.substring(i+8,gram.length());
            text = gram;
            i+=10;
          }
          //if the rule already has "<" preceded to rule name add "> = "
          else 
            if (gramA!=text){
              while (true){
                if (gramA.substring(locInGram,i).indexOf(gram)==-1||(locInGram>0&&gramA.charAt(locInGram-1)=='<')){
                  locInGram+=2;
                  i+=2;
                }
                else
                  break;
              }
              gramA=gramA.substring(0,locInGram)+ "<" +gramA.substring(locInGram, gramA.length());
              gramA = gramA.substring(0,i+1)+"> = "+gramA.substring(i+1,gramA.length());
              text=gramA;
              i+=3;
            }
        }
      }
      //turn GSL variable calls to JSGF var calls
      if ((text.charAt(i)==':')&&(curlyBraceCount==0)){
        String varName = text.substring(i+1,endOfRuleName(text,i));
        String varVal="";
        int begP = i;
        if (text.charAt(i-1)=='>'){
          i = i-2;
        }
        else
          i--;
        while (grammarDigits.indexOf(text.charAt(i))!=-1){
          varVal = text.charAt(i)+varVal;
          i--;
        }
        // Worked example: "<Digit>:d" becomes "<Digit> {var $d = $Digit}". The rule name is read
        // backwards from the ':', stepping over a '>' that an earlier wrap added.
        text=text.substring(0,begP)+" {var $"+varName+" = $"+varVal+"}"+text.substring(begP+varName.length()+1,text.length());
        // The 11 is the length of " {var $" plus " = $". This puts i on the inserted '}', so
        // neither inserted brace reaches the brace counters and curlyBraceCount stays as it was.
        i=begP + 11 + varName.length()+varVal.length();
      }
      //if a square brace opens an or, it is replaced by an open parenthesis.
      //This completely changes how the or works.  Operator changes places.
      if (squareBraceCount==1 && text.charAt(i)=='['){
        
        
        // Positions before this index, the end of the converted alternative group, are never taken
        // as the start of a new rule.
        elseCloseBracket = closingOr(text, i+1);
        if (i!=0)
         text = (text.substring(0,i)+"(" + text.substring(i+1,text.length()));
        else
          text="("+text.substring(i+1,text.length());        
        text = insertOrOperators(text,i);        
        
        //there is no more squareBraceCount necessary.
        squareBraceCount = 0;
        parenCount++;
      }
      //if strcat present, that would have combined two strings with a comma
      //JSGF would interpret as the or operator so we need to concatenate
      //the two strings since strcat means concatenate
      if (i<text.length() - 5 && curlyBraceCount==1 && ((text.substring(i,i+6)).indexOf("strcat")!=-1)){
        text = ECMAstrcat(text,i);
        // The rewrite leaves a '(' at position i. Stepping back one makes the loop visit i again,
        // so the paren counter sees that '(' exactly once.
        i--;
       
      }
      
      //same as above with the add operator
      if (i<text.length() - 2 && curlyBraceCount==1 && ((text.substring(i,i+3)).indexOf("add")!=-1) && nextChar(text,i+3)=='('){
        text = ECMAstrcat(text,i);
        i--;
        
       
      }
      
      //the mul operator becomes the arithmetic operator * in ECMA script
      if (i<text.length() - 2 && curlyBraceCount==1 && ((text.substring(i,i+3)).indexOf("mul")!=-1)){
        text = ECMAmul(text,i);
        i--;
      
              
      }
    }
    return text;
  }
  /**
   * Converts the GSL semantics operator add(x...) to +x...
   * @param String: return string, numberic string
   * @return String
   */
  String ECMAstrcat(String text, int loc) throws IOException, GSLSyntaxError{
    int curlyBrace = 0;
    int beginString = loc;
    while(text.charAt(loc)!='('){
      loc++;
    }
    loc++;
    //find the next place where a character resides
    while (text.charAt(loc)=='\t'||text.charAt(loc)=='\r'||text.charAt(loc)=='\n'||text.charAt(loc)==' ')
      loc++;
    //increase the location by one for the first argument of the strcat(,) call 
    //and store it in int locis
    int locis = loc;
    
    //increment until a whitespace character outside of nested parentheses
    while (curlyBrace !=0||(text.charAt(loc)!='\t'&&text.charAt(loc)!='\r'&&text.charAt(loc)!='\n'&&text.charAt(loc)!=' ')){
      if(text.charAt(loc)==')'){
        curlyBrace--;  
      }
      if(text.charAt(loc)=='('){
        curlyBrace++;   
      }
      loc++;
    }
    
    
    // Worked example: "strcat(a b)" becomes "(a + b)". Only the whitespace after the first
    // argument is replaced, so this handles the two-argument form. Nested parentheses inside the
    // first argument are skipped whole.
    text = text.substring(0, beginString)+text.substring(locis-1, loc)+" +"+text.substring(loc,text.length());
    
    return text;
  }
  
  /**
   * Same rewrite as ECMAstrcat but with '*': "mul(a b)" becomes "(a * b)".
   */
  String ECMAmul(String text, int loc) throws IOException{
    int curlyBrace = 0;
    int beginString = loc;
    while(text.charAt(loc)!='('){
      loc++;
    }
    loc++;
    //find the next place where a character resides
    while (text.charAt(loc)=='\t'||text.charAt(loc)=='\r'||text.charAt(loc)=='\n'||text.charAt(loc)==' ')
      loc++;
    //increase the location by one for the first argument of the mul(,) call 
    //and store it in int locis
    int locis = loc;
    
    //increment until a whitespace character outside of nested parentheses
    while (curlyBrace !=0||(text.charAt(loc)!='\t'&&text.charAt(loc)!='\r'&&text.charAt(loc)!='\n'&&text.charAt(loc)!=' ')){
      if(text.charAt(loc)==')'){
        curlyBrace--;  
      }
      if(text.charAt(loc)=='('){
        curlyBrace++;   
      }
      loc++;
    }
    
    
    text = text.substring(0, beginString)+text.substring(locis-1, loc)+" *"+text.substring(loc,text.length());
    
    return text;
  }
   
  
  /**
   * Looks for all grouped textual elements.  If an extra set
   * of () directly follows a rule definition remove that pair.
   * @param String: converted text string currently, less restricted parentheses
   * @return String
   */
  String deleteParentheses(String text) throws IOException{
    int begLoc;
    int curlyBrace = 0;
    int locinstrcat = text.indexOf("> =");
    while(locinstrcat!=-1){
      locinstrcat+=3;
      //if the next character is a \"(\" then there is a parenthesis to remove
      
      if (nextChar(text,locinstrcat)=='('&&unaryDigits.indexOf(text.charAt(unaryChangePostion(text,locinstrcat-1)))==-1){
        // Worked example: "<A> = (x y);" becomes "<A> = x y;". The opening paren right after "> ="
        // is removed, and then its matching ')' is removed.
        text= text.substring(0,nextCharLoc(text,locinstrcat))+text.substring(nextCharLoc(text,locinstrcat)+1,text.length());
        
        begLoc = nextCharLoc(text,locinstrcat)-1;
        //find the closing parenthesis to the one removed
        //by doing this we are left with only one remaining 
        //set of parenthesis
        while (true){
          // Here curlyBrace counts parentheses; it reaches -1 exactly at the ')' that matched the
          // removed '('.
          if (curlyBrace == -1)
            break;
          begLoc++;
          if (text.charAt(begLoc)=='(')
            curlyBrace++;
          
          if (text.charAt(begLoc)==')')
            curlyBrace--;
        }
        
        
        text = text.substring(0,begLoc)+text.substring(begLoc+1,text.length());
        locinstrcat = text.indexOf("> =",begLoc);
      }
      else
        locinstrcat = text.indexOf("> =",locinstrcat);
      
      curlyBrace = 0;
    }
    
    return text;
  }
  /**
   * if the use of the mixed initiative mechanism is
   * used the inside the GSL the <  .. > will follow and anything  
   * with a return then begining after => will follow with 
   * the code.  In addition, anything but just the RHS will
   * surround the GSL return this.$value code chunk.
   * Remove those extra variables.
   * @param String: the GSL as one string
   * @return String
   */
  
  String mixedInitiative(String text) throws IOException{
    
    // This runs before superAlgorithm, so every '<' here comes from the GSL source, not from
    // rule-name wrapping.
    int locinstrcat = text.indexOf("<",0);
    while (locinstrcat!=-1){
      int i=locinstrcat-1;
      while(text.charAt(i)=='\t'||text.charAt(i)=='\r'||text.charAt(i)=='\n'||text.charAt(i)==' ')
        i--;
      //if the previous character is a \"[\" then there is a square brace to remove
      if (text.charAt(i)=='['){
        text= text.substring(0,i)+text.substring(i+1,text.length());
        i--;
      }
      while(text.charAt(i)=='\t'||text.charAt(i)=='\r'||text.charAt(i)=='\n'||text.charAt(i)==' ')
        i--;      
      if (text.charAt(i)=='('){
        text = (text.substring(0,i)+text.substring(i+1,text.length()));
        i--;
      }
      while(text.charAt(i)=='\t'||text.charAt(i)=='\r'||text.charAt(i)=='\n'||text.charAt(i)==' ')
        i--;
      //find the return and remove it
      if(text.substring(i-5,i+1).indexOf("return")!=-1){
        text = text.substring(0,i-5)+text.substring(i+1,text.length());
        i=i-6;
      }
      while (text.charAt(i)!='<')
        i++;
      int begGram=i;
      i++;
      while(text.charAt(i)=='\t'||text.charAt(i)=='\r'||text.charAt(i)=='\n'||text.charAt(i)==' ')
        i++;
      while(text.charAt(i)!='\t'&&text.charAt(i)!='\r'&&text.charAt(i)!='\n'&&text.charAt(i)!=' ')
        i++;
      // Worked example: "<slot val>" becomes "this.slot = val;". The first word is the property
      // name, and the '>' becomes ';' on the next step.
      String gram = text.substring(0, begGram)+"this."+text.substring(nextCharLoc(text,begGram+1),i)+" ="+text.substring(i,text.length());
      while (gram.charAt(i)!='>')
        i++;     
      text = gram.substring(0,i)+";"+gram.substring(i+1,gram.length());
      
      // Once the '[' or '(' before the '<' is removed, the ']' or ')' right after the converted
      // slot is removed too.
      if (nextChar(text,i+1)==']')
        text= text.substring(0,nextCharLoc(text,i+1))+text.substring(nextCharLoc(text,i+1)+1,text.length());
      if (nextChar(text,i+1)==')')
        text= text.substring(0,nextCharLoc(text,i+1))+text.substring(nextCharLoc(text,i+1)+1,text.length());
      
      locinstrcat = text.indexOf("<",locinstrcat+3);
    }
    
    
    
    
    return text;
  }
  /**
   * insertOrOperators replaces brackets of an or by parens
   * It changes all the operators nested within the curly braces that are for the
   * same action to be one ECMA function.  This function eventually handles
   * converting that braced section to an or statement.
   * 
   * Look to the next character, if it is a curly brace then keep looking in that braced section 
   * for the next place where there is a or operator. If it isn't found look for the curly
   * brace to close.  If at any point ')' is reached then the operator that will separate the 
   * chunk of text with the next is keep looking where the closing parenthesis is (this is necessary
   * because a sub curly braced statement must be finished before the parenthesis can be 
   * removed).  Else a bracket is reached that is the separator.  For a brace, the parenthesis 
   * changes place with the operator, ie: (*[x])--> (x*)
   * 
   * @param String: the GSL as one string, loc: int where the square brace was and where
   * to start looking for the closing square brace
   * @return String
   */
  
  String insertOrOperators(String text, int loc) throws IOException{
    // The values are the characters ' ' (32), ']' (93) and ')' (41). They tell which character
    // ends the current alternative: a space after a plain word, ']' after a nested optional, ')'
    // after a group.
    char seperation = 32;
    int curlyBrace = 0;
    int parenCount = 0;
    int squareBraceCount=0;
    
    //determine if the grammar operator within the brace is another optional grammar
    if (nextChar(text,loc+1)=='[')
      seperation = 93; 
    
    //determines is the grammar opederator within is (....)?... 
    if (nextChar(text,loc+1)=='(')
      seperation = 41;
    
    //if there is a rule name immediately after the brace
    //the separation is a space
    if (-1!=(grammarDigits.indexOf(nextChar(text,loc+1))))
      seperation=32;
    
    
    //set up the starting location
    loc = nextCharLoc(text,loc+1);
    
    //Parse through the entire string
    for (int i=loc; i<text.length(); i++){
      //if the end of the curlyBracesed statement is found use the or operator
      if (text.charAt(i)=='}'&&curlyBrace==1){
        // A '}' that closes a depth-1 tag and is followed by '|' starts a new alternative, so the
        // separator is chosen again from that alternative's first character.
        if (orNext(text,i+1)==true){
          //now i should bring us to the | 
          i=nextCharLoc(text,i+1);
          curlyBrace = 0;
          //determines what kind of operation is done before the |
          //then re-iterate continue through curly braces
          if (text.charAt(i)=='[')
            seperation = 93; 
          
          //determines is the grammar opederator within is (....)?... 
          if (text.charAt(i)=='(')
            seperation = 41;
          
          //if there is a rule name immediately after the curly brace
          //we cannot use [ or (
          if (-1!=(grammarDigits.indexOf(text.charAt(i))))
            seperation=32;
          
        }         
      }
     
      // The first ']' at depth 0 closes this alternative list. It becomes ')' to match the '(' the
      // caller put in place of '['.
      if (text.charAt(i)==']' &&squareBraceCount==0){
        if ( i== text.length()){
          text = (text.substring(0,i-1)+")");
        }
        else
          text = (text.substring(0,i)+")" + text.substring(i+1,text.length()));
        break;
      }
      
      //check to see if the brace is inside of another brace
      if (text.charAt(i)=='[')
        squareBraceCount++;
      
      if (text.charAt(i)=='{')
       curlyBrace++;
      
      if (text.charAt(i)=='(')
        parenCount++;
      
      if (text.charAt(i)==']')
        squareBraceCount--;
      
      if (text.charAt(i)=='}')
        curlyBrace--;
      
      if (text.charAt(i)==')')
        parenCount--;
      
      // One alternative ends here. A " | " goes after it and its weight, or after the closing '}'
      // of a tag that follows it, unless notDoneWithOr says it is the last one.
      if (text.charAt(i)==seperation&&parenCount==0&&squareBraceCount==0&&curlyBrace==0){
        // now i should be at the end of the element and its weight
        i = endOfWeight(text,i+1);
        i--;
        //parenthesis always go to the end of that element
        if (seperation == 41&&notDoneWithOr(text,i+1)==true){
          if (nextChar(text,i+1)=='{'){
            int newLoc = afterReturn(text,i+1);
            text = text.substring(0,newLoc+1)+" | "+text.substring(newLoc+1,text.length());
          }
          else
            text = text.substring(0,i+1)+" | "+text.substring(i,text.length());
        }
        //square braces go after the text element it relates.
        if (seperation==93&&notDoneWithOr(text,i+1)==true){
          if (nextChar(text,i+1)=='{'){
            int newLoc = afterReturn(text,i+1);
            text = text.substring(0,newLoc+1)+" | "+text.substring(newLoc+1,text.length());
          }
          else
            text = text.substring(0,i)+" | "+text.substring(i+1,text.length());
        }
        
        //if no markup is necessary it concatenates and the or operator goes
        //immediately after the element return
        if (seperation==32&&notDoneWithOr(text,i+1)==true){
          if (nextChar(text,i+1)=='{'){
            int newLoc = afterReturn(text,i+1);
            text = text.substring(0,newLoc+1)+" | "+text.substring(newLoc+1,text.length());
          }
          else
            text = text.substring(0,i)+" | "+text.substring(i,text.length());
        }
        //now i should bring us to the start of the next element
        i = nextCharLoc(text,i+1)-1;
       
        if (nextChar(text,i)=='[')
          seperation = 93; 
   
        if (nextChar(text,i)=='(')
          seperation = 41;
       
        if (-1!=(grammarDigits.indexOf(nextChar(text,i))))
          seperation=32;
        
      }
    }
    
    return text;
  }
  
  /**
   * Makes sure the file is properly structured.
   * This is a very basic step.
   * 
   * @param String: the GSL as one string
   * @throws IOException, GSLSyntaxError: If amount of parenthesis or square braces don't match.
   */
  void checkParenthesis(String text) throws IOException,GSLSyntaxError{
    int i = 0;
    int amountOfLefts = 0;
    int amountOfRights = 0;
    
    // Only the totals of '(' against ')' and '[' against ']' are compared. Their order and curly
    // braces are not checked here.
    while (text.indexOf('(', i)!=-1){
      amountOfLefts++;
      i=text.indexOf('(', i)+1;
    }
    i=0;
    while (text.indexOf(')', i)!=-1){
      amountOfRights++;
      i=text.indexOf(')', i)+1;
    }
    if (amountOfRights!=amountOfLefts){
      throw new GSLSyntaxError("There was a problem parsing the GSL file.  Please check for errors.");     
    }
    i=0;
    amountOfLefts = 0;
    amountOfRights = 0;
    while (text.indexOf('[', i)!=-1){
      amountOfLefts++;
      i=text.indexOf('[', i)+1;
    }
    i=0;
    while (text.indexOf(']', i)!=-1){
      amountOfRights++;
      i=text.indexOf(']', i)+1;
    }
    if (amountOfRights!=amountOfLefts){
      throw new GSLSyntaxError("There was a problem parsing the GSL file.  Please check for errors.");    
    }
    return;
  }
  /**
   * isSubGram is called by superAlgorithm.  The point of issubgram is to 
   * determine if the string should remain inside the original.  This is determined
   * by whether or not the rule is surrounded by < > already.  If not we need to add
   * them.
   * 
   * @param String: the GSL as one string, given char loc of the rule
   * @return String
   * @throws IOException
   */
  String isSubGram(String text, String gram, int loc) throws IOException{
    int checkgram = 0;
    
    
    if (gram.charAt(0) == '.'&&gram.length()>1)
      gram = gram.substring(1,gram.length());
    
    // Each other use of the name becomes "<name>" when the characters on both sides are not
    // rule-name characters. The defining occurrence at loc is left bare.
    checkgram = text.indexOf(gram);
    
    while (checkgram!=-1){
      int b;
      if(checkgram>0)
        b=grammarDigits.indexOf(text.charAt(checkgram-1));
      else
        b=grammarDigits.indexOf(text.charAt(0));
      
      if (checkgram!=loc&&b==-1&&-1==(grammarDigits.indexOf(text.charAt(checkgram+gram.length())))){
        text = text.substring(0,checkgram)+"<"+text.substring(checkgram,endOfRuleName(text,checkgram))+">"+text.substring(endOfRuleName(text,checkgram),text.length());
        // A wrap before the definition shifts it right by 2 characters, so loc is moved to keep
        // skipping it.
        if (checkgram<loc)
          loc+=2;
      }
      checkgram = text.indexOf(gram, checkgram+gram.length()+1);
    }
    return text;
  }
  /**
   * Finds the terminating character of a weight tag so we know
   * where to start looking for a next rule name
   * 
   * @param String: the GSL as one string
   * @return int
   * @throws IOException
   */
  
  int endOfWeight(String text,int i) throws IOException{
    
    // Worked example: in "a ~0.5 b", starting right after 'a' returns the index of 'b'.
    // Whitespace, an optional '~' weight and more whitespace are skipped.
    while (text.charAt(i)=='\t'||text.charAt(i)=='\r'||text.charAt(i)=='\n'||text.charAt(i)==' ')
      i++;
    if (text.charAt(i)=='~'){
      i++;
      while (-1!=(validWeights.indexOf(text.charAt(i))))
        i++;
    }
    while (text.charAt(i)=='\t'||text.charAt(i)=='\r'||text.charAt(i)=='\n'||text.charAt(i)==' ')
      i++;
    
    return i;
  }
  /**
   * Changes the GSL unary operator to one containing brackets around the rule
   * 
   * @param String: the GSL as one string
   * @return String
   * @throws IOException
   */
  String changeUnary(String text) throws IOException{
    int unaryChange = 0;
    int lastChange = 0;
    int inBraces = 0;
    for (int i = 0; i < text.length(); i++){
      if (text.charAt(i)=='{'){
        inBraces++;
      }
      if (text.charAt(i)=='}'){
        inBraces--;        
      }
      unaryChange=unaryChangePostion(text,i);
      
      // Only '*' and '+' outside braces are moved, so the ECMAScript operators made from strcat,
      // add and mul are untouched. An index at or before lastChange is an operator that has
      // already been moved.
      if (i>lastChange&&inBraces==0&&(text.charAt(i)=='*'||text.charAt(i)=='+')){
        char c = text.charAt(i);
        // Worked example: "+(a b)" becomes "(a b)+" and "*x" becomes "x*". The prefix operator
        // moves to just after its operand.
        text = text.substring(0,i)+text.substring(i+1,unaryChange)+c+text.substring(unaryChange,text.length());
        // This skips past the relocated operator so it is not moved again.
        lastChange=unaryChange+1;
      }
      //JSGF doesn't have a ? operator, so ()? requires brackets in place of the parentheses
      else if (inBraces==0&&(text.charAt(i)=='?')){
        if (nextChar(text,i+1)!='(')
          text=text.substring(0,i)+"["+text.substring(i+1,unaryChange)+"]"+text.substring(unaryChange,text.length());
        else
          text=text.substring(0,i)+"["+text.substring(nextCharLoc(text, i+1)+1,unaryChange-1)+"]"+text.substring(unaryChange,text.length());
      }
    }
    return text;
  }
  /**
   * starting at char ##loc## where the operator in the String ##text## begins.  
   * Find where the ending of that operator is found.
   * 
   * @param String: the GSL as one string, given char loc of the rule name
   * @return int
   * @throws IOException
   */
  int endOfRuleName(String text, int loc) throws IOException{
    int locationSave = loc;
    // The result is the index just past the run of rule-name characters, starting at the first
    // such character at or after loc.
    loc=nextValLetLoc(text,loc);
    //while the current character is valid for a rule name 
    //length of word increase and continue
    while (-1!=(grammarDigits.indexOf(text.charAt(loc))))
      loc++;
    
    return loc;
  }
  /**
   * determines the location of the next character that is valid
   * within a rule name
   * 
   * @param String: the GSL as one string, given char loc where to start looking
   * for the next valid rule name charater 
   * @return int position of next character
   * @throws IOException
   */
  int nextValLetLoc (String text, int loc) throws IOException{
    int locationSave = loc;
    while (-1==((grammarDigits.indexOf(text.charAt(loc)))))
      loc++;
    return loc;
  }
  
  /** 
   * Called to replace a portion of the string with a different string
   * and if the string replaced has return (.) the program
   * removes the parenthesis
   * 
   * @param String: the GSL
   * @param String: the substring to be replaced
   * @param String: the substring to replace with
   * @return String
   * @throws IOException
   */
  String replaceString(String origString, String toReplace, String now) throws IOException{
    String cleanedUpString = origString;
    if (cleanedUpString!=null && cleanedUpString.length() > 0){
      int location = 0;
      int length = 0;
      int c = 0;
      while (true){
        length = 0;
        location = cleanedUpString.indexOf(toReplace, location);
        if( location== -1)
          break;
        //adds the string to replace it with and adds the portion of the string
        //after the replaced string
        cleanedUpString = cleanedUpString.substring(0,location) + now +
        cleanedUpString.substring(location + toReplace.length());
        // The search resumes after the inserted text, so a replacement that contains the searched
        // word is not matched again.
        location = nextCharLoc(cleanedUpString,location+now.length());
        //return case
        if (toReplace.indexOf("return")!=-1){
          if (cleanedUpString.charAt(location)=='('){
            int saveLoc = location;
            while (true){
              location++;
              
              if (cleanedUpString.charAt(location)=='(')
                length++;
              if (cleanedUpString.charAt(location)==')')
                length--;
              if (length==-1)
                break;
            }
            // Worked example: "return (x)" becomes "this.$value =  x". Only the parentheses
            // directly around the returned expression are dropped.
            cleanedUpString = cleanedUpString.substring(0,saveLoc)+cleanedUpString.substring(saveLoc+1,location)+cleanedUpString.substring(location+1,cleanedUpString.length());
          }
        }
      }
    }
    return cleanedUpString;
  }
  //after a return value with the mixed initiative, find the next "}"
  //to do an or operation, ie: (return (_x), return (_y)) 
  int afterReturn(String text, int loc) throws IOException{
    for (int i = loc;i<text.length(); i++){
      if ( text.charAt(i)=='}')
        return i;
    }
    return 32;
  }
  
  //function to determine whether or not an operator should be
  //applied to the character located in loc
  boolean notDoneWithOr(String text, int loc) throws IOException{
    
    if (nextChar(text,loc)==']')
      return false;
    
    // A tag that is the last thing before ']', or a tag that starts with "var", takes no " | "
    // after it.
    if (nextChar(text,loc)=='{'){
      if (nextChar(text,afterReturn(text,loc)+1)==']')
        return false;
      else if (text.substring(nextCharLoc(text,loc)+1,nextCharLoc(text,loc)+4).equals("var"))
        return false;
    }
    return true;
  }
  /**
   * Method to find the location where the unary operator 
   * should be moved to within the text.
   * 
   * @param String: the GSL as one string, loc to start looking
   * at for the unary operator
   * @return int
   * @throws IOException
   */
  int unaryChangePostion(String text, int loc) throws IOException{
    int nextLoc = nextCharLoc(text,loc+1);
    int parenPairs = 0;
    // For a word or a "<...>" reference, the result is just past it. For a '(' group, it is just
    // past the matching ')'. Otherwise it is the next real character.
    if (-1!=(gramNameOrWord.indexOf(nextChar(text,loc+1)))){
      while (-1!=(gramNameOrWord.indexOf(text.charAt(nextLoc))))
        nextLoc++;
      return nextLoc;
    }
    if (nextChar(text,loc+1)=='('){
      parenPairs=1;
      //if the unary operator is after parens, need to find the closing
      //parens before placing in the inverted spot
      nextLoc=nextCharLoc(text,loc+1);
      while (parenPairs>0){
        nextLoc++;
        if (text.charAt(nextLoc)==')')
          parenPairs--;
        if (text.charAt(nextLoc)=='(')
          parenPairs++;
      }
      nextLoc++;
      return nextLoc;
    }
    return nextLoc;
  }
  /** finds the location just after the "]" that closes the
   * square brace started before loc
   * 
   * @param String: the GSL as one string, loc is the location
   * to start looking for the next point.
   * @return int
   * @throws IOException
   */
  
  int closingOr(String text,int loc) throws IOException{
    int parens = 0;
    int sqBrace = 0;
    // loc starts just after a '['; the result is the index just past its matching ']'.
    while (parens>-1){
      if (text.charAt(loc)=='[')
        parens++;
      if (text.charAt(loc)==']')
        parens--;
      loc++;
    }
    return loc;
  }
  /** determines the next location of a character which is located in the given grammar.
   * EXCLUDES: *,?,+,| and whitespace. DOES NOT GO PAST THE END OF THE GRAMMAR
   * FINDS NEXT "ACTUAL" CHARACTER
   * 
   * @param String: the GSL as one string, loc is the location
   * to start looking for the next valid character.
   * @return int
   * @throws IOException
   */
  
  int nextCharLoc(String text,int loc)throws IOException{
    for (int x = loc; x<text.length(); x++){
      
      // '*', '?', '+' and '|' are skipped along with whitespace, so lookahead sees the operand,
      // not its operators.
      if ( text.charAt(x)!='*'&&text.charAt(x)!= '?'&&text.charAt(x)!='+'&& text.charAt(x)!='|'&&text.charAt(x)!='\t'&&text.charAt(x)!='\r'&&text.charAt(x)!='\n'&&text.charAt(x)!=' ')
      {
        return x;
      }
    }
    // -1 means only operators or whitespace remain.
    return -1;
  }
  /**
   * looks at what the next CURRENT character is(one that isn't a | or an unary)
   * DOES NOT SEARCH PAST THE END OF THE GRAMMAR
   * 
   * @param String: the GSL as one string, loc is the location
   * to start looking for the next valid character.
   * @return char
   * @throws IOException
   */
  char nextChar(String text,int loc) throws IOException{
    for (int x = loc; x<text.length(); x++){
      if ( text.charAt(x)!='*'&&text.charAt(x)!= '?'&&text.charAt(x)!='+'&& text.charAt(x)!='|'&&text.charAt(x)!='\t'&&text.charAt(x)!='\r'&&text.charAt(x)!='\n'&&text.charAt(x)!=' ')
      {
        return text.charAt(x);
      }
    }
    // A space is returned when only operators or whitespace remain, which callers read as "no
    // operand follows".
    return 32;
  }
  /**
   * looks at what the previous non-whitespace character is
   * DOES NOT SEARCH PAST THE BEGINNING OF THE GRAMMAR
   * 
   * @param String: the GSL as one string, loc is the location
   * to start looking for the previous valid character.
   * @return char
   * @throws IOException
   */
  char prevChar(String text,int loc) throws IOException{
    for (int x = loc; x>=0; x--){
      if ( text.charAt(x)!='\t'&&text.charAt(x)!='\r'&&text.charAt(x)!='\n'&&text.charAt(x)!=' ')
      {
        return text.charAt(x);
      }
    }
    return 32;
  }
  /** finds the previous location of a non-whitespace character.
   * DOES NOT SEARCH PAST THE BEGGINNING OF THE GRAMMAR
   * 
   * @param String: the GSL as one string, loc is the location
   * to start looking for the previous valid character.
   * @return int
   * @throws IOException
   */
  int prevCharLoc(String text,int loc) throws IOException{
    for (int x = loc; x>=0; x--){
      if ( text.charAt(x)!='\t'&&text.charAt(x)!='\r'&&text.charAt(x)!='\n'&&text.charAt(x)!=' ')
      {
        return x;
      }
    }
    return -1;
  }
  /** looks at whether or not there is a | following characters, text, etc.
   * DOES NOT GO PAST A GRAMMAR
   * 
   * @param String: the GSL as one string, loc is the location
   * to start looking for the next valid character or operator.
   * @return boolean
   * @throws IOException
   */
  boolean orNext(String text,int loc) throws IOException{
    for (int x = loc; x<text.length(); x++){
      if ( text.charAt(x)!='\t'&&text.charAt(x)!='\r'&&text.charAt(x)!='\n'&&text.charAt(x)!=' ')
      {
        if ( text.charAt(x)=='|')
          return true;
        else
          return false;
      }
    }
    return false;
  }
  /** When "" quotations were converted over, and their format
   * was saved.  Outputs the correct form of the word/words where
   * there were quotation marks.
   * 
   * @param String: the GSL as one string, the stored format necessary
   * @return String
   * @throws IOException
   */
  
  String addQuotes(String text,String quotes) throws IOException{
    for (int i = 0; i< text.length();i++){
      int x = 0;
      if (text.charAt(i)=='\"'&&text.charAt(i+1)=='\"'){
        while (true){
          // This takes the next stored quote body, up to its separator, and removes it from
          // quotes, so each following "" pair gets the next body in source order.
          if (quotes.charAt(x)=='<'&&quotes.charAt(x+1)=='>'&&quotes.charAt(x+2)=='!'&&quotes.charAt(x+3)=='~'){
            text = text.substring(0,i+1)+quotes.substring(0,x)+text.substring(i+1,text.length());
            quotes = quotes.substring(x+4,quotes.length());
            break;
          }
          x++;
          
        }
      }
    }
    return text;
  }
  /**
   * Using the original, add the comments in the final conversion
   * 
   * @param String: the GSL as one string, modified code
   * @return String
   * @throws IOException
   */
  
  String addComments(String a, String b) throws IOException{
    String add;
    int newLine = 1;
    for (int i = 0; i< a.length();i++){
      if (a.charAt(i)=='\r'){
        // Each '\r' ends one source line, because doConversion ended every line with "\r\n". The
        // comment for that line number goes just before it, prefixed with "//".
        int loc = b.indexOf("*(h$%"+newLine+"#d)7");
        if (loc==-1){
          newLine++;
          continue;
        }
        int found = 0;
        if (b.indexOf("*(h$%",loc+1)!=-1)
          found = b.indexOf("*(h$%",loc+1);
        else
          found = b.length();
        
        // The comment text runs from after this line's marker up to the next marker, or to the end
        // of the stored comments.
        add = b.substring(b.indexOf("#d)7",loc)+4,found);
        a = (a.substring(0,i)+"//"+add+a.substring(i,a.length()));
        b = replaceString(b, "*(h$%"+newLine+"#d)7", "");
        newLine--;
        newLine++;
      }
    }
    
    return a;
  }
  /**
   * Converts GSL weights, which follow an element as ~weight, into
   * JSGF weights, which precede the element as /weight/.
   * 
   * @param String: the GSL as one string, given modified code
   * @return String
   * @throws IOException
   */
  
  String changeWeights(String text) throws IOException{
    // These counters are not reset between weights; each search stops once a balanced group or
    // word start is found.
    int parenCount = 0;
    int squareBraceCount = 0;
    //find the ~ and the correct place before to put a / 
    while(text.indexOf("~")!=-1){
      //Start looking after the ~ sign
      int tildeWeightEnd = text.indexOf("~")+1;
      String convertTo = "";
      //Collect the tag following the current tilde
      while (-1!=(validWeights.indexOf(text.charAt(tildeWeightEnd)))){
        convertTo+=text.charAt(tildeWeightEnd);
        tildeWeightEnd++;
        
      }
      //find the character just before the ~ tag
      int loc = text.indexOf("~")-1;
      char seperation = 32;
      //if the previous char is ) then the opening parenthesis must be found
      if (text.charAt(loc)==')')
        seperation = 40;
      //a rule name or word starts after the previous space
      if (-1!=(gramNameOrWord.indexOf(text.charAt(loc))))
        seperation=32;
      //same with ]
      if (text.charAt(loc)==']')
        seperation = 91;
      //start at the end of the tilde start and head back to the beginning of the file
      for (int i = loc; i>0;i--){
        //a word that opens a group starts right after the ( or [
        if (seperation==32&&parenCount==0&&squareBraceCount==0&&(text.charAt(i)=='('||text.charAt(i)=='[')){
          text = text.substring(0,i+1)+"/"+convertTo+"/"+text.substring(i+1,text.indexOf("~"))+text.substring(tildeWeightEnd,text.length());
          break;
        }
        if (text.charAt(i)=='[')
          squareBraceCount++;
        if (text.charAt(i)==']')
          squareBraceCount--;
        if (text.charAt(i)=='(')
          parenCount++;
        if (text.charAt(i)==')')
          parenCount--;
        //look for the place to put the / around the weight
        if (text.charAt(i)==seperation&&parenCount==0&&squareBraceCount==0){
          if (loc==i){
            if (seperation==32)
              text = text.substring(0,loc+1)+"/"+convertTo+"/"+text.substring(loc,text.indexOf("~"))+text.substring(tildeWeightEnd,text.length());
            
            if(seperation==40||seperation==91)
              text = text.substring(0,loc)+"/"+convertTo+"/"+text.substring(loc,text.indexOf("~"))+text.substring(tildeWeightEnd,text.length());
          }
          //the weight goes right before the opening paren or bracket
          else if (seperation==40||seperation==91)
            text = text.substring(0,i)+"/"+convertTo+"/"+text.substring(i,text.indexOf("~"))+text.substring(tildeWeightEnd,text.length());
          else
            text = text.substring(0,i+1)+"/"+convertTo+"/"+text.substring(i,text.indexOf("~"))+text.substring(tildeWeightEnd,text.length());
          i=0;
        }
      }
    }
    return text;
  }
  /**
   * Once the conversion for the GSL to JSGF has been tried there are two notable
   * things that prohibit the code from having no errors, etc.  Adding the top level grammar 
   * at the very beginning and determining if a paranthesis should be removed from the entire
   * statement.
   * 
   * @param String: the GSL as one string, given modified code
   * @return String
   * @throws IOException
   */
  String incompleteConvert(String text) throws IOException{
    int begLoc =0;
    // This skips leading lines that begin with '/', which are comment lines restored by
    // addComments.
    while (nextChar(text,begLoc)=='/'){
      while(text.charAt(begLoc)!='\r')
        begLoc++;
      begLoc++;
    }
    // The body already starts with a rule ('<' or "public"). Otherwise it is wrapped as public
    // <TOP_LEVEL_GRAMMAR>, and an opening '(' is dropped.
    if (nextChar(text,begLoc)=='<'||nextChar(text,begLoc)=='p'){
    }
    else if (nextChar(text,begLoc)=='(') 
      text=text.substring(0,nextCharLoc(text,begLoc))+"public <TOP_LEVEL_GRAMMAR> = "+text.substring(nextCharLoc(text,begLoc)+1,text.length());
    else
      text=text.substring(0,nextCharLoc(text,begLoc))+"public <TOP_LEVEL_GRAMMAR> = "+text.substring(nextCharLoc(text,begLoc),text.length());
    
    return text;
  }
  
  /****************************************************************
   * Outputs the correctly formated JSGF grammar
   */
  void writeFile(String outputFile, String In) throws IOException{
    try {
      // If the file cannot be written, this logs the error and rethrows it to the caller.
      FileOutputStream fos = new FileOutputStream(outputFile);
      PrintStream ps = new PrintStream(fos);
      ps.print(In);
      fos.close();
      ps.close();
    }
    catch (IOException e) {
      Log.log(this, "Error opening file: " + e.getMessage());
      throw e;
    }
  }
  
}
