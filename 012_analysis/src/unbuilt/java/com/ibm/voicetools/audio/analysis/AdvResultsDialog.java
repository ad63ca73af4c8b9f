/*
 * Shows the advanced audio-quality results held by the parent analysis window in a modal dialog,
 * as rows of captions and right-aligned values. The constructor takes the results object from the
 * parent, and createDialogArea later reads its fields to fill a two-column grid: quality rating,
 * timings, decibel levels and mixer level. A help message sits beneath the grid. The button bar
 * holds only a close button carrying the OK id.
 */
package com.ibm.voicetools.audio.analysis;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Modal dialog that shows advanced results
 */


public class AdvResultsDialog extends ToolsBasicDialog {
	private AudioAnalysisToolWindow parent;
	private String title;
	/**
	 * Taken from the parent once, in the constructor; it must be non-null by the time
	 * createDialogArea runs, because the first field read there dereferences it.
	 */
	private JAdvResults results;
	
    /**
     * Rating codes that m_iQuality is matched against; any code outside 3 to 7, including 0, 1 and
     * 2, falls to the default branch and shows the Unknown string.
     */
    private static final  int QUALITY_UNKNOWN   = 0;
    private static final  int QUALITY_POOR      = 3;
    private static final  int QUALITY_FAIR      = 4;
    private static final  int QUALITY_GOOD      = 5;
    private static final  int QUALITY_VERYGOOD  = 6;
    private static final  int QUALITY_EXCELLENT = 7;
    
    /**
     * Constructor.
     */
    public AdvResultsDialog(AudioAnalysisToolWindow parent) {
        super(parent.getShell());
        
        // The title comes from the plugin's resource strings, so the text can change without
        // touching this class.
        setTitle(AnalysisPlugin.getResourceString("AdvResultsDialog.title"));
        this.parent = parent;
        results = parent.getAdvResults();
        
        // A missing or unreadable icon image is ignored and the dialog opens without it.
        try {
          setImage(ImageDescriptor.createFromFile(AudioAnalysisToolWindow.class, "images/audqual.gif").createImage());
        }
        catch(Exception e) {
        	
        }
    }
    
