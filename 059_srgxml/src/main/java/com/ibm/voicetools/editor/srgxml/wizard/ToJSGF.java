/*
 * A wizard page collects a rule name plus either a text-file path or a typed word list, and keeps
 * the page's completion state and error message in step with what is entered. createControl wraps
 * the page in a titled group, setFormLayoutJSGF installs a FormLayout and calls setFields, and
 * setFields builds the widgets and attaches listeners. Each edit, radio click or browse runs
 * performok, and its boolean result drives setPageComplete. The radio handlers enable exactly one
 * input source, and performok validates whichever one is enabled. performok reads the widgets, so
 * setFields must run before any call to it.
 */
package com.ibm.voicetools.editor.srgxml.wizard;

import com.ibm.voicetools.editor.Logger;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;
import com.ibm.voicetools.ide.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

public class ToJSGF extends WizardPage {

	  /**
	   * rname, fname and wlist are reloaded from the widgets by performok; whichever source is not
	   * being validated is reset to "".
	   */
	  String rname = new String();
	  /**
	   * Receives the untrimmed rule-name text on every performok call, before any validation.
	   */
	  String rootRule = null;
	  String fname = new String();
	  String wlist = new String();
	  String name = null;
	  Label statusLabel = null;
	  Text ruleName;
	  Text textFile;
	  Text fileName;
	  Text wordList;
	  Label ruleNameLbl;
	  Button fileNameButton;
	  Button fileRadioButton;
	  Button textRadioButton;
	  static final int line2offset = 15;



	  public ToJSGF(String pageName, String title, ImageDescriptor titleImage)
	  {
	    super(pageName, title, titleImage);
	  }

	  /**
	   * Passes only pageName to WizardPage, and when ruleWizard is true marks the page complete at
	   * once.
	   */
	  public ToJSGF(String pageName, String title, ImageDescriptor titleImage, boolean ruleWizard)
	  {
	    super(pageName);
	    if(ruleWizard)
	    {
	      setPageComplete(ruleWizard);
	    }
	  }

