/*
 * Builds a wizard page that collects a rule name plus either a path to a word-list file or a typed
 * word list, and re-validates them on every edit. createControl sets up a titled group and calls
 * setFormLayoutJSGF, which calls setFields to create the widgets before it positions them. Each
 * text change, radio click or browse calls performok. performok copies the field text into rname,
 * fname and wlist, checks it, and the caller passes its result to setPageComplete. The radio
 * buttons only enable one input and disable the other, and performok reads that enabled state to
 * decide which input to check.
 */
package com.ibm.voicetools.grammar.abnf.ide;

import com.ibm.voicetools.grammar.abnf.srceditor.ABNFSEFPlugin;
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
import org.eclipse.ui.PlatformUI;

/**
 * ToJSGF page
 */

public class ToJSGF extends WizardPage {
    /**
     * Rule-name text last read by performok; setFields also sets it to the default rule name
     * before any validation runs.
     */
    public String rname = new String();

    /**
     * After performok in file mode this holds the trimmed path; in word-list mode it is reset to
     * an empty string.
     */
    public String fname = new String();

    /**
     * Holds the typed word list after performok in word-list mode, and is reset to an empty string
     * in file mode.
     */
    public String wlist = new String();
    String name = null;

    Label statusLabel = null;

    Text ruleName, textFile, fileName, wordList;

    Label ruleNameLbl;

    Button fileNameButton, fileRadioButton, textRadioButton;

    /**
     * Vertical gap in pixels between each stacked row of the form layout.
     */
    static final int line2offset = 15;

