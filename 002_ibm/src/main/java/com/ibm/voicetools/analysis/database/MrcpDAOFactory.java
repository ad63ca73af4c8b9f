/*
 * Keeps a static registry that maps string ids to MrcpDAO instances, and stamps each instance with
 * its id when it is registered.
 */
package com.ibm.voicetools.analysis.database;

import com.ibm.voicetools.analysis.database.hsqldb.Hsqldb_MrcpDAO;

import java.util.Date;
import java.util.Hashtable;

public class MrcpDAOFactory {
	
	private MrcpDAOFactory () {
	}
	
	private static Hashtable daoList = new Hashtable();
	
	/**
	 * A repeated id replaces the earlier DAO; a null id or null dao throws NullPointerException.
	 */
	public static void setMrcpDAO (String daoId, MrcpDAO dao) {
		dao.setDaoId(daoId);
		daoList.put(daoId,dao);
	}
	
	/**
	 * Returns null for an id that was never registered.
	 */
	public static MrcpDAO getMrcpDAO (String daoId) {
		return (MrcpDAO)daoList.get(daoId);
	}
	
	public static void main (String args[]) {
		try {
		    // Registers a Hsqldb_MrcpDAO under "test", then records session1 twice.
		    setMrcpDAO ("test", new Hsqldb_MrcpDAO ("c://tmp/"));
			getMrcpDAO ("test").createOrUpdateSession("session1", new Date()); // should be new entry
			getMrcpDAO ("test").createOrUpdateSession("session2", new Date()); // should be new entry
			getMrcpDAO ("test").createOrUpdateSession("session3", new Date()); // should be new entry
		    getMrcpDAO ("test").createOrUpdateSession("session1", new Date()); // should update entry
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
