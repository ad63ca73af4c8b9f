/*
 * Creates a new ABNF grammar file in the workspace from a rule name and a set of words. The first
 * page creates the empty workspace file. The second page (jsgfPage) supplies a rule name and
 * either a typed word list or the path of a word file. On finish, a progress runnable has
 * ConvertTo write a temporary JSGF grammar, reads that grammar through GrammarJSGF, copies it into
 * GrammarABNF and writes the ABNF text over the new file. The wizard then refreshes and opens the
 * file and marks it as not compiled. The `file` field carries the created file from performFinish
 * into the runnable, so it must be set before the runnable starts.
 */
package com.ibm.voicetools.grammar.abnf.ide;

import com.ibm.voicetools.grammar.abnf.srceditor.ABNFSEFPlugin;
import com.ibm.voicetools.grammar.converter.GrammarABNF;
import com.ibm.voicetools.grammar.converter.GrammarJSGF;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

public class ABNFGrammarNewFileResourceWizard extends BasicNewFileResourceWizard {
	/**
	 * Creates the workspace file; its finish() must succeed before createNewFile() is called.
	 */
	private WizardNewABNFGrammarFileCreationPage mainPage;

 	private IWorkbench workbench;
  	/**
  	 * Its wlist, fname and rname strings decide which conversion path performToABNF takes.
  	 */
  	private ToJSGF jsgfPage;  
 	
	static File outf;

	/**
	 * Null until performFinish assigns it; getRunnable, real_finish and performToABNF all read it
	 * afterwards.
	 */
	private IFile file;

   	public ABNFGrammarNewFileResourceWizard() {
		super();
	}

