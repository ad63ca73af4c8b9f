package com.ibm.voicetools.conversion.vxml;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plugin class for the VXML conversion
 * 
 */
public class BuilderPlugin extends AbstractUIPlugin {
 /**
  * The shared instance
  */
 private static BuilderPlugin instance;


 /**
  * Create the plugin instance
  */
 public BuilderPlugin() {
  // Each construction replaces the shared instance, and getInstance returns null until the first
  // plugin is created.
  instance = this;
 }


 /**
  * Returns the shared instance
  */
 public static BuilderPlugin getInstance() {
  return instance;
 }
}
