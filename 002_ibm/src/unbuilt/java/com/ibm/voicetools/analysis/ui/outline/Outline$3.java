/*
 * Removes the text of each selected session-list item from the outline's filter.
 */
package com.ibm.voicetools.analysis.ui.outline;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

final class Outline$3
  extends SelectionAdapter
{
  final Outline outline;
  
  Outline$3(Outline outline) {
    this.outline = outline;
  }
  
  public void widgetSelected(SelectionEvent event) {
    boolean changed = false;
    TreeItem[] selection = outline.sessionListTree.getSelection();
    for (int i = 0; i < selection.length; i++) {
      if (outline.removeFilteredSession(selection[i].getText())) {
        changed = true;
      }
    }
    // Only a true result from removeFilteredSession triggers the refresh; unlike the add handlers,
    // the tree viewer is not expanded afterwards.
    if (changed) {
      outline.refresh();
      outline.notifyChangeListeners();
    }
  }
}
