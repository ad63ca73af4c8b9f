/*
 * Checks a workspace file for a <!DOCTYPE declaration and records the result as a marker on that
 * file. All the work happens in the constructor. parseForDoctype reads the file from its local
 * path, then cleanTaskLists deletes this validator's earlier markers on the file. addToTaskList
 * then adds one warning marker, but only when no declaration was found. Subclasses can change the
 * marker type and the message through the two editorUnique methods.
 */
package com.ibm.voicetools.sed.validation;

import com.ibm.voicetools.sed.edit.nls.VoiceResourceHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class DoctypeValidator {

	protected final String MARKER_TYPE = "com.ibm.voicetools.sed.editor.doctypemarker";
	
	public DoctypeValidator(IFile file) {
		String fileToOpen = file.getLocation().toOSString();
		File xmlFile = new File(fileToOpen);
		if (xmlFile == null)
			return;

		boolean foundDoctype = false;

		try {
			foundDoctype = parseForDoctype(xmlFile);
			// Clearing runs before adding, so a rerun never stacks duplicate warnings. If the read
			// throws an IOException, this line is skipped and the old markers stay.
			cleanTaskLists(file);
			
			if (!foundDoctype)
			  addToTaskList(file);

		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}		
	}

	
	/**
	 * Scans the file line by line for a <!DOCTYPE declaration. A DOCTYPE that is
	 * preceded on its line by a comment which is not closed before it is ignored;
	 * comments spanning several lines are not tracked.
	 * 
	 * @param xmlFile
	 * @return true if a DOCTYPE declaration was found
	 * @throws IOException
	 */
	
	private boolean parseForDoctype(File xmlFile) throws java.io.IOException
	{
		 boolean foundDoctype = false;
	     
	     InputStreamReader isr = new FileReader(xmlFile);
	     BufferedReader buff = new BufferedReader(isr);
	     try {
	     
	     String line = "";
	     while ((line = buff.readLine()) != null)
	     {
	     	line = new String(line);
	        int inx = -1, commentIndex = -1, commentIndexEnd = -1;
	        
	        while (line != null) {
	           inx = line.indexOf("<!DOCTYPE");

	           // A comment that opens before the DOCTYPE on this line hides it, unless the comment
	           // closes first. For "<!-- a --> <!DOCTYPE x>" the end is found at index 7 and the
	           // line is cut to "--> <!DOCTYPE x>". The next pass finds no "<!--" and accepts the
	           // DOCTYPE.
	           if (inx != -1)
	           {
	              //look for the comments just before DOCTYPE
	           	  commentIndex = line.indexOf("<!--");
	              if (commentIndex == -1)
	                 {foundDoctype = true; break;}
	              else if (commentIndex > inx)
                     {foundDoctype = true; break;}
	              else {
	            	 commentIndexEnd = line.indexOf("-->", commentIndex);
	            	 if (commentIndexEnd != -1) 
	            	 {
	            		// The cut keeps the "-->" itself, which cannot match "<!--", so the next
	            		// pass judges only the text after this comment.
	            		line = line.substring(commentIndexEnd);
	            		continue;
	            	 }
	            	 else {
	            		 // An unclosed comment hides the rest of this line. The next line is
	            		 // scanned fresh, not as if it were still inside the comment.
	            		 line = null;
	            		 break;
	            	 }
	              }
	           }
	           else
	        	   line = null;
	           
	        } //while
	        
	        if (foundDoctype)
	           break;
	     }

	     } finally {
	     buff.close();
	     isr.close();
	     }
	     
	     return foundDoctype;
	}
	

	private void addToTaskList(IResource currentReport) throws CoreException {
		IMarker m = currentReport.createMarker(editorUniqueGetMarkerType());
		HashMap map = new HashMap();
		map.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_WARNING));
		map.put(IMarker.LINE_NUMBER,new Integer(1));
		map.put(IMarker.MESSAGE,editorUniqueGetNoDoctypeMessage());
		map.put(IMarker.LOCATION,new String(""));
		m.setAttributes(map);
	}
	
	private void cleanTaskLists(IResource toClean) throws CoreException
	{
		// Only markers of exactly this type on the file itself are removed; subtypes and child
		// resources are excluded.
		IMarker allProblems[] = toClean.findMarkers(editorUniqueGetMarkerType(), false, IResource.DEPTH_ZERO);
		if (allProblems != null)
		 {
		   for (int i = 0; i < allProblems.length; i++)
			  allProblems[i].delete();
		 }
	}
	
	/**
	 * Both finding and creating markers call this method, so an override keeps cleanup and
	 * creation on the same type.
	 */
	protected String editorUniqueGetMarkerType()
	{
		return "com.ibm.voicetools.sed.editor.doctypemarker";
	}
	
	protected String editorUniqueGetNoDoctypeMessage()
	{
		return VoiceResourceHandler.getString("VoiceValidationNoDoctype"); //$NON-NLS-1$
	}
	
	
}
