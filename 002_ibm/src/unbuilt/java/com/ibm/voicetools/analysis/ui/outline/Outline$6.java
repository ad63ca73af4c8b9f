/*
 * Forwards a selection event to the outline's selection listeners, then returns keyboard focus to
 * the session list tree.
 */
package com.ibm.voicetools.analysis.ui.outline;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class Outline$6
  extends SelectionAdapter
{
  final Outline outline;
  
  Outline$6(Outline outline) {
    this.outline = outline;
  }
  
  public void widgetSelected(SelectionEvent event)
  {
    outline.notifySelectionListeners();
    outline.sessionListTree.setFocus();
  }
}
