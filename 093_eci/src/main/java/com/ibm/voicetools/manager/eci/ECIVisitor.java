/*
 * Builds speech dictionaries from .eci and .dct files in an Eclipse workspace, acting both as a
 * full-tree resource visitor and as a delta visitor for changes. For an .eci file, processECI
 * checks each line's syntax, then runs the external buildeci tool and then runDictswap, which
 * fills a dictAIX folder next to the file. For a .dct file, processDCT runs only buildeci, and
 * only when no .eci of the same name exists yet. Errors collect in one shared array whose count is
 * reset for each file, and they are posted as markers of a single type. processECI or processDCT
 * must run first, since they set the locale, lexicon manager and writer that checkSyntax and
 * runBuildEci read.
 */
package com.ibm.voicetools.manager.eci;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;
import com.ibm.voicetools.ide.VoiceToolkitError;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Uses visitor pattern to process ECI builder.
 * 
 */
public class ECIVisitor implements IResourceDeltaVisitor, IResourceVisitor
{
	private IProgressMonitor monitor;
	/**
	 * Marker type id. Every addToTaskLists and cleanTaskLists call in this class posts or clears
	 * markers under this id.
	 */
	private String type = "com.ibm.voicetools.manager.eci.ecimarker";
	/**
	 * Cap on recorded errors per file; each add in checkSyntax tests index against it first.
	 */
	private final int MAX_ERROR = 100;
	/**
	 * One slot larger than MAX_ERROR so that, even when the list is full, error[index] can still
	 * hold the null that ends it.
	 */
	private VoiceToolkitError[] error = new VoiceToolkitError[MAX_ERROR+1];
	/**
	 * Number of entries filled in error. It is reset when each .eci or dct is processed, so
	 * errors from one file do not carry into the next.
	 */
	private int index = 0;
	/**
	 * Set by processECI or processDCT from the project's LexiconManager. checkSyntax uses it to
	 * pick the part-of-speech rules, and runBuildEci passes it to buildeci.
	 */
	private Locale locale;
	private LexiconManager lexmgr;
	/**
	 * Created only in processECI; checkSyntax calls its hasDelimiters, so checkSyntax must not run
	 * before processECI has set it.
	 */
	private ECIWriter writer;
	/**
	 * Set by processECI and read by runDictswap to place the dictAIX folder and name the .dct
	 * inside it.
	 */
	private IResource eciFile = null;
	/**
	 * Set by processDCT and never cleared here. Once set, runBuildEci also checks that the .eci
	 * output file exists.
	 */
	private IResource dctFile = null;
	private boolean hasIBMECI = true;
	

	public ECIVisitor ( IProgressMonitor monitor )
	{
		this.monitor = monitor;
	}
    
