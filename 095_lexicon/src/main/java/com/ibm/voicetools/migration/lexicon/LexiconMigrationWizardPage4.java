/*
 * Presents the collected status lines as the wizard's last page. Its heading depends on whether
 * any failure occurred, and each failure line is drawn in red and each pass line in dark green.
 * Failures are found by searching each line for the text of the fail status prefix. The
 * constructor does this once to fix errorsExist, and the line style listener does it again each
 * time a line is drawn.
 */
package com.ibm.voicetools.migration.lexicon;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class LexiconMigrationWizardPage4 extends WizardPage 
{	
	private LexiconMigrationWizard migrationWizard;
	protected Vector finalResults;
	/**
	 * Set once in the constructor; lines added to the Vector later never change which heading is
	 * shown.
	 */
	boolean errorsExist = false;
	
	public LexiconMigrationWizardPage4
			(
				String pageName, 
			    String title,
			    ImageDescriptor titleImage,
			    LexiconMigrationWizard wizard
			 ) 
	{
		super(pageName, title, titleImage);
		migrationWizard = wizard;
		setPageComplete(true);
		// Read at construction time, so the heading matches the results only if this page is
		// created after the migration has filled them.
		finalResults = migrationWizard.getFinalResults();
		for(int i = 0; i < finalResults.size(); i++)
		{
			// A substring search, so the fail prefix counts wherever it appears in a line, not
			// only at its start.
			if(finalResults.elementAt(i).toString().indexOf(Messages.getString("Status.fail")) != -1)
			{
				errorsExist = true;
			}
		}
	}
	public void createControl(Composite parent) 
   {
	   PlatformUI.getWorkbench().getHelpSystem().setHelp(
	            parent,
	            "com.ibm.voicetools.migration.lexicon.doc.lex_migration_complete"); //$NON-NLS-1$
      GridLayout layout = new GridLayout(1, true);      
      Group container = createGroup(parent, Messages.getString("LexiconMigrationWizardPage4.grouplabel"));                     //$NON-NLS-1$
      container.setLayout(layout);
      // Create the first label
      if(!errorsExist)
      {
    	  createLabel(container, Messages.getString("LexiconMigrationWizardPage4.descriptionPass"));   
      }
      else
      {
    	  createLabel(container, Messages.getString("LexiconMigrationWizardPage4.descriptionFail"));         
      }

      createStyledText(container);
      setControl(container);
      container.setFocus();
   }  
   private Group createGroup(Composite parent, String text)
   {
      Group g = new Group(parent, SWT.NONE);
      g.setLayout(new GridLayout());
      g.setText(text);
      g.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      return g;
   }
   private Label createLabel(Composite parent, String text)
   {
      Label l = new Label(parent, SWT.WRAP);
      l.setText(text);      
      GridData gd = new GridData(GridData.FILL_BOTH);
      gd.widthHint = 0;
      l.setLayoutData(gd);
      return l;
   }  
   private StyledText createStyledText(Composite parent)
   {
	   StyledText st = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
	   if(!finalResults.isEmpty())
       {
          for(int i=0; i< finalResults.size(); i++)
          {
             // Each entry gets a leading space, and entries are joined by newlines with none after
             // the last. Three results therefore give three lines and no empty fourth line; no
             // results leave the text blank.
             st.append(" " + finalResults.elementAt(i).toString());

             if((i != finalResults.size() - 1))
             {
            	st.append("\n");
             }

          }
       }
       GridData gd = new GridData(GridData.FILL_BOTH);
       // Zero hints keep long or many result lines from growing the page; the scroll bars cover
       // the overflow.
       gd.widthHint = 0;
       gd.heightHint= 0;
       st.setLayoutData(gd);
       st.addLineStyleListener(
              new LineStyleListener() 
              {
				 // StyledText calls this for each line it draws; lineOffset is the line's start
				 // within the whole text, so each range covers exactly that one line.
				 public void lineGetStyle(LineStyleEvent event)
				 {
					Vector styles = new Vector();
				    String line_text= event.lineText;
				    if (line_text.indexOf(Messages.getString("Status.fail")) != -1)
				    {
				      	// The fail check comes first, so a line containing both prefixes is drawn
				      	// red; lines with neither, such as skipped ones, get no range and keep the
				      	// default colour. System colours come from the display and are not owned
				      	// by this page.
				      	styles.add(new StyleRange
				      			(
				      				event.lineOffset,
				                    event.lineText.length(),
				                    Display.getCurrent().getSystemColor(SWT.COLOR_RED),
				                    null
				                )
				               );
				    }
				    
       				else if (line_text.indexOf(Messages.getString("Status.pass")) != -1)
				    {
				      styles.add(new StyleRange
				      (
				          event.lineOffset,
				          event.lineText.length(),
				          Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN),
				          null
				      )
				      );
				    }

				    // Copies the zero or one collected ranges into the array that StyledText reads
				    // back from the event.
				    event.styles = new StyleRange[styles.size()];
				    styles.copyInto (event.styles);
				  }
			    }
       );
      return st;
   }    
   
   public IWizardPage getPreviousPage()
   {
	   return migrationWizard.getthirdPage();
   }
}
