/*
 * Builds a lexicon file from the word list of the one grammar selected in the grammar table. run
 * reads the selected row's compiled grammar and hands its word map to createLexiconFile, which
 * asks once for a .lxml save path and confirms before overwriting an existing file.
 * writeLexiconFile flattens the map into one Lexicon entry per word and phone string, settles a
 * parent shell, and writes through a LexiconWriter. It writes inside a forked progress dialog when
 * a workbench is running and directly otherwise; in the dialog path a nonzero writer code becomes
 * an error dialog.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems.grammarTest.actions;

import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.GrammarTestTabItem;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.LexiconWriter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action that creates a lexicon file from the words of the selected grammar.
 *
 */
public class CreateLexiconAction extends Action
{
	private GrammarTestTabItem tabItem = null;
	/**
	 * Parent for dialogs, taken from the tab at construction; writeLexiconFile fills it from the
	 * workbench when it is still null.
	 */
	private Shell shell = null;

	public CreateLexiconAction(GrammarTestTabItem tabItem)
	{
		super();
        this.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.lexicon"));
		this.tabItem = tabItem;
		shell = tabItem.getShell();
	}

	public void run()
	{
		Table table = tabItem.getGrammarTableViewer().getTable();
		TableItem[] items = table.getSelection();

		// Get selected tablerow data
		if(items.length == 1){
			// Only a single selected row is handled; with none or several selected, nothing
			// happens. The row's "package" data must be an ICompiledGrammar, whose word map keys
			// each word to an array of phone strings.
			ICompiledGrammar element = (ICompiledGrammar)items[0].getData("package"); //$NON-NLS-1$
			createLexiconFile(shell, element.getPKGWords());
		}
	}

