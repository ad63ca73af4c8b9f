/*
 * Represents a SIP request: a method index, a request URI and a version. All three are filled in
 * by parsing a start line, and the version must be SIP/2.0.
 */
package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.message.InvalidValueException;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.Request;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * <p>This class represents a SIP request message.</p>
 *
 */
public class SIPRequest extends SIPMessage implements Request, SIPConstants
{
    /**
     * Stays -1 until a constructor or a start line with a known method name sets it.
     */
    int method = -1;
    String requestURI = null;
    
    /**
     * Constructs a SIP request message for the given method.
     *
     * @param type
     *        The method index.
     */
    public SIPRequest(int type) {
        super(0);
        setMethod(type);
    }

    public SIPRequest(SIPMessage msg) 
    {
        super(0);
        assign(msg);
    }

    public int getMethod()
    {
        return method;
    }

    public void setMethod(int method)
    {
        this.method = method;
    }

    public void setStartLine(String startLine, boolean init) throws ParseException
    {
        super.setStartLine(startLine, init);

        // With init true only the base class stores the line; with init false, parsing then
        // requires exactly three whitespace-separated tokens, such as "INFO sip:a@h SIP/2.0".
        if (!init)
        {
            StringTokenizer st = new StringTokenizer(startLine);
            try
            {
                String strMethod = st.nextToken();
                for (int i = 0; i < SIPConstants.METHODS.length; i++)
                {
                    // A method name not found in METHODS leaves the method index unchanged, but
                    // the parse still succeeds.
                    if (strMethod.equals(SIPConstants.METHODS[i]))
                    {
                        setMethod(i);
                        break;
                    }
                }

                setRequestURI(st.nextToken());
                // A version other than SIP/2.0 (matched case-insensitively) fails here with
                // InvalidValueException rather than ParseException.
                setVersion(st.nextToken());

                if (st.hasMoreTokens())
                {
                    throw new ParseException("Invalid request start line. start-line = {0}", startLine);
                }
            }
            catch (NoSuchElementException nsee)
            {
                throw new ParseException("Invalid request start line. start-line = {0}", startLine);
            }
        }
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

    public String getRequestURI()
    {
        return requestURI;
    }

    public void setRequestURI(String string)
    {
        requestURI = string;
    }

}
