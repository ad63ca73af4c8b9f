/*
 * Supplies the recognition table's rows as RecognitionComplete records fetched from the DAO named
 * by the editor data. The input selects the query: "all" or "problems" (either case), any other
 * string as a grammar name, or a Grammar object for that grammar and its session. Except for the
 * grammar-name string, the result is then kept only where the record's session id equals the id of
 * a session in the outline's filtered list. The last array is stored between calls.
 */
package com.ibm.voicetools.analysis.ui.tables;

import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.model.grammar.Grammar;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.session.MrcpSession;

import java.util.LinkedList;
import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the content for the recognition table
 *
 */
public class RecognitionsTableContentProvider implements IStructuredContentProvider 
{

	protected WTAEditorData editorData = null;
	protected LinkedList listeners = new LinkedList();
	private Object input = null;
	/**
	 * Holds the last result. If the input is neither a String nor a Grammar, this earlier array is
	 * filtered again and returned.
	 */
	private RecognitionComplete[] recoCompletes = new RecognitionComplete[0];

	public RecognitionsTableContentProvider(WTAEditorData editorData)
	{
		super();
		this.editorData = editorData;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() 
	{
		// do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
		// do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object element) 
	{
		if (element instanceof String)
		{
			String grammarFile = ((String)element);

			if (grammarFile.equalsIgnoreCase("all"))
			{
				recoCompletes = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCompletes();
			}
			else if (grammarFile.equalsIgnoreCase("problems"))
			{
				recoCompletes = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getFailedRecognitionCompletes();
			}
			else if (grammarFile != null)
			{
				// completions for a named grammar are returned without session filtering
				recoCompletes = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCompletesForGrammar(grammarFile);
				return recoCompletes;
			}
		}
		else if (element instanceof Grammar)
		{
			Grammar grammarObj = ((Grammar)element);
			recoCompletes = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).getRecognitionCompletesForGrammar(grammarObj.getDetail(), grammarObj.getSession());
		}
		
		// The outline's filtered sessions decide which rows stay visible.
		MrcpSession[] filteredSessions = editorData.getOutline().getFilteredSessions();
		
		// An empty filter list yields an empty table, not an unfiltered one.
		if (filteredSessions.length == 0)
		{
			recoCompletes = new RecognitionComplete[0];
		}
		else
		{
			Vector filteredReco = new Vector();
			
			// Keeps the order of the DAO result, adding a record when its session id equals a
			// filtered session's id.
			for (int i = 0; i < recoCompletes.length; i++)
			{
				for (int j = 0; j < filteredSessions.length; j++)
				{
					if (recoCompletes[i].getRecognition().getSession().equals(filteredSessions[j].getId()))
					{
						filteredReco.add(recoCompletes[i]);
					}
				}
			}
			recoCompletes = (RecognitionComplete[])filteredReco.toArray(new RecognitionComplete[0]);
		}
		
		return recoCompletes;
	}

}
