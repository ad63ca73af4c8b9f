/*
 * Adds every session's id from the outline to the filter, and only if at least one add returns
 * true does it refresh the outline, expand its tree and notify change listeners.
 */
package com.ibm.voicetools.analysis.ui.outline;

import com.ibm.voicetools.analysis.model.session.MrcpSession;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class Outline$2
  extends SelectionAdapter
{
  final Outline outline;
  
  Outline$2(Outline outline) {
    this.outline = outline;
  }
  
  public void widgetSelected(SelectionEvent event) {
    // With no sessions the loop never runs and nothing is refreshed.
    boolean changed = false;
    MrcpSession[] allSessions = outline.getAllSessions();
    for (int i = 0; i < allSessions.length; i++) {
      if (outline.addFilteredSession(allSessions[i].getId()))
        changed = true;
    }
    if (changed) {
      outline.refresh();
      outline.treeViewer.expandAll();
      outline.notifyChangeListeners();
    }
  }
}