	public void addPages() {
		this.mainPage = new WizardNewABNFGrammarFileCreationPage("newFilePage1",
											  workbench, 
											  getSelection());
		mainPage.setTitle(
			ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.title")); //$NON-NLS-1$
		mainPage.setDescription(
			ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.description")); //$NON-NLS-1$

		jsgfPage = new ToJSGF("Page1", "SRGABNFFormat File", null, true );
		// The second page reuses the first page's title and description resources; the order of
		// the addPage calls sets the page order.
		jsgfPage.setTitle(ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.title"));
		jsgfPage.setDescription(ABNFSEFPlugin.getResourceString("NewABNFFileCreationWizard.description"));

		addPage(mainPage);
		addPage(jsgfPage);
	}

	/**
	 * Initialize the passed in structured selection with the workbench and
	 * current selection from the workbench. 
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		// super.init stores the selection that addPages later reads through getSelection().
		super.init(workbench, currentSelection);
		
		// Kept so addPages can pass it to the main page's constructor.
		this.workbench = workbench;
		
		setWindowTitle(ABNFSEFPlugin.getResourceString(
				"NewABNFFileCreationWizard.windowtitle")); //$NON-NLS-1$
		// Needed because performFinish runs the conversion through getContainer().run, which
		// reports to this monitor.
		setNeedsProgressMonitor(true); 
	}

	/*
	 * @see BasicNewResourceWizard#initializeDefaultPageImageDescriptor()
	 */
	protected void initializeDefaultPageImageDescriptor() {
		// The image is resolved against the bundle root; on a MalformedURLException no default
		// page image is set.
		try {
			Plugin plugin = ABNFSEFPlugin.getInstance();
			URL pluginURL = plugin.getBundle().getEntry("/");
			URL newFileURL = 
			new URL(pluginURL, "newFileEditor.gif");

			System.out.println("****URL"+pluginURL.toString());

			ImageDescriptor desc = ImageDescriptor.createFromURL(newFileURL);
			setDefaultPageImageDescriptor(desc);
		} catch (MalformedURLException e) {
		}
	}
	/**
	 * Parses the JSGF file at il in the workspace encoding, copies the grammar into ABNF form and
	 * writes it to ol. ol is left open for the caller to close. Errors are printed to standard
	 * error rather than thrown, so the caller cannot tell whether anything was written.
	 */
	public void convertToABNF(File il, OutputStreamWriter ol) {

		GrammarJSGF sgr = new GrammarJSGF();
		GrammarABNF dgr = new GrammarABNF();
		int encp = 0;
		InputStreamReader fi = null;

		try {

			String myEncoding =
				VoiceToolkitPlugin.getDefault().getCurrentEncoding();

			fi =
                new InputStreamReader(new FileInputStream(il),myEncoding);

			sgr.read(fi,false);
			dgr.copyData(sgr);

			dgr.write(ol);
			fi.close();

		} catch (java.io.UnsupportedEncodingException ue) {
			encp = 1;
			String eerr = "Problems Getting the Encoding\n" + ue.getMessage();

			System.err.println(eerr);
			ue.printStackTrace();
		} catch (java.io.FileNotFoundException fe) {
			encp = 1;
			String eerr = "Problems Opening File\n" + fe.getMessage();

			System.err.println(eerr);
			fe.printStackTrace();
		} catch (Exception fe) {
			encp = 1;
			String eerr = "System Problem\n" + fe.getMessage();

			System.err.println(eerr);
			fe.printStackTrace();
		} finally {
			// Closes the reader on the failure paths as well, where the close inside the try was
			// never reached.
			if (fi != null) {
				try {
					fi.close();
				} catch (java.io.IOException ce) {
				}
			}
		}

		return;
	}

	/**
	 * Picks one source by priority: a non-empty typed word list first, then a non-empty word-file
	 * path, then the rule name alone, which gives a header-only grammar. If all three are empty,
	 * nothing is written and the file keeps what the main page created. The output replaces the
	 * file through its filesystem path, and the temporary JSGF file is deleted after conversion.
	 */
	public void performToABNF(IFile inpfil) {

		Vector vl = new Vector();
		String[] ds = { "" };

		String charSet = null;
		File outputFile = null;
		File outpfil = null;
		StringTokenizer sn = null;
		OutputStreamWriter ol = null;
		String deli = "\n\r";
		String fName = "";

		Platform.getLocation();
		// Writing through java.io bypasses the workspace, which is why performFinish calls
		// refreshLocal afterwards.
		fName = inpfil.getLocation().toOSString();

		sn = new StringTokenizer(jsgfPage.wlist, deli);

		if (jsgfPage.wlist.length() > 0) {
			// Consecutive delimiters collapse, so blank lines are dropped: "yes\r\n\r\nno" yields
			// the two words "yes" and "no".
			sn = new StringTokenizer(jsgfPage.wlist, deli);
			while (sn.hasMoreTokens())
				vl.add(sn.nextToken());

			// With exactly one word it is stored into ds itself; with more, toArray allocates a
			// larger array.
			ds = (String[]) vl.toArray(ds);

			try {

				outputFile = (new ConvertTo()).CreateJSGF(jsgfPage.rname, null, ds);
				outpfil = new File(fName);
				ol =
					new OutputStreamWriter(
						new FileOutputStream(outpfil));

				convertToABNF(outputFile, ol);
				ol.close();
				outputFile.delete();

			} catch (java.io.IOException fe) {
				String eerr = "Problems Opening File\n" + fe.getMessage();

				System.err.println(eerr);
				fe.printStackTrace();
			}

		} else {
			if (jsgfPage.fname.length() > 0) {

				try {

					outputFile =
						(new ConvertTo()).CreateJSGF(
							jsgfPage.rname,
							null,
							jsgfPage.fname);

					outpfil = new File(fName);
					ol =
						new OutputStreamWriter(
							new FileOutputStream(outpfil));

					convertToABNF(outputFile, ol);
					ol.close();
					outputFile.delete();

				} catch (java.io.IOException fe) {
					String eerr = "Problems Opening File\n" + fe.getMessage();

					System.err.println(eerr);
					fe.printStackTrace();
				}

			} else {
				// Only the rule name is given, so the temporary grammar holds just the header and
				// an empty public rule.
				if (jsgfPage.rname.length() > 0) {
					charSet = null;
					try {

						outputFile =
							(new ConvertTo()).CreateJSGF(
								jsgfPage.rname,
								charSet);
						outpfil = new File(fName);
						ol =
							new OutputStreamWriter(
								new FileOutputStream(outpfil));

						convertToABNF(outputFile, ol);
						ol.close();
						outputFile.delete();

					} catch (java.io.IOException fe) {
						String eerr = "Problems Opening File\n" + fe.getMessage();

						System.err.println(eerr);
						fe.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The task is begun with 3 units; real_finish reports 1 and then 2, which adds up to that
	 * total.
	 */
	public IRunnableWithProgress getRunnable(){
		return new IRunnableWithProgress(){
			public void run( IProgressMonitor monitor ) 
				throws InvocationTargetException, InterruptedException {
					IProgressMonitor usedMonitor = monitor;
					if ( monitor == null )
						usedMonitor = new NullProgressMonitor();

					usedMonitor.beginTask( file.getName(), 3 );
					
					real_finish( usedMonitor );
			}
		};		
				
	}
	
    /**
     * The order matters: create the file, convert into it, refresh so the workspace sees the new
     * contents, open the editor, set the not-compiled property, then touch the file. Failures
     * after file creation are only printed, and the method still returns true.
     */
    public boolean performFinish()
    {
    	if (!mainPage.finish()) {
			return false;
		}
		file = mainPage.createNewFile();
	
		if (file == null) {
			return false;
		}
		try{
			// Runs the conversion forked into a non-UI thread and without cancel support; it
			// blocks until the runnable ends.
			getContainer().run( true, false, getRunnable() );
		} catch ( InvocationTargetException e){
			 e.printStackTrace();
		} catch ( InterruptedException e ) {
			e.printStackTrace();
		}

		try {
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (org.eclipse.core.runtime.CoreException ce) {
			ce.printStackTrace();
		}

		IWorkbenchWindow dwindow = getWorkbench().getActiveWorkbenchWindow();
		try {
			IWorkbenchPage page = dwindow.getActivePage();
			if (page != null) {
				org.eclipse.ui.ide.IDE.openEditor(page, file);
			}
		} catch (PartInitException e) {
			String err = "Problems Opening Editor\n" + e.getMessage();
			System.err.println(err);
			e.printStackTrace();
			
		}
		
		// Writes "false" under the key that ABNFPropertyPage reads, so the page shows the disable
		// option for a new file.
		initializeGrammarFile(file);
		
		try {
			// Updates the file's modification stamp so that listeners see a change after the
			// property is set.
			file.touch(null);
		} catch (org.eclipse.core.runtime.CoreException ce) {
			String err = "Problems Opening Editor\n" + ce.getMessage();
			System.err.println(err);
			ce.printStackTrace();
		}
		
		
		return true;

	}
	public void real_finish( IProgressMonitor montior ) {

		montior.worked( 1 );
		
		performToABNF( file );

		montior.worked( 2 );		
		selectAndReveal(file);

		montior.done();
	}

	
	/**
	 * Uses the same key as ABNFPropertyPage: the plugin's symbolic name plus
	 * "compiledGrammarProperty". A failure is logged and not rethrown.
	 */
	public void initializeGrammarFile(IFile file){
		QualifiedName key = new QualifiedName(
			ABNFSEFPlugin.getInstance().getBundle().getSymbolicName(), 
			"compiledGrammarProperty");
		
		try { 	
			file.setPersistentProperty( key, "false");
		} catch ( Exception e ){
			Log.log(this, e);
			Log.log(this, "err: couldn't initialize grammar compiler key");
		}
	}

		
	
}
