package com.ibm.voicetools.analysis.ui.tables;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.recognition.Parameters;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * A class to present the Recognitions label's & their associated images as indicated by the model.
 *
 */
public class RecognitionTableLabelProvider implements ITableLabelProvider, IColorProvider {
	// a float table formatter
	protected static DecimalFormat decimalFormat = new DecimalFormat("#.##");

	/**
	 * Shared by all instances and created once in the static block below.
	 */
	protected static Image mcAudioImage = null;	// image for audio/mc
	protected static Image epAudioImage = null;	// image for audio/ep
	protected static Image uepAudioImage = null;	// image for audio/unendpointed

	// master editor data controller
	protected WTAEditorData editorData = null;
	
	protected LinkedList listeners = new LinkedList();
	
	// Cache of the last looked up session/turn
	private String lastSession = "";
	/**
	 * -1 makes the first getColumnText call load parameters and results.
	 */
	private int lastTurn = -1;
	private Parameters parameters = null;
	private RecognitionResult[] recoResults = null;
	private SimpleDateFormat dateFormat = null;
	/**
	 * Construct and setup the master editor data controller and the date format
	 * @param editorData - master editor data controller
	 */
	public RecognitionTableLabelProvider(WTAEditorData editorData) {
		super();
		this.editorData = editorData;
		String dtpattern = this.editorData.getWtaFile().getDTPattern();
		// A null or empty pattern falls back to month/day/two-digit-year with 24-hour time.
		if (dtpattern == null || dtpattern.equals(""))	// Set it to the default.
			dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss"); 
		else 
			dateFormat = new SimpleDateFormat(dtpattern); // else create a new one with the given formatting
	}
	
