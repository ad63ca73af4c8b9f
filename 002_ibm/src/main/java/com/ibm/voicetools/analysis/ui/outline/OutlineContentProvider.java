/*
 * Supplies the tree viewer with two top-level section labels and, under each one, session ids: all
 * sessions loaded from the DAO under one label and the filtered sessions under the other. Sessions
 * are loaded into allSessions whenever the viewer's input is set. Both maps are keyed by session
 * id, so adding the same id again never creates a second entry. Outline edits the filter through
 * the add, remove and clear methods and then refreshes the viewer, which calls getChildren and
 * hasChildren again. Every tree element is a String, either a section label or a session id.
 */
package com.ibm.voicetools.analysis.ui.outline;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.model.session.MrcpSession;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 *
 * Supports selection of MRCP sessions for display in the Session Viewer
 */
public class OutlineContentProvider implements ITreeContentProvider
{
	/**
	 * The filter is keyed by session id, and HashMap iteration gives its children no fixed order
	 * before sorting.
	 */
	private HashMap filteredSessions = new HashMap();
	/**
	 * Holds every session loaded from the DAO, keyed by id.
	 */
	private Hashtable allSessions = new Hashtable();
	private String daoId = null;
	/**
	 * Constructor for OutlineContentProvider.
	 */
	public OutlineContentProvider(String daoId)
	{
		this.daoId = daoId;
	}

	/**
	 * Method getChildren.
	 * @see ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object element)
	{
		Vector results = new Vector();
		
		// The cast holds because every element in this tree, label or id, is a String.
		String elementString = (String)element;
		
		if(elementString.equals(Wvs51Plugin.getResourceString("Outline.2"))) {
			Enumeration e = allSessions.elements();
			while (e.hasMoreElements())
			{
				MrcpSession session = (MrcpSession)e.nextElement();
				results.add(session.getId());
			}
			return (String[])results.toArray(new String[0]);
		} else if(elementString.equals(Wvs51Plugin.getResourceString("Outline.1"))) {
			MrcpSession sessions[] = (MrcpSession[])filteredSessions.values().toArray(new MrcpSession[0]);
			for(int i = 0; i < sessions.length; ++i) {
				results.add(sessions[i].getId());
			}									
			return (String[])results.toArray(new String[0]);
		}
		
		// A session id under a section has no children of its own.
		return null;
	}
	
	/**
	 * Method getParent.
	 * @see ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object element)
	{
		return null;
	}

	/**
	 * Method hasChildren.
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object element)
	{
		String elementString = (String)element;
		
		if(elementString.equals(Wvs51Plugin.getResourceString("Outline.2"))) {
			if(allSessions.size() > 0)
				return true;
			else
				return false;
		} else if(elementString.equals(Wvs51Plugin.getResourceString("Outline.1"))) {
			// Both conditions must hold. With 5 loaded sessions, a filter of 2 gives true, but a
			// filter of all 5 gives false, and the filtered section then shows no expand arrow.
			if(filteredSessions.size() > 0 && filteredSessions.size() != allSessions.size())
				return true;
			else
				return false;
		}		
		
		return false;
	}
	
	/**
	 * Method getElements.
	 * @param inputElement
	 * @return Object[]
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement)
	{
		String sections[] = new String[2];
		sections[0] = Wvs51Plugin.getResourceString("Outline.1");
		sections[1] = Wvs51Plugin.getResourceString("Outline.2");
		return sections;
	}

	/**
	 * Method dispose.
	 * @see IContentProvider#dispose()
	 */
	public void dispose()
	{
	}

	/**
	 * Method inputChanged.
	 * @param viewer
	 * @param oldInput
	 * @param newInput
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		// This runs whenever the viewer's input is set. Entries are added or replaced by id, and
		// ids the DAO no longer returns stay in the map.
		MrcpSession[] sessions = MrcpDAOFactory.getMrcpDAO(daoId).getSessions();
		for (int i = 0; i < sessions.length; i++)
		{
			allSessions.put(sessions[i].getId(), sessions[i]);
		}
	}
	
	/**
	 * Method addFilteredSession.
	 * @param mrcpSessionId
	 */
	public boolean addFilteredSession(String mrcpSessionId)
	{
		MrcpSession mrcpSession = (MrcpSession) allSessions.get(mrcpSessionId);
		
		if(mrcpSession != null) {
			// put returns the previous value, so null means the id was not filtered before. Adding
			// the same id twice returns true, then false.
			Object oldObject = filteredSessions.put(mrcpSessionId, mrcpSession);
			if(oldObject == null)
				return true;
		}

		return false;
	}

	/**
	 * Method addFilteredSession.
	 * @param mrcpSession
	 */
	public void addFilteredSession(MrcpSession mrcpSession)
	{
		// Unlike the id overload, this accepts a session missing from allSessions and reports no
		// result.
		filteredSessions.put(mrcpSession.getId(), mrcpSession);
	}
	
	/**
	 * Method removeFilteredSession.
	 * @param sessionId
	 */
	public boolean removeFilteredSession(String sessionId)
	{
		// An id missing from allSessions returns false even when it is in the filter.
		MrcpSession mrcpSession = (MrcpSession) allSessions.get(sessionId);
		
		if(mrcpSession != null) {		
			Object oldObject = filteredSessions.remove(mrcpSession.getId());
			if(oldObject != null)
				return true;
		}
		
		return false;
	}

	public void removeFilteredSession(MrcpSession mrcpSession)
	{
		filteredSessions.remove(mrcpSession.getId());
	}
	
	/**
	 * Method clearFilteredSessions.
	 */
	public void clearFilteredSessions()
	{
		filteredSessions.clear();		
	}
	
	/**
	 * Method getSessionCount.
	 * @return int
	 */
	public int getSessionCount()
	{
		return allSessions.size();
	}
	
	/**
	 * Method getFilteredSessionCount.
	 * @return int
	 */
	public int getFilteredSessionCount()
	{
		return filteredSessions.size();
	}
	
	/**
	 * Method getAllSessions.
	 * @return MrcpSession[]
	 */
	public MrcpSession[] getAllSessions()
	{
		Vector results = new Vector();
		
		for(Enumeration e = allSessions.elements(); e.hasMoreElements();) {
			results.add((MrcpSession)e.nextElement());
		}
		
		// The order follows the hashtable enumeration, not the tree's sorted order.
		return (MrcpSession[])results.toArray(new MrcpSession[0]);
	}

	public MrcpSession[] getFilteredSessions()
	{
		return (MrcpSession[])filteredSessions.values().toArray(new MrcpSession[0]);
	}
}