    protected Control createDialogArea(Composite parent) {
    	Composite widgetParent = (Composite) super.createDialogArea(parent);
    	
      Label label;
      Object dummy = null;
      Control labelControl;
      String units;
      String resultString;
      
      // Two equal-width columns mean labels fill the grid in creation order, caption then value.
      // Adding, removing or reordering one label shifts every later caption and value into the
      // wrong column.
      widgetParent.setLayout(new GridLayout(2, true));
      widgetParent.setLayoutData(new GridData(1));
    	    
      Label audioQualityLabel = new Label(widgetParent, SWT.NULL);
      audioQualityLabel.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.aqlabel") + ":");
      label = new Label(widgetParent, SWT.NULL);
      label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

	 // For example, m_iQuality 5 shows the Good string and 2 shows Unknown.
	 switch( results.m_iQuality) {  // Get rating string
		   case QUALITY_POOR:
		      label.setText( AnalysisPlugin.getResourceString("AdvResultsDialog.Poor"));
		      break;
           case QUALITY_FAIR:
              label.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.Fair"));
               break;
           case QUALITY_GOOD:
              label.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.Good"));
               break;
           case QUALITY_VERYGOOD:
               label.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.VeryGood"));
               break;
           case QUALITY_EXCELLENT:
               label.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.Excellent"));
               break;
           default:
        	   label.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.Unknown"));
        	   break;
		  }
      
      label = new Label(widgetParent, SWT.NULL);
      label.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.totalsec") + ":");
      
      // A space followed by the dB resource string, appended only to the three decibel values
      // below; the second values are shown without units.
      units = " " + AnalysisPlugin.getResourceString("AdvResultsDialog.dB"); //$NON-NLS-1$
      // Two fixed decimals: 3.14159 shows as "3.14", 0.5 as "0.50" and 12 as "12.00".
      NumberFormat formatter = new DecimalFormat("0.00");
      
      label = new Label(widgetParent, SWT.NULL);
      label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
      label.setText(formatter.format(results.m_dTotalSeconds));
      
      label = createLabel(widgetParent,AnalysisPlugin.getResourceString("AdvResultsDialog.speechsec") + ":");
      labelControl = createLabel(widgetParent,formatter.format(results.m_dSpeechSeconds));
      labelControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
            
      label = createLabel(widgetParent,AnalysisPlugin.getResourceString("AdvResultsDialog.silencesec") + ":");
      labelControl = createLabel(widgetParent,formatter.format(results.m_dSilenceSeconds));
      labelControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

      label = createLabel(widgetParent,AnalysisPlugin.getResourceString("AdvResultsDialog.clipsec") + ":");
      labelControl = createLabel(widgetParent,formatter.format(results.m_dClipSeconds));
      labelControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
      
      label = createLabel(widgetParent,AnalysisPlugin.getResourceString("AdvResultsDialog.gainadj") + ":");
      labelControl = createLabel(widgetParent,formatter.format(  results.m_dGainAdjustment) + units);
      labelControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
      
      label = createLabel(widgetParent,AnalysisPlugin.getResourceString("AdvResultsDialog.signaltonoise") + ":");
      labelControl = createLabel(widgetParent,formatter.format(results.m_dSignalToNoise) + units);
      labelControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
      
      label = createLabel(widgetParent,AnalysisPlugin.getResourceString("AdvResultsDialog.noisefloor") + ":");
      labelControl = createLabel(widgetParent,formatter.format(results.m_dNoiseFloor) + units);
      labelControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

      label = createLabel(widgetParent,AnalysisPlugin.getResourceString("AdvResultsDialog.mixerlev") + ":");
      // Zero is read as "no mixer level" and shows the NA string; any other value, such as 42, is
      // shown as its decimal text.
      if( results.m_iMixerLevel != 0 )
         resultString = new Integer(results.m_iMixerLevel).toString();
      else
         resultString = AnalysisPlugin.getResourceString("AdvResultsDialog.NA");
         
      labelControl = createLabel(widgetParent,resultString);
      labelControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
      
      // The spacer spans both columns, so it takes a whole row instead of sharing a row with a
      // value.
      labelControl = createSpacer(widgetParent);
      GridData gd = new GridData();
      gd.horizontalSpan = 2;
      labelControl.setLayoutData(gd);

      // Built on the outer parent, not inside the grid, so the help message lies below the
      // two-column layout rather than in one of its cells.
      Composite helpTextRow = createComposite(parent, 0, 1);
	  Label helpLabel = createLabel(helpTextRow,AnalysisPlugin.getResourceString("AAT.improvemsg"));
	  GridData helpGD = (GridData)helpTextRow.getLayoutData();
	  helpGD.horizontalAlignment = 2;
	  helpGD.horizontalIndent = 10;
	  helpTextRow.setLayoutData(helpGD);
			
	  return widgetParent;
    }
    
	protected void createButtonsForButtonBar(Composite parent) {
		
		// The button bar must already carry GridData; any other layout data type makes this cast
		// throw a ClassCastException.
		GridData gridData = (GridData)parent.getLayoutData();
		gridData.horizontalIndent = 35;
		parent.setLayoutData(gridData);
		
		// The button uses the OK id with the Close label, so pressing it runs the base dialog's OK
		// handling and closes the dialog.
		Button button = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.CLOSE_LABEL, true);
		button.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.exitDialog"));
		
		// A single-space help context id is attached to the button bar.
		WorkbenchHelp.setHelp(parent, " ");
	}

 	/**
 	 * Passes a button's id to the base class handler; the pressed widget's data must hold an
 	 * Integer, or the cast throws.
 	 */
 	private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			AdvResultsDialog.super.buttonPressed(((Integer) ((Control) e.widget).getData()).intValue());
		}
	};
}
