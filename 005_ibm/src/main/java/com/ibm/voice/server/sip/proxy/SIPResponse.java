/*
 * Represents a SIP response: version, status code and reason phrase, each set from a parsed start
 * line or from the status code. When no start line has been set, getStartLine builds one from
 * those fields and stores it.
 */
package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.message.InvalidValueException;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.Response;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * <p>
 * This class represents a SIP response message
 */
public class SIPResponse extends SIPMessage implements Response, SIPConstants
{
    int statusCode = -1;
	int requestState = -1;
	String reasonPhrase = null;

	/**
	 * Constructs a SIP response message with the given status code.
	 * 
	 * @param statusCode
	 *            the status code of the response
	 */
    public SIPResponse(int statusCode) 
    {
        super(1);
        // "SIP/2.0" always passes this class's own version check, so the empty catch covers only a
        // rejection from the superclass.
        try { setVersion("SIP/2.0"); } catch (InvalidValueException ive) {}
        setStatusCode(statusCode);
	  }

    public SIPResponse(SIPMessage msg) 
    {
        super(1);
        assign(msg);
    }

    public void setStartLine(String startLine, boolean init) throws ParseException
    {
        super.setStartLine(startLine, init);

        if (!init)
        {
            StringTokenizer st = new StringTokenizer(startLine);
            try
            {
                setVersion(st.nextToken());
                // setStatusCode replaces the reason phrase with a default, so the parsed phrase
                // must be set after it. Only the first word of the phrase is kept: "404 Not Found"
                // stores "Not". Extra tokens are ignored, unlike in SIPRequest.
                setStatusCode(Integer.parseInt(st.nextToken()));
                setReasonPhrase(st.nextToken());
            }
            catch (NoSuchElementException nsee)
            {
                throw new ParseException("Invalid response start line. start-line = {0}", startLine);
            }
            catch (NumberFormatException nfe)
            {
                throw new ParseException("Invalid response start line. start-line = {0}", startLine);
            }
        }
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
        
        // Only 100 and 180 get their own phrases; every other code, including 200, 400 and the 1
        // used by sendInfoResponse, gets RESPONSES[2].
        switch(this.statusCode) {
        	case 100:
                setReasonPhrase(SIPConstants.RESPONSES[0]);
        	break;
        	case 180:
                setReasonPhrase(SIPConstants.RESPONSES[1]);
        	break;
        	default:
                setReasonPhrase(SIPConstants.RESPONSES[2]);
        	break;
        }
    }

    public int getRequestState()
    {
        return requestState;
    }

    public void setRequestState(int requestState)
    {
        this.requestState = requestState;
    }

    public String getStartLine()
    {
        String startLine = super.getStartLine();

        if (startLine == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(getVersion());
            sb.append(' ');
            sb.append(String.valueOf(getStatusCode()));
            sb.append(' ');
            sb.append(getReasonPhrase());
            startLine = sb.toString();
            try
            {
                // Calls the superclass method directly, so the new line is only stored and is not
                // parsed back into the fields it came from.
                super.setStartLine(startLine, false);
            }
            catch (ParseException pe) 
            {
            	// parsing issue, just ignore it.
            }
        }

        return startLine;
    }

	public void setVersion(String version) throws InvalidValueException
	{
	    if (version != null && 
	        version.equalsIgnoreCase("SIP/2.0")) {
			super.setVersion(version);
	    } else {
		throw new InvalidValueException("Invalid MRCP version: " + version);
	    }
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String string) {
		reasonPhrase = string;
	}

}
