/*
 * Sorts the TTS table, whose rows can be RecognitionComplete or Synthesis objects. compare first
 * compares integer keys from category, where column 1 is the numeric session prefix for both types
 * and other columns use the inherited category. Only on a tie does it compare stringCategory keys
 * with the collator. order sets the direction, and setSortColumn flips it when the same column is
 * chosen again and resets it to ascending otherwise. Any exception while building a key gives a
 * neutral value instead of stopping the sort.
 */
package com.ibm.voicetools.analysis.ui.tables;

import com.ibm.utilities.timestamp.DateTime;
import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionResult;
import com.ibm.voicetools.analysis.model.synthesis.Synthesis;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter for the TTS table
 *
 */
public class TTSViewerSorter extends ViewerSorter
{
	/**
	 * Starts at 0, which has no case in either key method, so until a column is set every pair
	 * compares as 0.
	 */
	private int sortColumn = 0;
	private int order = 1;
	private WTAEditorData editorData;

	public TTSViewerSorter()
	{
		super();

	}
	
	public TTSViewerSorter(Collator collator)
	{
		super(collator);

	}
	
	public float floatCategory(Object obj)
	{
		if ((sortColumn == -1) || (obj instanceof String))
		{
			return 0.0f;
		}

		if (obj instanceof RecognitionComplete)
		{
			RecognitionComplete recoComplete = (RecognitionComplete)obj;
		}
		else if (obj instanceof Synthesis)
		{
			Synthesis synthesis = (Synthesis)obj;
		}
		return 0.0f;
	}
	
	/**
	 * Columns 2 and 3 give formatted start and end times for both row types. Column 4 gives a
	 * synthesis row's text, or, for a recognition row, a label from the plugin's resources,
	 * followed by ":" and the first result's interpretation when the DAO returns any. Column 5
	 * gives SSML only for synthesis rows, and recognition rows get "".
	 */
	public String stringCategory(Object obj)
	{
		if ((sortColumn == -1) || (obj instanceof String))
		{
			return "";
		}
		
		try
		{
			if (obj instanceof RecognitionComplete)
			{
				RecognitionComplete recoComplete = (RecognitionComplete)obj;
				RecognitionResult[] results = null;
				
				switch(sortColumn)
				{
					case 2:
						return DateTime.dateFormat.format(recoComplete.getRecognition().getStart_time());
		
					case 3:
						return DateTime.dateFormat.format(recoComplete.getEndTime());
		
					case 4:
						results = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionResults(recoComplete.getRecognition().getSession(), recoComplete.getRecognition().getTurn());
						if (results.length > 0)
						{
							// A row with results and one without share the label prefix, so the
							// labelled entries sort together.
							return Wvs51Plugin.getString("SynthesisItem.10") + ":" + results[0].getInterpretation();
						}
						else
						{
							return Wvs51Plugin.getString("SynthesisItem.10");
						}
					default:
						
				}
			}
			else if (obj instanceof Synthesis)
			{
				Synthesis synth = (Synthesis)obj;
				
				switch (sortColumn)
				{
					case 2:
						return DateTime.dateFormat.format(synth.getStartTime());
					case 3:
						return DateTime.dateFormat.format(synth.getEndTime());
					case 4:
						return synth.getText();
					case 5:
						return synth.getSSML();
					default:
							
				}
			}
		}
		catch (Exception e)
		{
			return "";
		}
		return "";
	}

	/**
	 * Column 1 parses the part of the session id before the first dot for either row type, so
	 * "12.3" gives 12. Any exception, including an id with no dot, makes the key 0.
	 */
	public int category(Object obj) 
	{
		if ((sortColumn == -1) || (obj instanceof String))
		{
			return 0;
		}

		try
		{
			if (obj instanceof RecognitionComplete)
			{
				RecognitionComplete recoComplete = (RecognitionComplete)obj;
				switch(sortColumn)
				{
					case 1:
						int sessionDot = recoComplete.getRecognition().getSession().indexOf(".");
						return Integer.valueOf(recoComplete.getRecognition().getSession().substring(0, sessionDot));
						
					default:
							
				}
			}
			else if (obj instanceof Synthesis)
			{
				Synthesis synth = (Synthesis)obj;
				switch(sortColumn)
				{
					case 1:
						int sessionDot = synth.getSession().indexOf(".");
						int cat = Integer.valueOf(synth.getSession().substring(0, sessionDot));
						return cat;
						
					default:
							
				}
			}
		}
		catch (Exception e)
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
		int category1 = 0;
		int category2 = 0;

		// For column 1, equal session numbers fall through to the string keys, which are both ""
		// there, so the pair ties. For other columns, the inherited category usually ties, and the
		// string key decides.
		category1 = category(item1);
		category2 = category(item2);
		if (category1 < category2)
			return (-1)*order;
		if (category1 > category2)
		{
			return (1) * order;
		}

		String stringCat1 = "";
		String stringCat2 = "";
		try
		{
			stringCat1 = stringCategory(item1);
			stringCat2 = stringCategory(item2);
			// A failure while building either string key makes the pair compare equal.
			return getCollator().compare(stringCat1, stringCat2) * order;
		}
		catch (Exception e)
		{
			return 0;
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
		// Because the default column is 0, a first setSortColumn(0) sorts descending, while any
		// other first column sorts ascending.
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
		// Needed before sorting recognition rows on column 4, which queries the DAO by this
		// editor's DAO id.
		this.editorData = editorData;
	}

}
