/*
 * Finds compatible installed development products in the registry and lets the user pick which
 * one's folder receives this product. queryEnter calls getKeyValues, which reads each product's
 * name, location and version under a base key and sets a per-product installed flag when the
 * version passes isVersionAtLeastSix. initialize and createUI first build and then realize either
 * a note plus a choice list, when two or more products qualify, or a title plus a single path.
 * queryExit maps the selection back to a path, capitalizes the drive letter, checks free space on
 * that drive, and records the path as the product tree's install location.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CustomDestinationPanel extends ExtendedWizardPanel
								 implements ActionListener,
								 			ChoiceComponentListener
{
/**
 * Resource bundle passed to every LocalizedStringResolver lookup in this panel; each key used
 * here, such as InstallNote, ErrorTitle or RxBaseRegKey, must exist in it.
 */
String resourceString = "com.ibm.voicetools.install.beans.MsgResources";
	/**
	 * Path of the product bean in the product tree; updateProductTree writes the chosen folder as
	 * its installLocation property.
	 */
	private String productURL = "/product.xml";
	/**
	 * Created only when at least two products are flagged installed and left null otherwise, so
	 * any code that reads it must test the same flag combinations.
	 */
	private ChoiceComponent rxComponent = null;
	private FileService fileService = null;
	private WizardUI ui = null;
	TextDisplayComponent destTitle = null;
	TextDisplayComponent radText = null;
	TextDisplayComponent rwdText = null;
	TextDisplayComponent rsaText = null;
	TextDisplayComponent nullText = null;
	TextDisplayComponent installNote = null;
	TextDisplayComponent nextTextAWT = null;
	/**
	 * Stays null when no installed flag is set, which makes queryExit refuse to leave the panel.
	 */
	private String folder = null;
	private static final long VTSpace = 75;
	/**
	 * Names, paths and versions are static, so they are shared by every instance of this panel,
	 * while the installed flags below belong to each instance.
	 */
	private static String radName = null;
	private static String rwdName = null;
	private static String rsaName = null;
	private static String radPath = null;
	private static String rwdPath = null;    
	private static String rsaPath = null;
	private static String radVersion = null;
	private static String rwdVersion = null;
	private static String rsaVersion = null;    
	/**
	 * Set to true by getKeyValues only when the product's key is found and its version passes
	 * isVersionAtLeastSix; nothing here sets them back to false.
	 */
	boolean radInstalled =false;
	boolean rwdInstalled =false;
	boolean rsaInstalled =false;
	/**
	 * Receives the folder accepted by queryExit, after the disk-space check, and is exposed
	 * through getDestinationEclipse.
	 */
	private String destinationEclipse = "";
	WizardBeanEvent thiswizevent = null;

	
	public CustomDestinationPanel() {
		super();
		// The description is a resolver expression: the localized DestinationPanel.description
		// text with the product's displayName substituted.
		String desc = "$L(com.installshield.product.i18n.ProductResources, "
			+ "DestinationPanel.description, $P(displayName))";

		 this.setDescription(desc);
	}
	
	 public boolean queryEnter(WizardBeanEvent evt) {		
			// Rereads the registry each time the panel is entered, so the flags and paths reflect
			// the current machine; entering is never blocked.
			getKeyValues();
			return true;
		}
		
	/**
	 * Builds the components from whatever the installed flags hold when it runs; the branch chosen
	 * here decides which fields createUI and queryExit can use.
	 */
	protected void initialize() {
	logEvent(this, "msg1", "Creating UI panel ...");
	super.initialize();

		try {
			GenericCustomService serv =
				(GenericCustomService) getWizard()
					.getServices()
					.getService("ProductInfo");
			String pName =
				(String) serv.invokeMethod(
					"getProductName",
					null,
					null);

			getWizard().getUI();
 
			String installNoteText = LocalizedStringResolver.resolve (resourceString,"InstallNote",new String [] {pName});

			String nextText = LocalizedStringResolver.resolve (resourceString,"NextTextAWT");
			

			// Four rows: the note or title, the choice list or single path, a blank line, and the
			// closing hint text.
			Panel panel = new Panel(new GridLayout(4, 0));
			
			getContentPane().add(panel, BorderLayout.CENTER);

			// True whenever at least two flags are set, since the three-way term is already
			// covered by the pairs; a general note then replaces the per-product title.
			if ( ((rwdInstalled) && (radInstalled) &&(rsaInstalled)) || ((rwdInstalled) && (radInstalled)) 
			||  ((rwdInstalled) && (rsaInstalled)) ||  ((radInstalled) && (rsaInstalled)) ) 
			{
  			  installNote = new TextDisplayComponent (installNoteText, true);
			  panel.add (installNote); 
			}  
			else if (rwdInstalled)
			{
			  // Only one product qualifies, so the title is filled with that product's name and
			  // this product's name.
			  String destTitleText = LocalizedStringResolver.resolve (resourceString,"DestTitle",new String [] {rwdName,pName});

			  destTitle = new TextDisplayComponent (destTitleText, true);
			  panel.add (destTitle); 
			}
			else if (radInstalled)
			{
			  String destTitleText = LocalizedStringResolver.resolve (resourceString,"DestTitle",new String [] {radName,pName});

			  destTitle = new TextDisplayComponent (destTitleText, true);
			  panel.add (destTitle); 
			}  
			else if (rsaInstalled)
			{
			  String destTitleText = LocalizedStringResolver.resolve (resourceString,"DestTitle",new String [] {rsaName,pName});

			  destTitle = new TextDisplayComponent (destTitleText, true);
			  panel.add (destTitle); 
			}  
			
			// Choices appear in the fixed order RAD, RWD, RSA, skipping absent ones, and index 0
			// is preselected; queryExit maps the selected index back to a path assuming exactly
			// this order, so both places must change together.
			if ( ((rwdInstalled) && (radInstalled)) && (rsaInstalled))
			{
			  String[] choices =
				 {
				"RAD ->  " + radPath,
				"RWD ->  " + rwdPath,
				"RSA ->  " + rsaPath};
				
			  rxComponent = new ChoiceComponent (choices, true, 3);
			  rxComponent.setSelectedIndex (0);  
			  panel.add (rxComponent);
			}	
			else if ( (rwdInstalled) && (radInstalled))
			{
			  String[] choices =
				 {
				"RAD ->  " + radPath,
				"RWD ->  " + rwdPath};
				
			  rxComponent = new ChoiceComponent (choices, true, 3);
			  rxComponent.setSelectedIndex (0);  
			  panel.add (rxComponent);
			}	
			else if ( (rwdInstalled) && (rsaInstalled))
			{
			  String[] choices =
				 {
				"RWD ->  " + rwdPath,
				"RSA ->  " + rsaPath};
				
			  rxComponent = new ChoiceComponent (choices, true, 3);
			  rxComponent.setSelectedIndex (0);  
			  panel.add (rxComponent);
			}	
			else if ( (radInstalled) && (rsaInstalled) ) 
			{
			  String[] choices =
				 {
				"RAD ->  " + radPath,
				"RSA ->  " + rsaPath};
				
			  rxComponent = new ChoiceComponent (choices, true, 3);
			  rxComponent.setSelectedIndex (0);  
			  panel.add (rxComponent);
			}	
			else if (rwdInstalled)
			{
			  // With a single product there is nothing to choose; its path is only shown as text.
			  rwdText = new TextDisplayComponent (rwdPath, true);
			  panel.add (rwdText);  
			}  
			else if (radInstalled)
			{  
			  radText = new TextDisplayComponent (radPath, true);
			  panel.add (radText);  
			}		
			else if (rsaInstalled) 
			{
			  rsaText = new TextDisplayComponent (rsaPath, true);
			  panel.add (rsaText);   
			}		
			nullText = new TextDisplayComponent ("", true);
			panel.add (nullText); 
			nextTextAWT = new TextDisplayComponent (nextText, true);
			panel.add (nextTextAWT); 
			

		} catch (Exception es) {
			// Failures are logged; any component not yet created stays null.
			logEvent(this, "err", es);
		}

	}

	/**
	 * Selection changes are not acted on here; the selected index is read only when the user
	 * leaves the panel, in queryExit.
	 */
	public void choiceComponentStateChanged(ChoiceComponentEvent evt)
	{
		  }

	/**
	 * Realizes the components built in initialize; the branch tests mirror initialize, because
	 * calling createComponentUI on a component that was not built throws and lands in the catch
	 * below.
	 */
	protected void createUI(WizardBeanEvent event) {
		try {

			logEvent(this, "msg1", "AWT Mode: Preparing to display components ...");
			super.createUI(event);
			
			if ( ((rwdInstalled) && (radInstalled) && (rsaInstalled)) || 
				 ((rwdInstalled) && (radInstalled)) || 
				 ((rwdInstalled) && (rsaInstalled)) || 
				 ((radInstalled) && (rsaInstalled)) ) 
			 {
			   installNote.createComponentUI();   
			   rxComponent.createComponentUI();
			   rxComponent.addChoiceComponentListener(this);
			   nullText.createComponentUI();
			   nextTextAWT.createComponentUI();    
			  }
			else 
			 {
			   // destTitle is null when no product qualifies, so it is guarded; each path text is
			   // built under the same flag tested below it.
			   if (destTitle != null)
			   {
				   destTitle.createComponentUI();
			   }
			   if (rwdInstalled)
				{
				   rwdText.createComponentUI();
				}
			   else if (radInstalled)  
			   {  
				   radText.createComponentUI();
			   }
			   else if (rsaInstalled)
			   {
				   rsaText.createComponentUI();
			   }
			   nullText.createComponentUI();
			   nextTextAWT.createComponentUI();
			 } 

		} catch (Exception es) {
			logEvent(this, "err", es);
		}

	}

	/**
	 * Use to tell system if we are ready to exit
	 * @return boolean
	 */
	public boolean queryExit(WizardBeanEvent evt) {
		//
		// check the folder for validity
	
	   try {	
		// Index meanings follow the choice order built in initialize; for example, with RAD and
		// RSA installed, index 0 yields radPath and index 1 yields rsaPath.
		if ( ((rwdInstalled) && (radInstalled) && (rsaInstalled)))
		{
		  if (rxComponent.isSelectedIndex(0))
		  { 
			 folder = radPath;
			 logEvent(this, "msg1", "Installing into RAD at: "+radPath);         
		  }    
		  else if (rxComponent.isSelectedIndex(1))
		  {
			folder = rwdPath;  
			logEvent(this, "msg1", "Installing into RWD at: "+rwdPath);
		  }    
		   else if (rxComponent.isSelectedIndex(2))
		   {
			 folder = rsaPath;  
		     logEvent(this, "msg1", "Installing into RSA at: "+rsaPath);
		   }   
		 }    
		else if ( (rwdInstalled) && (radInstalled))
		{
		  if (rxComponent.isSelectedIndex(0))
		  { 
			 folder = radPath;
			 logEvent(this, "msg1", "Installing into RAD at: "+radPath);         
		  }    
		  else if (rxComponent.isSelectedIndex(1))
		  {
			folder = rwdPath;  
			logEvent(this, "msg1", "Installing into RWD at: "+rwdPath);
		  }    
		}    
		else if ( (rwdInstalled) && (rsaInstalled)) 
		{
		  if (rxComponent.isSelectedIndex(0))
		  {
			 folder = rwdPath;  
			 logEvent(this, "msg1", "Installing into RWD at: "+rwdPath);
		  }   
		   else if (rxComponent.isSelectedIndex(1))
		  { 
			 folder = rsaPath;  
			 logEvent(this, "msg1", "Installing into RSA at: "+rsaPath);
		  }   
		}
		else if ( (radInstalled) && (rsaInstalled) ) 
		{
		  if (rxComponent.isSelectedIndex(0))
		  { 
			 folder = radPath;
			 logEvent(this, "msg1", "Installing into RAD at: "+radPath);         
		  }    
		  else if (rxComponent.isSelectedIndex(1))
		  {
			folder = rsaPath;  
			logEvent(this, "msg1", "Installing into RSA at: "+rsaPath);
		  }
		}
		else if (rwdInstalled)
		{ 
		  folder = rwdPath;
		  logEvent(this, "msg1", "Installing into RWD at: "+rwdPath);
		}    
		else if (radInstalled)
		{
		  folder = radPath; 
		  logEvent(this, "msg1", "Installing into RAD at: "+radPath);
		}   
		else if (rsaInstalled)
		{
		  folder = rsaPath;
		  logEvent(this, "msg1", "Installing into RSA at: "+rsaPath);
		} 
		// folder is a field, so a value from an earlier visit stays if no branch above assigns it.
		logEvent(this, "msg1", "Installing into folder at: "+folder);    
		
		//
		// Upper-case the drive letter
		//
		if (folder == null)
			return false;
		// Example: "c:\Program Files\RAD" becomes "C:\Program Files\RAD"; a path shorter than
		// three characters makes the next substring throw, which the catch logs before allowing
		// exit.
		folder = new StringBuffer().append(folder.substring( 0, 1 ).toUpperCase()).append(folder.substring( 1 )).toString();
		
		// The first three characters form the drive root, such as "C:\", whose partition free
		// space is checked; a false result has already shown the error dialog.
		if (!checkFreeDiskSpace(folder.substring( 0, 3 ).toUpperCase()))
			return false;
		
		 // Both writes happen only after the disk check passes, so a refused exit leaves the
		 // earlier destination and install location unchanged.
		 setDestinationEclipse(folder); 		
		 updateProductTree(folder);
		 logEvent(this, "msg1", "Installing on folder " + folder); 
	   }
		 catch (Exception es) {
				logEvent(this, "err", es);
		}      
		// Exceptions above are logged and exit is still allowed. Only a missing folder or the
		// disk-space check can block it.
		return true;
	}

	public void actionPerformed(ActionEvent event) {
	}

	/**
	 * Runs the path through resolveString and stores it as installLocation on the bean at
	 * productURL; a service failure is only logged, and queryExit still proceeds.
	 */
	private void updateProductTree(String filePath) {
		try {
			ProductService serve =
				(ProductService) getService("productService");
			serve.setRetainedProductBeanProperty(
				productURL,
				null,
				"installLocation",
				resolveString(filePath));
		} catch (ServiceException se) {
			logEvent(this, "err", se);
		}

	}
	
	/**
	 * Walks up the AWT container chain from c and returns the first ancestor that is a Frame, or
	 * null if the chain ends first; c itself is never tested.
	 */
	public Frame getParentFrame(Component c)
{
   if (c == null)
      return null;

   Container parent = c.getParent();
   if (parent == null)
      return null;
   else if (parent instanceof Frame)
      return (Frame)parent;
   else
      return getParentFrame(parent);
}  
	