	static {
		// Runs when the class loads, which must happen on the UI thread, since
		// Display.getCurrent() is null on other threads.
		String mcAudioImageLocation = null;
		ImageData imgD = null;
		
		// load the audio icons
		String iconLocation = Wvs51Plugin.getDefault().getPluginInstallLocation() + "icons/";
		// mc.audio
		mcAudioImageLocation = iconLocation + "mediaconv_asr_aud.gif";
		imgD = new ImageData(mcAudioImageLocation);
		mcAudioImage = new Image(Display.getCurrent(), imgD); 
		// ep.audio
		mcAudioImageLocation = iconLocation + "endp_asr_aud.gif";
		imgD = new ImageData(mcAudioImageLocation);
		epAudioImage = new Image(Display.getCurrent(), imgD); 
		// un.ep.audio
		mcAudioImageLocation = iconLocation + "unendp_asr_aud.gif";
		imgD = new ImageData(mcAudioImageLocation);
		uepAudioImage = new Image(Display.getCurrent(), imgD); 
	}

	
	/**
	 * Returns the image which is to be displayed in the column (if any) for
	 * the given element. The column may contain the audio icon
	 * @param elem an element for which an icon is needed
	 * @param columnIndex the zero-based column index
	 * @return Image or null
	 */
	public Image getColumnImage(Object elem, int columnIndex) {
		RecognitionComplete recoComplete = (RecognitionComplete)elem;
		// Only column 6 (input) can carry an audio icon, and only when a filename is set.
		if (columnIndex == 6 && recoComplete.getFilename() != null && recoComplete.getFilename().length() > 0) { // filename 
			if (editorData.getDataSource() == null) {
				return null;
			}
			String filename = recoComplete.getFilename();
			if (filename != null && filename.length() > 0) {
				// Lookup order is the mc file, then the ep.pcm name, then the ep.wav name, then
				// the unendpointed name; the first that exists picks the icon.
				if (editorData.getDataSource().exists(filename)) {
					return mcAudioImage;
				} else {
					// compute the ep.pcm and unendpointed name
					String epFilename = filename.replaceFirst("mc.asr.", "ep.");
					String uepFilename = filename.replaceFirst("mc.asr.", "");
					if (editorData.getDataSource().exists(epFilename)) {
						return epAudioImage;
					} else {
						// Example: "call.ep.pcm" becomes "call.ep.wav".
						epFilename = epFilename.replaceFirst(".ep.pcm", ".ep.wav");
						if (editorData.getDataSource().exists(epFilename)) {
							return epAudioImage;
						} else if (editorData.getDataSource().exists(uepFilename)){
							return uepAudioImage;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the column text for the given column of an element
	 * @param element - the recognition
	 * @param column - the column spec
	 */
	public String getColumnText(Object element, int column) {
		RecognitionComplete recoComplete = (RecognitionComplete)element;
		String session = recoComplete.getRecognition().getSession();
		int turn = recoComplete.getRecognition().getTurn();
		// Parameters and results are reloaded only when the session (ignoring case) or the turn
		// changes, so all columns of one row share a single lookup.
		if (!lastSession.equalsIgnoreCase(session) || lastTurn != turn) {
			lastTurn = turn;
			lastSession = session;
			
			parameters = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(),recoComplete.getRecognition().getTurn());
			recoResults = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(recoComplete.getRecognition().getSession(),recoComplete.getRecognition().getTurn());
		}

		if  (column == 1)			{ // session
			return recoComplete.getRecognition().getSession();
		} else if (column == 2)		{ // start_time
			Date start_time = recoComplete.getRecognition().getStart_time();
			return dateFormat.format(start_time);
		} else if (column == 3)		{ // end_time
			Date endTime = recoComplete.getEndTime();
			return dateFormat.format(endTime);
			} else if (column == 4)		{ // duration
			// "#.##" keeps at most two decimals: 1.234 shows "1.23" and 3.0 shows "3".
			return decimalFormat.format(recoComplete.getDuration());
		} else if (column == 5)		{ // turn
				return String.valueOf(recoComplete.getRecognition().getTurn());
		} else if (column == 7)		{ // transcription
				return recoComplete.getRecognition().getTranscription();
		} else if (column == 11)	{ // lang
			return recoComplete.getRecognition().getLanguage();
		} else if (column == 12)	{ // content id
			return recoComplete.getRecognition().getContentId();
		} else if (column == 13)	{ // rr complete code
			return recoComplete.getCompletionCode();
		} else if (column == 15)	{ // rr params sens
			return parameters.getSensitivityLevel();
		} else if (column == 16)	{ // rr parms speed/accuracy
			return parameters.getSpeedVsAccuracy();
		} else if (column == 17)	{ // rr params sco
			return parameters.getSpeechCompleteTimeout();
		} else if (column == 18)	{ // rr params si
			return parameters.getSpeechIncompleteTimeout();
		} else if (column == 19)	{ // rr params recognition timeout
			return parameters.getRecognitionTimeout();
		} else if (column == 20)	{ // rr params dtmf
			return parameters.getDtmfTermTimeout();
		} else if (column == 21)	{ // rr params nblist length
			return parameters.getNBestListLength();
		} else if (column == 22)	{ // rr params confidence threshold
			return parameters.getConfidenceThreshold();
		} else if (column == 23)	{ // rr param no-input timeout
			return parameters.getNoInputTimeout();
		} else if (column == 24)	{ // rr param dtmf-interdigit
			return parameters.getDtmfInterdigitTimeout();
		} else if (column == 25)	{ // rr param dtmf term char
			return parameters.getDtmfTermChar();
		} else if (column == 26)	{ // rr param logging tag
			return parameters.getLoggingTag();
		} else if (column == 27)	{ // Accuracy Column - In Grammar Stuff
			try {
				String[] strArray = new String[]{"","Yes","No"};
				// The stored value indexes the list: 1 is "Yes" and 2 is "No"; an out-of-range
				// index is caught and shows "".
				String returnValue = strArray[recoComplete.getRecognition().getInGrammar()];
				return returnValue;
			} catch (Exception e) {
				return "";
			}
		} else if (column == 28)	{ // Accuracy Column - Accuracy Stuff
			try {
				String[] strArray = new String[]{"","FA-In","Fa-Out", "FR", "CR", "CA"};
				// Same indexing as the options in RecognitionTableCellModifier; an out-of-range
				// value shows "".
				String returnValue = strArray[recoComplete.getRecognition().getAccuracy()];
				return returnValue;
			} catch (Exception e) {
				return "";
			}
		}
		
		// Columns 6, 8, 9, 10 and 14 come from the first result only; a turn with no results shows
		// "".
		if (recoResults.length > 0) {
			if (column == 6)	{ // input
				return recoResults[0].getInput();
			} else if (column == 8)		{ // translation
				return recoResults[0].getInterpretation();
			} else if (column == 9)		{ // confidence
				return String.valueOf(recoResults[0].getConfidence());
			} else if (column == 10)	{ // grammar alt
				return recoResults[0].getMode();
			} else if (column == 14)	{ // rr grammar id
				return recoResults[0].getGrammarId();
			}
		}
		return "";
	}
	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}
	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}
	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(Object, String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}
	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);	
	}
	/**
	 * @see org.eclipse.jface.viewers.IColorProvider#getBackground(Object)
	 */
	public Color getBackground(Object element) {
		return null;
	}
	
	/**
	 * @see org.eclipse.jface.viewers.IColorProvider#getForeground(Object)
	 */
	public Color getForeground(Object element) {
		RecognitionComplete recoComplete = (RecognitionComplete)element;
		// Any completion code other than "success", in any letter case, paints the row red.
		if (!recoComplete.getCompletionCode().equalsIgnoreCase("success"))
			return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		
		return null; // get default
	}
}
