/*
 * Shows a word with a list of candidate pronunciations as radio buttons and returns the one the
 * user picks. Callers add choices with addChoice, then call open, which records the word and
 * phonology and returns null without showing anything when there are no choices. The dialog area
 * is built during open: with a positive phonology each radio shows converted text, otherwise each
 * row shows the raw IPA in an embedded Swing field. The Hear button and OK both read the selected
 * index back to its original IPA string, so conversion affects only the display.
 */
package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to select which pronunciation to use from a list
 */

public class LexiconChooser extends ToolsBasicDialog
{
  /**
   * Speech and IPA conversion come from this worker, which the caller owns.
   */
  private LexiconWorker worker;
  private String word;
  private int phonology;
  private ArrayList choices;
  /**
   * Snapshot of choices.size() taken in open, so choices added after open are not shown.
   */
  private int numChoices;
  private Button[] radioChoices;
  private Button buttonHear;

  /**
   * Routes each push-button click to buttonPressed, using the Integer id held as the widget's
   * data.
   */
  private SelectionAdapter buttonListener = new SelectionAdapter()
  {
    public void widgetSelected( SelectionEvent event )
    {
      buttonPressed( ((Integer)event.widget.getData()).intValue() );
    }
  };

  private static final int ID_HEAR = 20;

  /**
   * Radio ids are RADIO_BASE plus the choice index, so the third choice gets 102; the base keeps
   * them clear of ID_HEAR.
   */
  private static final int RADIO_BASE = 100;

  private static final String TEXT_TITLE =
     LexiconManager.getResourceString( "LexiconChooser.title" );
  private static final String TEXT_WORDLABEL =
     LexiconManager.getResourceString( "LexiconChooser.labelWord" );
  private static final String TEXT_HEAR =
     LexiconManager.getResourceString( "LexiconChooser.buttonHear" );

  private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc";
  private static final String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$
  /**
   * Help context id, registered on the dialog's parent in createDialogArea.
   */
  private static final String PRONUNCIATION =  PREFIX + "Pronunciation"; //$NON-NLS-1$

  /**
   * Construct the dialog
   */
  protected LexiconChooser( Shell parent,
                               LexiconWorker worker )
  {
    super( parent, TEXT_TITLE );

    this.worker = worker;

    choices = new ArrayList();

    try
    {
      setImage( ImageDescriptor.createFromFile(LexiconChooser.class, "images/pronunciation.gif").createImage() ); //$NON-NLS-1$
    }
    catch ( Exception exc )
    {
      // Not the end of the world if we can't find the image
    }
  }

  /**
   * Add a possible choice (duplicates are ignored)
   */
  public void addChoice( String choice )
  {
    for( int i=0; i<choices.size(); i++ )
    {
      // Duplicates are detected by exact, case-sensitive string equality, so "a" and "A" both
      // stay.
      if( (choice.compareTo( (String)choices.get(i) )) == 0 )
        return;
    }

    choices.add( choice );
  }

  /**
   * A button has been pressed
   */
  protected void buttonPressed( int id )
  {
    String choice;

    switch( id )
    {
      case ID_HEAR:
      {
        // Speaks the stored IPA, not the converted label, and does nothing when no radio is
        // selected.
        choice = getChoice();

        if( (choice != null) && (choice.length() > 0) )
        {
          // The wait cursor stays on while sayIPA runs and is reset once it returns.
          setWaitCursor( true );

          worker.sayIPA( choice );

          setWaitCursor( false );
        }

        break;
      }

      default:
      {
        super.buttonPressed( id );
        break;
      }
    }
  }

  /**
   * Convert a word from IPA to the currently selected phonology type
   */
  private String convertIPA( String ipa )
  {
    // Values 1, 16 and 32 each pick one worker converter; any other value, including 0, returns
    // the IPA unchanged.
    if( phonology == 1 )
      return( worker.convertIPAtoVXML( ipa ) );

    if( phonology == 16 )
      return( worker.convertIPAtoPPL( ipa ) );

    if( phonology == 32 )
      return( worker.convertIPAtoECI( ipa ) );

    return( ipa );
  }