	/**
	 * Checks each line as a key, then either a pronunciation or a part of speech followed by a
	 * pronunciation, and records one error per failed rule. For example, "  tokyo futsuumeishi
	 * toukyou" in a Japanese project gives a leading-spaces error; the key is "tokyo", the first
	 * token "futsuumeishi" is a valid part of speech, and "toukyou" is the pronunciation. An empty
	 * line passes every check.
	 */
	private boolean checkSyntax( IResource file )
	{
		
		int    line_number = 0;
		int    line_length = 0;
		int    len = 0, i = 1;
		String line         = null;
		boolean hasSpecial = false;
		boolean checkPartOfSpeech = false;
		String[] partsOfSpeech = null;
		String dictionaryEntryText;
		
		// Japanese, Chinese and Cantonese entries must start with a part-of-speech token from this
		// list. For other locales partsOfSpeech stays null and is never read, because
		// checkPartOfSpeech stays false.
		if ( VoiceToolkitPlugin.isLocaleJapanese(locale) )
		{
			partsOfSpeech = new String[3];
			partsOfSpeech[0] = "futsuumeishi";
			partsOfSpeech[1] = "koyuumeishi";
			partsOfSpeech[2] = "sahenmeishi";
			checkPartOfSpeech = true;
		}
		else if ( VoiceToolkitPlugin.isLocaleChinese(locale) )
		{
			partsOfSpeech = new String[1];
			partsOfSpeech[0] = "mingci"; //$NON-NLS-1$
			checkPartOfSpeech = true;
		}
		else if ( VoiceToolkitPlugin.isLocaleCantonese(locale) )
		{
			partsOfSpeech = new String[1];
			partsOfSpeech[0] = "undefined";  //$NON-NLS-1$
			checkPartOfSpeech = true;
		}
		
		String fname = file.getLocation().toOSString();	

		StringTokenizer strtok;
		int tokens = 0;
	    InputStreamReader ecifile = null;
	    try {

	       ecifile = new FileReader( fname );

	    } catch ( FileNotFoundException fnfe ) { }

	    if ( ecifile != null ) {

	       LineNumberReader ecireader = new LineNumberReader( ecifile );

	       line = null;

	       try { line = ecireader.readLine(); } catch ( IOException eofe ) { }

	       while ( line != null ) {
	    	   
	    	   dictionaryEntryText = line;
	           //check for multiple leading white space
	           line_number = ecireader.getLineNumber();
	           line_length = line.length();
	           len = line_length;
	           int ch = 0;
	           if ( line_length > 0 ) {

	              //Search for leading whitespace chars
	              while ( ch < len  ) {

	                 if ( !Character.isWhitespace( line.charAt( ch ) ) ) {

	                    break;
	                 }

	                 ch++;
	              }

	              // ch now counts the leading whitespace characters. A line of only whitespace
	              // gets this error and, for other locales, also the no-pronunciation error, since
	              // no tokens remain.
	              if ( ( index < MAX_ERROR ) && ch > 0 ) {

	                 error[index] = new VoiceToolkitError( 
	                                        ECIManagerPlugin.getResourceString("ECIVisitor.errorLeadingSpaces") , 
	                                        line_number, 
	                                        "");
					 index++;
	              }

	              //check for key
			      while ( ch < len ) {
		
					 if (Character.isWhitespace(line.charAt(ch))) {
		
						break;
					 }
		
					 ch++;
				  }
	
				  // Trimming makes the entry text start with its first token, which the later
				  // substring by partOfSpeechText length relies on.
				  dictionaryEntryText = line.substring(ch).trim();
	
				  tokens = 0;
				  strtok = new StringTokenizer(dictionaryEntryText);
				  String partOfSpeechText = null;
	
				  while ( strtok.hasMoreTokens() ) {
		
				     String s = strtok.nextToken();
				     tokens++;
		
				     // Only the first token is kept, as the candidate part of speech; the loop
				     // still counts every token.
				     if (checkPartOfSpeech && (tokens == 1)) {
		
						partOfSpeechText = s;
				     }
				  }
	
				  if ( !checkPartOfSpeech && ( index < MAX_ERROR ) && (tokens == 0) ) {
		
					 error[index] = new VoiceToolkitError(
											ECIManagerPlugin.getResourceString("ECIVisitor.errorNoPronunciation") , 
											line_number, 
											"");
					 index++;
				  } else if ( !checkPartOfSpeech && (tokens > 0) ) {
				  		
				  	// Quote, brackets and plus mark a symbolic pronunciation. For example,
				  	// "'hEl-o" contains a quote and is accepted only if writer.hasDelimiters
				  	// approves it.
				  	String sprData = dictionaryEntryText;
				  	hasSpecial = 
				  		   sprData.indexOf("'") != -1
					    || sprData.indexOf("[") != -1
					    || sprData.indexOf("+") != -1
					    || sprData.indexOf("]") != -1;
				  	
				  	if ( ( index < MAX_ERROR ) && hasSpecial && 
				     	 !writer.hasDelimiters( sprData ) ) {
				     	 	
				 	 	 error[index] = new VoiceToolkitError(
												ECIManagerPlugin.getResourceString("ECIVisitor.errorInvalidSPR") , 
												line_number, 
												"");
					 	 index++;
				  	}
				  }
	
				if (checkPartOfSpeech && ( index < MAX_ERROR )) {
		
				   //Do Part of Speech and spr check, if valid language
				   if (tokens < 2) {
		
				      error[index] = new VoiceToolkitError(
												ECIManagerPlugin.getResourceString("ECIVisitor.errorEntryFormat") , 
												line_number, 
												"");
					  index++;
				   } else {
		
					   	  boolean validMatch = false;
					   	  for (int a = 0; a < partsOfSpeech.length; a++)
					   	  {
					   	  	// The match ignores case, so "FutsuuMeishi" is accepted.
					   	  	if (partOfSpeechText.equalsIgnoreCase(partsOfSpeech[a]))
					   	  	{
					   	  		validMatch = true;
					   	  		break;
					   	  	}
					   	  }
					   	  
			   	  		  if (( index < MAX_ERROR ) && !validMatch) 
			   	  		  {
							 error[index] = new VoiceToolkitError(
												ECIManagerPlugin.getResourceString("ECIVisitor.errorInvalidPOS") , 
												line_number, 
												"");
						   	 index++;
			   	  		  }
			   	  		  
						  // Cuts off the part-of-speech token so that only the pronunciation is
						  // checked for symbolic characters.
						  String sprData = dictionaryEntryText.substring(partOfSpeechText.length());
						  hasSpecial = 
						  		   sprData.indexOf("'") != -1
							    || sprData.indexOf("[") != -1
							    || sprData.indexOf("+") != -1
							    || sprData.indexOf("]") != -1;
						  	
						  if ( ( index < MAX_ERROR ) && hasSpecial && 
						     	   !writer.hasDelimiters( sprData ) ) {
						     	 	
						 	 error[index] = new VoiceToolkitError(
												ECIManagerPlugin.getResourceString("ECIVisitor.errorInvalidSPR") , 
												line_number, 
												"");
							 index++;
						  }
				   }
				}
	           }

				try { line = ecireader.readLine(); } catch ( IOException eofe ) { }
	       }

	       try { ecifile.close(); } catch ( IOException fnfe ) { }
	    }

		// The null marks the end of the list for addToTaskLists. If the file could not be opened,
		// no lines are checked and an empty list is posted.
		error[index] = null;
		VoiceToolkit.addToTaskLists(file, type, error, true);
		// processECI builds only when no error was found.
		return index == 0;
	}
	
