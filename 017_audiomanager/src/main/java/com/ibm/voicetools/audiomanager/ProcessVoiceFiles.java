package com.ibm.voicetools.audiomanager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This class processes the prompts and audio tags in the voice files and keeps the prompt
 * manager manifest file in sync with them. Audio files may be given relative to the voice
 * file or as absolute paths.
 *
 */
public class ProcessVoiceFiles
{
	/**
	 * Shared by all methods; updateRelatedAudioFiles calls the others in sequence, so each one
	 * opens and closes these before the next reassigns them.
	 */
	private BufferedReader input = null;
	private BufferedWriter output = null;
	private String line;
	private String line2 = null;
	private static final String DOUBLE_QUOTE = "\"";	 //$NON-NLS-1$
	
	/**
	 * This method searches a voice file for instances of &lt;audio&gt; tags and
	 * appends an entry for each of them to the manifest file.
	 * 
	 * @param res - the current voice file, i.e. *.vxml/*.jsp/*.jsv
	 * @param manif - the prompt manager manifest file
	 */
	protected void findAudioTags(IResource res, File manif)
	{
		Hashtable myHash = new Hashtable();
		try
		{
	    	// A newly created manifest starts empty; an existing one is appended to.
	    	if(manif.createNewFile())
	    	{
	        	output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(manif)));	        	
	    	}
	    	else
	    	{
	    		output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(manif, true)));	    		
	    	}	

	        int linePlaces = 0;
			input = new BufferedReader(new InputStreamReader(new FileInputStream(res.getLocation().toFile())));
		    line = input.readLine();			        
		    while(line != null)
		    {
		    	linePlaces++;
		    	if(line.indexOf("<audio") != -1) //$NON-NLS-1$
			    {
			    	int myLine = linePlaces;
			    	// Reads forward to the line holding src=; reaching </audio> first means the
			    	// tag has no src and it is skipped.
			    	while((line != null) && (line.indexOf("src=") == -1)) //$NON-NLS-1$
			    	{
			    		if(line.indexOf("</audio>") != -1) //$NON-NLS-1$
			    		{
			    			line = null;
			    		}
			    		else
			    		{
			    			line = input.readLine();
			    		}
			    	}
			    	if(line == null)
			    	{
			    		line = input.readLine();
			    		continue;
			    	}
			    	StringBuffer newLine = new StringBuffer("");	 //$NON-NLS-1$
			    	newLine.append(line);		    	
			    	
			    	// Lines up to and including the one with </audio> are joined; readLine strips
			    	// line ends, so they are joined with no separator.
			    	if(line.indexOf("</audio>") == -1) //$NON-NLS-1$
			    	{
				    	while(((line = input.readLine()) != null) && !(line.indexOf("</audio>") != -1)) //$NON-NLS-1$
				    	{
				    		newLine.append(line);
				    	}
				    	
				    	// End of file before </audio> ends the whole scan.
				    	if(line == null)
				    	{
				    		break;
				    	}
				    	newLine.append(line);
			    	}
			    	line = newLine.toString();
			    	line = line.trim();
			    	line = line.replaceAll("\\t+", " "); //$NON-NLS-1$ //$NON-NLS-2$
			    	line = line.replaceAll("\\n+", " "); //$NON-NLS-1$ //$NON-NLS-2$	
			    	
			        //Writes "Resource" "audio file" "prompt text" for each instance of <audio>
					String resourceLine = line;
		        	// For <audio src="a.wav">Hi</audio>, fileAudioStart is the opening quote and
		        	// fileAudioEnd is one past the closing one, so audioFile is "a.wav" with its
		        	// quotes.
		        	int audioIndex = resourceLine.indexOf("src=") + "src=".length(); //$NON-NLS-1$ //$NON-NLS-2$
					int fileAudioStart = resourceLine.indexOf("\"", audioIndex); //$NON-NLS-1$
		        	int fileAudioEnd = resourceLine.indexOf("\"", fileAudioStart + 1) + 1; //$NON-NLS-1$
		        	String audioFile = resourceLine.substring(fileAudioStart, fileAudioEnd);
		        	String text = null;
		        	// Decoded with the platform encoding, so %20 and + become spaces.
		        	audioFile = URLDecoder.decode(audioFile, System.getProperty("file.encoding"));
					// A colon is taken as an absolute path; anything else is relative to the voice
					// file's folder.
					if(audioFile.indexOf(":") != -1) //$NON-NLS-1$
		        	{
						Path p = new Path(audioFile);
						text = p.toFile().toString();
		        	}
		        	else
		        	{
		                // get the workspace's location
		        		IPath foo = ResourcesPlugin.getWorkspace().getRoot().getLocation();

		        		// resolve the audio file relative to the folder of the voice file
		        		IFile fullPathPart = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(res.getFullPath().toOSString()));
		        		// IFile.toString gives e.g. "L/proj/dir/a.vxml"; the substring drops the
		        		// "L/" prefix and the file name, leaving "proj/dir/", which is joined to
		        		// the workspace location.
		        		String fullAudio = fullPathPart.toString();
		        		int fullAudioLocation = fullAudio.lastIndexOf('/');
		        		fullAudio = fullAudio.substring(2, fullAudioLocation+1);
		        		StringBuffer buff = new StringBuffer(foo.toOSString());
		                buff.append(System.getProperty("file.separator")).append(fullAudio); //$NON-NLS-1$
		        		Path p = new Path(buff.toString());
		        		p = (Path) p.append(audioFile);			
		        		text = p.toOSString();
		        	}		        	
					// The prompt text runs from the '>' after the src value to </audio>.
					int fileAudioTest = resourceLine.indexOf(">", fileAudioEnd) + 1; //$NON-NLS-1$
					String aud = 
						resourceLine.substring(fileAudioTest, 
								resourceLine.indexOf("</audio>", fileAudioTest)); //$NON-NLS-1$

					// Only the first self-closing element inside the prompt text is cut out.
					if(aud.indexOf("<") != -1) //$NON-NLS-1$
					{
						int employeeBeginIndex = aud.indexOf("<"); //$NON-NLS-1$
						int employeeEndIndex = aud.indexOf("/>", employeeBeginIndex); //$NON-NLS-1$
						String myAnswer = aud.substring(employeeBeginIndex, employeeEndIndex);
						aud = aud.substring(0, employeeBeginIndex) + aud.substring(employeeEndIndex + "/>".length());		 //$NON-NLS-1$
					}
					
					// Within one voice file each resolved audio file gets one entry; a repeat with
					// different text shows an error, an identical repeat is skipped silently. The
					// table is per call, so repeats across voice files are not checked.
					if(myHash.containsKey(text))
					{
						if(!aud.equalsIgnoreCase((String)myHash.get(text)))
						{
							final String x = audioFile;
							Display.getDefault().asyncExec(new Runnable()
							{
								public void run()
								{
									MessageDialog.openError(
										null, PromptViewPlugin.getResourceString("ProcessVoiceFiles.title"), //$NON-NLS-1$
									    "(" + x + ") - " //$NON-NLS-1$ //$NON-NLS-2$
									    + PromptViewPlugin.getResourceString("ProcessVoiceFiles.sameAudioFile")); //$NON-NLS-1$
								}
							});		
						}
						line = input.readLine();
						continue;
					}
					else
					{
						myHash.put(text, aud);	
					}
				        
			        // Entry format: "voice file" "audio file" "prompt text", separated and ended
			        // by a space.
			        output.write(DOUBLE_QUOTE + res.getFullPath().toOSString() + DOUBLE_QUOTE + " "); //$NON-NLS-1$
			        //Writes the "file" - The wav file to be recorded - it may not always have a starting quote
			        if(audioFile.indexOf(DOUBLE_QUOTE) != 0)
			        {
			        	output.write(DOUBLE_QUOTE);
			        }
			        output.write(audioFile + " "); //$NON-NLS-1$
			        output.write(DOUBLE_QUOTE + aud + DOUBLE_QUOTE + " "); //$NON-NLS-1$
			        output.newLine();
			    }	
			    line = input.readLine();
		    }
	        input.close();
	        output.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();		
		}	
	}

	/**
	 * The method opens up the prompt manager manifest file and deletes all prompts associated 
	 * with a file that has been deleted.
	 * 
	 * @param res - the deleted voice file
	 * @param manif - the prompt manager manifest file
	 */	
	protected void deleteRelatedAudioFiles(IResource res, File manif)
	{
		try
		{
			if(manif.exists())
			{
		        // Relative name, so the temp file is created in the process working directory.
		        File telephoneFile = new File("PMTemp.temp"); //$NON-NLS-1$
		        // A leftover temp file from an earlier run is recreated empty.
		        if(!telephoneFile.createNewFile())
		        {
		        	telephoneFile.delete();
		        	telephoneFile.createNewFile();
		        }
			        
		        input = new BufferedReader(new InputStreamReader(new FileInputStream(manif)));
	        	output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(telephoneFile)));
				
				//Copies the lines that do not belong to the resource
				line = input.readLine();
		        while(line != null)
		        {
		        	// A line is dropped when the resource path appears anywhere in it.
		        	if(line.indexOf(res.getFullPath().toOSString()) == -1)
		        	{
				        output.write(line);		        		
				        output.newLine();
		        	}
		            line = input.readLine();
		        }
		        input.close();
		        output.close();
		        
				// The filtered copy is written back into the manifest rather than renamed over it.
				input = new BufferedReader(new InputStreamReader(new FileInputStream(telephoneFile)));
	        	output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(manif)));				
				line = input.readLine();
		        while(line != null)
		        {
		        	output.write(line);
			        output.newLine();
		            line = input.readLine();
		        }
		        input.close();
		        output.close();
				
				telephoneFile.delete();
			}		
		}
		catch(Exception e)
		{

		}
	}
	
	/**
	 * The method opens up the prompt manager manifest file and updates all prompts associated 
	 * with a file that has been changed.
	 * 
	 * @param res - the changed voice file
	 * @param manif - the prompt manager manifest file
	 */	
	protected void updateRelatedAudioFiles(IResource res, File manif)
	{
		try
		{
			if(manif.exists())
			{
		        // Snapshot of the manifest before it is rewritten, used by notifyNeeded to compare
		        // prompt texts.
		        File modifiedFile = new File("PMTemp2.temp"); //$NON-NLS-1$
		        modifiedFile.createNewFile();
			        
				input = new BufferedReader(new InputStreamReader(new FileInputStream(manif)));
	        	output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(modifiedFile)));
				
				//Keeps a copy of the old manifest file
				line = input.readLine();
		        while(line != null)
		        {
			        output.write(line);		        		
			        output.newLine();
		            line = input.readLine();
		        }
		        input.close();
		        output.close();
		        
		        // Order matters: the snapshot must exist before the old entries are removed, and
		        // the new entries must be written before comparing.
		        deleteRelatedAudioFiles(res, manif);
		        findAudioTags(res, manif);
		        notifyNeeded(res, modifiedFile, manif);
		        modifiedFile.delete();
			}
			else
			{
				// Without a manifest there is nothing to compare, so the entries are only added.
				findAudioTags(res, manif);
			}
		}
		catch(Exception e)
		{

		}
	}
	
    /**
     * This method compares the entries of the given resource in the
     * current manifest file with those in the old copy. If an audio
     * file appears in both, has already been recorded and its prompt
     * text has changed, the user is notified that the source was
     * modified.
     */    
    protected void notifyNeeded(IResource res, File oldManif, File manif)
	{
		try
		{
			input = new BufferedReader(new InputStreamReader(new FileInputStream(manif)));
			
			//Reads each of the lines in the manifest file
			line = input.readLine();
	        while(line != null)
	        {
	        	//Grabs the string holding a text file name that corresponds to IResource res
	        	String valueResource = PromptView.parseTheFile(line);
		        if(valueResource.equalsIgnoreCase(res.getFullPath().toOSString()))
		        {
					// The remaining fields follow PromptView.endPlace.
					line = line.substring(PromptView.endPlace + 1);
		        	
					//Grabs the string holding the audio file name src that corresponds to IResource res
					String valueAudioFile = PromptView.parseTheFile(line);
					line = line.substring(PromptView.endPlace + 1);
					
					//Grabs the string holding the prompt/audio tag text that corresponds to IResource res
					String valuePrompt = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\"")); //$NON-NLS-1$ //$NON-NLS-2$
										        
					//Reads through the old manifest file to find what was changed
					BufferedReader oldInput = new BufferedReader(new InputStreamReader(new FileInputStream(oldManif)));
					line2 = oldInput.readLine();
					while(line2 != null)
					{
						String checkIResource = PromptView.parseTheFile(line2);
						if(checkIResource.equalsIgnoreCase(res.getFullPath().toOSString()))
						{
				        	line2 = line2.substring(PromptView.endPlace + 1);
				        	
							//Grabs the string holding the audio file name src that corresponds to IResource res
							String newAudioFile = PromptView.parseTheFile(line2);
							line2 = line2.substring(PromptView.endPlace + 1);
							
							//Grabs the string holding the prompt/audio tag text that corresponds to IResource res
							String newPrompt = line2.substring(line2.indexOf("\"") + 1, line2.lastIndexOf("\"")); //$NON-NLS-1$ //$NON-NLS-2$
										        						
							//Only the same audio file in both versions is compared
							if(valueAudioFile.equalsIgnoreCase(newAudioFile))
							{
								File thisFile;
								
					        	if(valueAudioFile.indexOf(":") != -1) //$NON-NLS-1$
					        	{
									Path p = new Path(valueAudioFile);
									thisFile = p.toFile();
					        	}
					        	else
					        	{
					        		// get the workspace's location
					        		IPath pathFoo = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		
					        		// resolve the audio file relative to the folder of the voice file
					        		IFile fullPathPart = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(valueResource));
					        		String fullAudio = fullPathPart.toString();
					        		int fullAudioLocation = fullAudio.lastIndexOf('/');
					        		fullAudio = fullAudio.substring(2, fullAudioLocation+1);
					        		StringBuffer buff = new StringBuffer(pathFoo.toOSString());
					                buff.append(System.getProperty("file.separator")).append(fullAudio); //$NON-NLS-1$
					        		Path p2 = new Path(buff.toString());
					        		p2 = (Path) p2.append(valueAudioFile);			
					        		thisFile = p2.toFile();
					        	}
								
					        	// Notifies only when the audio has already been recorded and its
					        	// prompt text changed, ignoring case; break stops after the first
					        	// notice for this entry.
					        	if(thisFile.exists() && !valuePrompt.equalsIgnoreCase(newPrompt))
					        	{
					        		Display.getDefault().asyncExec(new Runnable()
					        		{
					        			public void run()
					        			{
					    					MessageDialog.openInformation(null,PromptViewPlugin.getResourceString("ProcessVoiceFiles.title"), //$NON-NLS-1$
					    							"(" + valueAudioFile + ") - " + PromptViewPlugin.getResourceString("ProcessVoiceFiles.srcModified")); //$NON-NLS-1$
					    					
					        			}
					        		});
					        		break;
					        	}
							}
						}						
						line2 = oldInput.readLine();
					}
					oldInput.close();

		        }
	            line = input.readLine();   
	        }    
	        input.close();
		}
		catch(Exception e)
		{
		}	     
    }
}