/**
 * Returns false, after showing an error dialog, only when the drive reports less than 75 MB free;
 * an exception while querying leaves error empty, so the check passes.
 */
public boolean checkFreeDiskSpace(String targetDrive)
   {
		String error = "";
		String detail = "";
		String hint = "";

		// determine if there is enough freespace on the targetdrive
	    String title = LocalizedStringResolver.resolve (resourceString,"ErrorTitle");
	    String OK    = LocalizedStringResolver.resolve (resourceString,"OKLabel");
		String[] buttons = { "*" + OK };

		long freespace = 0;

		try
		{
		   GenericCustomService serv = (GenericCustomService) getWizard().getServices().getService( "ProductInfo" );
      	   String productName = (String)serv.invokeMethod( "getProductName", null, null );
		   freespace = ((FileService) getService("fileService")).getPartitionFreeSpace( targetDrive );
		   // 75 * 1048576 = 78,643,200 bytes, which fits in int before widening to long.
		   long vtSpaceMB =  75 * 1048576;
		   // Integer division rounds down for display: 52,428,800 free bytes shows as 50 followed
		   // by the localized MB label.
		   String freespaceMB = ((freespace/1048576) + " " + LocalizedStringResolver.resolve (resourceString,"MBytesLabel"));
		   String VTSpaceMB   = ((vtSpaceMB/1048576) + " " + LocalizedStringResolver.resolve (resourceString,"MBytesLabel"));
				
		   // Example: 50 MB free is below 78,643,200 bytes, so error is filled with the drive,
		   // product name and free amount, and the dialog below is shown.
		   if (freespace < vtSpaceMB)
		   {
				logEvent(this, "wrn", "Target Drive for " + targetDrive + " does NOT have enough free space : " + freespace);
				error = LocalizedStringResolver.resolve (resourceString,"instErrFreespace",new String [] {targetDrive,productName,freespaceMB});
		   }
		   logEvent(this, "msg1", "Target Drive for " + targetDrive + " has enough free space : " + freespace);
		} 
		catch (Exception es)
		{
			logEvent (this, "err", es);
		}

		// error is non-empty only when the free-space test above failed.
		if (!error.equals (""))
		{
		   MessageDialog dlg = new MessageDialog (
				MessageDialog.getParentFrame (this.getContentPane()),
				error, title, buttons
			);
		   dlg.setVisible (true);
		   return false;
		}
		else
		{
		   return true;
		}

	}
	
	/**
	 * Scans the subkeys of the base key under root 4, and for each of the three products records
	 * the name, location and version of its matching subkey.
	 */
	public void getKeyValues()
	{		
		try
		{		
			// The base key comes from the resource bundle, so where products are searched is set
			// in MsgResources, not in code.
			String baseRegKey = LocalizedStringResolver.resolve (resourceString,"RxBaseRegKey");
            LocalizedStringResolver.resolve (resourceString,"RxVersionRequired");
            LocalizedStringResolver.resolve (resourceString,"RxVersionLimit");
			
            String rwdKey = "";
			String radKey = "";
			String rsaKey = "";
			int rwdFound = 0;
			int radFound = 0;
			int rsaFound = 0;

			Win32RegistryService reg = (Win32RegistryService) getService("win32RegistryService");
			// 4 = HKLM
			if (reg.keyExists ( 4, baseRegKey ) )
			{			
				String[] productKeys = reg.getSubkeyNames(4, baseRegKey );
			
				for (int i=0;i<productKeys.length;i++)
				{
					// Matching is by substring, and a later matching subkey overwrites an earlier
					// one, so the last match in the order returned by getSubkeyNames wins.
					if (productKeys[i].indexOf("web.developer") !=-1)
					{
						 rwdKey = baseRegKey + "\\" + productKeys[i];
						 rwdFound = 1;
						 logEvent(this, "msg1", "RWD Registry Key used is : HKLM\\" + rwdKey);
					}	
					if (productKeys[i].indexOf("application.developer") !=-1)
					{
						 radKey = baseRegKey + "\\" + productKeys[i];
						 radFound = 1;
						 logEvent(this, "msg1", "RAD Registry Key used is : HKLM\\" + radKey);
					}
					if (productKeys[i].indexOf("software.architect") !=-1)
					{  
						 rsaKey = baseRegKey + "\\" + productKeys[i];
						 rsaFound = 1;
						 logEvent(this, "msg1", "RSA Registry Key used is : HKLM\\" + rsaKey);
					}   
				} 
				
				if (rwdFound != 0)  
				{
					 rwdName = reg.getStringValue ( 4, rwdKey, "name",false);
					 rwdPath = reg.getStringValue ( 4, rwdKey, "location",false );
					 rwdVersion = reg.getStringValue ( 4, rwdKey, "version",false );
					 // A trailing backslash is dropped, e.g. "C:\RAD\" becomes "C:\RAD", so the
					 // path shown and later written as the install location has none.
					 if (rwdPath.endsWith("\\"))
					 {
						rwdPath = rwdPath.substring (0, rwdPath.length()-1);
					  }
					 if (rwdName.endsWith("(Windows)"))
					 {
						// 9 is the length of "(Windows)"; "Name (Windows)" becomes "Name" once
						// trim removes the space left before it.
						rwdName = rwdName.substring (0, (rwdName.length()-9)).trim();
					 }  
					 // The major number is compared numerically: "6.0", "6.0.1", "7.0" and "10.0"
					 // pass, and "5.1" does not.
					 if (isVersionAtLeastSix(rwdVersion))    
					 {
						 rwdInstalled = true; 
					 }
					 logEvent(this, "msg1", "RWD Name: " + rwdName); 
					 logEvent(this, "msg1", "RWD Path: " + rwdPath);  
                     logEvent(this, "msg1", "RWD Version: " + rwdVersion);
				}
			 
				if (radFound != 0)  
				{
					 radName = reg.getStringValue ( 4, radKey, "name",false);
					 radPath = reg.getStringValue ( 4, radKey, "location",false );
					 radVersion = reg.getStringValue ( 4, radKey, "version",false );
					 if (radPath.endsWith("\\"))
					 {
						radPath = radPath.substring (0, radPath.length()-1);
					  }
				    if (radName.endsWith("(Windows)"))
				   {
					   radName = radName.substring (0, (radName.length()-9)).trim();
				   }
					 if (isVersionAtLeastSix(radVersion))    
					 {
						 radInstalled = true; 
					 }
					 logEvent(this, "msg1", "RAD Name: " + radName); 
					 logEvent(this, "msg1", "RAD Path: " + radPath);  
                     logEvent(this, "msg1", "RAD Version: " + radVersion);
				}
				if (rsaFound != 0)  
				{
					 rsaName = reg.getStringValue ( 4, rsaKey, "name",false);
					 rsaPath = reg.getStringValue ( 4, rsaKey, "location",false );
					 rsaVersion = reg.getStringValue ( 4, rsaKey, "version",false );
					 if (rsaPath.endsWith("\\"))
					 {
						rsaPath = rsaPath.substring (0, rsaPath.length()-1);
					  }
					 if (rsaName.endsWith("(Windows)"))
					 {
						rsaName = rsaName.substring (0, (rsaName.length()-9)).trim();
					}  
				    
					if (isVersionAtLeastSix(rsaVersion))    
					 {
						 rsaInstalled = true; 
					 }
					 logEvent(this, "msg1", "RSA Name: " + rsaName); 
					 logEvent(this, "msg1", "RSA Path: " + rsaPath);  
                     logEvent(this, "msg1", "RSA Version: " + rsaVersion);
				}	
			 } 
		}     
		catch (Exception es) {
			// A failure stops the scan and is logged; flags already set stay set, and the rest
			// keep their earlier values.
			logEvent(this, "err", es); 
		}
	}

/**
 * Parses the text before the first dot as an integer, because plain string order would reject
 * "10.0" ('1' sorts before '6'). If that text is not a number, it falls back to string order
 * against "6.0": "V7" passes because 'V' sorts after '6'.
 */
private static boolean isVersionAtLeastSix(String version) {
	int dot = version.indexOf('.');
	String major = (dot == -1) ? version : version.substring(0, dot);
	try {
		return Integer.parseInt(major.trim()) >= 6;
	} catch (NumberFormatException e) {
		return version.compareTo("6.0") >= 0;
	}
}

/**
 * Declares the product and file services so the builder includes them; this panel fetches both
 * with getService.
 */
public void build(WizardBuilderSupport builder) {
	builder.putRequiredService("productService");
	builder.putRequiredService("fileService");
}
  /**
   * Returns the folder set by the last queryExit that passed the disk check, or an empty string
   * before one.
   */
  public String getDestinationEclipse()
      {
            return destinationEclipse;
      }
      public void setDestinationEclipse(String destinationEclipse)
      {
            this.destinationEclipse = destinationEclipse;
      }
}