    public ToJSGF(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * Passes only pageName to the superclass, so title and titleImage are not applied here; a
     * false complete flag leaves the page's default completion state untouched.
     */
    public ToJSGF(String pageName, String title, ImageDescriptor titleImage,
            boolean complete) {
        super(pageName);
        if (complete)
            setPageComplete(complete);
    }

    /**
     * Returns true only when the rule name is valid and the active input is empty or free of
     * reserved characters; the listeners feed this result to setPageComplete.
     */
    public boolean performok() {
        String str = new String();
        rname = ruleName.getText();
        fname = fileName.getText();
        wlist = wordList.getText();

        //  Check the rulename
        if (!ruleNameVerification(rname)) {
            setPageComplete(false);
            setErrorMessage(ABNFSEFPlugin.getResourceString("ABNFPropertyPage.ruleNameError"));
            return false;
        }
        setErrorMessage(null);
        // Entered when either field has text; when both are empty the method falls through and
        // returns true, so a bare valid rule name completes the page.
        if (!(wlist.length() == 0 && fname.length() == 0)
                && !(wlist == null && fname == null)) {
            // Marks the page incomplete first, so every early return below leaves it incomplete.
            setPageComplete(false);
            // The enabled input decides the mode: the file radio enables fileName and the text
            // radio enables wordList. For example, in file mode with a blank path but text left in
            // the disabled word list, the method reaches this branch and returns false.
            if (fileName.isEnabled()) {
                fname = fileName.getText();
                wlist = "";
                if (fname == null || fname.length() == 0) {
                    return false;
                } else {
                    String fnameClean = fname.trim();
                    if (fnameClean.length() == 0)
                        return false;
                    fname = fnameClean;
                }

                Vector vec = new Vector();
                File file = new File(fname);
                String line = new String();
                // Reads the file line by line and stops at the first line holding a reserved
                // character. A missing or unreadable file is logged, and the page stays
                // incomplete.
                BufferedReader in = null;
                try {
                    FileInputStream fstream = new FileInputStream(file);
                    InputStreamReader isreader = new InputStreamReader(fstream);
                    in = new BufferedReader(isreader);
                    while ((line = in.readLine()) != null) {
                        //	Check if any illegal character
                        if (invalidChar(line)) {
                            setErrorMessage(ABNFSEFPlugin.getResourceString("ABNFPropertyPage.fileError"));
                            return false;
                        }
                        // Clears the error after each clean line, so a file read to the end leaves
                        // no error shown.
                        setErrorMessage(null);
                    }
                } catch (FileNotFoundException ex1) {
                    // The open and read failures are only printed or logged and return false
                    // without setting an error message; the message stays cleared from the
                    // rule-name check.
                    String msg = "Problems Opening Editor\n" + ex1.getMessage();
                    System.err.println(msg);
                    ex1.printStackTrace();
                    return false;
                } catch (IOException ex2) {
                    Log.log(this, ex2);
                    ex2.printStackTrace();
                    return false;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex3) {
                            Log.log(this, ex3);
                        }
                    }
                }
            } else if (wordList.isEnabled()) {
                wlist = wordList.getText();
                fname = "";
                if (wlist == null || wlist.length() == 0)
                    return false;
                //	Check if any illegal character
                if (invalidChar(wlist)) {
                    setErrorMessage(ABNFSEFPlugin.getResourceString("ABNFPropertyPage.wordListError"));
                    return false;
                }
                setErrorMessage(null);
            }
            // Also reached when neither input is enabled, and then nothing beyond the rule name is
            // checked.
            setPageComplete(true);
            return true;
        }
        setPageComplete(true);
        return true;
    }

    /**
     * Rejects text containing any of ; { } ( ) * ? +; for example "yes no" passes and "a;b" fails.
     */
    private boolean invalidChar(String line) {
        //	Check if any illegal character
        if (in(line, ";{}()*?+"))
            return true;
        return false;
    }

    /**
     * Returns at the first pattern character found in str; an empty str or an empty pattern gives
     * false.
     */
    private boolean in(String str, String pattern) {
        for (int i = 0; i < pattern.length(); i++) {
            if (str.indexOf(pattern.charAt(i)) >= 0)
                return true;
        }
        return false;
    }

    /**
     * open returns null when the dialog is cancelled, and then the field and the completion state
     * are left unchanged.
     */
    private void browseDialog() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        String filename = fileDialog.open();
        if (filename != null && filename != "") {
            fileName.setText(filename);
            fileName.setFocus();
            setPageComplete(performok());
        }
    }

    /**
     * Switches the enabled state before calling performok, because performok reads that state to
     * choose file mode.
     */
    private void fileRadioDialog() {
        fileName.setEditable(true);
        fileName.setEnabled(true);
        wordList.setEditable(false);
        wordList.setEnabled(false);
        fileNameButton.setEnabled(true);
        fileName.setFocus();
        setPageComplete(performok());

    }

    /**
     * The reverse of fileRadioDialog: it enables only the word list so that performok checks the
     * typed text.
     */
    private void textRadioDialog() {
        wordList.setEditable(true);
        wordList.setEnabled(true);
        fileName.setEditable(false);
        fileName.setEnabled(false);
        fileNameButton.setEnabled(false);
        wordList.setFocus();
        setPageComplete(performok());

    }

    /**
     * Position the fields as required. Create text widget and add appropriate
     * listener.
     *  
     */
    public void setFields(Composite composite) {
        fileNameButton = new Button(composite, 12);
        fileRadioButton = new Button(composite, SWT.RADIO);
        textRadioButton = new Button(composite, SWT.RADIO);
        fileName = new Text(composite, SWT.BORDER | SWT.SINGLE);
        ruleName = new Text(composite, SWT.BORDER | SWT.SINGLE);
        ruleNameLbl = new Label(composite, SWT.SHADOW_IN);
        ruleNameLbl.setText(ABNFSEFPlugin.getResourceString("ABNFPropertyPage.rulename"));
        fileNameButton.setText(ABNFSEFPlugin.getResourceString("ABNFPropertyPage.browse"));
        fileRadioButton.setText(ABNFSEFPlugin.getResourceString("ABNFPropertyPage.textfile"));
        textRadioButton.setText(ABNFSEFPlugin.getResourceString("ABNFPropertyPage.wordlist"));
        wordList = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);

        ruleName.setFocus();
        wordList.setEditable(false);
        wordList.setEnabled(false);
        // Starts in file mode: the file radio is selected and the word list is disabled, which
        // matches what performok expects.
        fileRadioButton.setSelection(true);

        // The default rule name is set before the modify listeners are attached, so setting it
        // does not run performok.
        ruleName.setText(ABNFSEFPlugin.getResourceString("ABNFPropertyPage.defaultRule"));
        rname = ruleName.getText();
        ruleName.setFocus();

        // Every listener below calls performok on change, so validation runs on each keystroke in
        // any of the three text fields.
        fileNameButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                browseDialog();
            }
        });

        fileRadioButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fileRadioDialog();
            }
        });

        textRadioButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                textRadioDialog();
            }
        });

        ruleName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(performok());
            }
        });

        fileName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(performok());
            }
        });

        wordList.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(performok());
            }
        });

    }

    /**
     * Position the fields as required.
     *  
     */
    public void setFormLayoutJSGF(Composite composite) {
        FormLayout layout = new FormLayout();
        layout.marginWidth = 3;
        layout.marginHeight = 3;
        composite.setLayout(layout);

        // setFields must run first because the FormAttachments below refer to the widgets it
        // creates.
        setFields(composite);

        FormData rnamelayout = new FormData();
        rnamelayout.top = new FormAttachment(0, 5);
        rnamelayout.left = new FormAttachment(0, 5);
        ruleNameLbl.setLayoutData(rnamelayout);

        rnamelayout = new FormData();
        rnamelayout.top = new FormAttachment(0, 5);
        rnamelayout.left = new FormAttachment(ruleNameLbl, 5);
        // The rule-name field runs from just right of its label to the middle of the group.
        rnamelayout.right = new FormAttachment(50, 0);
        ruleName.setLayoutData(rnamelayout);

        FormData fileRadiolayout = new FormData();
        fileRadiolayout.top = new FormAttachment(ruleName, line2offset);
        fileRadiolayout.left = new FormAttachment(0, 5);
        fileRadioButton.setLayoutData(fileRadiolayout);

        FormData flayout = new FormData();
        flayout.top = new FormAttachment(fileRadioButton, line2offset);
        flayout.left = new FormAttachment(0, 5);
        // The path field spans from the left margin to 40% of the width, and the browse button
        // sits 10 pixels to its right on the same row.
        flayout.right = new FormAttachment(40, 0);
        fileName.setLayoutData(flayout);

        FormData clayout = new FormData();
        clayout.top = new FormAttachment(fileRadioButton, line2offset);
        clayout.left = new FormAttachment(fileName, 10);
        fileNameButton.setLayoutData(clayout);

        FormData textRadiolayout = new FormData();
        textRadiolayout.top = new FormAttachment(fileName, line2offset);
        textRadiolayout.left = new FormAttachment(0, 5);
        textRadioButton.setLayoutData(textRadiolayout);

        FormData wlistlayout = new FormData();
        wlistlayout.top = new FormAttachment(textRadioButton, line2offset);
        wlistlayout.left = new FormAttachment(0, 5);
        // The word list fills the rest of the group down to the bottom-right corner, with a
        // 5-pixel margin.
        wlistlayout.right = new FormAttachment(100, -5);
        wlistlayout.bottom = new FormAttachment(100, -5);

        wordList.setLayoutData(wlistlayout);
    }

    /**
     * Creates the page. Paints the controls.
     *  
     */
    public void createControl(Composite parent) {
        //  F1 Help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.ibm.voicetools.grammar.doc.word_list");
        
        Group top1 = new Group(parent, SWT.NULL);
        top1.setText(ABNFSEFPlugin.getResourceString("ABNFPropertyPage.tojsgftitle"));
        setFormLayoutJSGF(top1);
        setControl(top1);
        // The page is marked complete before any validation runs; the default rule name and the
        // empty inputs would also pass performok.
        setPageComplete(true);
    }

    /***************************************************************************
     * Check for a valid rulename: return true if the name is correct (or
     * empty), return false otherwise
     */
    public boolean ruleNameVerification(String rname) {
        // The name checks are case-sensitive. For example, "greeting" and "Null" are accepted,
        // while "1abc", "my-rule", "a.b" and "NULL" are rejected; an empty name is accepted.
        if (rname.length() == 0)
            return true;
        StringBuffer name = new StringBuffer(rname);

        // is first character a letter ?
        if (!Character.isLetter(name.charAt(0))) {
            return false;
        }

        // Is there a colon in the rulename string ?
        if (rname.indexOf(":") != -1)
            return false;

        // Is there a dot in the rulename string ?
        if (rname.indexOf(".") != -1)
            return false;

        // Is there a hyphen in the rulename string ?
        if (rname.indexOf("-") != -1)
            return false;

        // Is rulename = NULL
        if (rname.compareTo("NULL") == 0)
            return false;

        // Is rulename = VOID
        if (rname.compareTo("VOID") == 0)
            return false;

        // Is rulename = GARBAGE
        if (rname.compareTo("GARBAGE") == 0)
            return false;

        return true;
    }
}
