/*
 * Orders the rows of a JFace table whose elements are RecognitionComplete records, using the
 * column index held in sortColumn. compare picks one of three kinds of key for that column: an
 * integer from category, a float from floatCategory for column 4, or, for every other column, a
 * string from stringCategory compared with the collator. Many keys are read from the DAO chosen by
 * editorData's DAO id on every comparison, so setEditorData must be called before sorting on those
 * columns. setSortColumn sets the direction, and every non-zero result is multiplied by order.
 */
package com.ibm.voicetools.analysis.ui.tables;

import com.ibm.utilities.timestamp.DateTime;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter class for the recognition table 
 *
 */
public class RecognitionViewerSorter extends ViewerSorter
{
	/**
	 * Starts at 1, so rows first sort by numeric session prefix. A value of -1 makes each key
	 * method return its neutral value (0, 0.0 or ""), so compare then returns 0 for every pair.
	 */
	private int sortColumn = 1;
	/**
	 * Sign multiplier that stays 1 (ascending) or -1 (descending); only setSortColumn changes it.
	 */
	private int order = 1;
	private WTAEditorData editorData;

	public RecognitionViewerSorter()
	{
		super();

	}
	
	public RecognitionViewerSorter(Collator collator)
	{
		super(collator);

	}
	
	/**
	 * Only column 4 has a float key, the duration; any other column gives 0.0, so such rows tie.
	 */
	public float floatCategory(Object obj)
	{
		if ((sortColumn == -1) || (obj instanceof String))
		{
			return 0.0f;
		}

		RecognitionComplete recoComplete = (RecognitionComplete)obj;

		switch(sortColumn)
		{
			case 4:
				return recoComplete.getDuration();
		}
		return 0.0f;
	}
	
	/**
	 * Columns 6, 8, 10 and 14 take a field of the first RecognitionResult from the DAO for the
	 * row's session and turn, and an empty result array gives "". Any column without a case also
	 * gives "", so those rows compare equal.
	 */
	public String stringCategory(Object obj)
	{
		if ((sortColumn == -1) || (obj instanceof String))
		{
			return "";
		}

		RecognitionComplete recoComplete = (RecognitionComplete)obj;
		RecognitionResult[] results = null;
		
		switch(sortColumn)
		{
			case 2:
				return DateTime.dateFormat.format(recoComplete.getRecognition().getStart_time());

			case 3:
				return DateTime.dateFormat.format(recoComplete.getEndTime());

			case 6:
				// The DAO is queried for each row each time it is compared, so sorting these
				// columns makes repeated lookups.
				results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn());
				if (results.length > 0)
				{
					return results[0].getInput();
				}
				else
				{
					return "";
				}

			case 7:
				return recoComplete.getRecognition().getTranscription();

			case 8:
				results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn());
				if (results.length > 0)
				{
					return results[0].getInterpretation();
				}
				else
				{
					return "";
				}
			
