package com.ibm.voicetools.editor.srgxml.wizard;

import com.ibm.voicetools.editor.Logger;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;
import com.ibm.voicetools.editor.wizard.NewFileWizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;
import org.osgi.framework.Bundle;

/**
 * 
 * This file wizard prompts the user for info needed to create a source grammar file.
 * The source grammar created is W3C SRGS XML source.
 */
public class NewSRGXMLFileWizard extends NewFileWizard 
{
	ToJSGF jsgfPage;
  protected String getContentTypeID()
  {
    return 
      "com.ibm.voicetools.model.srgxml.srgxmlsource";   //$NON-NLS-1$
  }

  protected String editorUniqueGetHelpExtensions()
  {
    return
      ".srgsxml_create"; //$NON-NLS-1$
  }
  
  protected String editorUniqueGetHelpPlugin()
  {
    return
      "com.ibm.voicetools.grammar.doc"; //$NON-NLS-1$
  }

  protected Bundle getBundle() 
  {
    return 
      Platform.getBundle("com.ibm.voicetools.editor.srgxml"); //$NON-NLS-1$
  }

  protected String getIcon()
  {
    return
      "icons/SRGXMLNewFile.gif"; //$NON-NLS-1$
  }


  /**
   * adds a new page to the wizard where we prompt the user for the name of the 
   * grammar file to create from the srgxml file.
   */
  public void addPages()
  {
	super.addPages();
	
	jsgfPage = new ToJSGF("Page2", SRGXMLResourceHandler.getString("NewSRGXMLFileCreationWizard.tojsgftitle"), null, true);  //$NON-NLS-1$ //$NON-NLS-2$
	jsgfPage.setTitle(SRGXMLResourceHandler.getString("NewSRGXMLFileCreationWizard.title")); //$NON-NLS-1$
	jsgfPage.setDescription(SRGXMLResourceHandler.getString("NewSRGXMLFileCreationWizard.description")); //$NON-NLS-1$
    addPage(jsgfPage);
  }

  /**
   * Gets the next page that should be displayed: the JSGF page follows the
   * choice page (selectGrammarFilePage), otherwise the default next page.
   * @return the next wizard page to _goto_
   */
  public IWizardPage getNextPage(IWizardPage page)
  {
	
    IWizardPage next = null;
    
    // The JSGF page always follows the grammar choice page, whatever the base wizard would pick.
    if (page == selectGrammarFilePage){
        next = (IWizardPage) jsgfPage;
    } else {
    	next = super.getNextPage(page);
	}
    return next;
  }

	/**
	 * Finish stays disabled until the JSGF page is complete, even if the base pages are.
	 */
	public boolean canFinish() {
		boolean a = super.canFinish();
		boolean b = jsgfPage.isPageComplete();
		return (a && b);
	}
	
	/*
	 * Generates the content of the new file: the root rule attribute and a rule
	 * built from the word list or the word file entered on the JSGF page.
	 */
	protected String getFileContent(LanguageDTD dtd)
    {
	    NewFileContentGenerator temp = 
		    new NewFileContentGenerator( dtd) {

			protected void addAdditionalAttributes(PrintWriter out) {
				String rootRule = jsgfPage.rootRule;
				// With no root rule given, the localized default rule name is used.
				if (rootRule == null){
					rootRule = SRGXMLResourceHandler.getString("SRGXMLPropertyPage.defaultRule"); //$NON-NLS-1$
				}
				out.print(" root="); //$NON-NLS-1$
				out.print("\"" + rootRule + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
	    	    		    
			public void writeComment(PrintWriter out) {
				super.writeComment(out);
				// Any failure, including an unreadable word file, is logged, and the file is still
				// created without the rule.
				try {
					writeRules(out);
				} catch (Throwable t) {
					Logger.logException("Error while writing rules:",t); //$NON-NLS-1$
				}
			}

			private void writeRules(PrintWriter out) throws IOException {
				
				String rname = jsgfPage.rname;
				String wlist = jsgfPage.wlist;
				String fname = jsgfPage.fname;
		
				List list = new ArrayList();
				// A typed word list wins over a word file; the file is read only when the list is
				// empty.
				if (wlist != null && wlist.length() > 0) {
					// Lines may end in \n, \r or both; blank and all-space lines are skipped.
					StringTokenizer t = new StringTokenizer(wlist, "\n\r"); //$NON-NLS-1$
					while (t.hasMoreTokens()) {
						String word = t.nextToken().trim();
						if (word.length() > 0)
							list.add(word);
					}
				} else if (fname != null && fname.length() > 0) {
					readWordsFromFile(list, fname);
				}
				
				// With no words, a rule holding the localized default content is written instead
				// of an empty one-of.
				if (list.size()>0) {
				    writeRule(out, rname, list);
				} else {
				    writeRule(out, rname);
				}
			}

			private void writeRule(PrintWriter out, String name) {
				indent(out); out.print("<rule id=\""); out.print(name); out.println("\" scope=\"public\">"); //$NON-NLS-1$ //$NON-NLS-2$
				indent(out); indent(out); out.print("<item>"); out.print(SRGXMLResourceHandler.getString("SRGXMLPropertyPage.defaultRuleContent")); out.println("</item>");  //$NON-NLS-1$//$NON-NLS-2$
				indent(out); out.println("</rule>"); //$NON-NLS-1$
			}
		
			private void writeRule(PrintWriter out, String name, List list) {
				indent(out); out.print("<rule id=\""); out.print(name); out.println("\" scope=\"public\">"); //$NON-NLS-1$ //$NON-NLS-2$
				indent(out); indent(out); out.println("<one-of>"); //$NON-NLS-1$
				for (Iterator it =list.iterator();it.hasNext();) {
					indent(out); indent(out); indent(out);
					out.print("<item>"); out.print(escapeText(String.valueOf(it.next()))); out.println("</item>") ; //$NON-NLS-1$ //$NON-NLS-2$
				}
				indent(out); indent(out); out.println("</one-of>"); //$NON-NLS-1$
				indent(out); out.println("</rule>"); //$NON-NLS-1$
			}

			private String escapeText(String s) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					if (c == '&') sb.append("&amp;"); //$NON-NLS-1$
					else if (c == '<') sb.append("&lt;"); //$NON-NLS-1$
					else sb.append(c);
				}
				return sb.toString();
			}

			private void readWordsFromFile(List list, String fname) throws IOException {
				FileInputStream fis = null;
				try {
					File f = new File(fname);
					fis = new FileInputStream(f);
					// Uses the platform default charset. Closing fis in the finally block also
					// releases the readers wrapped around it.
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader r = new BufferedReader(isr);
					while (true) {
						String nextLine = r.readLine();
						if (nextLine != null){
							nextLine = nextLine.trim();
							if (nextLine.length()>0)
								list.add(nextLine);
						} else {
							break;
						}
					}
				} finally {
					if (fis!=null){
						fis.close();
					}
				}
			}
	    };
		
	    return temp.getNewFileContent();
    }
    
    /**
     * performok returns false.
     */
    public boolean performok() {
        return false;
    }
}
