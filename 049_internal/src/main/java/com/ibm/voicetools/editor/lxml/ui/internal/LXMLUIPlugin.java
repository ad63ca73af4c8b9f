package com.ibm.voicetools.editor.lxml.ui.internal;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The platform creates this plugin, and the constructor records that object as the shared
 * instance.
 */
public class LXMLUIPlugin extends AbstractUIPlugin {
  /**
   * The ID for this plugin.
   */
  public static final String ID = "com.ibm.voicetools.editor.lxml.ui"; //$NON-NLS-1$

  /**
   * The single instance of this plugin.
   */
  protected static LXMLUIPlugin instance = null;

  /**
   * Answer Plugin's singleton
   */
  public static LXMLUIPlugin getDefault() {
    // Returns null until the constructor has run.
    return instance;
  }

  /**
   * Return plugin instance.
   */
  public static synchronized LXMLUIPlugin getInstance() {
    // Same field as getDefault; also null before construction.
    return instance;
  }

  public LXMLUIPlugin() {
    super();
    instance = this;
  }
  /**
   * Shortcut for getWorkbench().getSharedImages().getImage()
   * @param symbolicName java.lang.String
   * @return Image
   */
  public Image getImage(String symbolicName) {
    return getWorkbench().getSharedImages().getImage(symbolicName);
  }
}
