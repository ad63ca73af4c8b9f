package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLLineBreakpoint;
import com.ibm.voicetools.debug.vxml.proxy.IDebugProxy;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IDebugEventSetListener;

/**
 * 
 * <p>
 * <b>{@link DocManager}</b>
 * <ul>
 * <li><b>What:</b> Central repository for document data.</li>
 * <li><b>Why:</b> Document updates come in as debug proxy events, and this is the central place for access to that data.</li>
 * </ul>
 * </p>
 * 
 */
public class DocManager implements IDebugEventSetListener {
	
	private VoiceXMLDebugTarget debugTarget = null;
	private boolean fHide = false;
	
	// Map of document URL to processed document.
	private HashMap docMap = new HashMap(5);
	
	private String tempWorkspaceProject;	
   		
	/**
	 * Constructor for DocManager.
	 */
	public DocManager(VoiceXMLDebugTarget target) {
		super();
		debugTarget = target;
	}
	
	/**
	 * This method adds VXML document information to the DocManager.
	 */
	public URLStorage add(String url, URLStorage doc) {
		// Not synchronized itself; the load path calls it while holding this object's lock. An
		// existing entry for the URL is replaced.
		docMap.put(url,doc);
		return doc;
	}
	
	public void clear() {
		docMap.clear();
	}
	