	/**
	 * The shell parameter shadows the field, so a fallback Shell created here is not seen by
	 * writeLexiconFile.
	 */
	private void createLexiconFile(Shell shell, HashMap words){
		Log.log(this, "creating Lexicon File "); //$NON-NLS-1$

		String filePath = null;
		boolean noFileName = true;
		int i=0;
		if (shell == null) shell = new Shell();
		while (noFileName) {
			FileDialog fileChooser = new FileDialog(shell,SWT.SAVE);
			fileChooser.setFilterExtensions(new String[]{"*.lxml"}); //$NON-NLS-1$
			fileChooser.open();
			String fileName = fileChooser.getFileName();
			// A cancelled dialog or an empty name leaves no file written.
			if (fileName != null && !fileName.equals("")) { //$NON-NLS-1$
				    filePath = fileChooser.getFilterPath() + File.separator + fileName; //$NON-NLS-1$
					// For an existing file the user must confirm; answering no writes nothing.
					if((new File(filePath)).exists()) {
						if(MessageDialog.openQuestion(null, null, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.overwriteFile"))) { //$NON-NLS-1$
							writeLexiconFile(filePath, words);
							noFileName = false;
						}	
					} else {
						writeLexiconFile(filePath, words);
						noFileName = false;
					}
			} 
			// the dialog is shown only once
			noFileName = false;
		}	
	}
	
	private void writeLexiconFile(String fileSpec, HashMap words) {
		Log.log(this, "writing Lexicon File: " + fileSpec); //$NON-NLS-1$
		
		// count the words and phones
		  Lexicon [] lexicons = null;
		  String [] writeOutArray = null;
		  int numElements = 0;
		  // The first pass sums the array lengths so the Lexicon array is sized exactly; for
		  // example {yes=[a,b], no=[c]} gives 3 entries.
		  Iterator wordsIterator = words.keySet().iterator();
		  while (wordsIterator.hasNext())
		  {
			  numElements += ((String [])words.get(wordsIterator.next())).length;
		  }
		  lexicons = new Lexicon[numElements];
		  LexiconWriter lexW = LexiconWriter.getWriter(new LexiconManager(), "ASR"); //$NON-NLS-1$
		  // copy the words and phones into lexicons
		  int ll=0;
		  wordsIterator = words.keySet().iterator();
		  while (wordsIterator.hasNext())
		  {
			  String word = (String)wordsIterator.next();
			  String [] array = (String [])words.get(word);
			  for (int ii=0; ii<array.length; ii++)
			  {
				  // One entry per word and phone string, filled in the map's iteration order, so
				  // ll ends equal to numElements.
				  Lexicon lexicon = new Lexicon(word, array[ii], 
			              16);
				  lexicons[ll++] = lexicon;
			  }
		  }
		    	
	      IWorkbench workbench = null;
	      // getWorkbench throws when no workbench is running; the empty catch leaves workbench
	      // null, which selects the direct write below.
	      try {
	        workbench = PlatformUI.getWorkbench();
	      } catch (Exception e) {}
	      
	      // Each branch assigns the shell only if it is still null: the active window's shell,
	      // else the display's active shell, else a new Shell when no display exists.
	      if (workbench != null) {
  	        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
          	if (window != null) {
          		if (shell == null) shell = window.getShell();
          	}
          	else
      	    {
         		Display display = Display.getCurrent();
      	        if (display==null) display = Display.getDefault();
      	        if (display==null) {
      	        	if (shell == null) shell = new Shell();
      	        } else {
      	        	if (shell == null) shell = display.getActiveShell();
      	        }
      	    }	    	    
	      }
          
	      if (workbench != null) {
	    	  // Run with a progress dialog when a workbench is available
	    	  class DoWriteToFile implements IRunnableWithProgress {
    	    	private LexiconWriter lexW;
    	    	private String fileSpec;
    	    	private Lexicon [] lexicons;
    	    	public DoWriteToFile(LexiconWriter lexW, String fileSpec, Lexicon [] lexicons)
    	    	{
    	    		this.lexW = lexW;
    	    		this.fileSpec = fileSpec;
    	    		this.lexicons = lexicons;
    	    	}
  	    	    /**
  	    	     * A nonzero writer code is wrapped in an InvocationTargetException so pm.run
  	    	     * rethrows it to the caller with the writer's message.
  	    	     */
  	    	    public void run(IProgressMonitor monitor) throws InvocationTargetException
  	    	    {
  	    		      int rc = doWriteLexiconFile(lexW, fileSpec, lexicons, monitor);
  	    		      if (rc != 0) throw new InvocationTargetException(new Exception(lexW.getErrorMessage(rc)));
  	    	    }
  	    	  };	    	  
	    	  DoWriteToFile runWithProgress = new DoWriteToFile(lexW, fileSpec, lexicons);
	    	  ProgressMonitorDialog pm = new ProgressMonitorDialog(shell);
	          try {
	            // fork=true runs the write off the UI thread, and cancelable=false hides the
	            // cancel button. Write failures arrive as InvocationTargetException and are
	            // printed and shown to the user.
	            pm.run(true, false, runWithProgress);
	          } catch (InvocationTargetException e) {
	            e.printStackTrace();
	            MessageDialog.openError(shell, lexW.getErrorMessageTitle(), e.getTargetException().getMessage());
	          } catch (InterruptedException e) {
	            e.printStackTrace();
	          }
	      } else { // Run without a progress bar
	    	  // Without a workbench no monitor is passed, so doWriteLexiconFile skips all progress
	    	  // calls.
	    	  doWriteLexiconFile(lexW, fileSpec, lexicons, null);
	      }
	    
	}

	/**
	 * Returns the writer's code, 0 meaning success. A monitor that is already cancelled returns 0
	 * without writing; the task uses IProgressMonitor.UNKNOWN, so the dialog shows indeterminate
	 * progress until done is called.
	 */
	private int doWriteLexiconFile(LexiconWriter lexW, String fileSpec, Lexicon [] lexicons, IProgressMonitor monitor) {
      if (monitor != null) {
  		  if (monitor.isCanceled()) return 0;
  		  monitor.beginTask(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.creatingLexicon"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
        }  			
		  // write the Lexicon data
		  int rc = lexW.writePronunciationToFile(lexW.getLocale(), fileSpec, lexicons, 1);
		  if (monitor != null) {
			  monitor.done();
		  }
		  return rc;
	}
}
