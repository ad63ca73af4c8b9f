/*
 * Enables or disables two filter menu items each time the menu is shown, based on the content
 * provider's current filtered session count.
 */
package com.ibm.voicetools.analysis.ui.outline;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

final class Outline$5
  extends MenuAdapter
{
  final Outline outline;
  private final MenuItem clearFilterMenuItem;
  private final MenuItem removeFromFilterListMenuItem;
  
  Outline$5(Outline outline, MenuItem clearFilterMenuItem, MenuItem removeFromFilterListMenuItem) {
    this.outline = outline;
    this.clearFilterMenuItem = clearFilterMenuItem;
    this.removeFromFilterListMenuItem = removeFromFilterListMenuItem;
  }
  
  public void menuShown(MenuEvent event) {
    // Checked on every show rather than once, so the items follow filter changes made since the
    // last display; a count of zero disables both.
    if (outline.contentProvider.getFilteredSessionCount() > 0) {
      clearFilterMenuItem.setEnabled(true);
      removeFromFilterListMenuItem.setEnabled(true);
    } else {
      clearFilterMenuItem.setEnabled(false);
      removeFromFilterListMenuItem.setEnabled(false);
    }
  }
}