  /**
   * Create the various components of the dialog
   */
  protected Control createDialogArea( Composite parent )
  {
    Composite dialogArea = (Composite)super.createDialogArea( parent );
    Composite wordComposite;

    wordComposite = createComposite( dialogArea, 1, 2 );
    createLabel( wordComposite, TEXT_WORDLABEL );
    createLabel( wordComposite, word );

    createSpacer( dialogArea );

    buttonHear = createPushButton( dialogArea, ID_HEAR, TEXT_HEAR, buttonListener, 1 );
    buttonHear.setEnabled( worker.isSynthesizerAvailable() );

    createRadioChoices( dialogArea );

    PlatformUI.getWorkbench().getHelpSystem().setHelp( parent,PRONUNCIATION ); //$NON-NLS-1$
    return( dialogArea );
  }

  /**
   * Create the actual radio buttons
   */
  private void createRadioChoices( Composite parent )
  {
    Composite choiceComposite;
    String choice;

    radioChoices = new Button[numChoices];

    // Positive phonology puts converted text straight on the radio labels; zero or negative shows
    // raw IPA through Swing instead.
    if( phonology > 0 )
    {
      for( int i=0; i<numChoices; i++ )
      {
        choice = convertIPA( (String)choices.get(i) );

        radioChoices[i] = createRadioButton( parent, RADIO_BASE + i, choice, null );
      }
    }
    else
    {
      choiceComposite = createComposite( parent, 1, 2 );

      for( int i=0; i<numChoices; i++ )
      {
        // The label is left empty because the text field created below shows the choice's text.
        radioChoices[i] = createRadioButton( choiceComposite, RADIO_BASE + i, "", null );

        createComposite( choiceComposite, 1, 1 );
        // Embedded composite hosting an AWT text field that renders the IPA text
        Composite fieldHolder = new Composite(choiceComposite, SWT.EMBEDDED);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 1;
        layout.numColumns = 1;
        fieldHolder.setLayout(layout);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.heightHint = 30;
        fieldHolder.setLayoutData(data); 
        java.awt.Frame frame = SWT_AWT.new_Frame(fieldHolder);
        frame.setLayout(new java.awt.GridLayout(1, 1, 0, 0));
        javax.swing.JTextField field =
             new javax.swing.JTextField((String)choices.get(i));
        // Replacing the document discards the text given to the constructor, so setText below has
        // to run after it.
        field.setDocument(new LexiconDocument());
        field.setFont(new java.awt.Font("Lucida Sans Unicode",0,14));
        field.setText((String)choices.get(i));
        field.setEditable(false);
        frame.add(field);
      }
    }
    // open only reaches super.open when numChoices is at least 1, so index 0 exists on that path
    // and the first choice starts selected.
    radioChoices[0].setSelection( true );
  }

  /**
   * Return the highlighted choice
   */
  private String getChoice()
  {
    for( int i=0; i<numChoices; i++ )
    {
      if( radioChoices[i].getSelection() )
        return( (String)choices.get(i) );
    }

    return( null );
  }

  /**
   * Process the OK button
   */
  protected void okPressed()
  {
    // The result is the original IPA at the selected index, or null if none is selected.
    setResult( getChoice() );

    super.okPressed();
  }

  /**
   * Launch the dialog and wait for it to be dismissed
   */
  public String open( String word )
  {
    // Phonology 0 means choices are shown as raw IPA.
    return( open( word, 0 ) );
  }

  /**
   * Launch the dialog and wait for it to be dismissed
   */
  public String open( String word, int phonology )
  {
    this.word = word;
    this.phonology = phonology;

    numChoices = choices.size();

    if( numChoices > 0 )
      return( (String)super.open( null ) );

    return( null );
  }

  /**
   * Set the cursor to either the wait or default image
   */
  private void setWaitCursor( boolean wait )
  {
    LexiconManager.setWaitCursor( getShell(), wait );
  }
}
