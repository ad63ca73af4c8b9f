/*
 * Adds the text of each selected session-list item to the outline's filter, then refreshes and
 * notifies listeners only if something changed.
 */
package com.ibm.voicetools.analysis.ui.outline;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

final class Outline$1
  extends SelectionAdapter
{
  final Outline outline;
  
  Outline$1(Outline outline) {
    this.outline = outline;
  }
  
  public void widgetSelected(SelectionEvent event) {
    // Stays false on an empty selection or when every add returns false, so no refresh or
    // notification happens.
    boolean changed = false;
    TreeItem[] selection = outline.sessionListTree.getSelection();
    for (int i = 0; i < selection.length; i++) {
      if (outline.addFilteredSession(selection[i].getText())) {
        changed = true;
      }
    }
    if (changed) {
      outline.refresh();
      outline.treeViewer.expandAll();
      outline.notifyChangeListeners();
    }
  }
}