			case 10: 
				results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn());
				if (results.length > 0)
				{
					return results[0].getMode();
				}
				else
				{
					return "";
				}
			
			case 11:
				return recoComplete.getRecognition().getLanguage();
			
			case 12:
				return recoComplete.getRecognition().getContentId();
			
			case 13:
				return recoComplete.getCompletionCode();
		
			case 14:
				results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn());
				if (results.length > 0)
				{
					return results[0].getGrammarId();
				}
				else
				{
					return "";
				}

			case 25:
				return MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getDtmfTermChar();
			
			case 26:
				return MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getLoggingTag();
		}
		return "";
	}

	/**
	 * Integer key for the columns listed in compare's first group. Parameter columns pass the DAO
	 * value through Integer.valueOf and rely on unboxing. A NumberFormatException from any case
	 * makes the key 0, and columns without a case fall back to the inherited category.
	 */
	public int category(Object obj) 
	{
		if ((sortColumn == -1) || (obj instanceof String))
		{
			return 0;
		}

		RecognitionComplete recoComplete = (RecognitionComplete)obj;
		RecognitionResult[] results = null;
		try
		{
			switch(sortColumn)
			{
				case 1:
					// The session id is cut before its first dot and parsed, so "42.7" gives 42.
					// Sessions then order numerically, with 9 before 10.
					int sessionDot = recoComplete.getRecognition().getSession().indexOf(".");
					return Integer.valueOf(recoComplete.getRecognition().getSession().substring(0, sessionDot));

				case 5:
					return recoComplete.getRecognition().getTurn();

				case 9:
					results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn());
					if (results.length > 0)
					{
						return results[0].getConfidence();
					}
					else
					{
						return 0;
					}

				case 15:
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getSensitivityLevel());
				case 16:
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getSpeedVsAccuracy());
				case 17:
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getSpeechCompleteTimeout());
				case 18:	
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getSpeechIncompleteTimeout());
				case 19:
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getRecognitionTimeout());
				case 20:
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getDtmfTermTimeout());
				case 21:
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getNBestListLength());
				case 22:
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getConfidenceThreshold());
				case 23:
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getNoInputTimeout());
				case 24:
					return Integer.valueOf(MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getParameters(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn()).getDtmfInterdigitTimeout());
					
				case 27:
					return recoComplete.getRecognition().getInGrammar();
					
				case 28:
					return recoComplete.getRecognition().getAccuracy();
			}
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
		return super.category(obj);
	}
	
	/**
	 * Compare the two items 
	 * 
	 * @param viewer   the viewer holding the items
	 * @param item1  the first item to be compared
	 * @param item2  the second item to be compared
	 * 
	 * @return int  0 if there equivalent, -1 if item1 is less, and 1 if item 1 is greater than item2
	 */
	public int compare(Viewer viewer, Object item1, Object item2)
	{
		// The casts assume every element is a RecognitionComplete, as
		// RecognitionsTableContentProvider supplies.
		RecognitionComplete recoCompleteA = (RecognitionComplete)item1;
		RecognitionComplete recoCompleteB = (RecognitionComplete)item2;
		
		int category1 = 0;
		int category2 = 0;
		
		float floatCategory1 = 0.0f;
		float floatCategory2 = 0.0f;

		// These integer columns must match the cases in category. Otherwise category returns the
		// inherited value, and those rows tie.
		switch(sortColumn)
		{
			case 1:
			case 5:
			case 9:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 27:
			case 28:

				category1 = category(item1);
				category2 = category(item2);
				// With keys 3 and 5 and order -1, this returns 1, so the row with the larger key
				// comes first.
				if (category1 < category2)
					return (-1)*order;
				if (category1 > category2)
				{
					return (1) * order;
				}
				return 0;
			
			case 4:
				floatCategory1 = floatCategory(recoCompleteA);
				floatCategory2 = floatCategory(recoCompleteB);
				if (floatCategory1 < floatCategory2)
					return (-1)*order;
				if (floatCategory1 > floatCategory2)
				{
					return (1) * order;
				}
				return 0;
				
			// All remaining columns, including unknown ones, use the string key. Two empty keys
			// compare as 0.
			default:
				String stringCat1 = stringCategory(recoCompleteA);
				String stringCat2 = stringCategory(recoCompleteB);
				return getCollator().compare(stringCat1, stringCat2) * order;
		}
	}
	
	/* 
	* 	Get the column number to sort on
	* 
	* 	@return	Returns the current column number
	*/
	public int getSortColumn()
	{
		return sortColumn;
	}
	
	/**
	 * 	Set the column number to sort on
	 * 
	 * 	@param	sortCol	The column number to sort on
	 */
	public void setSortColumn(int sortCol)
	{
		// Picking the same column again flips direction: from the default column 1,
		// setSortColumn(1) sets order to -1 and another call sets it back to 1. A different column
		// always restarts ascending.
		if (sortColumn == sortCol)
		{
			order = order*(-1);
		}
		else
		{
			order = 1;
		}
		sortColumn = sortCol;
	}

	/**
	 * @return Returns the editorData.
	 */
	public WTAEditorData getEditorData() {
		return editorData;
	}

	/**
	 * @param editorData The editorData to set.
	 */
	public void setEditorData(WTAEditorData editorData) {
		// Must be set before sorting on any DAO-backed column.
		this.editorData = editorData;
	}

}
