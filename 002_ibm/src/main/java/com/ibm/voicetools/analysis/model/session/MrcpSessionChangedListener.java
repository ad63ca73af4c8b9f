/*
 * Callback interface that is handed an MrcpSession when that session changes.
 */
package com.ibm.voicetools.analysis.model.session;

public interface MrcpSessionChangedListener {

    public void sessionChanged(MrcpSession session);
}
