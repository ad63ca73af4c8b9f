/*
 * Turns MRCP trace logs into per-session recognition and grammar records and shows them.
 * createTmpFile copies, from each trace file in the view's directory, every block that starts at
 * an RTSPBridge log line naming "d RTSPSessionObj" (with its continuation lines), plus "captured
 * audio" lines, into one temp file, ending each block with a "###End of MRCP line" marker.
 * parse_trace then reads that temp file back, sorts each block's start line into a message type
 * and fills RecoObj and GrObj entries in the caller's session map, using the do* helpers for
 * header lines. renderTable and display list the recognitions afterwards. The helpers read the
 * shared fields line, prevLine and index instead of parameters, so they only work while
 * parse_trace has set line, and createTmpFile must run before parse_trace.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class Utilities
{
  
  public Utilities()
  {
  	super();
  }
  
  /**
   * Shared by createTmpFile (writer) and parse_trace (reader), in the temp directory.
   */
  public String tmpFileName = new File(System.getProperty("java.io.tmpdir"), "tmp.001").getPath();
  /**
   * Line currently being scanned; createTmpFile and parse_trace assign it, and every do* helper
   * reads it instead of taking the text as an argument.
   */
  public String line     = null;
  /**
   * Line read just before line; doRecognizeComplete takes the recognized phrase from it when it
   * meets the closing input tag.
   */
  public String prevLine = null;
  private Image audioImage = ImageDescriptor.createFromFile(TraceView.class,"icons/audio.gif").createImage();
  /**
   * Text between the brackets of the latest RTSP header line in parse_trace; copied into a
   * recognition's started or ended field.
   */
  public String time = "";

  public ArrayList buffer = new ArrayList();
  
  /**
   * Two-level lookup: session map by session id, then that session's recoTable by request id;
   * returns null when either key is absent.
   */
  public static RecoObj getReco(HashMap sessions, String sessionID, String recoID)
  {
    RecoObj recoobj = null;
    MrcpSession mrcpSession = null;
     
    if ( sessions.containsKey(sessionID) )
    {
      mrcpSession = (MrcpSession)sessions.get(sessionID);
 
      if (mrcpSession.recoTable.containsKey(recoID))
      {
        recoobj = (RecoObj)mrcpSession.recoTable.get(recoID);
      }
    }
    return recoobj;
  }

  /**
   * Copies every grammar object of the session into a new list in grTable's iteration order; an
   * unknown session gives an empty list, never null.
   */
  public static ArrayList getGram(HashMap sessions, String sessionID)
  {
    MrcpSession mrcpSession = null;
    GrObj       gramobj    = null;
    ArrayList   ret     = new ArrayList();
    
    if (sessions.containsKey(sessionID))
    {
      mrcpSession = (MrcpSession)sessions.get(sessionID);

      Object[] g     = mrcpSession.grTable.values().toArray();
      
      if (g.length > 0)
      {
        for (int i = 0; i < g.length; i++)
        {
          ret.add(g[i]);
        }    
      }
      return ret;
    }
    return ret;
  }

  /**
   * Rebuilds the table from scratch, one row per recognition the filter accepts, in map iteration
   * order rather than by time. Column 3 is always left blank; rows of recognitions with no
   * completion event are red and have no end time.
   */
  public void renderTable(Table table, HashMap sessions, Filter filter)
  {
    table.removeAll();
    
    Object[]    s     = sessions.values().toArray();
    Object[]    r     = null;
    Object[]    g     = null;
    MrcpSession mrcpSession = null;
    TableItem   ti      = null;
    RecoObj     recoobj = null;
    GrObj       gramobj = null;
    String      temp    = "";
    Display     display = table.getDisplay();
    // System colors belong to the display, so this one is not disposed here.
    Color       red = display.getSystemColor(SWT.COLOR_RED);
    
    for (int i = 0; i < s.length; i++)
    {
      mrcpSession = (MrcpSession)s[i];
      
      r = mrcpSession.recoTable.values().toArray();
      g = mrcpSession.grTable.values().toArray();
      
      for (int j = 0; j < r.length; j++)
      {
        recoobj = (RecoObj)r[j];
        
        if (filter.allowedByFilter(recoobj))
        {
          ti = new TableItem(table, SWT.NONE);
          
          // completed is set only by parse_trace when a RECOGNITION-COMPLETE for this request id
          // is seen.
          if(recoobj.completed)
          {
            ti.setText(0, recoobj.started);
            ti.setText(1, recoobj.ended);
            ti.setText(2, recoobj.phrase);
            ti.setText(3, "");
            ti.setText(4, recoobj.confidence);
            ti.setText(5, recoobj.mode);
            ti.setText(6, recoobj.session);
            ti.setText(7, recoobj.mid);
            ti.setText(8, recoobj.completion_cause);
          }
          else
          {
            ti.setForeground(red);
            ti.setText(0, recoobj.started);
            ti.setText(1, "");
            ti.setText(2, recoobj.phrase);
            ti.setText(3, "");
            ti.setText(4, recoobj.confidence);
            ti.setText(5, recoobj.mode);
            ti.setText(6, recoobj.session);
            ti.setText(7, recoobj.mid);
            ti.setText(8, recoobj.completion_cause);
          }
        }
      }
    }
    
  }

  /**
   * Prints to the console the same fields renderTable shows, leaving the end time empty for
   * unfinished recognitions.
   */
  public void display(HashMap sessions)
  {
    System.out.println("================================");
    Object[]    s     = sessions.values().toArray();
    Object[]    r     = null;
    Object[]    g     = null;
    MrcpSession mrcpSession = null;
    TableItem   ti      = null;
    RecoObj     recoobj = null;
    GrObj       gramobj = null;
    String      temp    = "";
    
    for (int i = 0; i < s.length; i++)
    {
      mrcpSession = (MrcpSession)s[i];
      
      r = mrcpSession.recoTable.values().toArray();
      g = mrcpSession.grTable.values().toArray();
      
      for (int j = 0; j < r.length; j++)
      {
        recoobj = (RecoObj)r[j];
        
        if (recoobj.completed)
        {
          System.out.println(
            "[" + recoobj.started + 
            "]:[" + recoobj.ended + 
            "] " + recoobj.phrase + 
            " : " + recoobj.confidence + 
            " : " + recoobj.mode + 
            " : " + recoobj.session +
            " : " + recoobj.mid + 
            " : " + recoobj.completion_cause);
        }
        else
        {
          System.out.println(
            "[" + recoobj.started + 
            "]:[" + 
            "] " + recoobj.phrase + 
            " : " + recoobj.confidence + 
            " : " + recoobj.mode + 
            " : " + recoobj.session +
            " : " + recoobj.mid + 
            " : " + recoobj.completion_cause);
        }
      }
    }
    System.out.println("================================");
  }

  /**
   * Match position from the latest header test; each helper overwrites it.
   */
  private int     index;
  /**
   * Count of temp-file lines read by parse_trace; it is never reset, so a second parse keeps
   * counting from where the first stopped.
   */
  private int     g_count = 0;
  /**
   * When true, parse_trace prints each newly stored recognition and completion.
   */
  private boolean debug   = false;

  /**
   * Takes the value as the second space-separated token, e.g. "Content-Type: application/srgs+xml"
   * gives "application/srgs+xml"; a header line with no value throws IndexOutOfBoundsException,
   * which ends parse_trace. The reader argument is not used.
   */
  public void doDefineGrammar(BufferedReader in, GrObj go) throws Exception
  {
    ArrayList l = null;
    String    s = null;

    index = 0;
    if ((index = line.indexOf("Speech-Language:")) >= 0)
    {
      l = parseRC(line, " ");
      go.Speech_Language = (String)l.get(1);
    }
    else if ((index = line.indexOf("Content-Base:")) >= 0)
    {
      l = parseRC(line, " ");
      go.Content_Base = (String)l.get(1);
    }
    else if ((index = line.indexOf("Content-Type:")) >= 0)
    {
      l = parseRC(line, " ");
      go.Content_Type = (String)l.get(1);
    }
    else if ((index = line.indexOf("Content-Id:")) >= 0)
    {
      l = parseRC(line, " ");
      go.Content_Id = (String)l.get(1);
    }
    else
    {
      // A line that looks like a grammar reference (a path, a .grxml name or one of these URI
      // schemes) replaces any earlier info.
      if (line.startsWith("/") || line.trim().endsWith(".grxml") || line.indexOf("builtin:") >= 0 || line.indexOf("inline:") >= 0 || line.indexOf("http:") >= 0 || line.indexOf("ftp:") >= 0 || line.indexOf("file:") >= 0)
      {
        go.info = line;
      }
    }
  }

  /**
   * For "Completion-Cause: 000 success" the third token, "success", is stored; shorter lines are
   * ignored.
   */
  public void doComplete(BufferedReader in, GrObj go) throws Exception
  {
    ArrayList l = null;
    String    s = null;

    index = 0;
    if ((index = line.indexOf("Completion-Cause:")) >= 0)
    {
      l = parseRC(line, " ");

      if (l.size() >= 3)
      {
        go.Completion_Cause = (String)l.get(2);
      }
    }
  }

  public void doRecognizeComplete(BufferedReader in, RecoObj ro) throws Exception
  {
    ArrayList l = null;
    String    s = null;

    index = 0;

    if ((index = line.indexOf("Completion-Cause:")) >= 0)
    {
      l = parseRC(line, " ");
      // Unlike doComplete, there is no size check here, so a cause line with fewer than three
      // tokens throws and stops the whole parse.
      ro.completion_cause = (String)l.get(2);
    }
    else if ((index = line.indexOf("<interpretation")) == 0)
    {
      // Every listed character is a delimiter. With confidence first, `<interpretation
      // confidence="80" grammar="g1">` gives interpretation, confidence, 80, grammar, g1, so token
      // 2 is the confidence and token 4 the grammar; no-match and no-input results have no grammar.
      l = parseRC(line, " ,<,>,\",=");

      if (l.size() >= 3)
      {
        ro.confidence = (String)l.get(2);
      }
      if (l.size() >= 5)
      {
        ro.grammars.add((String)l.get(4));
      }
    }
    else if ((index = line.indexOf("<input")) == 0)
    {
      // For <input confidence="100" mode="dtmf"> the tokens are input, confidence, 100, mode,
      // dtmf, so token 4 is the input mode.
      l = parseRC(line, " ,<,>,\",=");

      if (l.size() >= 5)
      {
        ro.mode = (String)l.get(4);
      }
    }
    else if ((index = line.indexOf("</input")) == 0)
    {
      // The phrase is taken to be the line just before the closing tag; a no-input or no-match
      // line there leaves the phrase empty.
      if (prevLine.indexOf("noinput") >= 0 || prevLine.indexOf("nomatch") >= 0)
      {
        ro.phrase = "";
      }
      else
      {
        ro.phrase = prevLine;
      }
    }
  }

  /**
   * endIndexOf points just past the header name, so the rest of the line, trimmed, is the value:
   * "No-Input-Timeout: 5000" gives index 17 and "5000". Only the first header in this chain that
   * matches is used.
   */
  public void doRecognize(BufferedReader in, RecoObj ro) throws Exception
  {
    if ((index = endIndexOf(line, "Confidence-Threshold:")) >= 0)
    {
      ro.confidence_threshold = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Sensitivity-Level:")) >= 0)
    {
      ro.sensitivity_level = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Speed-Vs-Accuracy:")) >= 0)
    {
      ro.speed_vs_accuracy = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Dtmf-Interdigit-Timeout:")) >= 0)
    {
      ro.dtmf_interdigit_timeout = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Dtmf-Term-Timeout:")) >= 0)
    {
      ro.dtmf_term_timeout = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Dtmf-Term-Char:")) >= 0)
    {
      ro.dtmf_term_char = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "No-Input-Timeout:")) >= 0)
    {
      ro.no_input_timeout = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "N-Best-List-Length:")) >= 0)
    {
      ro.n_best_list_length = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Recognizer-Start-Timers:")) >= 0)
    {
      ro.recognizer_start_timers = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Speech-Complete-Timeout:")) >= 0)
    {
      ro.speech_complete_timeout = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Speech-Incomplete-Timeout:")) >= 0)
    {
      ro.speech_incomplete_timeout = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Content-Base:")) >= 0)
    {
      ro.content_base = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Logging-Tag:")) >= 0)
    {
      ro.logging_tag = line.substring(index).trim();
      
    }
    else if ((index = endIndexOf(line, "Content-Type:")) >= 0)
    {
      ro.content_type = line.substring(index).trim();
      
    }
  }

  /**
   * Accepts a line whose first 13 characters start with '[' followed by digits and two '/' before
   * position 12, e.g. "[12/05/..." reaches state 3 at the second slash and returns true at the
   * next character. Nothing after that is checked, and lines shorter than 14 characters are
   * rejected.
   */
  public boolean isNewLogLine(String line_)
	    {
	      if (line_ == null)
	      {
	        return false;
	      }
	      
	      if (line_.length() < 14)
	      {
	      	return false;
	      }
	      
	      int state = 0;
	      
	      for (int i = 0; i < 13; i++)
	      {
	      	if (state == 0)  // waiting for [
	        {
	          if (line_.charAt(i) == '[')
	          {
	          	state = 1;
	          }
	          else
	          {
	          	return false;
	          }
	        }
	      	else if (state == 1) //state 1 waiting for '/' or digit
	        {
	      	  if (Character.isDigit(line_.charAt(i)) || line_.charAt(i) == '/') 
	          {
	            if (line_.charAt(i) == '/')
	            {
	              state = 2;
	            }	            
	          }
	          else
	          {
	            return false;
	          }
	        }
	      	else if (state == 2)
	        {
	          if (Character.isDigit(line_.charAt(i)) || line_.charAt(i) == '/') 
	          {
	            if (line_.charAt(i) == '/')
	            {
	              state = 3;
	            }
	          }
	          else
	          {
	            return false;
	          }	  	
	        }
	      	else if (state == 3)
	        {
	      		return true;
	        }
	      }      
	      
	      // Reached when the second slash does not appear before index 12.
	      return false;
	    }

  /**
   * Overwrites the temp file on each call and appends the trace files in array order. The block
   * flag is not reset between files, so a block open at the end of one file continues into the
   * next.
   */
  public void createTmpFile(TraceView trace_view)
  {
  
    FileInputStream fis = null;
    FileOutputStream   fos = null;
   
    OutputStreamWriter osw = null;
    //	output file
  	PrintWriter pw_ = null;
  	
  	boolean rtsp_session_block = false;
  	int mrcp_line_no = 0;
  	
  	try
	  {
  	  fos = new FileOutputStream(tmpFileName);
  	  osw = new OutputStreamWriter(fos);
	    pw_ = new PrintWriter(osw, true); 


	    if(trace_view.trace_files.length > 0)
		  {
		    for(int g = 0; g < trace_view.trace_files.length; g++)
		    {
		      fis = new FileInputStream(trace_view.trace_path + File.separator + trace_view.trace_files[g]);
		      BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		        
          // *** FIND MRCP block ***  ***  ***
		        do 
		        {
		          line = in.readLine();
		          
		          if (line != null)
		          {
		          
			          // Inside a block, non-log lines are the message body; they are trimmed and
			          // blank ones dropped.
			          if (rtsp_session_block  && !isNewLogLine(line))
			          {
			          	if (line.length() > 0)
			          	{
    	              // add line
			          		pw_.println(line.trim());
			          	}
			          }            
			          else
			          {
			          	
			          	// Any log line ends the open block, so the numbered marker is written
			          	// before deciding whether this line starts a new block; parse_trace skips
			          	// these "###" lines inside grammar bodies.
			          	if (rtsp_session_block)
			          	{
			            	pw_.println("###End of MRCP line - " + mrcp_line_no);
			            }
			          	
			            // A block opens only at a log line from RTSPBridge mentioning "d
			            // RTSPSessionObj"; the header itself is kept, as parse_trace needs its
			            // timestamp.
			            if (isNewLogLine(line) && line.indexOf("RTSPBridge")  > 0 && 
				              line.indexOf("d RTSPSessionObj") > 0)
				          {
				            mrcp_line_no = mrcp_line_no + 1;
			              rtsp_session_block = true;
			              pw_.println(line.trim());
				          }
			            else if (line.indexOf("captured audio") > 0)
			            {
			            	// The block flag is left as it was, so if a block was open, the lines
			            	// after this one are still copied as its body.
			            	pw_.println(line.trim());
			            }
				          else
				          {
				            // Any other log line closes the block, so its following lines are
				            // dropped.
				            rtsp_session_block = false;
				          }
			          }
		          }
		        }
		        while(line != null);

		        fis.close();
		        in.close();		    
		    }		    
		  }  
	  }
    catch (Exception fnfe)
	  {
	    // Each println flushes, so lines written before the failure stay in the temp file.
	    fnfe.printStackTrace();
	  }
  	finally
  	{
  		if (pw_ != null)
  		{
  			pw_.close();
  		}
  	
  	  if (osw != null)
  	  {
  	  	try
  	    {
  	    	osw.close();
  	    }
  	  	catch (IOException ioe)
  	  	{}
  	  }
  	
  	  if (fos != null)
  	  {
  		  try
  	    {
  	    	fos.close();
  	    }
  	  	catch (IOException ioe)
  	  	{}
  	  }
  	 }
  }
 
  /**
   * Blocks begin at an RTSP header line that also contains "RTSP/1.0"; its timestamp goes into
   * time. Inside a block, the first line that matches a message start decides the type, and that
   * case reads lines itself up to the next log line. Entries are added to the caller's map and are
   * never removed.
   */
  public void parse_trace(HashMap sessions)
  {
  	boolean rtsp_session_block = false;
  	int  countNumber = 0;
    ArrayList l = null;
    String    sessionID = "";
    String    recoID = "";
    int       messageType = -1;
    RecoObj   recoobj = null;
    GrObj     grobj  = null;
    int       num_counter = 0;
    ArrayList ar = null;
    MrcpSession mrcpSession = null;
    
    FileInputStream fis = null;
    
  	try
	  {
  	  fis = new FileInputStream(tmpFileName);
	    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
      // A message's lines are read up to the next log line; a header found there is taken next.
      boolean headerRead = false;
      do 
	    {
	      // When the last message stopped on a new header, that header is already in line and must
	      // not be skipped.
	      if (!headerRead)
	      {
	      prevLine = line;
	      line = in.readLine();
        
	      g_count++;
	      }
	      headerRead = false;
        
        if (line == null)
	      {
	        break;
	      }
	                 
	      // Only lines inside a block are classified; a new RTSPSessionObj line goes to the else
	      // branch and opens a block.
	      if (rtsp_session_block && line.indexOf("d RTSPSessionObj") == -1)
	      {
                               
          // *** session ***
          if ((index = line.indexOf("session:")) == 0)
          {
            // The "session:" prefix plus one space is 9 characters, so "session: 42" gives "42";
            // the id applies to later messages in the block.
            sessionID = line.substring(index + 9);
            messageType = 0;                   
          }
          // *** RECOGNIZE ***
          else if ((index = line.indexOf("RECOGNIZE")) >= 0)
          {
            l = parseRC(line, " ");
            // In MRCPv1 start lines the request id is the second token, and it becomes the key in
            // recoTable or grTable.
            recoID = (String)l.get(1);
            messageType = 1;        
          }
          // *** RECOGNITION-COMPLETE ***
          else if ((index = line.indexOf("RECOGNITION-COMPLETE")) >= 0)
          {
            l = parseRC(line, " ");
            recoID = (String)l.get(1);
            messageType = 2;                   
          }
          // *** DEFINE-GRAMMAR ***
          else if ((index = line.indexOf("DEFINE-GRAMMAR")) >= 0)
          {
            l = parseRC(line, " ");
            recoID = (String)l.get(1);
            messageType = 3;                   
          }
          // *** GRAMMAR-DEFINITION-COMPLETE ***
          else if ((index = line.indexOf("MRCP/1.0")) == 0)
          {
            l = parseRC(line, " ");
            recoID = (String)l.get(1);
            messageType = 4;                   
          }
          else
          {
            messageType = -1;        
          }
            
          // *** Analysis block ***
            
          switch (messageType)
          {
            // The session line only sets sessionID; the outer loop reads the next line of the
            // block.
            case 0:
                   break;
            case 1:
                 
                  if (!sessions.containsKey(sessionID))
                  {
                    sessions.put(sessionID, new MrcpSession(sessionID));
                  }
        
                  recoobj = new RecoObj(sessionID, recoID);
                  
                  // Feeds every body line to doRecognize up to the next log line; lineInTheFile is
                  // overwritten each time, so it ends with the count of the last line read.
                  do
                  {
                    doRecognize(in, recoobj);
                    prevLine = line;
                    line = in.readLine();
                    recoobj.lineInTheFile = g_count;
                    g_count++;
                  }
                  while (line != null && !isNewLogLine(line));
                  mrcpSession = (MrcpSession)sessions.get(sessionID);

                  // The first RECOGNIZE for an id is kept and later duplicates are dropped; its
                  // start time is the timestamp of the block header.
                  if (!mrcpSession.recoTable.containsKey(recoID))
                  {
                    if(debug)
                    {
                      System.out.println("REC "+sessionID + " : " + recoID);
                    }
                    recoobj.started = time;
                    mrcpSession.recoTable.put(recoID, recoobj);
                  }
	                break;
	                
            case 2:
                  recoobj = null;
                  do
                  {
                    // With no matching session or recognition the loop stops at once, and the
                    // outer loop classifies the remaining body lines one by one.
                    if (!sessions.containsKey(sessionID))
                    {
                      break;
                    }
                      
                    mrcpSession = (MrcpSession)sessions.get(sessionID);
                      
                    if (!mrcpSession.recoTable.containsKey(recoID))
                    {
                      break;
                    }
                      
                    recoobj = (RecoObj)mrcpSession.recoTable.get(recoID);

                    doRecognizeComplete(in, recoobj);
                      
                    recoobj.completed = true;
                    // The end time is the timestamp of the block header that holds the completion
                    // event.
                    recoobj.ended     = time;
                      
                    prevLine = line;
                    line = in.readLine();
                    g_count++;
                  }
                  while (line != null && !isNewLogLine(line));

                  if(recoobj != null)
                  {
                    if(debug)
                    {
                      System.out.println("RCO " + sessionID + " : " + recoID);
                    }
                    // The stored object was changed in place, so this put only stores the same
                    // reference again.
                    mrcpSession.recoTable.put(recoID, recoobj);
                  }
	                break;
	            case 3:
                  if (!sessions.containsKey(sessionID))
                  {
                    sessions.put(sessionID, new MrcpSession(sessionID));
                  }
                  
      	          grobj = new GrObj(sessionID, recoID);

                  // Becomes true once a line starts with '<'; from then on lines are treated as
                  // inline grammar text, not headers.
                  boolean maintenance = false;

                  do
                  {
                    
                    if (maintenance)
                    {
                       if (!line.startsWith("###"))
                       {
                         // Body lines are appended to info with newlines, leaving out the "###"
                         // block markers createTmpFile writes.
                         grobj.info = grobj.info + "\n" + line;
                       }
                    }                      
                    else
                    {
                      doDefineGrammar(in, grobj);
                    }
                    prevLine = line;
                    line = in.readLine();

                    if (line != null && line.startsWith("<"))
                    {
                      maintenance = true;
                    }
	                    
                    g_count++;
                      
                  }
                  while (line != null && !isNewLogLine(line)) ;

                  mrcpSession = (MrcpSession)sessions.get(sessionID);
                  
                  // As with recognitions, the first definition for an id wins.
                  if (!mrcpSession.grTable.containsKey(recoID))
                  {
                     mrcpSession.grTable.put(recoID, grobj);
                  }	                
	                  
	                
	                break;
	            case 4:
                  do
                  {
                    if (!sessions.containsKey(sessionID))
                    {
                    	break;
                    }
                    
                    mrcpSession = (MrcpSession)sessions.get(sessionID);
                    
                    if (!mrcpSession.grTable.containsKey(recoID))
                    {
                      break;
                    }
                     
                    grobj = (GrObj)mrcpSession.grTable.get(recoID);
                      
        	          // Each body line is checked for a Completion-Cause header on the grammar
        	          // defined under this request id.
        	          doComplete(in, grobj);
                      
                    prevLine = line;
                    line = in.readLine();
                    g_count++;
                     
                  }
                  while (line != null && !isNewLogLine(line));
	                break;

             default:
                  break;

           }
          // When the message ended on the next RTSPSessionObj log line, that line is kept for the
          // next pass instead of being read over.
          headerRead = line != null && isNewLogLine(line) && line.indexOf("d RTSPSessionObj") > 0;
                
      }
      else
      {
        
        // Resets the ids so values from the previous block do not carry over.
        if (isNewLogLine(line) && line.indexOf("RTSPBridge")  > 0 && line.indexOf("d RTSPSessionObj") > 0 && line.indexOf("RTSP/1.0") > 0)
        {
          sessionID   =   "";
          recoID      =   "";
          messageType = -1;
          rtsp_session_block = true;
          // Takes the text between the first '[' and the first ']' of the header.
          time = line.substring(line.indexOf("[") + 1, line.indexOf("]"));
        }
        else
        {
          // Lines outside blocks that do not open one are skipped.
          rtsp_session_block = false;
        }
      }
    }
    while(line != null);
          
    fis.close();
    in.close();
  	}
  	catch (Exception fnfe)
	{
	    // Any failure, including a short header line, ends the parse; entries already added to
	    // sessions stay there.
	    fnfe.printStackTrace();
	}
  	finally
  	{
  	  if (fis != null)
  	  {
  	    try
  	    {
  	      fis.close();
  	    }
  	    catch (IOException ioe)
  	    {}
  	  }
  	}
  	
  }

  /**
   * Each character of div is a separate delimiter and runs of delimiters give no empty tokens,
   * e.g. "RECOGNIZE 12 MRCP/1.0" with " " gives RECOGNIZE, 12, MRCP/1.0.
   */
  public ArrayList parseRC(String line, String div)
  {
    ArrayList  list = new ArrayList();
    StringTokenizer tk = new StringTokenizer(line, div);
    
    while(tk.hasMoreTokens())
    {
      list.add(tk.nextToken());
    }
    return list;
  }

  /**
   * Returns the index just past the first match, e.g. 12 for "Logging-Tag:" in "Logging-Tag: x",
   * or -1 when searchFor is absent.
   */
  public int endIndexOf(String inputString, String searchFor)
  {
    int CB = 0;

    if ((CB = inputString.indexOf(searchFor)) >= 0)
    {
      CB += searchFor.length();
    }

    return CB;
  }
  
  /**
   * Prints formatted start and end times, in the default locale's date-time format, around the
   * construction of a Utilities instance.
   */
  public static void main(String[] args)
  {
    Date sdate = new Date();
    DateFormat f =  DateFormat.getDateTimeInstance();
    String startdate = f.format(sdate);
    System.out.println("Starts at : " + startdate);
    Utilities u = new Utilities();

    Date edate = new Date();
    String enddate = f.format(edate);
    System.out.println("Ended  at : " + enddate);
    
    // *** experiment ***
    
    String y =  "<input confidence=\"100\" mode=\"dtmf\">";
    
  }
}
