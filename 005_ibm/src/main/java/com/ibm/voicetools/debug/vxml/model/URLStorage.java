package com.ibm.voicetools.debug.vxml.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Read-only storage for a document fetched from a URL. The contents are read once at construction.
 * In hide-aggregator mode, a second copy holds only the lines between the IBMJSVBEGIN: and
 * IBMJSVEND: markers.
 */
public class URLStorage extends PlatformObject implements IStorage {
	private URL actualURI;
	private URL sourceURI;
	private byte[] uriBytes;
	private int[] breakpoints;
	
	// source that is displayed when hiding aggregator mode is true; i.e.
	// source between the IBMJSVBEGIN: and IBMJSVEND: markers, and therefore
	// renumbered line numbers for breakpoints.
	private byte[] uriBytesTruncated;	
	private int[] breakpointsTruncated;
	
	private int firstSourceLine = -1;
	private int lastSourceLine = -1;
	
	/**
	 * Static, so the mode applies to all instances. Truncated copies are built only in the
	 * constructor, and only when the mode is already on.
	 */
	private static boolean fHideAggregatorSource = false;  // default to display of aggregators rather than just JS code
	
	final static private String startMarker = "IBMJSVBEGIN:";
	final static private String endMarker   = "IBMJSVEND:";
	
	/**
	 * sourceURI is the one read for the contents. actualURI is the one used for the path and the
	 * workspace file. A read failure leaves the contents empty.
	 */
	public URLStorage(URL actualURI, URL sourceURI, String breakpoints) {
		this.actualURI = actualURI;
		this.sourceURI = sourceURI;
		try {
			uriBytes = getSourceBytes(this.sourceURI.openStream());
		} catch (IOException e) {
			e.printStackTrace();
			uriBytes = new byte[0];
		}
		// The truncated source must be built first, because it sets the first and last source
		// lines that the breakpoint renumbering uses.
		this.breakpoints = getBreakpointsFromString(breakpoints);
		if(getHideAggregatorSourceMode())
		{
		    setTruncatedSource(uriBytes);
	        setTruncatedBreakpoints(this.breakpoints);
		}
	}
	
	public InputStream getContents() throws CoreException {
		if(getHideAggregatorSourceMode() && uriBytesTruncated != null)
		{
			return new ByteArrayInputStream(uriBytesTruncated);	
		} else
		{
    		return new ByteArrayInputStream(uriBytes);
		}		
	}

	public IPath getFullPath() {

		IFile f = getFile();
		
        if (f != null)
        {
            return f.getFullPath();
        }
		
		// strip the query or, failing that, the fragment
		String str = actualURI.toString();
		// The query is stripped if present, otherwise the fragment: "file:/a/b.vxml?x=1#f" gives
		// "file:/a/b.vxml".
		int index = str.indexOf('?');
		if (index == -1) {
			index = str.indexOf('#');
		}
		
		if (index != -1) {
			str = str.substring(0, index);
		}
		return new Path(str);
	}

	public String getName() {
		return getFullPath().lastSegment();
	}

