/*
 * Decides whether a recognition record passes the filter; a record counts as successful only when
 * its completion cause equals "success".
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

public class Filter {
	
	public boolean showSuccessful = true;
	public boolean showUnsuccessful = true;
	
	boolean allowedByFilter(RecoObj reco) {
		if (reco == null)
			return false;
		if ( (! showSuccessful) && reco.completion_cause != null && reco.completion_cause.equals("success")) 
				return false;
		if ((! showUnsuccessful) && (reco.completion_cause == null || ! reco.completion_cause.equals("success"))) 
			return false;
		return true;
	}

}
