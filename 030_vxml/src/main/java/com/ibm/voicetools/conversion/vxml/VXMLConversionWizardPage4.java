/*
 * Shows the outcome of the conversion: a pass or fail description, then one line per result, each
 * colored by its status. The constructor pulls the results from the wizard once and sets
 * errorsExist when any entry's text contains the fail status string. createControl and the line
 * style listener then read that same finalResults. Results produced after the page is constructed
 * are not picked up.
 */
package com.ibm.voicetools.conversion.vxml;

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

public class VXMLConversionWizardPage4 extends WizardPage 
{
	private VXMLConversionWizard conversionWizard;
	protected Vector finalResults;
    boolean errorsExist = false;
	
	public VXMLConversionWizardPage4(String pageName, String title, ImageDescriptor titleImage, VXMLConversionWizard conversionWizard) 
	{
		super(pageName, title, titleImage);
		this.conversionWizard = conversionWizard;
		setPageComplete(true);
		// Read only here. If the wizard holds no results yet, errorsExist stays false and the text
		// area stays empty.
		finalResults = this.conversionWizard.getFinalResults();
		if (finalResults != null && !finalResults.isEmpty())
		{
		   for (int i = 0; i < finalResults.size(); i++)
		   {
		   	  // One failing entry is enough. The match is a substring search in each entry's
		   	  // toString.
		   	  if (finalResults.elementAt(i).toString().indexOf(Messages.getString("Status.fail")) != -1)
		   	  {
		   	  	this.errorsExist = true;
		   	  }
		   }
		}
	}	

	public void createControl(Composite parent) 
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.sed.editor.doc.conversionvxml_completion"); 
		GridLayout layout = new GridLayout(1,true);
		Group group = createGroup (parent, Messages.getString("VXMLConversionWizardPage4.grouplabel"));
		group.setLayout(layout);
		if (! errorsExist)
		{
			createLabel (group, Messages.getString("VXMLConversionWizardPage4.descriptionPass"));
		}
		else
		{
			createLabel (group, Messages.getString("VXMLConversionWizardPage4.descriptionFail"));
		}
		createStyledText (group);
		setControl(group);
	}

    private Group createGroup (Composite parent, String label) 
	{
		Group group = new Group (parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(label);
		group.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		return group;
	}    
    
	private Label createLabel (Composite parent, String label)
	{
		Label questionLabel = new Label(parent, SWT.WRAP);
		questionLabel.setText(label);
		GridData data = new GridData (GridData.FILL_BOTH);
		data.widthHint = 0;
		// Reserves a fixed 40-pixel height so the wrapped description has room above the results.
		data.heightHint = 40;
		questionLabel.setLayoutData(data);	

		return questionLabel;
	}

	private StyledText createStyledText (Composite parent)
	{
		StyledText text = new StyledText (parent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL);
		if (finalResults != null && !finalResults.isEmpty())
		{
			for (int i = 0; i < finalResults.size(); i++)
			{
				// Each entry becomes one line, indented by a space, with newlines only between
				// entries. Two results a and b give " a\n b" with no trailing empty line.
				text.append(' '+finalResults.elementAt(i).toString());
				if (i != (finalResults.size() - 1))
				{
					text.append("\n");
				}
			}
		}	
		GridData data = new GridData (GridData.FILL_BOTH);
		data.widthHint = 0;
		// Zero hints stop the result text from sizing the page. FILL_BOTH lets the box take the
		// leftover space and scroll within it.
		data.heightHint = 0;    
		text.setLayoutData(data);
		text.addLineStyleListener(new LineStyleListener()
		{
			public void lineGetStyle(LineStyleEvent event)
			{
				// These values are SWT system color ids passed to getSystemColor.
				final int FAILCOLOR = 3, PASSCOLOR = 6;
				Vector styles = new Vector();
				String line = event.lineText;
				// The fail string is checked first, so a line containing both status strings gets
				// the fail color. The style range covers the whole line, from lineOffset for the
				// line's full length.
				if (line.indexOf(Messages.getString("Status.fail")) != -1)
				{
					StyleRange styleRange = new StyleRange(event.lineOffset, event.lineText.length(), Display.getCurrent().getSystemColor(FAILCOLOR), null);
					styles.add(styleRange);
				}
				else if (line.indexOf(Messages.getString("Status.pass")) != -1)
				{
					StyleRange styleRange = new StyleRange(event.lineOffset, event.lineText.length(), Display.getCurrent().getSystemColor(PASSCOLOR), null);
					styles.add(styleRange);
				}
				// Lines with neither status get an empty array and keep the default color.
				event.styles = new StyleRange[styles.size()];
				styles.copyInto(event.styles);
			}
		});
		return text;
	}
	
	/**
	 * Only backward navigation is overridden. It leads back to the wizard's third page.
	 */
	public IWizardPage getPreviousPage()
	{	
		return conversionWizard.getThirdPage();
	}
}