	/**
	 * Returns the contents of the document for the given URL, or null if unknown.
	 */
	public InputStream getSource(String anUrl) 
	{
		URLStorage doc = getDocument(anUrl);
		if ( doc == null ) {
			return null;
		}
		// A read failure is logged and reported the same way as an unknown URL, as null.
		try {
			return doc.getContents();
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * Retrieves the processed document for a URL.
	 */
	public URLStorage getDocument( String anUrl ) {
		Object doc = null;
		synchronized (this) {
			doc = docMap.get(anUrl);
		}
		return (URLStorage) doc;
	}
	
	static Class iResourceClass;
	
	/*
	 * Retrieve the IResource for a URL.
	 */
	public IResource getResource( String anUrl ) {
		// The monitor is reentrant, so the nested synchronized getDocument call does not block.
		synchronized (this) {
			URLStorage doc = getDocument(anUrl);
			if ( doc == null ) {
				return null;
			}
			// The IResource class object is looked up once and cached. loadClass turns a missing
			// class into NoClassDefFoundError.
			return (IResource) doc.getAdapter(iResourceClass == null ? (iResourceClass = loadClass("org.eclipse.core.resources.IResource")) : iResourceClass);
		}
	}
	
	/*
	 * Retrieves the breakpoint lines for a document. 
	 */
	public int[] getDocumentBreakpoints( String anUrl ) {
		// An unknown URL leaves doc null. The resulting exception, like any other, ends in a null
		// return.
		try {
			URLStorage doc = getDocument(anUrl);
			return doc.getBreakpoints();
		}
		catch ( Exception e ) {
			
		}
		return null;
	}

	/*
	 * Retrieves the breakpoint lines for the document backed by the given resource.
	 */
    public int[] getDocumentBreakpoints( IResource res ) {
    	try {
    		// Iterates a snapshot array rather than the map itself. The first document whose
    		// adapted resource equals res wins.
    		URLStorage[] docs;
    		synchronized (this) {
    			docs = (URLStorage[]) docMap.values().toArray(new URLStorage[0]);
    		}
    		for ( int i = 0; i < docs.length; i++ ) {
    			IResource docRes = (IResource) docs[i].getAdapter(iResourceClass == null ? (iResourceClass = loadClass("org.eclipse.core.resources.IResource")) : iResourceClass);
    			if ( docRes != null && docRes.equals(res) ) {
    				return docs[i].getBreakpoints();
    			}
    		}
    	}
    	catch (Exception e) {
    }
    return null;
}
	
	public boolean isLineNumInRange( String anUrl, int lineNum ) {
		URLStorage doc = getDocument(anUrl);
		if ( doc == null ) {
			return false;
		}
		return doc.isLineNumInRange(lineNum);
	}

	/**
	 * An unknown URL returns the line number unchanged.
	 */
	public int getActualLineNum( String anUrl, int lineNum ) {
		URLStorage doc = getDocument(anUrl);
		if ( doc == null ) {
			return lineNum;
		}
		return doc.getActualLineNum(lineNum );
	}
	
	public void msgDocLoaded( Map properties ) {
		synchronized ( this ) {
			String url = (String) properties.get("URI");
			String src = (String) properties.get("SOURCE_URI");
			String brk = (String) properties.get("BREAKPOINTS");
			
			int dummy = 0;
			try {
				// Normalizes the URL text so the map key matches later lookups made with the same
				// form.
				url = new URL(url).toString();
				URLStorage doc = new URLStorage ( new URL(url), new URL(src), brk );
				URLStorage tmpDoc = getDocument( url );
				// An equal stored document is kept. Only a new or differing one replaces it.
				if ( tmpDoc == null || !tmpDoc.equals(doc) ) {
					tmpDoc = doc;
					add( url, tmpDoc );
				}
				// Breakpoints are adjusted even when the stored document was kept.
				IResource res = (IResource) tmpDoc.getAdapter(iResourceClass == null ? (iResourceClass = loadClass("org.eclipse.core.resources.IResource")) : iResourceClass);
				if ( res != null ) {
					adjustBreakpoints( res, tmpDoc.getBreakpoints() );
				}
			}
			catch ( MalformedURLException e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * breakPoints must be ascending, because each breakpoint goes to the first listed line at or
	 * after it. With {3, 7, 12}, a breakpoint on line 7 stays, one on line 5 moves to 7, and one
	 * on line 15 is removed. An exception silently skips the remaining markers.
	 */
	protected void adjustBreakpoints( IResource res, int[] breakPoints )
	{
		try
		{
			// A null or empty list leaves every marker untouched rather than removing them all.
			if ( res == null || breakPoints == null || breakPoints.length == 0 ) {
				return;
			}
			// Move each line breakpoint of the resource to the next valid
			// breakpoint line, or remove it if there is none.
			IBreakpointManager bkptMgr = DebugPlugin.getDefault().getBreakpointManager();
			// Only markers of exactly this type, directly on the resource, are processed; subtypes
			// are excluded.
			IMarker[] breakPointMarkers = res.findMarkers("com.ibm.voicetools.debug.vxml.model.VoiceXMLLineBreakpointMarker", false, IResource.DEPTH_ONE);
			VoiceXMLLineBreakpoint bkpt = null;
			IMarker bkptmkr = null;
			for ( int i = 0; i < breakPointMarkers.length; i++ ) {
				bkptmkr = breakPointMarkers[i];
				bkpt = (VoiceXMLLineBreakpoint) bkptMgr.getBreakpoint(breakPointMarkers[i]);
				int line = bkpt.getLineNumber();
					int ii = 0;
					for ( ; ii < breakPoints.length; ii++ ) {
						if ( breakPoints[ii] == line ) {
							break;
						}
						if ( breakPoints[ii] > line ) {
							// Move the breakpoint to the next valid line unless a
							// breakpoint already exists there, in which case drop it.
							if ( VoiceXMLDebugModelPlugin.lineBreakpointExists(breakPoints[ii]) == null ) {
								bkptmkr.setAttribute("lineNumber", 
										new Integer(breakPoints[ii]));
								bkptMgr.fireBreakpointChanged(bkpt);
							}
							else {
								bkptMgr.removeBreakpoint(bkpt, true);
							}
							break;
						}
					}
					if ( ii == breakPoints.length ) {
						// Breakpoint not found in list.  Delete it.
						bkptMgr.removeBreakpoint(bkpt, true);
					}
			}
		}
		catch ( Exception e ) {
			//
		}
	}

	public void msgDocUnloaded( Map properties ) {
		String url = (String) properties.get("URI");
	}
		
	private void handleProxyEvent(DebugEvent event) 
	{
		Object data = null;

		int kind = event.getKind();
		int detail = event.getDetail();
		data = event.getData();

		// Only the detail code decides the handling; the kind is read but not used. The data must
		// be a Map in both handled cases.
		switch (detail) {
			case 112 : // document loaded
				msgDocLoaded((Map) data);
				break;
			case 113 : // document unloaded
				msgDocUnloaded((Map) data);
				break;
			default:
				break;
		}
	}
	
	/*
	 * @see IDebugEventSetListener#handleDebugEvents(DebugEvent[])
	 */
	public synchronized void handleDebugEvents(DebugEvent[] events) {
		// Runs under this object's lock, so document loads are serialized with getDocument and
		// getResource.
		for (int i = 0; i < events.length; i++) { 
			Object source = events[i].getSource();
			int kind =  events[i].getKind();
			int detail = events[i].getDetail();
			/*
			* only events coming from the debug proxy are handled
			*/
			if (source instanceof IDebugProxy) {  
				handleProxyEvent(events[i]); 
			}	
		}
	}
	
	/**
	 * Returns the class associated with the string className
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrown as an unchecked error so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
