/*
 * Panel that looks up a previous install directory of the product in the Windows registry and
 * shows it inside the localized PreDestinationDirectory message. It then stores that directory as
 * the product's installLocation property, so later steps use it. The registry lookup runs once per
 * createUI call, and its result feeds both the text and the product update.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.Log;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Panel;

public class PreDestinationPanel extends WizardPanel
{
  String resourceString = "com.ibm.multimodal.install.beans.MsgResources";
  private String productURL = "/product.xml";

  protected void createUI(WizardBeanEvent event)
  {
    String resourceString = "com.ibm.multimodal.install.beans.MsgResources";
    // Fetched before the try, so the same value reaches both the message and updateProductTree.
    // The value is null when the registry has no InstallDir.
    String nextPanel = destinationGetter();
    String panelText = null;

    try 
    {
      String DestinationDirPrePanel = LocalizedStringResolver.resolve(resourceString, "PreDestinationDirectory",new String[]{nextPanel});
      panelText = DestinationDirPrePanel;
      super.createUI(event);
      getContentPane().setLayout(new BorderLayout() );
      Container contents = new Panel(new BorderLayout());
      Component msgText = new FlowLabel(panelText);
      msgText.setFont(new Font("Helvetica", Font.PLAIN, 12) );
      contents.add(msgText, BorderLayout.CENTER);    
      getContentPane().add(contents, BorderLayout.CENTER);
    } 
    catch ( Exception ex )
    {
      this.logEvent(this, Log.ERROR, ex);
    }
    // Called outside the try, so the product property is still updated when building the UI
    // throws.
    updateProductTree(nextPanel);
  }

  public String destinationGetter()
  {
    String nxtPnl = null;

    try 
    {
      Win32RegistryService rs = (Win32RegistryService)getService(Win32RegistryService.NAME);
      int ROOT_KEY = 4;
      String productRegistryKey = "SOFTWARE\\IBM\\Multimodal Browser";
      
      // Checking existence first avoids reading an absent value. The method then returns null, as
      // it also does when the service throws.
      if(rs.valueExists(ROOT_KEY,
                        productRegistryKey,
                        "InstallDir") )
      {
        nxtPnl =  rs.getStringValue( ROOT_KEY,
                                         productRegistryKey,
                                         "InstallDir",
                                         false ); 
      }
    } 
    catch ( Exception ex )
    {
      this.logEvent(this, Log.ERROR, ex);
    }
    return(nxtPnl);
  }

  private void updateProductTree(String destDir)
  {
      try
      {
        ProductService ps = (ProductService)getService( ProductService.NAME );
        // Passing destDir through resolveString expands any installer variables in the registry
        // value before it becomes installLocation.
        ps.setProductBeanProperty(productURL, null, "installLocation", this.resolveString(destDir));

      }
      catch ( ServiceException ex )
      {
        this.logEvent(this, Log.ERROR, ex);
      }

  }

  /**
   * Always allows leaving the panel, since it has no input to validate.
   */
  public boolean queryExit(WizardBeanEvent event)
  {
      return true;
  }

}
