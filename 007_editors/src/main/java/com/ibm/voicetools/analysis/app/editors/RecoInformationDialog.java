/*
 * Builds the detail panel for one recognition event and shows it in a dialog opened over the log
 * editor's shell. The constructor stores the event and editor and sets the title, image and
 * buttons. createDialogArea then reads only the first candidate and the first log line of the
 * event. It fills a two-column grid of caption and value labels, then adds a table of that
 * candidate's words. Rows whose data is missing are left out rather than shown empty.
 */
package com.ibm.voicetools.analysis.app.editors;

import com.ibm.voicetools.analysis.app.LogLine;
import com.ibm.voicetools.analysis.app.LogSource;
import com.ibm.voicetools.analysis.app.RecoCandidate;
import com.ibm.voicetools.analysis.app.RecoCandidateWord;
import com.ibm.voicetools.analysis.app.RecoEvent;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Display window to show more details about a reco event
 */
public class RecoInformationDialog extends ToolsBasicDialog {

  /**
   * The event being displayed; createDialogArea reads it, so it must be set before the dialog area
   * is built.
   */
  RecoEvent reco = null;
  /**
   * Owning editor; it supplies the shell and title image, so a null editor fails at once in the
   * constructor.
   */
  LogEditor parent = null;

  /**
   * Class constructor
   */
  public RecoInformationDialog(RecoEvent reco, LogEditor parent)
  {
    // The dialog is parented to the editor's workbench shell, so it opens over that editor's
    // window.
    super((parent.getSite()).getShell());
    this.reco = reco;
    this.parent = parent;
    setTitle(LogEditor.getResourceString("propertiesWindow.title"));
    setImage(parent.getTitleImage());
    setDefaultButtons(true,false);
  }

  /**
   * Called by the dialog framework when the dialog opens. It fills the base class's composite and
   * returns it. Every caption label is followed by a value label, so the two-column grid pairs
   * them row by row.
   */
  protected Control createDialogArea(Composite parent)
  {
    // call parent method
    Composite top=(Composite)super.createDialogArea(parent);

    // Reused for each widget's layout data; each widget gets a fresh GridData, because SWT layout
    // data must not be shared between controls.
    GridData allSpace = null;
    // attempt to get the specific recocandidate, logline, and logsource from the recoevent
    RecoCandidate candidate = null;
    LogLine line = null;
    LogSource source = null;
    // Only the first candidate is shown, treated as the top result; with no candidates, the
    // phrase, annotation, score, grammar and word table are all skipped.
    if (reco.candidates != null && reco.candidates.size()>0) {
      candidate = (RecoCandidate)reco.candidates.get(0);
    }
    if (reco.lines != null && reco.lines.size()>0) {
      line = (LogLine)reco.lines.get(0);
      // A line without a source leaves source null, which hides the threshold text and the log
      // source and host rows.
      if (line.source != null) {
        source = line.source;
      }
    }
    // display a panel showing all the properties of a recoevent

    Group g = new Group(top, SWT.SHADOW_ETCHED_IN);
    g.setText(LogEditor.getResourceString("propertiesWindow.recognitionInformation"));
    g.setLayout(new GridLayout(2, false));
    // FILL_BOTH with both grab flags lets the group take all spare room when the dialog is
    // resized.
    allSpace = new GridData(GridData.FILL_BOTH);
    allSpace.grabExcessHorizontalSpace = true;
    allSpace.grabExcessVerticalSpace = true;
    g.setLayoutData(allSpace);

    // display the top candidate information first
    if (candidate != null)
    {
      new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.phrase"));
      Label l = new Label(g, SWT.HORIZONTAL);
      allSpace = new GridData();
      allSpace.grabExcessHorizontalSpace = true;
      l.setLayoutData(allSpace);
      // SWT's Label.setText rejects null, so phrase, annotation and grammar must be non-null here.
      l.setText(candidate.phrase);

      new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.annotation"));
      l = new Label(g, SWT.HORIZONTAL);
      allSpace = new GridData();
      allSpace.grabExcessHorizontalSpace = true;
      l.setLayoutData(allSpace);
      l.setText(candidate.annotation);

      new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.score"));
      l = new Label(g, SWT.HORIZONTAL);
      allSpace = new GridData();
      allSpace.grabExcessHorizontalSpace = true;
      l.setLayoutData(allSpace);
      StringBuffer buf = new StringBuffer(String.valueOf(candidate.score));
      // The threshold is appended only when a source exists and its threshold differs from -999.0.
      // For a score of 72 and a threshold of 50, the text reads "72 <threshold1> 50<threshold2>",
      // with no space before the second resource string.
      if (source != null && source.threshold != -999.0) {
        buf.append(" ");
        buf.append(LogEditor.getResourceString("propertiesWindow.threshold1"));
        buf.append(" ");
        buf.append(String.valueOf(source.threshold));
        buf.append(LogEditor.getResourceString("propertiesWindow.threshold2"));
      }
      l.setText(buf.toString());

      new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.grammar"));
      l = new Label(g, SWT.HORIZONTAL);
      allSpace = new GridData();
      allSpace.grabExcessHorizontalSpace = true;
      l.setLayoutData(allSpace);
      l.setText(candidate.grammar);
    }

    // next, display information about the overall recoevent
    new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.time"));
    Label l = new Label(g, SWT.HORIZONTAL);
    allSpace = new GridData();
    allSpace.grabExcessHorizontalSpace = true;
    l.setLayoutData(allSpace);
    SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG);
    Date d = new Date();
    // The event time is taken as milliseconds since the epoch. It is formatted with the default
    // locale's date-time style, so the text varies by locale.
    d.setTime(reco.time);
    l.setText(DateFormat.getDateTimeInstance().format(d));

