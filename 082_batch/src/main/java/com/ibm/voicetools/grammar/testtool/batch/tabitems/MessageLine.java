package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

public class MessageLine extends CLabel {
	   /**
	    * Creates a new message line with left-aligned text.
	    *
	    * @param parent the parent component
	    */
	   public MessageLine(Composite parent) {
	      this(parent, SWT.LEFT);
	   }

	   /**
	    * Creates a new status line with the given style. For possible
	    * style bits see class <code>CLabel</code>.
	    *
	    * @param parent the parent component
	    * @param style the style bit mask
	    */
	   public MessageLine(Composite parent, int style) {
	      super(parent, style);
	   }

	   /**
	    * Resolves a file inside this plugin to a local path. The result is null if it cannot be
	    * resolved, is not a "file" URL, or throws. '/' becomes the platform separator, so
	    * "/a/b.gif" turns into "\a\b.gif" on Windows.
	    */
	   private String getFilePath(String fileName){
	      try {
	         String pluginURL="platform:/plugin/com.ibm.voicetools.grammar.testtool.batch/";
	         URL gifURL = new URL(pluginURL + fileName);
	         gifURL=FileLocator.resolve(gifURL);
	         if (gifURL != null) {
	            String protocol = gifURL.getProtocol();
	            if (protocol.equals("file")) {
	               String path = gifURL.getFile();
	               path = path.replace('/',File.separatorChar);
	               return path;
	            }
	            else
	            {
	               return null;
	            }
	         }
	         else
	         {
	            return null;   
	         }
	      } catch (Exception e) {
	         return null;
	      }
	   }

	   /**
	    * Find the image for a given message type.
	    */
	   private Image findImage(IStatus status) {
	      // Each call creates a new Image that the caller must dispose. An OK status gives no
	      // image, and severities are checked in the order error, warning, info.
	      if (status.isOK())
	         return null;
	      else if (status.matches(IStatus.ERROR))
	         return ImageDescriptor.createFromFile(MRCPTestToolPlugin.class,"images/error_obj.gif").createImage();
	      else if (status.matches(IStatus.WARNING))
	         return ImageDescriptor.createFromFile(MRCPTestToolPlugin.class,"images/warning_obj.gif").createImage();
	      else if (status.matches(IStatus.INFO))
	         return ImageDescriptor.createFromFile(MRCPTestToolPlugin.class,"images/info_obj.gif").createImage();
	      return null;
	   }
	   /**
	    * The MessageLine uses different background colors
	    * depending on whether the text in shown because of an error or not.
	    * The default background is saved to switch back to the default.
	    */
	   private Color fNormalMsgAreaBackground= this.getBackground();

	   /**
	    * The background color used when showing errors.
	    */
	   private Color fErrorMsgAreaBackground= null;
	   private static final RGB ERROR_BACKGROUND_RGB= new RGB(255, 255, 255);

	   /**
	    * Sets or clears the error notification.
	    *
	    * @param status notification to be set, or <code>null</code> to clear the
	    * notification
	    */
	   public void setErrorStatus(IStatus status) {

	      // A null status, or one with an empty message, clears the text, the image and the
	      // background.
	      if (status != null) {
	         String message= status.getMessage();
	         if (message != null && message.length() > 0) {
	            setText(message);
	            
	            // The old image is disposed before it is replaced, since findImage allocates a new
	            // one each time and the old one would otherwise never be freed.
	            Image oldImage = getImage();
	            if (oldImage != null)
	            	oldImage.dispose();
	            setImage(findImage(status));
	            
	            // The error color is created once on first use, reused after that, and released in
	            // dispose().
	            if (fErrorMsgAreaBackground == null) {
	               fErrorMsgAreaBackground= new Color(getDisplay(), ERROR_BACKGROUND_RGB);
	            }
	            setBackground(fErrorMsgAreaBackground);
	            return;
	         }
	      }

	      setText(""); //$NON-NLS-1$
	      Image oldImage = getImage();
	      setImage(null);
	      if (oldImage != null)
	         oldImage.dispose();
	      setBackground(fNormalMsgAreaBackground);
	      
	   }
	   
	   @Override
	   public void dispose()
	   {
	      // The image and color must be read and released before super.dispose(), because the
	      // widget cannot be queried after it is disposed.
	      Image img = getImage();
	      if (img != null)
	    	  img.dispose();
	      if (fErrorMsgAreaBackground != null)
	      {
	    	  fErrorMsgAreaBackground.dispose();
	    	  fErrorMsgAreaBackground = null;
	      }
	      super.dispose();
	   }

}
