/*
 * Creates a new SRGXML grammar file in the workspace and fills it by building a temporary JSGF
 * grammar from the word list or the file name entered on the second page, then converting that
 * grammar to SRGXML. performFinish has the first page create the file and passes its workspace
 * path to performToSRGXML. It then refreshes the resource and opens it in an editor. Both page
 * fields are set in addPages and read at finish, so addPages must run first. Conversion errors are
 * only printed, so the caller never learns of them.
 */
package com.ibm.voicetools.grammar.srgxml.wizards.newfile;

import com.ibm.voicetools.grammar.converter.GrammarJSGF;
import com.ibm.voicetools.grammar.converter.GrammarSRGXML;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;
import com.ibm.voicetools.grammar.abnf.ide.ConvertTo;
import com.ibm.voicetools.grammar.abnf.ide.ToJSGF;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.sed.wizards.newfile.VoiceNewFileResourceWizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class SRGXMLNewFileResourceWizard extends VoiceNewFileResourceWizard {
	protected SRGXMLFileCreationPage mainPage;
	protected ToJSGF jsgfPage;
	

/**
 * Reads the JSGF file in the plugin's current encoding, copies its data into an SRGXML grammar and
 * writes that to out. It flushes out but does not close it, so the caller still owns the writer.
 */
public void convertToSRGXML(File grammarFile, OutputStreamWriter out) {
	
	GrammarJSGF grammar = new GrammarJSGF();
	GrammarSRGXML tmpGram=new GrammarSRGXML();
	int exitCode = 0;
	InputStreamReader inFile=null;
		
	try {
		// get and retain default encoding
		String encoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();

		inFile = new InputStreamReader(new FileInputStream(grammarFile), encoding);
		grammar.read(inFile, false);
		
		tmpGram.copyData(grammar);

		tmpGram.write(out);
		
		inFile.close();
		out.flush();
	}
	
	catch (UnsupportedEncodingException e) {
		exitCode=1;
		String sMessage="Problems Getting the Encoding\n" + e.getMessage();
		System.err.println(sMessage);
		e.printStackTrace();
		
	} catch (FileNotFoundException e) {
		exitCode=1;
		String sMessage="Problems Opening File\n" + e.getMessage();
		System.err.println(sMessage);
		e.printStackTrace();
	} catch (Exception e) {
		exitCode=1;
		String sMessage="System Problem\n" + e.getMessage();
		System.err.println(sMessage);
		e.printStackTrace();
		
	}
	// Closes the reader again so it is released even when an exception skipped the close inside
	// the try. A second close after success is harmless for a reader.
	if (inFile != null) {
		try {
			inFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	return;
}

// Builds a JSGF grammar from the word list or file given on the JSGF page and writes it as SRGXML to the new file
public void performToSRGXML(IPath path) {
	Vector wlistVec=new Vector();
	String listString[]={""};
	String confPath=null;
	// Both \n and \r are delimiters, so each line of the word list becomes one token and blank
	// lines vanish. For example, "yes\r\n\r\nno" gives the tokens "yes" and "no".
	String list="\n\r";
	OutputStreamWriter sOut=null;
	
	IPath loc = Platform.getLocation();
	// Joins the workspace root with the file's full workspace path to get its OS path. For
	// example, root /ws and path /proj/g.grxml give /ws/proj/g.grxml.
	String locWithPath = loc.toOSString()+path.toOSString();
	
	StringTokenizer st2=new StringTokenizer(jsgfPage.wlist,list);
	
	// The word list takes precedence over the file name. If both are empty, nothing is written and
	// the new file keeps what createNewFile gave it.
	if (jsgfPage.wlist.length()>0) 	{
			StringTokenizer st = new StringTokenizer(jsgfPage.wlist,list);
			
			while(st.hasMoreTokens()) {
				wlistVec.add(st.nextToken());
			}
			
			String gList[]=(String[]) wlistVec.toArray(listString);
			
			try{
				File inFile=new ConvertTo().CreateJSGF(jsgfPage.rname,confPath,gList);
				File outFile=new File(locWithPath);
				sOut=new OutputStreamWriter(new FileOutputStream(outFile));
				convertToSRGXML(inFile,sOut);
				sOut.close();
				// The temporary JSGF file is deleted only after conversion and the writer's close
				// have both completed.
				inFile.delete();
			}catch (IOException e) {
				String sMessage="Problems Opening File\n" + e.getMessage();
				System.err.println(sMessage);
				e.printStackTrace();
			}
	}
	else if (jsgfPage.fname.length()>0)	{
			try{
				System.out.println("wlist = "+jsgfPage.wlist);
				// Same conversion, but the JSGF grammar is built from the named file instead of
				// the word list.
				File inFile=new ConvertTo().CreateJSGF(jsgfPage.rname,confPath,jsgfPage.fname);
				File outFile=new File(locWithPath);
				sOut=new OutputStreamWriter(new FileOutputStream(outFile));
				convertToSRGXML(inFile,sOut);
				sOut.close();

				inFile.delete();
			}catch (IOException e) {
				String sMessage="Problems Opening File\n" + e.getMessage();
				System.err.println(sMessage);
				e.printStackTrace();
		}
	}
	
}

	protected String editorUniqueGetPluginId() {
		return "com.ibm.voicetools.grammar.srgxml";
	}

	/**
	 * The order of the addPage calls sets the wizard flow: file name and location first, then the
	 * JSGF source.
	 */
	public void addPages() {
		mainPage = new SRGXMLFileCreationPage("newFilePage1", workbench, getSelection(),
				SRGXMLFileCreationPage.SRGXML_MODE);
		mainPage.setTitle(SRGXMLResourceHandler.getString("NewSRGXMLFileCreationWizard.title")); //$NON-NLS-1$
		mainPage.setDescription(SRGXMLResourceHandler.getString("NewSRGXMLFileCreationWizard.description")); //$NON-NLS-1$
		
		//Code to add wizard page
		jsgfPage = new ToJSGF("Page2",SRGXMLResourceHandler.getString("NewSRGXMLFileCreationWizard.tojsgftitle"),null,true);
		jsgfPage.setTitle(SRGXMLResourceHandler.getString("NewSRGXMLFileCreationWizard.title"));
		jsgfPage.setDescription(SRGXMLResourceHandler.getString("NewSRGXMLFileCreationWizard.description"));
		// A wizard needs to know about all the pages in advance.
		addPage(mainPage);
		addPage(jsgfPage);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		this.workbench = workbench;
		setWindowTitle(editorUniqueGetWindowTitle());
		setNeedsProgressMonitor(true);
	}

	public boolean performFinish() {
		// A false result from the first page ends finish and keeps the wizard open.
		if (!mainPage.finish()) {
			return false;
		}
		
		IFile f = mainPage.createNewFile();
		if (f == null) {
			return false;
		}
		// Fill the new file with the SRGXML grammar, then open it in the editor
        performToSRGXML(f.getFullPath());
		try {
			// The content was written through java.io, outside the workspace, so the resource is
			// refreshed before it is revealed and opened. DEPTH_ZERO refreshes only this file.
			f.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		selectAndReveal(f);
		IWorkbenchWindow activeWorkbenchWindow = getWorkbench()
				.getActiveWorkbenchWindow();
		try {
			IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
			if (page != null) {
				IDE.openEditor(page, f).doSave(null);
			}
		} catch (PartInitException e) {
			String sMessage="Problems Opening Editor\n" + e.getMessage();
			System.err.println(sMessage);
			e.printStackTrace();
		}
		// Returns true even when conversion or opening the editor failed, because those steps only
		// log their errors.
		return true;
	}
	
	protected String editorUniqueGetWindowTitle() {
		return SRGXMLResourceHandler.getString("NewSRGXMLFileCreationWizard.windowtitle"); //$NON-NLS-1$
	}

	protected String editorUniqueGetIcon() {
		return "icons/SRGXMLNewFile.gif"; //$NON-NLS-1$
	}

}
