/*
 * Supplies read-only details of one audio test result to an Eclipse property sheet. Descriptors
 * come from PropertiesTable, each tagged with its category, and each value lookup goes to an inner
 * label provider. That provider reads per-audio values from properties taken from the audio node.
 * It reads run-wide values from the test summary chosen by the id attribute of the enclosing
 * GrammarTest element. Nothing can be edited: set and reset calls are ignored and every property
 * reports itself as set.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.IDocumentConstants;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;

import java.util.Properties;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DetailsSource implements IPropertySource
{
	/**
	 * The ids reuse TestDetailsTabItem's strings, so the descriptor ids, the keys the property
	 * sheet passes back and the comparisons in getText all match.
	 */
	public static final String PROPERTY_TEST_ID = TestDetailsTabItem.PROPERTY_TEST_ID;
	public static final String PROPERTY_AUDIO_FILE = TestDetailsTabItem.PROPERTY_AUDIO_FILE;
	public static final String PROPERTY_RESULT = TestDetailsTabItem.PROPERTY_RESULT;
	public static final String PROPERTY_UTTERANCE = TestDetailsTabItem.PROPERTY_UTTERANCE;
	public static final String PROPERTY_INTERPRETATION= TestDetailsTabItem.PROPERTY_INTERPRETATION;
	public static final String PROPERTY_CONFIDENCE_LEVEL = TestDetailsTabItem.PROPERTY_CONFIDENCE_LEVEL;
	public static final String PROPERTY_GRAMMAR = TestDetailsTabItem.PROPERTY_GRAMMAR;
	public static final String PROPERTY_TRANSCRIPTION = TestDetailsTabItem.PROPERTY_TRANSCRIPTION;
	public static final String PROPERTY_TRANSCRIPTION_INTERPRETATION = TestDetailsTabItem.PROPERTY_TRANSCRIPTION_INTERPRETATION;
	public static final String PROPERTY_TEST_RUN_ID = TestDetailsTabItem.PROPERTY_TEST_RUN_ID;
	public static final String PROPERTY_TOTAL_AUDIO_FILES = TestDetailsTabItem.PROPERTY_TOTAL_AUDIO_FILES;
	public static final String PROPERTY_CONFIDENCE = TestDetailsTabItem.PROPERTY_CONFIDENCE;
	public static final String PROPERTY_SENSITIVITY = TestDetailsTabItem.PROPERTY_SENSITIVITY;
	public static final String PROPERTY_SPEED_VS_ACCURACY = TestDetailsTabItem.PROPERTY_SPEED_VS_ACCURACY;
	public static final String PROPERTY_COMPLETE_TIMEOUT = TestDetailsTabItem.PROPERTY_COMPLETE_TIMEOUT;
	public static final String PROPERTY_INCOMPLETE_TIMEOUT = TestDetailsTabItem.PROPERTY_INCOMPLETE_TIMEOUT;
	public static final String PROPERTY_NBEST = TestDetailsTabItem.PROPERTY_NBEST;
	public static final String PROPERTY_TEST_DATE = TestDetailsTabItem.PROPERTY_TEST_DATE;

	/**
	 * Category names are looked up in the plugin's resource strings once, when the class is
	 * initialized.
	 */
	public static final String CATAGORY_TEST = MRCPTestToolPlugin.getResourceString("DetailsSource.TestInformation");
	public static final String CATAGORY_RESULTS = MRCPTestToolPlugin.getResourceString("DetailsSource.Results");
	public static final String CATAGORY_TEST_RUN = MRCPTestToolPlugin.getResourceString("DetailsSource.TestRun");
	public static final String CATAGORY_RECO_SETTINGS = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.settings");

	/**
	 * Each row holds a descriptor, whose id and display name are the same constant, and its
	 * category; row order sets the order of getPropertyDescriptors' result.
	 */
	private final Object[][] PropertiesTable = {
		{new PropertyDescriptor(PROPERTY_TEST_ID, PROPERTY_TEST_ID), CATAGORY_TEST},	
		{new PropertyDescriptor(PROPERTY_RESULT, PROPERTY_RESULT), CATAGORY_RESULTS},	
		{new PropertyDescriptor(PROPERTY_UTTERANCE, PROPERTY_UTTERANCE), CATAGORY_RESULTS},	
		{new PropertyDescriptor(PROPERTY_INTERPRETATION, PROPERTY_INTERPRETATION), CATAGORY_RESULTS},	
		{new PropertyDescriptor(PROPERTY_CONFIDENCE_LEVEL, PROPERTY_CONFIDENCE_LEVEL), CATAGORY_RESULTS},	
		{new PropertyDescriptor(PROPERTY_GRAMMAR, PROPERTY_GRAMMAR), CATAGORY_RESULTS},	
		{new PropertyDescriptor(PROPERTY_TRANSCRIPTION, PROPERTY_TRANSCRIPTION), CATAGORY_RESULTS},	
		{new PropertyDescriptor(PROPERTY_TRANSCRIPTION_INTERPRETATION, PROPERTY_TRANSCRIPTION_INTERPRETATION), CATAGORY_RESULTS},
		{new PropertyDescriptor(PROPERTY_AUDIO_FILE, PROPERTY_AUDIO_FILE), CATAGORY_TEST},	

		{new PropertyDescriptor(PROPERTY_TEST_RUN_ID, PROPERTY_TEST_RUN_ID), CATAGORY_TEST_RUN},	
		{new PropertyDescriptor(PROPERTY_TOTAL_AUDIO_FILES, PROPERTY_TOTAL_AUDIO_FILES), CATAGORY_TEST_RUN},

		{new PropertyDescriptor(PROPERTY_CONFIDENCE, PROPERTY_CONFIDENCE), CATAGORY_RECO_SETTINGS},
		{new PropertyDescriptor(PROPERTY_SENSITIVITY, PROPERTY_SENSITIVITY), CATAGORY_RECO_SETTINGS},
		{new PropertyDescriptor(PROPERTY_SPEED_VS_ACCURACY, PROPERTY_SPEED_VS_ACCURACY), CATAGORY_RECO_SETTINGS},
		{new PropertyDescriptor(PROPERTY_COMPLETE_TIMEOUT, PROPERTY_COMPLETE_TIMEOUT), CATAGORY_RECO_SETTINGS},
		{new PropertyDescriptor(PROPERTY_INCOMPLETE_TIMEOUT, PROPERTY_INCOMPLETE_TIMEOUT), CATAGORY_RECO_SETTINGS},
		{new PropertyDescriptor(PROPERTY_NBEST, PROPERTY_NBEST), CATAGORY_RECO_SETTINGS},
		{new PropertyDescriptor(PROPERTY_TEST_DATE, PROPERTY_TEST_DATE), CATAGORY_TEST_RUN},

	};

	private Node audioNode;	
	private DetailsLabelProvider lProvider;
	/**
	 * Source of the per-run summary; it must be set before the label provider is built.
	 */
	private TestDetailsTabItem.SummaryContentProvider summaryProvider;
		
	public DetailsSource(Node node, TestDetailsTabItem.SummaryContentProvider summaryProvider)
	{
		this.setAudioNode(node);
		// This assignment must come before the label provider is created, because that constructor
		// reads summaryProvider through the outer instance to fetch the run summary.
		this.summaryProvider = summaryProvider;
		this.lProvider = new DetailsLabelProvider(this.audioNode);
	}

	public Object getEditableValue()
	{
		return null;
	}

	/**
	 * Builds a new array on each call but fills it with the same descriptor objects from
	 * PropertiesTable, setting their category again each time; a null category leaves a
	 * descriptor's category as it was.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors()
	{
		IPropertyDescriptor[] descriptors = new IPropertyDescriptor[PropertiesTable.length];
		for (int i = 0; i < PropertiesTable.length; i++)
		{
			descriptors[i] = (PropertyDescriptor)PropertiesTable[i][0];
			String catagory = (String)PropertiesTable[i][1];
			if (catagory != null)
			{
				((PropertyDescriptor)descriptors[i]).setCategory(catagory);
			}

		}
		return descriptors;
	}

	/**
	 * Only String ids are answered; they go to the label provider's getText, which turns unknown
	 * ids and missing values into an empty string, while any other id type yields null.
	 */
	public Object getPropertyValue(Object id)
	{
		Object returnValue = null;
		if (id instanceof String)
		{
			returnValue = lProvider.getText(id);
		}
		return returnValue;
	}

	/**
	 * Always true, so the sheet treats every property as set; with reset and set empty, the values
	 * cannot be changed from the sheet.
	 */
	public boolean isPropertySet(Object id) {
		return true;
	}

	public void resetPropertyValue(Object id) {

	}

	public void setPropertyValue(Object id, Object value)
	{

	}

	public Node getAudioNode()
	{
		return this.audioNode;
	}
	private void setAudioNode(Node audioNode)
	{
		this.audioNode = audioNode;
	}
	/**
	 * Delegates to Object.equals, so two sources are equal only when they are the same instance.
	 */
	@Override
	public boolean equals(Object object)
	{
		return super.equals(object);
	}

	public DetailsLabelProvider getLabelProvider() {
		return lProvider;
	}

	/**
	 * Maps each property id to text, reading either the audio node's properties or the run
	 * summary.
	 */
	private class DetailsLabelProvider implements ILabelProvider, IDocumentConstants
	{
		Node audioNode;
		Properties prop;
		private TestDetailsTabItem.GrammarTestSummary gts;

		public DetailsLabelProvider(Node audioNode)
		{
			this.audioNode = audioNode;
			// The node's values are read here once; getText then looks them up by keys such as
			// audio.file and audio.test.result.
			this.prop = GrammarTestDocument.getPropertiesFromNode(this.audioNode, null, null);
			// The GrammarTest element found from the audio node supplies the id that selects the
			// run summary, so this lookup must find such an element.
			Node grammarTest = GrammarTestDocument.findParentNode(this.audioNode, "GrammarTest");
			String testID = ((Element)grammarTest).getAttribute("id");
			this.gts = DetailsSource.this.summaryProvider.getTestSummary(testID);
		}

		public Image getImage(Object element)
		{
			return null;
		}

		public String getText(Object element) 
		{
			String text = null;
			// A non-String element skips every branch and returns null.
			if (element instanceof String)
			{
				String property = (String)element;
				if (DetailsSource.PROPERTY_TEST_ID.equals(property))
				{
					text = prop.getProperty("audio.index");
				}
				else if (DetailsSource.PROPERTY_AUDIO_FILE.equals(property))
				{
					text = prop.getProperty("audio.file");
				}
				else if (DetailsSource.PROPERTY_RESULT.equals(property))
				{
					// The result is joined with any details by a spaced dash, so a result of A
					// with details of B gives A - B; with no details the result stands alone.
					text = prop.getProperty("audio.test.result");
					String details = prop.getProperty("audio.test.details");
					if (details != null)
					{
						text += " - " + details;
					}
				}
				else if (DetailsSource.PROPERTY_CONFIDENCE_LEVEL.equals(property))
				{
					text = prop.getProperty("audio.recognition.confidence");
				}
				else if (DetailsSource.PROPERTY_UTTERANCE.equals(property))
				{
					text = prop.getProperty("audio.recognition.utterance");
				}
				else if (DetailsSource.PROPERTY_TRANSCRIPTION.equals(property))
				{
					text = prop.getProperty("audio.expected.utterance");
				}
				else if (DetailsSource.PROPERTY_INTERPRETATION.equals(property))
				{
					text = prop.getProperty("audio.recognition.interpretation");
				}
				else if (DetailsSource.PROPERTY_TRANSCRIPTION_INTERPRETATION.equals(property))
				{
					text = prop.getProperty("audio.expected.interpretation");
				}
				else if (DetailsSource.PROPERTY_GRAMMAR.equals(property))
				{
					text = prop.getProperty("audio.recognition.grammar");
				}
				else if (DetailsSource.PROPERTY_TEST_RUN_ID.equals(property))
				{
					// From here on, values describe the whole test run and come from the summary
					// rather than this audio node.
					text = this.gts.getTestID();
				}
				else if (DetailsSource.PROPERTY_TOTAL_AUDIO_FILES.equals(property))
				{
					text = this.gts.getTotalFiles().toString();
				}
				else if (DetailsSource.PROPERTY_CONFIDENCE.equals(property))
				{
					text = this.gts.getConfidence();
				}
				else if (DetailsSource.PROPERTY_SENSITIVITY.equals(property))
				{
					text = this.gts.getSensitivity();
				}
				else if (DetailsSource.PROPERTY_SPEED_VS_ACCURACY.equals(property))
				{
					text = this.gts.getSpeedVsAccuracy();
				}
				else if (DetailsSource.PROPERTY_COMPLETE_TIMEOUT.equals(property))
				{
					text = this.gts.getCompleteTimeout();
				}
				else if (DetailsSource.PROPERTY_INCOMPLETE_TIMEOUT.equals(property))
				{
					text = this.gts.getIncompleteTimeout();
				}
				else if (DetailsSource.PROPERTY_NBEST.equals(property))
				{
					text = this.gts.getNBest();
				}
				else if (DetailsSource.PROPERTY_TEST_DATE.equals(property))
				{
					text = this.gts.getTestDate();
				}
				else
				{
					// An id not in the table yields an empty string rather than null.
					text = "";
				}
				// A key missing from the properties or the summary also becomes an empty string,
				// so String ids never give null.
				if (text == null)
				{
					text = "";
				}
			}
			return text;
		}

		/**
		 * Listeners are not kept, so this provider never notifies anyone of label changes.
		 */
		public void addListener(ILabelProviderListener listener) 
		{

		}

		public void dispose() 
		{

		}

		public boolean isLabelProperty(Object element, String property) 
		{
			// Always true, so any property change counts as affecting the label.
			return true;
		}

		public void removeListener(ILabelProviderListener listener) 
		{

		}
	}
}