	  /**
	   * Checks the rule name first, so an invalid name sets the rule-name error and returns false
	   * before either source is examined. An empty rule name passes ruleNameVerification but then
	   * fails unless both sources are empty.
	   */
	  public boolean performok()
	  {
	    String s = new String();
	    rname = ruleName.getText();
	    rootRule = rname;
	    fname = fileName.getText();
	    wlist = wordList.getText();
	    if(!ruleNameVerification(rname))
	    {
	      setPageComplete(false);
	      setErrorMessage(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.ruleNameError"));
	      return false;
	    }
	    else
	    {
	      setErrorMessage(null);
	    }
	    // With no file path and no word list, the page counts as complete even if the rule name is
	    // empty; for example rule "", file "" and list "" all give true.
	    if(wlist.length() == 0 && fname.length() == 0 || wlist == null && fname == null)
	    {
	    	setPageComplete(true);
	    	return true;
	    }
	    // The page is marked incomplete first, so each early false return below leaves it
	    // incomplete.
	    setPageComplete(false);
	    // Reached only when some source text exists, so an empty rule name with a non-empty word
	    // list returns false here.
	    if(rname != null && rname.length() != 0)
	    {
	      s = rname.trim();
	      if(s.length() == 0)
	        return false;
	      rname = s;
	      // Enabled state, set by the radio handlers, selects which source is checked; text left
	      // in the disabled one is ignored. For example, a file path typed while word-list mode is
	      // on does not matter.
	      if(fileName.isEnabled())
	      {
	        fname = fileName.getText();
	        wlist = "";
	        if(fname == null || fname.length() == 0)
	          return false;
	        s = fname.trim();
	        if(s.length() == 0)
	          return false;
	        fname = s;
	        // Every line of the file is scanned; a line such as "yes; no" contains ';' and fails
	        // with the file error.
	        File textfile = new File(fname);
	        Vector v = new Vector();
	        String oneline = new String();
	        try {
	        	FileInputStream fis = new FileInputStream(textfile);
	        	InputStreamReader isr = new InputStreamReader(fis);
	        	BufferedReader br = new BufferedReader(isr);
	        	try {
	        		while((oneline = br.readLine()) != null)
	        		{
	        			if(invalidChar(oneline))
	        			{
	        				setErrorMessage(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.fileError"));
	        				return false;
	        			}
	        			// The error is cleared after each clean line, so a file whose lines are
	        			// all clean leaves no message.
	        			setErrorMessage(null);
	        		}
	        	} finally {
	        		// Closing in finally also runs on the early return for a bad line.
	        		br.close();
	        	}
	        } 
	        catch (FileNotFoundException e) 
		    {
			  Logger.logException("error opening SRGXML editor", e);
			  return false;
		    } 
		    catch (IOException e)
			{
			  Log.log(this, e);
			  e.printStackTrace();
			  return false;
			}
	      } else
	      if(wordList.isEnabled())
	      {
	        wlist = wordList.getText();
	        fname = "";
	        if(wlist == null || wlist.length() == 0)
	          return false;
	        // The whole multi-line text is checked at once, so one reserved character anywhere
	        // rejects the list.
	        if(invalidChar(wlist))
	        {
	          setErrorMessage(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.wordListError"));
	          return false;
	        } else
	        {
	          setErrorMessage(null);
	        }
	      }
	      // Reached after a clean file or word list; it is also reached when neither text field is
	      // enabled.
	      setPageComplete(true);
	      return true;
	    } else
	    {
	      return false;
	    }
	  }

	  /**
	   * True when the line contains any of ; { } ( ) * ? +.
	   */
	  private boolean invalidChar(String line)
	  {
	    if(in(line, ";{}()*?+"))
	      return true;
	    else
	      return false;
	  }

	  /**
	   * Returns true at the first character of target found anywhere in source; an empty target
	   * gives false.
	   */
	  private boolean in(String source, String target)
	  {
	    for(int i = 0; i < target.length(); i++)
	      if(source.indexOf(target.charAt(i)) >= 0)
	        return true;

	    return false;
	  }

	  /**
	   * A null result means the dialog was cancelled. Setting the text also fires the fileName
	   * modify listener, so performok runs there and then again here.
	   */
	  final void browseDialog()
	  {
	    FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
	    String fname = dlg.open();
	    if(fname != null && fname != "")
	    {
	      fileName.setText(fname);
	      fileName.setFocus();
	      setPageComplete(performok());
	    }
	  }

	  /**
	   * Switches to file mode: the path field and Browse button are enabled, the word list is
	   * locked, and the page is revalidated at once for the new mode.
	   */
	  final void fileRadioDialog()
	  {
	    fileName.setEditable(true);
	    fileName.setEnabled(true);
	    wordList.setEditable(false);
	    wordList.setEnabled(false);
	    fileNameButton.setEnabled(true);
	    fileName.setFocus();
	    setPageComplete(performok());
	  }

	  /**
	   * Mirror of fileRadioDialog: the word list is enabled and the path field and Browse button
	   * are disabled.
	   */
	  final void textRadioDialog()
	  {
	    wordList.setEditable(true);
	    wordList.setEnabled(true);
	    fileName.setEditable(false);
	    fileName.setEnabled(false);
	    fileNameButton.setEnabled(false);
	    wordList.setFocus();
	    setPageComplete(performok());
	  }

  	/**
  	 * Widgets start in file mode, with the word list disabled and the rule name preset from
  	 * resources. rname is captured before any listener exists, so setting the default text does
  	 * not trigger validation.
  	 */
  	public void setFields(Composite parent)
  	{
	    fileNameButton = new Button(parent, 12);
	    fileRadioButton = new Button(parent, SWT.RADIO);
	    textRadioButton = new Button(parent, SWT.RADIO);
	    fileName = new Text(parent, SWT.BORDER | SWT.SINGLE);
	    ruleName = new Text(parent, SWT.BORDER | SWT.SINGLE);
	    ruleNameLbl = new Label(parent, SWT.SHADOW_IN);
	    ruleNameLbl.setText(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.rulename"));
	    fileNameButton.setText(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.browse"));
	    fileRadioButton.setText(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.textfile"));
	    textRadioButton.setText(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.wordlist"));
	    wordList = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
	    ruleName.setFocus();
	    ruleName.setText(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.defaultRule"));
	    rname = ruleName.getText();
	    wordList.setEditable(false);
	    wordList.setEnabled(false);
	    fileRadioButton.setSelection(true);
	    ruleName.setFocus();
	    fileNameButton.addSelectionListener(new SelectionAdapter() {

	        public void widgetSelected(SelectionEvent event)
	        {
	          browseDialog();
	        }

	      }
	    );
	    fileRadioButton.addSelectionListener(new SelectionAdapter() {

	        public void widgetSelected(SelectionEvent event)
	        {
	          fileRadioDialog();
	        }

	      }
	    );
	    textRadioButton.addSelectionListener(new SelectionAdapter() {

	        public void widgetSelected(SelectionEvent event)
	        {
	          textRadioDialog();
	        }

	      }
	    );
	    // Every keystroke in any of the three text fields revalidates the whole page through
	    // performok.
	    ruleName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				setPageComplete(performok());						
			}

	      }
	    );
	    fileName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				setPageComplete(performok());						
			}

	      }
	    );
	    wordList.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event) {
				setPageComplete(performok());						
			}

	      }
	    );
  	}

  	/**
  	 * Rule label and field sit on the top row, with the field reaching half the width. The file
  	 * radio sits below, then the path field (40% wide) with Browse to its right, then the
  	 * word-list radio.
  	 */
  	public void setFormLayoutJSGF(Composite parent)
  	{
	    FormLayout layout = new FormLayout();
	    layout.marginWidth = 3;
	    layout.marginHeight = 3;
	    parent.setLayout(layout);
	    setFields(parent);
	    FormData ruleNameLbl_phrase = new FormData();
	    ruleNameLbl_phrase.top = new FormAttachment(0, 5);
	    ruleNameLbl_phrase.left = new FormAttachment(0, 5);
	    ruleNameLbl.setLayoutData(ruleNameLbl_phrase);
	    FormData ruleName_phrase = new FormData();
	    ruleName_phrase.top = new FormAttachment(0, 5);
	    ruleName_phrase.left = new FormAttachment(ruleNameLbl, 5);
	    ruleName_phrase.right = new FormAttachment(50, 0);
	    ruleName.setLayoutData(ruleName_phrase);
	    FormData fileRadioButton_phrase = new FormData();
	    fileRadioButton_phrase.top = new FormAttachment(ruleName, 15);
	    fileRadioButton_phrase.left = new FormAttachment(0, 5);
	    fileRadioButton.setLayoutData(fileRadioButton_phrase);
	    FormData fileName_phrase = new FormData();
	    fileName_phrase.top = new FormAttachment(fileRadioButton, 15);
	    fileName_phrase.left = new FormAttachment(0, 5);
	    fileName_phrase.right = new FormAttachment(40, 0);
	    fileName.setLayoutData(fileName_phrase);
	    FormData fileNameButton_phrase = new FormData();
	    fileNameButton_phrase.top = new FormAttachment(fileRadioButton, 15);
	    fileNameButton_phrase.left = new FormAttachment(fileName, 10);
	    fileNameButton.setLayoutData(fileNameButton_phrase);
	    FormData textRadioButton_phrase = new FormData();
	    textRadioButton_phrase.top = new FormAttachment(fileName, 15);
	    textRadioButton_phrase.left = new FormAttachment(0, 5);
	    textRadioButton.setLayoutData(textRadioButton_phrase);
	    FormData wordList_phrase = new FormData();
	    wordList_phrase.top = new FormAttachment(textRadioButton, 15);
	    wordList_phrase.left = new FormAttachment(0, 5);
	    // The word list fills the remaining area down to the bottom-right corner, inset by 5
	    // pixels.
	    wordList_phrase.right = new FormAttachment(100, -5);
	    wordList_phrase.bottom = new FormAttachment(100, -5);
	    wordList.setLayoutData(wordList_phrase);
  	}

	/**
	 * Installs the help context on the parent and marks the page complete before any input,
	 * matching performok's result for empty sources.
	 */
	public void createControl(Composite parent) 
	  {
	    WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.grammar.doc.word_list");
	    Group group = new Group(parent, SWT.NONE);
	    group.setText(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.tojsgftitle"));
	    setFormLayoutJSGF(group);
	    setControl(group);
	    setPageComplete(true);
	  }

	  /**
	   * An empty name is accepted; otherwise it must start with a letter, contain no ':', '.' or
	   * '-', and not equal NULL, VOID or GARBAGE. The comparison is case-sensitive, so "Null"
	   * passes and "1abc" fails.
	   */
	  public boolean ruleNameVerification(String ruleName)
	  {
	    if(ruleName.length() == 0)
	      return true;
	    StringBuffer sbuffer = new StringBuffer(ruleName);
	    if(!Character.isLetter(sbuffer.charAt(0)))
	      return false;
	    if(ruleName.indexOf(":") != -1)
	      return false;
	    if(ruleName.indexOf(".") != -1)
	      return false;
	    if(ruleName.indexOf("-") != -1)
	      return false;
	    if(ruleName.compareTo("NULL") == 0)
	      return false;
	    if(ruleName.compareTo("VOID") == 0)
	      return false;
	    return ruleName.compareTo("GARBAGE") != 0;
	  }
}