    new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.duration"));
    l = new Label(g, SWT.HORIZONTAL);
    allSpace = new GridData();
    allSpace.grabExcessHorizontalSpace = true;
    l.setLayoutData(allSpace);
    // The duration is shown raw with a unit suffix from the resource bundle, e.g. 1250 followed by
    // the "ms" string.
    l.setText(String.valueOf(reco.duration)+LogEditor.getResourceString("propertiesWindow.duration.ms"));

    // now, show some information about the underlying logsource and logline
    // so users can determine the origin of this reco event
    if (line != null && source != null) {
      // Shows where the event came from: the source's display location plus the line number,
      // wrapped in two resource strings.
      new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.logSource"));
      l = new Label(g, SWT.HORIZONTAL);
      allSpace = new GridData();
      allSpace.grabExcessHorizontalSpace = true;
      l.setLayoutData(allSpace);
      l.setText(source.displayLocation+" "+LogEditor.getResourceString("propertiesWindow.logSource.line")+" "+line.sourceLine+LogEditor.getResourceString("propertiesWindow.logSource.line2"));
      
      new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.host"));
      l = new Label(g, SWT.HORIZONTAL);
      allSpace = new GridData();
      allSpace.grabExcessHorizontalSpace = true;
      l.setLayoutData(allSpace);
      l.setText(source.name);      
    }

    // Engine and thread rows need only the line, not its source.
    if (line != null) {
      new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.engine"));
      l = new Label(g, SWT.HORIZONTAL);
      allSpace = new GridData();
      allSpace.grabExcessHorizontalSpace = true;
      l.setLayoutData(allSpace);
      l.setText(line.engineid);      
      
      new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.thread"));
      l = new Label(g, SWT.HORIZONTAL);
      allSpace = new GridData();
      allSpace.grabExcessHorizontalSpace = true;
      l.setLayoutData(allSpace);
      l.setText(line.tid);      
      // The tag is optional, so its row appears only when present.
      if (line.tag != null) { // only show tag if it's present!
        new Label(g, SWT.HORIZONTAL).setText(LogEditor.getResourceString("propertiesWindow.tag"));
        l = new Label(g, SWT.HORIZONTAL);
        allSpace = new GridData();
        allSpace.grabExcessHorizontalSpace = true;
        l.setLayoutData(allSpace);
        l.setText(line.tag);      
      }
    }
            
    // finally, build list of words underlying the top reco candidate
    if (candidate != null && candidate.words != null && candidate.words.size()>0) {
      // The word group sits inside the grid, so it spans both columns to take a full row.
      Group wordGroup = new Group(g, SWT.SHADOW_ETCHED_IN);
      wordGroup.setText(LogEditor.getResourceString("propertiesWindow.recognizedWords"));
      wordGroup.setLayout(new GridLayout(1, false));
      allSpace = new GridData(GridData.FILL_BOTH);
      allSpace.grabExcessHorizontalSpace = true;
      allSpace.grabExcessVerticalSpace = true;
      allSpace.horizontalSpan = 2;
      wordGroup.setLayoutData(allSpace);
 
      // Single full-row selection with scrollbars, so long word lists scroll inside the group.
      Table table = new Table(wordGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
      table.setHeaderVisible(true);
      table.setLinesVisible(true);

      GridData tableSpaceData = new GridData(GridData.FILL_BOTH);
      tableSpaceData.grabExcessVerticalSpace = true;
      tableSpaceData.grabExcessHorizontalSpace = true;
      table.setLayoutData(tableSpaceData);
      
      // add columns: word, score, begin, end
      TableColumn col1 = new TableColumn(table, SWT.LEFT);
      TableColumn col2 = new TableColumn(table, SWT.LEFT);
      TableColumn col3 = new TableColumn(table, SWT.LEFT);
      TableColumn col4 = new TableColumn(table, SWT.LEFT);

      col1.setText(LogEditor.getResourceString("wordColumn1.label"));
      col2.setText(LogEditor.getResourceString("wordColumn2.label"));
      col3.setText(LogEditor.getResourceString("wordColumn3.label"));
      col4.setText(LogEditor.getResourceString("wordColumn4.label"));
      // pack sizes each column to its header text; the word column is then widened to a fixed 150
      // pixels.
      col1.pack();
      col2.pack();
      col3.pack();
      col4.pack();
      // give the word column a fixed width
      col1.setWidth(150); 

      // fill with data from the candidate
      for (int i = 0; candidate != null && i < candidate.words.size(); i++) {
        // One row per word, in list order; columns 0 to 3 hold the word, score, begin and end
        // values as strings.
        TableItem item = new TableItem(table, SWT.NONE);
        RecoCandidateWord word = (RecoCandidateWord)candidate.words.get(i);
        item.setText(0, word.word);
        item.setText(1, String.valueOf(word.score));
        item.setText(2, String.valueOf(word.begin));
        item.setText(3, String.valueOf(word.end));        
      }
    } else { // no recognized words to list
      // This is reached when there is no candidate or it has no words, and a full-width message
      // replaces the table.
      Label l3 = new Label(g, SWT.HORIZONTAL);
      allSpace = new GridData();
      allSpace.grabExcessHorizontalSpace = true;
      allSpace.horizontalSpan=2;
      l3.setLayoutData(allSpace);
      l3.setText(LogEditor.getResourceString("propertiesWindow.noReco"));
    }
    
    // contextual help for this page
    WorkbenchHelp.setHelp(top, "com.ibm.voicetools.analysis.doc.analysis_reco_properties");
    
    // Returning the base composite keeps the base class's margins and button bar layout intact.
    return top;
  }	
  
}
