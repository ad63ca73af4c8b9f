package com.ibm.voicetools.voicexml.validation;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.sed.validation.ValidateFragmentXMLFileAction;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;

public class VoiceXMLJSPValidateFragmentXMLFileAction extends ValidateFragmentXMLFileAction {
	
	
	
	public VoiceXMLJSPValidateFragmentXMLFileAction(IFile file,boolean popupOnError){
		super(file,popupOnError);
	}
	
  /**
   * This method can be overridden to set the content for a validator.
   * This method provides some additional wrapper text to turn our JSV file to full VoiceXML
   * so that we can use our structure validation
   */
  protected void setContent(InputStream content, File tempFile ) {
    FileOutputStream dest = null;
    try {

      // The temp file gets the XML declaration, doctype and vxml start tag, then the fragment
      // bytes, then the end tag, so it parses as a full VoiceXML document.
      dest = new FileOutputStream(tempFile);
      
      VoiceToolkitPlugin plugin = (VoiceToolkitPlugin) (Platform.getPlugin("com.ibm.voicetools.ide")); //$NON-NLS-1$
      dest.write(
		(VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") + 
		 plugin.getCurrentEncoding() + 
		 VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") +
		VoiceXMLResourceHandler.getDoctypeEntry() + VoiceXMLResourceHandler.getString("VoiceXMLStartTag")).getBytes()); //$NON-NLS-1$

      int bufferSize = 1024;
      byte buffer[] = new byte[bufferSize];
      int count = 0;
      
      // read returns -1 at end of stream. A count of 0 writes nothing and the loop continues.
      while ((count = content.read(buffer)) >= 0) {
        dest.write(buffer,0,count);
      }
    } catch (Exception e) {
    } finally
    {
      try
     {
        // The end tag is written in finally so it still follows whatever content was copied, even
        // if copying stopped early.
        dest.write(VoiceXMLResourceHandler.getString("VoiceXMLEndTag").getBytes()); //$NON-NLS-1$;
        dest.close();
        content.close();
      } catch (Exception ex)
     {
      }
    }
  }
  
}
