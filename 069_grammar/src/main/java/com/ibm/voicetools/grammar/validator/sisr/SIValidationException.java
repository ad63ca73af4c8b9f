package com.ibm.voicetools.grammar.validator.sisr;

import com.ibm.voicetools.es.EsSyntaxError;

import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Iterator for EsSyntaxErrors.
 */

public class SIValidationException extends Exception
{
  private Vector errors;
  private Iterator index;
  private boolean newData=false;
  private String message=null;
  private int line  = -1;
  private int offset= 0;
  private String severity = "error";
  
  
  public SIValidationException (Vector errorsVector )
  {
    errors=errorsVector;
    index=errors.iterator();
  }
  
  public boolean hasMore (  )
  { 
    newData=false;
    return index.hasNext();
  }
 
  private void getError
  ( )
  { 
    newData=true;
    EsSyntaxError esError=(EsSyntaxError) index.next();
    message=esError.getMessage();
    line=offset;
    line+=esError.getLine();
    severity= esError.getSeverity();
  }
  public String getMessage(  
    )
  {
    if (newData)
      return message;
    else
      getError(  );
    return message;
  }
  
  public int getLine(  
    )
  {
    if (newData)
      return line;
    else 
      getError();
    return line;
  }
  
  public String getSeverity()
  {
  	if ( newData ) 
  	  return severity;
  	else
  	  getError();
  	return severity;
  }

  /**
   * Applies only to errors fetched after this call.
   */
  public void setVXMLOffset( int offset )
  {
    this.offset= offset;
  }
  
  public static final String SEVERITY_ERROR =  "error";
  public static final String SEVERITY_WARNING =  "warning";
}