	/**
	 * Builds a dictionary from a .dct file with buildeci, unless an .eci with the same
	 * project-relative name already exists; in that case it only warns the user and returns true.
	 */
	private boolean processDCT( IResource resource )
	{
		dctFile = resource;
		index = 0;
		lexmgr = new LexiconManager( resource.getProject() );
		locale = lexmgr.getLocale();
		
		String fname = resource.getLocation().toOSString();
		String tmpname = resource.getProjectRelativePath().toOSString();
		// Builds the .eci name by swapping the extension, so "data/words.dct" becomes
		// "data/words.eci". The callers route only resources that have an extension here, so a dot
		// is present.
		int dotpos = tmpname.lastIndexOf('.');
		
		tmpname = tmpname.substring(0,dotpos);
		tmpname = tmpname + ".eci";  //$NON-NLS-1$
		
		IResource tmpResource = resource.getProject().getFile(tmpname);
		File tmpFile = new File(tmpResource.getLocation().toOSString());
		//check if eci exists
		boolean exists = tmpFile.exists();
		
		if (exists == true)
		{
			//If it exists, tell the user that the eci is already there
			final String name = resource.getName();
			
			// syncExec runs the dialog on the UI thread and blocks the builder until the user
			// closes it.
			Display.getDefault().syncExec(new Runnable(){
			
				public void run()
				{					
					Shell shell = new Shell(Display.getDefault());
					MessageBox mbox = new MessageBox( shell, SWT.ICON_WARNING );
					mbox.setText(ECIManagerPlugin.getResourceString("ECIBuilder.dialogTitle")); //$NON-NLS-1$
					String message = ECIManagerPlugin.getResourceString("ECIBuilder.eciExistsMessage"); //$NON-NLS-1$
					String key = "%NAME%";  //$NON-NLS-1$
					
					// The placeholder is replaced by the file name without its extension, so
					// "words.dct" shows as "words".
					String shortfile = name.substring(0, name.lastIndexOf(".")); //$NON-NLS-1$
					
					int pos = message.indexOf(key);
					while (pos != -1)
					{
						message = message.substring(0, pos) + shortfile +
							message.substring(pos+key.length());
						// The search resumes after the inserted name, so a name that itself
						// contains %NAME% is not replaced again.
						pos = message.indexOf(key, pos+shortfile.length());
					}	
					mbox.setMessage(message);	
					mbox.open();
					shell.dispose();
				}
			});	
		}			
		//Build a new eci if it doesn't exist
		else
		{
			//Build ECI and check if successful
			if (!runBuildEci(fname))
			{
				// On failure runBuildEci has recorded the error in the array.
				return false;
			}		
			try
			{
				VoiceToolkit.cleanTaskLists(dctFile, type);
			}
			catch ( CoreException e )
			{
				Log.log(this, e);
			}	
		}	
		return true;
	}

