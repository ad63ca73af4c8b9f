package com.ibm.voicetools.debug.vxml.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The debugger's images, registered under "com.ibm.voicetools.debug.vxml.ui." and the file name of the
 * image in the plug-in's icons folder, as "com.ibm.voicetools.debug.vxml.ui.vxml_obj.gif".
 */
public class VoiceXMLDebugImages
{
  private static final String PREFIX = VXMLUIModelPlugin.getUniqueIdentifier() + ".";

  public static Image getImage(String key)
  {
    ImageRegistry registry = VXMLUIModelPlugin.getDefault().getImageRegistry();
    Image image = registry.get(key);
    if (image == null && key.startsWith(PREFIX))
    {
      ImageDescriptor descriptor = VXMLUIModelPlugin.imageDescriptorFromPlugin(VXMLUIModelPlugin.getUniqueIdentifier(), "icons/" + key.substring(PREFIX.length()));
      if (descriptor != null)
      {
        registry.put(key, descriptor);
        image = registry.get(key);
      }
    }
    return image;
  }
}
