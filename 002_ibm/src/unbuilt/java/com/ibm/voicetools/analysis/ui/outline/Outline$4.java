/*
 * Clears every filtered session, then refreshes the outline and notifies change listeners
 * unconditionally, even if the filter was already empty.
 */
package com.ibm.voicetools.analysis.ui.outline;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class Outline$4
  extends SelectionAdapter
{
  final Outline outline;
  
  Outline$4(Outline outline) {
    this.outline = outline;
  }
  
  public void widgetSelected(SelectionEvent event) {
    outline.clearFilteredSessions();
    outline.refresh();
    outline.notifyChangeListeners();
  }
}
