/*
 * Lets the user type or edit a pronunciation for a word, hear it spoken, and returns the text on
 * OK. The worker's locale checks, Chinese first and then Cantonese, select the title, the group
 * caption and the speech call. open stores the word and starting pronunciation before super.open,
 * because createDialogArea reads both while building the label and the text field. The returned
 * text is whatever is in the field; the "uu" rewrite happens only in a local copy used for speech.
 */
package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to enter/modify word and pronunciation
 */

public class LexiconConverter extends ToolsBasicDialog
{
  private LexiconWorker worker;
  private String word;
  private String pronunciation;
  private Text textPronunciation;
  private Button buttonHear;

  private SelectionAdapter buttonListener = new SelectionAdapter()
  {
    public void widgetSelected( SelectionEvent event )
    {
      buttonPressed( ((Integer)event.widget.getData()).intValue() );
    }
  };

  private static final int ID_HEAR = 20;
  /**
   * Id given to the text field; buttonPressed has no case for it.
   */
  private static final int ID_PRONUNCIATIONTEXT = 40;

  private static final String TEXT_TITLE =
     LexiconManager.getResourceString( "LexiconConverter.title" );
  private static final String TEXT_PINYINTITLE =
     LexiconManager.getResourceString( "LexiconConverter.titlePinYin" );
  private static final String TEXT_YUEPINTITLE =
     LexiconManager.getResourceString( "LexiconConverter.titleYuePin" );
  private static final String TEXT_WORDLABEL =
     LexiconManager.getResourceString( "LexiconConverter.labelWord" );
  private static final String TEXT_HEAR =
     LexiconManager.getResourceString( "LexiconConverter.buttonHear" );
  private static final String TEXT_PRONUNCIATION =
     LexiconManager.getResourceString( "LexiconConverter.labelPronunciation" );
  private static final String TEXT_PINYIN =
     LexiconManager.getResourceString( "LexiconConverter.labelPinYin" );
  private static final String TEXT_YUEPIN =
     LexiconManager.getResourceString( "LexiconConverter.labelYuePin" );

  private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc";
  private static final String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$
  private static final String PRONUNCIATION =  PREFIX + "Pronunciation"; //$NON-NLS-1$

  /**
   * Construct the dialog
   */
  public LexiconConverter( Shell parent,
                              LexiconWorker worker )
  {
    // The generic title is set first and replaced below for Chinese or Cantonese locales.
    super( parent, TEXT_TITLE );

    this.worker = worker;

    if( this.worker.isLocaleChinese() )
      setTitle( TEXT_PINYINTITLE );
    else if( this.worker.isLocaleCantonese() )
      setTitle( TEXT_YUEPINTITLE );

    try
    {
      setImage( ImageDescriptor.createFromFile(LexiconConverter.class, "images/pronunciation.gif").createImage() ); //$NON-NLS-1$
    }
    catch ( Exception exc )
    {
      // Not the end of the world if we can't find the image
    }
  }

  /**
   * A button has been pressed
   */
  protected void buttonPressed( int id )
  {
    String toSay;
    int index;

    switch( id )
    {
      case ID_HEAR:
      {
        toSay = getPronunciation();

        if( (toSay != null) && (toSay.length() > 0) )
        {
          setWaitCursor( true );

          if( worker.isLocaleChinese() )
          {
            // For Chinese, every "uu" becomes "u:" before saySPR; "nuu3" is spoken as "nu:3".
            index = toSay.indexOf( "uu" );

            while( index != -1 )
            {
              toSay = toSay.substring( 0, index ) + "u:" +
                      toSay.substring( index + 2 );

              // The search restarts after the two inserted characters, so "luuuu" becomes "lu:uu"
              // and then "lu:u:".
              index = toSay.indexOf( "uu", index + 2 );
            }

            worker.saySPR( toSay );
          }
          else if( worker.isLocaleCantonese() )
          {
            // Cantonese text goes to saySPR unchanged; other locales go to sayText as plain text.
            worker.saySPR( toSay );
          }
          else
          {
            worker.sayText( toSay );
          }

          // Resets the cursor once the say call returns.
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
   * Create the various components of the dialog
   */
  protected Control createDialogArea( Composite parent )
  {
    Composite dialogArea = (Composite)super.createDialogArea( parent );
    Composite wordComposite;
    Group pronunciationGroup;
    String groupTitle;
    String iText;

    wordComposite = createComposite( dialogArea, 1, 2 );
    createLabel( wordComposite, TEXT_WORDLABEL );
    createLabel( wordComposite, word );

    createSpacer( dialogArea );

    if( worker.isLocaleChinese() )
      groupTitle = TEXT_PINYIN;
    else if( worker.isLocaleCantonese() )
      groupTitle = TEXT_YUEPIN;
    else
      groupTitle = TEXT_PRONUNCIATION;

    pronunciationGroup = createGroup( dialogArea, groupTitle, 2, 4 );

    // The field starts empty when open was given a null pronunciation.
    iText = ""; //$NON-NLS-1$

    if( pronunciation != null )
      iText = pronunciation;

    textPronunciation = createTextField( pronunciationGroup, ID_PRONUNCIATIONTEXT, iText, 100, null, 180 );

    buttonHear = createPushButton( pronunciationGroup, ID_HEAR, TEXT_HEAR, buttonListener, 3 );
    // Hear is disabled when no synthesizer is available, so buttonPressed never sees ID_HEAR then.
    buttonHear.setEnabled( worker.isSynthesizerAvailable() );

    // Focus goes to the field so the user can type at once.
    textPronunciation.setFocus();

    PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, PRONUNCIATION ); //$NON-NLS-1$

    return( dialogArea );
  }

  /**
   * Return the pronunciation entered in the text field
   */
  private String getPronunciation()
  {
    return( textPronunciation.getText() );
  }

  /**
   * Process the OK button
   */
  protected void okPressed()
  {
    // Stores the field text exactly as typed, without the "uu" rewrite used for speech.
    setResult( getPronunciation() );

    super.okPressed();
  }

  /**
   * Launch the dialog and wait for it to be dismissed
   */
  public String open( String word,
                      String pronunciation )
  {
    // Both values must be set before super.open, because createDialogArea reads them while
    // building the dialog.
    this.word = word;
    this.pronunciation = pronunciation;

    return( (String)super.open( null ) );
  }

  /**
   * Set the cursor to either the wait or default image
   */
  private void setWaitCursor( boolean wait )
  {
    LexiconManager.setWaitCursor( getShell(), wait );
  }
}