	/**
	 * @see IStorage#isReadOnly()
	 */
	public boolean isReadOnly() {	
		return true;
	}
	
	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object other) {
		// check for the cases that might cause us to return false quickly

		if (other instanceof IFile && !((IFile) other).exists()) {
			return false;
		}
		
		// Only IStorage objects can be equal. Their full contents are compared byte for byte with
		// the untruncated bytes, and any read error gives false.
		boolean status = false;
		
		// if both objects are IStorage
		if (other instanceof IStorage) {
			IStorage storage = (IStorage) other;
			try {
				byte[] otherBytes = (other instanceof URLStorage) ? ((URLStorage) other).uriBytes
						: getSourceBytes(storage.getContents());
				
				if (uriBytes.length == otherBytes.length) {
					status = true;
					for (int i =0 ; i < uriBytes.length; i++) {
						if (uriBytes[i] != otherBytes[i]) {
							status = false;
							break;
						}	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return status;
	}
	
	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return Arrays.hashCode(uriBytes);
	}
	
	// returns an array of bytes for the input stream
	private byte[] getSourceBytes(InputStream s) {
		// Reads byte by byte until end of stream, then closes the stream. An IOException before
		// completion returns an empty array.
		byte[] retVal = new byte[0];
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int curByte = -1;
			do {
				curByte = s.read();
				if (curByte != -1) {
					bytes.write(curByte);
				}
			} while (curByte != -1);
			s.close();
			retVal = bytes.toByteArray();
			bytes.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}
	
	// returns the bytes read from the source URL
	public byte[] getSourceBytes() {
		if(getHideAggregatorSourceMode())
		{
			return uriBytesTruncated;
		}
		else
		{
			return uriBytes;	
		}
	}
    
	// In hide-aggregator mode, the breakpoint lines renumbered for the truncated copy.
	public int [] getBreakpoints() {
		if(getHideAggregatorSourceMode())
		{
			return breakpointsTruncated;
		}
		return breakpoints;
	}
	
	// parse the breakpoint list in parameter that come from the aggregator
	// debug port.
	// The format of the breakpoint string is 'line,col|line,col|...'
	// Here we ignore the col, but keep back only the line
	
	private int[] getBreakpointsFromString(String breaks) {
		int[] breakpoints = new int[0];
		if (breaks != null) {
			// Decompose the breakpoints
			StringTokenizer bkTokens = new StringTokenizer(breaks,"|");
			// The array is sized by the number of '|' tokens. "12,1|30,5" gives {12, 30}. Each
			// token needs two numeric parts, or parsing throws.
			int nbBreaks = bkTokens.countTokens();
			
			
			breakpoints = new int[nbBreaks];
			int numberOfbk = 0;
			
			while (bkTokens.hasMoreTokens()) {
				String elem = bkTokens.nextToken();
				
				// decompose each element into line/col
				StringTokenizer elemTokens = new StringTokenizer(elem, ",");
				
				String lineStr = elemTokens.nextToken();
				int line = (new Integer(lineStr)).intValue();
				
				String colStr = elemTokens.nextToken();
				int col = (new Integer(colStr)).intValue();
				
				breakpoints[numberOfbk] = line;
				
				numberOfbk++;
			}
		}
		return breakpoints;
	}
	
	private String getWorkspacePath() {
		IPath p = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		String wsPath = p.toString();
		// Ensures the workspace path always ends with '/'.
		if (!wsPath.endsWith("/")) {
			wsPath = wsPath + "/";
		}
		return wsPath;		
	}
	
	private IFile getFile() {
		// Only file URLs are mapped to workspace files.
		URL sourceURI = this.actualURI;
		IPath id = null;
		IFile res = null;
		String scheme = sourceURI.getProtocol();
		
		
		if ("file".equals(scheme)) {		
			String fullWsPath = getWorkspacePath();
			String sourcePath = sourceURI.getPath();

			// strip the leading slashes
			int start = 0;
			// Leading slashes before a drive letter are dropped, so "/C:/ws/a.vxml" becomes
			// "C:/ws/a.vxml" before the workspace lookup.
			while(sourcePath.charAt(start) == '/') {
				start++;
			}
			String insideWs = sourcePath.substring(start);
			// a path without a drive letter stays absolute
			if (insideWs.length() < 2 || insideWs.charAt(1) != ':') {
				insideWs = "/" + insideWs;
			}
			id = new Path(insideWs);
			res = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(id);
		}
		
		// check if we can obtain a valid IResource
		if (res != null && !res.exists()) {
			res = null;
		}
			
		return res;
	}		
	

	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
		// IResource and IFile both map to the workspace file, which is null for non-file URLs or
		// files that don't exist.
		return (adapter.equals(iResourceClass == null ? (iResourceClass = loadClass("org.eclipse.core.resources.IResource")) : iResourceClass) || adapter.equals(iFileClass == null ? (iFileClass = loadClass("org.eclipse.core.resources.IFile")) : iFileClass)) ? getFile() : super.getAdapter(adapter);		
	}	
	
	public boolean getHideAggregatorSourceMode()
	{
		return fHideAggregatorSource;
	}
	
	public static void setHideAggregatorSourceMode(boolean mode)
	{
		fHideAggregatorSource = mode;
	}
	
	// check if passed in line number is in range of active, non aggregator, source
	public boolean isLineNumInRange(int lineNum)
	{
		boolean inRange = false;
		
		// With hiding off, every line is in range. With hiding on, only lines first..last
		// inclusive are in range, and none at all if the markers weren't found.
		if(getHideAggregatorSourceMode() == false ||
		   (firstSourceLine != -1 && lastSourceLine != -1 &&
		    lineNum >= firstSourceLine && lineNum <= lastSourceLine)					 
		  )
		{
			inRange = true;
		}   
		
		return inRange;
	}
	
	// takes the line number of uriBytes (original source file) and converts
	// it to the line number for the non aggregator source in uriBytesTruncated
    public int getActualLineNum(int lineNum)
    {
      int retVal = lineNum;
      
      // Lines out of range are returned unchanged. As the breakpoints are renumbered, the first
      // source line becomes line 1.
      if(getHideAggregatorSourceMode() && isLineNumInRange(lineNum))
      {
        retVal = lineNum - (firstSourceLine - 1);
      }
      return retVal;
    }
	
	
	private void setFirstSourceLine(int firstNum)
	{
		this.firstSourceLine = firstNum;
	}
	
	private void setLastSourceLine(int lastNum)
	{
		this.lastSourceLine = lastNum;
	}
	
	public void setTruncatedBreakpoints(int[] breakpoints)
	{
		if(getHideAggregatorSourceMode() == false)
		{
			return;
		}
		
		// If the markers weren't found, breakpointsTruncated is left untouched.
		if(firstSourceLine != -1 && lastSourceLine != -1)
		{
			int numOfBreakPts = 0;
			for(int i = 0; i < breakpoints.length; i++)
			{
				if(breakpoints[i] >= firstSourceLine && 
					breakpoints[i] <= lastSourceLine)
				{
					numOfBreakPts++;
				}
			}
			int[] newBreakpoints = new int[numOfBreakPts];
			
			int j = 0;
			for(int i = 0; i < breakpoints.length; i++)
			{
				if(breakpoints[i] >= firstSourceLine && 
					breakpoints[i] <= lastSourceLine)
				{
					// This renumbers to 1-based lines of the truncated copy: with firstSourceLine
					// 10, line 10 becomes 1 and line 12 becomes 3.
					newBreakpoints[j] = breakpoints[i] - (firstSourceLine-1);
					
					j++;
				}
			}
			breakpointsTruncated = newBreakpoints;
		}
	}
	
	// parse through the sourceBytes, extracting the source lines that lie
	// between the start and end markers
	private void setTruncatedSource(byte[] sourceBytes) 
	{
		// CR, LF and CR/LF each count as one line break. A marker is matched only as a word
		// followed by a space or tab on its line, because a line break clears the collected token
		// first.
		int count = 0;
		int lineStart = 0;
		int splitStart = -1;
		int splitEnd = -1;
		int lineCount = 1;   // 1 based line numbers
		int first = -1;
		int last = -1;
		byte prevByte = 0;
		
		StringBuffer currLine = new StringBuffer();
		
        while (count < sourceBytes.length) {
			byte currByte = sourceBytes[count];
			count++;
            if(currByte == '\r')
            {
                lineCount++;
                lineStart = count;
                currLine.setLength(0);
            }
            else if(currByte == '\n')
            {
                if(prevByte == '\r') // CR/LF combination
                {
                	// the CR already counted this line
					lineStart = count;                	
                    currLine.setLength(0);
                }
                else
                {
                  // just an LF (unix line separator)
                  lineCount++;
                  lineStart = count;
                  currLine.setLength(0);
                }
            }
            else if(currByte != ' ' && currByte != '\t')
            {
                currLine.append((char)currByte);
            }
            else
            {
                // determine if currLine matches any of our markers
                if(currLine.toString().equals(startMarker))
                {
                    // the source starts on the line after the start marker
                    first = lineCount + 1;
                }
                else if(currLine.toString().equals(endMarker))
                {
                    // the source ends on the line before the end marker,
                    // its bytes end at the start of the marker line
                    last = lineCount - 1;
                    splitEnd = lineStart;
                }
                currLine.setLength(0);
            }
            
            // With CR/LF, the CR sets splitStart and then the LF moves it past itself, so the copy
            // starts after both bytes.
            if(first == lineCount && (currByte == '\r' || currByte == '\n'))
            {
                // the first source line begins after this line separator
                splitStart = count;
            }     
            
            prevByte = currByte;
		}
		
		// All four positions are needed. Otherwise there is no truncated copy and no line is in
		// range while hiding is on.
		if (first == -1 || splitStart == -1 || last == -1 ||
			splitEnd == -1) 
		{
			// source markers not found
			setFirstSourceLine(-1);
			setLastSourceLine(-1);
			uriBytesTruncated = null;
			return;
		}
		
		// Copies bytes from splitStart up to splitEnd. With the start marker on line 3 and the end
		// marker on line 8, this keeps lines 4 to 7.
		int size = splitEnd - splitStart;
		byte[] newSourceBytes = new byte[size];
		for (int i = 0; i < size; i++) 
		{
			newSourceBytes[i] = sourceBytes[splitStart + i];
		}
		uriBytesTruncated = newSourceBytes;
		
		setFirstSourceLine(first);
		setLastSourceLine(last);
	}

    static Class iResourceClass;
    static Class iFileClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
