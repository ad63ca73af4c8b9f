/*
 * The designViewerFactory extension point declared under this plug-in's id is read from the
 * Eclipse extension registry. _readRegistry walks each configuration element in the order the
 * registry returns and hands it to _readElement, which picks out the elements whose name equals
 * TAG_NAME.
 */
package com.ibm.voicetools.editor.voicexml;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

class VoiceXMLEditorPluginRegistryReader 
{
  protected final String PLUGIN_ID = "com.ibm.voicetools.editor.voicexml"; //$NON-NLS-1$
  protected final String EXTENSION_POINT_ID = "designViewerFactory"; //$NON-NLS-1$
  protected final String TAG_NAME = "designViewerFactory"; //$NON-NLS-1$
  protected final String ATT_CLASS = "class";  //$NON-NLS-1$
  protected final String CONTRIBUTOR_CLASS = "contributorClass";  //$NON-NLS-1$
 
  public VoiceXMLEditorPluginRegistryReader()
  {
      super();
  }
  
    
  
  protected void _readElement(IConfigurationElement element) {
      if (element.getName().equals(TAG_NAME)) {
      }  
  }
  
  protected void _readRegistry() {
      IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
      // getExtensionPoint returns null when no such point is declared, and in that case nothing is
      // read.
      if (extensionPoint != null) {
          IConfigurationElement []elements = extensionPoint.getConfigurationElements();
          for (int i = 0; i < elements.length; i++) {
              _readElement(elements[i]);
          }
      }
  }
}
