package com.ibm.voice.server.pt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;

public class MrcpReply {
    public String[] reply;
    public byte[] content;
    public String requestId;
    public String method;
    public String completionCode;
    public String cSeq;
    public String contentType;
    public String contentCharset;
    
    public MrcpReply() {

    };
    public MrcpReply(String c, String ct, byte[] ba) {
    	cSeq = c;
	requestId = null;
	contentType = ct;
	content = ba;
    }
    public MrcpReply(String c, byte[] b) throws VtEx {
    	cSeq = c;
	requestId = null;
	int p = 0;
	int mark = 0;	// start of the current line
	ArrayList<String> al = new ArrayList<String>();
	while (p < b.length) {
	    if (b[p] == 13) {	// <CR> 
		String s=null;
		try {
		    s = new String(b, mark, p - mark, "UTF-8");
		} catch (IOException e) {
		    throw new VtEx("CWVPT0015E");
		}
		int lineStart = mark;
		mark = ++p;
		if (p < b.length && b[p] == 10) // <LF>
		    mark = ++p;
		
		if (s.equals("")) // end of header block - quit
		    break;
		
		// Add the first line into the ArrayList as it is just the reply block.
		if( al.size() == 0)
		{
			al.add(s);
			
	        Matcher pMrcpReplyMatcher = MrcpConnection.pMrcpReply.matcher(s);

	        if (pMrcpReplyMatcher.find()) {
	        	// try to see if we got a MRCP/2.0 reply.
	        	requestId = pMrcpReplyMatcher.group(1);
	        	completionCode = pMrcpReplyMatcher.group(3);
	        	
	        }else {
	        	// try to see if we got method  MRCP/2.0 reply.
	    	    Matcher pMrcpMethodMatcher = MrcpConnection.pMrcpMethod.matcher(s);

	    	    if (pMrcpMethodMatcher.find()) {
		        	method = pMrcpMethodMatcher.group(1);
		        	requestId = pMrcpMethodMatcher.group(2);
		        	completionCode = pMrcpMethodMatcher.group(3);
	    	    	
	    	    }
	        	
	        }
			
			
		}else {
		    Matcher pHeaderMatcher = MrcpConnection.pHeader.matcher(s);

		    if (!pHeaderMatcher.matches()) {
				// not a header: it belongs to the content
				mark = lineStart;
				break;
		    }
		    al.add(s);
	
		    if (pHeaderMatcher.group(1).compareToIgnoreCase("Content-Type") == 0) {
		    	// Retrieve Content-Type
		    	
				contentType = pHeaderMatcher.group(2).trim();
				try { 
				    String[] ss = contentType.split(";");
				    if (ss.length == 2) {
				    	contentType = ss[0];
				    	int i2 = ss[1].indexOf('=');
				    	contentCharset = ss[1].substring(i2 + 1).trim();
				    }
				} catch (Exception pe) { }
				    
		    } else if (pHeaderMatcher.group(1).compareToIgnoreCase("Content-Length") == 0) {
		    	
		    	// Retrieve Content-Length
				Integer.valueOf(pHeaderMatcher.group(2)).intValue();
		    }
		}
	    } else {
		p++;
	    }
	}
	reply = al.toArray(new String[0]);
	// Now get the rest of the data if there is any 
	int l = b.length - mark;
	if (l > 0 || (contentType != null && l == 0)) {
	    content = new byte[l];
	    if (l > 0)
	    	System.arraycopy(b, mark, content, 0, l);
	}
    }
}