	/**
	 * Runs the .eci pipeline in order: syntax check, buildeci, runDictswap, then clearing of old
	 * markers. It returns true only if every step succeeds; any failure leaves the markers posted
	 * so far in place.
	 */
	private boolean processECI( IResource resource )
	{
		if ( resource != null ) {
			eciFile = resource;
			index = 0;
			String fname = resource.getLocation().toOSString();	
			
			lexmgr = new LexiconManager( resource.getProject() );
			locale = lexmgr.getLocale();
			writer = new ECIWriter( );
			writer.setLexiconManager(lexmgr);
			
			// checkSyntax returns true only when index is still 0, so runBuildEci appends its
			// single error at slot 0 and the null below goes at slot 1.
			if ( checkSyntax( resource ) )
			{
				if (!runBuildEci(fname))
				{
					error[index] = null;
					VoiceToolkit.addToTaskLists(resource, type, error, true);
					return false;
				}		
				if (!runDictswap())
				{
					return false;
				}
				try
				{
					VoiceToolkit.cleanTaskLists(resource, type);
					return true;
				}
				catch ( CoreException e )
				{
					Log.log(this, e);
				}	
			}
		}
		return false;		
	}

	private boolean runBuildEci( String fname)
	{
		int i = 0;
		Runtime r = null;

		try {
			r = Runtime.getRuntime();
			Process p = null;
			String buildeci_url = "platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/x86/buildeci.exe"; //$NON-NLS-1$
			URL url = null;
			try {
				// Resolves the plugin-relative URL. Only a file: URL can be turned directly into a
				// path; otherwise the raw platform URL goes to alternatePlatformParser.
				url = Platform.resolve(new URL(buildeci_url));
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
			String buildeci_exe;
			if (url != null && url.getProtocol().equals("file")) //$NON-NLS-1$
			{
				buildeci_exe = VoiceToolkit.getFileURLPath(url);
			}
			else
			{
				buildeci_exe = VoiceToolkit.alternatePlatformParser(buildeci_url);
			}

			String cmdLine = buildeci_exe +" \"" //$NON-NLS-1$
							 + fname + "\" "  //$NON-NLS-1$
							 + locale.toString();
			// The no-console launcher comes first and the whole buildeci command line is the
			// second element, quoting fname so that paths with spaces stay one argument.
			String[] command = { VoiceToolkit.getNoConsolePath(), cmdLine }; 
			
			p = VoiceToolkit.exec(command);
			try {
					i = p.waitFor( );
			}
			catch ( InterruptedException ie ) { 
				Log.log(this, ie);
				return false;}
			i = p.exitValue( );
		} catch ( Exception rt ) {Log.log(this, rt); return false;}
		try {
			// Refreshes the workspace so Eclipse sees the files buildeci wrote; refresh failures
			// are ignored.
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE,null);
		}catch (Exception e){}
		
		// The error is added without checking MAX_ERROR. The callers reach this point with index
		// at 0, so it lands in slot 0.
		if (i!= 0)
		{
			error[index] = new VoiceToolkitError(
					ECIManagerPlugin.getResourceString("ECIVisitor.errorCannotBuild") , 
					0, 
					"");
			index++;		
			return false;
		}
		if (dctFile != null)
		{
			// After a .dct build, a zero exit code alone is not enough: the .eci next to the
			// source must also exist on disk.
			String tmpname = fname.substring(0, fname.lastIndexOf('.'));
			File ecifile = new File(tmpname + ".eci");  //$NON-NLS-1$
			if (!ecifile.exists())
			{
				error[index] = new VoiceToolkitError(
						ECIManagerPlugin.getResourceString("ECIVisitor.errorCannotBuild") , 
						0, 
						"");
				index++;		
				return false;
			}	
		}
		return true;
	}
	
