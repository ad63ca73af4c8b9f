/*
 * Shows the advanced audio-quality results of the parent tool window in a dialog that has a single
 * Close button. The constructor takes a JAdvResults from the parent once. createDialogArea turns
 * each field of that object into a caption/value row of a two-column grid, with the caption on the
 * left and the right-aligned value on the right. A message label is then added below the grid on
 * the dialog's own composite. All text comes from AnalysisPlugin resource strings, so a missing
 * key shows the key itself.
 */
package com.ibm.voicetools.audio.analysis;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.text.DecimalFormat;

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
import org.eclipse.ui.PlatformUI;

public class AdvResultsDialog extends ToolsBasicDialog {

  private AudioAnalysisToolWindow parent = null;
  private String title = null;
  private JAdvResults results = null;

  /**
   * These codes are compared with JAdvResults.m_iQuality in createDialogArea. Only 3 to 7 have
   * their own text; any other value falls through to the Unknown label.
   */
  private static final int QUALITY_UNKNOWN = 0;
  private static final int QUALITY_POOR = 3;
  private static final int QUALITY_FAIR = 4;
  private static final int QUALITY_GOOD = 5;
  private static final int QUALITY_VERYGOOD = 6;
  private static final int QUALITY_EXCELLENT = 7;

  /**
   * Passes a button click to buttonPressed using the Integer stored as the widget's data, so any
   * button wired to it must carry an Integer in its data or the cast fails.
   */
  private SelectionAdapter buttonListener = new SelectionAdapter() {
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent event) {
      buttonPressed(((Integer) event.widget.getData()).intValue());
    }
  };

  public AdvResultsDialog(AudioAnalysisToolWindow parentDialog) {
    super(parentDialog.getShell());
    setTitle(AnalysisPlugin.getResourceString("AdvResultsDialog.title"));
    parent = parentDialog;
    // The results object is read here once, and the labels built later show its fields as they
    // stand when the dialog area is created.
    this.results = parent.getAdvResults();

    // A failure to load or create the icon is swallowed, so the dialog still opens, just without
    // an image.
    try {
      ImageDescriptor id = ImageDescriptor.createFromFile(
          AudioAnalysisToolWindow.class, "images/audqual.gif");
      setImage(id.createImage());
    } catch (Exception e) {
      // if we get an exception, just don't set the image
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets .Composite)
   */
  protected Control createDialogArea(Composite parent) {
    // The parameter parent shadows the field of the same name; here it is the dialog's composite,
    // not the tool window.
    Composite parentComposite = (Composite) super.createDialogArea(parent);
    Composite mainComposite = parentComposite;

    GridLayout gridLayout = null;
    GridData gridData = null;

    Label label = null;

    GridData gd16 = null;
    // Two equal-width columns put each caption and its value on one row, so labels must be added
    // strictly as caption-then-value pairs or every later row shifts.
    gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    gridLayout.makeColumnsEqualWidth = true;
    mainComposite.setLayout(gridLayout);
    mainComposite.setLayoutData(new GridData(1));

    label = new Label(mainComposite, SWT.NONE);
    label.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.aqlabel") + ":");

    label = new Label(mainComposite, SWT.NONE);
    label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    // For example, a quality of 5 shows the Good text, while 0 or 9 show Unknown.
    switch (results.m_iQuality) {
    case QUALITY_POOR:
      label.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.Poor"));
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
    }

    label = new Label(mainComposite, SWT.NONE);
    label.setText(AnalysisPlugin.getResourceString("AdvResultsDialog.totalsec")
        + ":");

    String strdB = " " + AnalysisPlugin.getResourceString("AdvResultsDialog.dB");
    // Every seconds and dB value is shown with two decimals: 12.3456 becomes "12.35", and a gain
    // of -3.5 becomes "-3.50" followed by strdB.
    DecimalFormat df = new DecimalFormat("0.00");

    label = new Label(mainComposite, SWT.NONE);
    label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    label.setText(df.format(results.m_dTotalSeconds));
    createLabel(mainComposite, AnalysisPlugin.getResourceString("AdvResultsDialog.speechsec")
        + ":");
    createLabel(mainComposite, df.format(results.m_dSpeechSeconds)).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
    createLabel(mainComposite, AnalysisPlugin.getResourceString("AdvResultsDialog.silencesec")
        + ":");
    createLabel(mainComposite, df.format(results.m_dSilenceSeconds)).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    createLabel(mainComposite, AnalysisPlugin.getResourceString("AdvResultsDialog.clipsec")
        + ":");
    createLabel(mainComposite, df.format(results.m_dClipSeconds)).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    createLabel(mainComposite, AnalysisPlugin.getResourceString("AdvResultsDialog.gainadj")
        + ":");
    createLabel(mainComposite, df.format(results.m_dGainAdjustment) + strdB).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    createLabel(mainComposite, AnalysisPlugin.getResourceString("AdvResultsDialog.signaltonoise")
        + ":");
    createLabel(mainComposite, df.format(results.m_dSignalToNoise) + strdB).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    createLabel(mainComposite, AnalysisPlugin.getResourceString("AdvResultsDialog.noisefloor")
        + ":");
    createLabel(mainComposite, df.format(results.m_dNoiseFloor) + strdB).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    createLabel(mainComposite, AnalysisPlugin.getResourceString("AdvResultsDialog.mixerlev")
        + ":");
    Label mixerLevelLabel = null;
    // A mixer level of 0 is shown as the not-available text rather than "0"; any other value, such
    // as 42, is shown as its decimal string.
    if (results.m_iMixerLevel != 0) {
      mixerLevelLabel = createLabel(mainComposite, (new Integer(
              results.m_iMixerLevel)).toString());
      } else {
      mixerLevelLabel = createLabel(mainComposite, AnalysisPlugin.getResourceString("AdvResultsDialog.NA"));      
      }
    mixerLevelLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
     
    // The spacer spans both columns so it fills a whole row and doesn't throw the caption/value
    // pairing off by one.
    Label spacer = createSpacer(mainComposite);
    gridData = new GridData();
    gridData.horizontalSpan = 2;
    spacer.setLayoutData(gridData);

    // This composite is built on the dialog's composite rather than on mainComposite, so the
    // message sits below the two-column grid instead of inside it.
    Composite improveComposite = createComposite(parent, SWT.NONE, 1);
    createLabel(improveComposite, AnalysisPlugin.getResourceString("AAT.improvemsg"));
    // The cast expects createComposite to have given the composite GridData; that same object is
    // changed to centre and indent the message, then set back.
    gd16 = ((GridData) improveComposite.getLayoutData());
    gd16.horizontalAlignment = GridData.CENTER;
    gd16.horizontalIndent = 10;
    improveComposite.setLayoutData(gd16);

    return (mainComposite);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  protected void createButtonsForButtonBar(Composite buttonBar) {
     // The button bar's existing GridData is reused and indented by 35 pixels, which requires the
     // bar's layout data to be GridData.
     GridData gdButtonBar = (GridData) buttonBar.getLayoutData();  
     gdButtonBar.horizontalIndent = 35;
     buttonBar.setLayoutData(gdButtonBar);
     // The only button is Close, with the OK id, and it is the default button.
     Button b = createButton(buttonBar, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
     b.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.exitDialog"));
     
     PlatformUI.getWorkbench().getHelpSystem().setHelp(buttonBar, " ");
    
  }

}