	/**
	 * When the AIX_BUILD preference is on, it puts a copy of the .dct that sits beside eciFile
	 * into a dictAIX subfolder. For AP locales it does this by running dictswap, and for other
	 * locales by a plain workspace copy. eciFile must already be set by processECI.
	 */
	private boolean runDictswap( )
	{
			//check if aix building is requested
			//Default building is to aix
			boolean aix_build = true;
			// The preference is true when the plugin or its preference store is not available.
			if (VoiceToolkitPlugin.getDefault() != null)
			{
				//If the preference store doesn't exist, the default is assumed
				IPreferenceStore prefstore = ( (AbstractUIPlugin) VoiceToolkitPlugin.getDefault() ).getPreferenceStore();
				if (prefstore != null)
				{
					aix_build = prefstore.getBoolean("AIX_BUILD"); //$NON-NLS-1$
				}
				else
				{
					aix_build = true;
				}
			}
			if (aix_build && hasIBMECI)
			{
				//Create a dictAIX folder next to the eci file
				String fname = eciFile.getLocation().toOSString();
				// For example, C:\p\names.eci gives the folder C:\p.
				String path = fname.substring(0,fname.lastIndexOf(File.separatorChar));
				String dictAIX_s = path + File.separator + "dictAIX"; //$NON-NLS-1$ //$NON-NLS-2$
				String eciname_s = eciFile.getName().substring(0, eciFile.getName().lastIndexOf('.')) + ".dct"; //$NON-NLS-1$
				File dictAIX_f = new File(dictAIX_s);
				// mkdir creates only the last folder; the parent already exists because the .eci
				// file is in it. Errors are ignored, and a later step fails instead.
				if (!dictAIX_f.isDirectory())
				{
					try{
						dictAIX_f.mkdir();
						//Refresh the workspace
						ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE,null);
					}
					catch (Exception e)
					{}
				}
				//Only run dictswap for AP locales
				if (VoiceToolkitPlugin.isLocaleAP( locale ) )
				{
					try
					{
						Runtime r = Runtime.getRuntime();
						// The source is the .dct beside the .eci and the target has the same name
						// inside dictAIX; for example, C:\p\names.dct goes to
						// C:\p\dictAIX\names.dct.
						String src = path + File.separator + eciname_s;  //$NON-NLS-1$
						String dst = dictAIX_s + File.separator + eciname_s;  //$NON-NLS-1$
						String dictswap_exe = null;
						URL url = null;
						try {
							url = Platform.resolve(new URL("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/x86/dictswap.exe")); //$NON-NLS-1$
						}
						catch ( Exception e ) {
							e.printStackTrace();
						}
						if (url != null && url.getProtocol().equals("file")) //$NON-NLS-1$
						{
							dictswap_exe = VoiceToolkit.getFileURLPath(url);
						}
						else
						{
							dictswap_exe = VoiceToolkit.alternatePlatformParser("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/x86/dictswap.exe"); //$NON-NLS-1$
						}
						
						// Both paths are quoted so that spaces in the project location stay inside
						// one argument.
						String cmdLine = dictswap_exe + " \"" //$NON-NLS-1$
							 + src + "\" \"" + dst + "\"";  //$NON-NLS-1$  //$NON-NLS-2$				
						String[] command = { VoiceToolkit.getNoConsolePath(), cmdLine }; 
						Process p = VoiceToolkit.exec(command);
						try {
							// dictswap's exit code is not checked; only an interrupt or an
							// exception while launching makes this method return false.
							p.waitFor();
						}
						catch (InterruptedException ie) {
							Log.log(this, ie);
							return false; }
					}
					catch (Exception e)
					{
						//If the dictionary swap fails, the dct is not copied to dictAIX
						Log.log(this, e);
						return false;
					}				
					try {
						ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE,null);
					}
					catch (Exception e)
					{
						return false;
					}
				}//end if AP
				else //non-AP locales
				{
					//We need to copy the dct file into the dictAIX
					IContainer folder = eciFile.getParent();
					// The .dct is looked up in the same container as the .eci, with the name taken
					// from eciFile.
					IResource dctResource = folder.getFile(new Path(eciname_s));
					IFile eclipseResoure = folder.getFolder(new Path("dictAIX")).getFile(eciname_s);  //$NON-NLS-1$
					try
					{	
						if ( eclipseResoure.exists() )
						{	
							// The Eclipse copy does not overwrite an existing resource, so any
							// earlier copy in dictAIX is deleted first.
							eclipseResoure.delete( true, null );
						}
						
						//Copy dctResource to eclipseResource
						dctResource.copy(eclipseResoure.getFullPath(), true, null);
					}
					catch ( CoreException e  )
					{
						//Copy failures are ignored
					}
				}
			}
	
		return true;
	}


	/**
	 * Used for a full traversal. A resource without an extension returns true so that its children
	 * are visited. An .eci always runs processECI, and a .dct runs processDCT only when no
	 * matching .eci exists on disk.
	 */
	public boolean visit( IResource resource ) throws CoreException
	{
		if (resource.getFileExtension() == null)
		{
			return true;
		}		
		if ( resource.getType() == IResource.FILE )
		{	
			if ( resource.getFileExtension( ).equalsIgnoreCase( "eci" ) )
			{
				 Log.log( this, "ECI File Resource: " + resource.getLocation().toOSString() );
				 return processECI( resource );
			}
			if ( resource.getFileExtension( ).equalsIgnoreCase( "dct" ) )
			{
				
				// Swaps the extension in the same way as processDCT, so the check here and the one
				// in processDCT look at the same .eci path.
				String eciname = resource.getProjectRelativePath().toOSString();
				int dotpos = eciname.lastIndexOf('.');
				eciname = eciname.substring(0,dotpos);
				eciname = eciname + ".eci";
				
				IResource eciResource = resource.getProject().getFile(eciname);
				File tmpFile = new File(eciResource.getLocation().toOSString());
				//check if eci exists
				boolean exists = tmpFile.exists();
			
				//Only process the DCT if the matching .eci doesn't exist
				if (exists == true)
					return true;
				
				Log.log( this, "DCT File Resource: " + resource.getLocation().toOSString() );
				return processDCT( resource );
			}
		}
		return true;
	}
	
	
	/**
	 * Used for incremental builds: added or changed .eci and .dct files are processed, and removed
	 * ones are only logged. Unlike the full visit, a .dct is passed to processDCT even when its
	 * .eci exists, and processDCT then shows its warning.
	 */
	public boolean visit ( IResourceDelta delta ) throws CoreException
	{
		IResource resource = delta.getResource();	
		// This local holds the resource kind and hides the marker-type field of the same name
		// inside this method.
		int type = resource.getType();

		Log.log(this, resource.getFileExtension() );
		
		// Folders and projects usually have no extension, so they return true here and their child
		// deltas are still visited.
		if (resource.getFileExtension() == null)
		{
			return true;
		}		

		switch (delta.getKind()) {
			case IResourceDelta.ADDED :
				Log.log(this, "IResourceDelta Added: " + resource);
				
				if ( type == IResource.FILE )
				{	
					if ( resource.getFileExtension( ).equalsIgnoreCase( "eci" ) )
					{
						Log.log( this, "ECI File Resource Added: " + resource.getLocation().toOSString() );
						return processECI( resource );
					}
					if ( resource.getFileExtension( ).equalsIgnoreCase( "dct" ) )
					{
						Log.log( this, "DCT File Resource Added: " + resource.getLocation().toOSString() );
						return processDCT( resource  );
					}
				}
				break;
			case IResourceDelta.REMOVED :
				Log.log(this, "IResourceDelta Removed: " + resource);
				break;
			case IResourceDelta.CHANGED :
				// handle changed resource
				Log.log(this, "IResourceDelta Changed: " + resource);
				
				if ( type == IResource.FILE )
				{	
					if ( resource.getFileExtension( ).equalsIgnoreCase( "eci" ) )
					{
						Log.log( this, "ECI File Resource Changed: " + resource.getLocation().toOSString() );
						return processECI( resource );
					}
					if ( resource.getFileExtension( ).equalsIgnoreCase( "dct" ) )
					{
						Log.log( this, "DCT File Resource Changed: " + resource.getLocation().toOSString() );
						return processDCT( resource );
					}
				}
				break;	
		}
		return true;
	}

}
