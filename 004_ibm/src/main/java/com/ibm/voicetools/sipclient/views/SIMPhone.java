/*
 * Implements an Eclipse view that shows a clickable phone keypad over a painted handset image,
 * next to a read-only, color-coded log pane, and drives a shared SIPPhone obtained from the
 * plugin. Clicking a key sends a DTMF code, plays a matching sound, updates the dial display and
 * logs a line. Log text travels over a loopback socket: logMsg connects to TOOLKIT_LOG_PORT, the
 * Logger thread accepts each connection and hands it to a ClientLogger thread, and that thread
 * reads the text and passes it through updateStatus to the UI thread, where it is appended. The
 * static makeCall and hangUp act on the static sipPhone, which is set in createPartControl and
 * cleared in dispose, and they do their network work on new threads. dispose clears alive and sets
 * viewDisposed, which stops the logger threads and later UI updates.
 */
package com.ibm.voicetools.sipclient.views;

import com.ibm.voice.server.sip.phone.SIPPhone;
import com.ibm.voice.server.sip.phone.SIPPhoneListener;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.sipclient.SipclientPlugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class SIMPhone extends ViewPart implements SIPPhoneListener, AudioEventListener{

	static InetAddress address;
	/**
	 * Replaced on every playAudio call, so it refers only to the most recent sound.
	 */
	AudioPlayback playback;
	/**
	 * Read-only log pane; Logit appends to it and the clear action empties it.
	 */
	StyledText logs;
	/**
	 * Display box placed over the phone image; setStatText either replaces its text or appends
	 * dialed DTMF text to it.
	 */
	private Label dialText;
	/**
	 * Static so the key listener and the mouse listeners can reach them; each is created in
	 * createPartControl and owns its current image, which swapImage disposes when it is replaced.
	 */
	static Label label0,label1,label2,label3,label4,label5,label6,label7,label8,label9;
	/**
	 * Captured in createPartControl; setStatText posts all of its updates through it.
	 */
	Display display;
	/**
	 * Set by dispose; Logit checks it so that asynchronous updates arriving late leave the
	 * disposed log pane alone.
	 */
	private boolean viewDisposed;
	/**
	 * Starts disabled; statusReceived switches it as calls are established and ended, and running
	 * it calls hangUp.
	 */
	private Action stopAction = null;
	private Action clearAction = null;
	
	
  private boolean isServer = true;
  /**
   * Cleared by dispose; Logger and ClientLogger check it between polls to end their loops.
   */
  private boolean alive = true;
  private ServerSocket ourServerSocket=null;
  private Socket currentSocket = null;
  private Logger logger = null;

  /**
   * Shared by the static makeCall and hangUp; set from the plugin in createPartControl and cleared
   * in dispose, so both calls return false while no view is open.
   */
  static SIPPhone sipPhone = null;
  
  /**
   * Characters that end a host or a port in parseUserHostPort; the text is cut at the first
   * occurrence of each one, checked in this order.
   */
  private static final char[] separators = {
	  ';', '>', '(', ')','<', '@', ',',
	  ':', '\\', '/', '"', '[',']', '?',
	  '=', ' '};

  /**
   * Port that parseUserHostPort returns when the address carries none.
   */
  private static final int SIP_PORT = 5070;
  /**
   * Loopback port that carries log text: logMsg connects to it and Logger listens on it.
   */
  public static final int TOOLKIT_LOG_PORT = 2703;
  /**
   * Address that makeCall parses and dials; it starts as a message string and setDialAddress
   * replaces it.
   */
  public static String TOOLKIT_SIP_USER = Messages.getString("SIMPhone.0");
  private String documentURI;

  
public SIMPhone() {
	  SipclientPlugin.prt("SIMPhone - Starting SIP Phone"); //$NON-NLS-1$
  }
  
  
/**
 * Stops the log threads and detaches from the shared phone; after this the static makeCall and
 * hangUp return false because sipPhone is null.
 */
public void dispose() {
	System.out.println("Dispose the view");
	super.dispose();
	// Cleared before the server socket is closed, so when the blocked accept in Logger fails, its
	// loop sees alive false and exits instead of waiting again.
	alive = false;
	viewDisposed = true;
	if(logger!=null)
	{
		logger.closeServerSocket();
		logger.stop();
		logger = null;
	}
	
	if(sipPhone!=null)
	{
		System.out.println("Release SipPhone");
		// The listener is removed before the shared reference is dropped, so the phone stops
		// calling back into this disposed view.
		sipPhone.removeSIPPhoneListener(this);
		sipPhone = null;
	}
}

  /**
   * Posts the title change to the UI thread through asyncExec, so any thread may call it;
   * exceptions inside the runnable are printed, not rethrown.
   */
  public void changeTitle(final String title) {
	  final String name = title;
	  try {
		  Display.getDefault().asyncExec(new Runnable() {
			  public void run() {
				  try{
					setPartName(name);
				  }
				  catch(Exception e) {e.printStackTrace();}
        		}
			});
	  }
	  catch(Exception e) {e.printStackTrace();}
	  }
	  /**
	   * Builds a child composite with a zero-margin grid of the given column count and horizontal
	   * spacing that fills the parent's width.
	   */
	  protected Composite createComposite(Composite parent, int margin, int columns) {
	  Composite g = new Composite(parent, SWT.NONE);
	  GridLayout layout = new GridLayout();
	  layout.marginWidth = 0;
	  layout.marginHeight = 0;
	  layout.horizontalSpacing = margin;
	  layout.numColumns = columns;
	  g.setLayout(layout);
	  GridData data = new GridData();
	  data.horizontalAlignment = GridData.FILL;
	  data.grabExcessHorizontalSpace = true;
	  g.setLayoutData(data);
	  return g;
	  }
  /**
   * Builds the view in this order: toolbar actions, the shared phone and its listener, the
   * scrolled two-column body, the keypad labels, and last the Logger thread that feeds the log
   * pane, which must exist before any log text arrives.
   */
  public void createPartControl(Composite parent) {
	  SipclientPlugin.prt("SIMPhone - CreatePartControl for SIMPhone"); //$NON-NLS-1$

	  display = parent.getDisplay();
	  
	  stopAction = new Action(Messages.getString("SIMPhone.3")){ //$NON-NLS-1$
		  public void run() {
			  hangUp();
		  }};
	  
	  clearAction = new Action(Messages.getString("SIMPhone.4")) { //$NON-NLS-1$
		  public void run() {
			  try{
				  logs.setText(""); //$NON-NLS-1$
			  }catch(Exception e){ }
		  }};
		  // createFromFile loads the image as a resource relative to the given class;
		  // simPhoneClass is filled on first use and reused by every later image load.
		  clearAction.setImageDescriptor(ImageDescriptor.createFromFile(
				  simPhoneClass == null ? simPhoneClass = classForName(
						  "com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						  "blueimages/clear.gif")); //$NON-NLS-1$
		  stopAction.setImageDescriptor(ImageDescriptor.createFromFile(
				  simPhoneClass == null ? simPhoneClass = classForName(
						  "com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						  "blueimages/terminate_co.gif")); //$NON-NLS-1$
		  clearAction.setEnabled(true);
		  clearAction.setToolTipText(Messages.getString("SIMPhone.8")); //$NON-NLS-1$

	 
		  stopAction.setEnabled(false);
		  stopAction.setToolTipText(Messages.getString("SIMPhone.9")); //$NON-NLS-1$

	  getViewSite().getActionBars().getToolBarManager().add(clearAction);
	  getViewSite().getActionBars().getToolBarManager().add(stopAction);

		viewDisposed = false;
		changeTitle(Messages.getString("SIMPhone.10")); //$NON-NLS-1$

	  SipclientPlugin.prt("Dial "+ //$NON-NLS-1$
			  TOOLKIT_SIP_USER);
		 SipclientPlugin.getDefault();
		  // The phone instance comes from the plugin and is shared; this view only registers as
		  // its listener and does not create or close it.
		  sipPhone = SipclientPlugin.getSipPhone();
		  sipPhone.addSIPPhoneListener(this);

	  
    // Loaded once and kept for the paint listener below, which draws this same image on every
    // repaint.
    final Image im = ImageDescriptor.createFromFile(
			simPhoneClass == null ? simPhoneClass = classForName(
				"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
				"blueimages/phonewithoutbuttons.jpg").createImage(); //$NON-NLS-1$

	   
	   // Minimum size 600 by 375: a smaller view shows scroll bars instead of squeezing the phone
	   // panel and the log pane.
	   ScrolledComposite  scrl=new ScrolledComposite(parent, SWT.H_SCROLL|SWT.V_SCROLL);

				   scrl.setLayoutData(new GridData(GridData.FILL_BOTH));
				   Composite composite = new Composite (scrl, SWT.NONE);
				   
				   GridLayout layout = new GridLayout (); 
				   layout.marginHeight = 0;
				   layout.marginWidth = 0;
				   layout.numColumns = 2;
				   
				   composite.setLayout(layout); 
				   composite.setLayoutData(new GridData(GridData.FILL_BOTH));
				   scrl.setContent(composite);
				   scrl.setExpandHorizontal(true);
				   scrl.setExpandVertical(true);
				   scrl.setMinHeight(375);
				   scrl.setMinWidth(600);
				   

	   // Phone panel with no layout manager, so the labels added to it keep the absolute sizes and
	   // locations set on them and sit over the painted handset.
	   Composite g = new Composite(composite, SWT.NONE); 
	   GridData layoutData = new GridData();
	   layoutData.heightHint=353;
	   layoutData.widthHint=225;
	   layoutData.verticalAlignment=GridData.BEGINNING;
   g.setLayoutData(layoutData); 

    // Draws the whole source image scaled into a fixed 224 by 350 area at the panel origin,
    // whatever the panel's current size.
    g.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e)
			{
			Rectangle bounds = im.getBounds();
			Rectangle client = ((Control)e.widget).getBounds();
			/* draw the phone background scaled into the panel */
			e.gc.drawImage(im, bounds.x, bounds.y, bounds.width, bounds.height, 0, 0, 224, 350);
			}
  			});
	
    //Section "main"
    Composite mComposite = new Composite(composite, SWT.NONE);
    GridData layoutdata = new GridData(GridData.FILL_BOTH);
    layoutdata.grabExcessHorizontalSpace = true;
    layoutdata.grabExcessVerticalSpace = true;
    mComposite.setLayoutData(layoutdata);

    layout = new GridLayout();
    mComposite.setLayout(layout);

    logs = new StyledText(mComposite,SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);

    // Styles each line as it is drawn with one StyleRange covering the whole line: blue for
    // transaction lines, dark magenta for lines holding either of the two message-based markers,
    // dark green for all others.
    logs.addLineStyleListener(new LineStyleListener() {
    	public void lineGetStyle(LineStyleEvent event) {
    		Vector styles = new Vector();

    		String lineText = event.lineText;

    		// Runs whenever a line containing Call Ended is styled, repaints included, and resets
    		// the dial display to the status message followed by the local address.
    		if(lineText.indexOf("Call Ended")!=-1){ //$NON-NLS-1$
    			setStatText(Messages.getString("SIMPhone.22")+localIP); //$NON-NLS-1$
    		}
    		if(lineText.indexOf("Transaction:")!=-1){ //$NON-NLS-1$
    			styles.add(new StyleRange(event.lineOffset, event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_BLUE), null));
    		}else if(lineText.indexOf(Messages.getString("SIMPhone.23"))!=-1){ //$NON-NLS-1$
    			styles.add(new StyleRange(event.lineOffset, event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA), null));
    		}else if(lineText.indexOf(Messages.getString("-------"))!=-1){ //$NON-NLS-1$
    			styles.add(new StyleRange(event.lineOffset, event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA), null));
    		}
    		else{
    			styles.add(new StyleRange(event.lineOffset, event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN), null));
    		}

    		// The vector always holds exactly one range here, so event.styles becomes a
    		// one-element array.
    		event.styles = new StyleRange[styles.size()];
    		styles.copyInto(event.styles);
    	}
    });
    layoutdata = new GridData(GridData.FILL_BOTH);
    layoutdata.grabExcessHorizontalSpace = true;
    layoutdata.grabExcessVerticalSpace = true;
    logs.setLayoutData(layoutdata);
    
  
    
    // Keys 0 to 9 arrive as character codes 48 to 57; pressing one shows the down image and
    // releasing it restores the up image, but unlike a mouse click no DTMF code is sent, no sound
    // plays and nothing is logged. The panel must have keyboard focus to get these events.
    g.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {

		System.out.println(Messages.getString("SIMPhone.24")+e.keyCode); //$NON-NLS-1$

		if(e.keyCode==48){
			swapImage(label0, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/0down.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==49){
			
			swapImage(label1, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/1down.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==50){
			swapImage(label2, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/2down.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==51){
			swapImage(label3, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/3down.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==52){
			swapImage(label4, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/4down.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==53){
			swapImage(label5, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
					"blueimages/5down.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==54){
			swapImage(label6, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
					"blueimages/6down.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==55){
			swapImage(label7, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
					"blueimages/7down.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==56){
			swapImage(label8, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/8down.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==57){
			swapImage(label9, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/9down.jpg").createImage()); //$NON-NLS-1$
		}
		
		}
		
		public void keyReleased(KeyEvent e) 
		{
		if(e.keyCode==48){
			swapImage(label0, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/0up.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==49){
			swapImage(label1, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						Messages.getString("SIMPhone.36")).createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==50){
			swapImage(label2, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/2up.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==51){
			swapImage(label3, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/3up.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==52){
			swapImage(label4, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/4up.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==53){
			swapImage(label5, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/5up.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==54){
			swapImage(label6, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/6up.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==55){
			swapImage(label7, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/7up.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==56){
			swapImage(label8, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/8up.jpg").createImage()); //$NON-NLS-1$
		}	
		if(e.keyCode==57){
			swapImage(label9, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/9up.jpg").createImage()); //$NON-NLS-1$
		}
		}
		});
	
	

   // Fixed box at 41,54, sized 138 by 40, inside the phone panel; setStatText writes into it.
   dialText = new Label(g, SWT.SHADOW_OUT);
    dialText.setLocation(41, 54);
    dialText.setSize(138, 40);

    // If the lookup fails, localIP stays null and the string concatenations that use it show the
    // text null.
    try  {
    	localIP = InetAddress.getLocalHost().getHostAddress();
    }
    catch(UnknownHostException e) {
    	e.printStackTrace();
    }

    
    setStatText(Messages.getString("SIMPhone.1")+localIP); //$NON-NLS-1$

    
   
    		// Every keypad label follows one pattern: mouse down shows the pressed image, sends
    		// that key's DTMF code, logs a message through the socket, updates the dial display
    		// and plays the key's sound; mouse up restores the raised image.
    		label1 = new Label(g,SWT.NONE);
    		label1.setText(Messages.getString("SIMPhone.2")); //$NON-NLS-1$
    		    		
    		label1.addMouseListener(new MouseAdapter() {
        		public void mouseDown(MouseEvent e) 
        		{
        		swapImage(label1, ImageDescriptor.createFromFile(
        				simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/1down.jpg").createImage()); //$NON-NLS-1$
        		sipPhone.sendDTMF(1);
      			logMsg(Messages.getString("SIMPhone.48")); //$NON-NLS-1$
  				setStatText(Messages.getString("SIMPhone.49")); //$NON-NLS-1$
   			playAudio("1.wav");
        	}
        		
        		public void mouseUp(MouseEvent e) 
        		{
        		swapImage(label1, ImageDescriptor.createFromFile(
        				simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/1up.jpg").createImage()); //$NON-NLS-1$
        	}});

    		// Keys are 47 by 33; columns sit at x 41, 90 and 140 and rows near y 185, 217, 249 and
    		// 281, steps of about 50 across and 32 down.
    		label1.setSize(47, 33);
    		
    		label1.setLocation(41, 185);
    		
    		// Initial raised image; the first swapImage call on this label disposes it.
    		label1.setImage(ImageDescriptor.createFromFile(
    				simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
    						"blueimages/1up.jpg").createImage()); //$NON-NLS-1$

    label2 = new Label(g,SWT.NONE);
    label2.setText(Messages.getString("SIMPhone.53")); //$NON-NLS-1$
    label2.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) 
		{
			swapImage(label2, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
	  					"blueimages/2down.jpg").createImage()); //$NON-NLS-1$
			sipPhone.sendDTMF(2);
       			logMsg(Messages.getString("SIMPhone.55")); //$NON-NLS-1$
      			setStatText(Messages.getString("SIMPhone.56")); //$NON-NLS-1$
  			playAudio("2.wav");
   	}
   		public void mouseUp(MouseEvent e) 
   		{
   		swapImage(label2, ImageDescriptor.createFromFile(
   				simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/2up.jpg").createImage()); //$NON-NLS-1$
   	}});

	    label2.setSize(47, 33);
	    label2.setLocation(90, 185);
	    label2.setImage(ImageDescriptor.createFromFile(
	    		simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/2up.jpg").createImage()); //$NON-NLS-1$
 
    label3 = new Label(g,SWT.NONE);
    label3.setText(Messages.getString("SIMPhone.60")); //$NON-NLS-1$
    label3.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) 
		{
			swapImage(label3, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
	  					"blueimages/3down.jpg").createImage()); //$NON-NLS-1$
			sipPhone.sendDTMF(3);
  			logMsg(Messages.getString("SIMPhone.62")); //$NON-NLS-1$
  				setStatText(Messages.getString("SIMPhone.63")); //$NON-NLS-1$
  				playAudio("3.wav");
   	}
   		public void mouseUp(MouseEvent e) 
   		{
   		swapImage(label3, ImageDescriptor.createFromFile(
   				simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/3up.jpg").createImage()); //$NON-NLS-1$
   		}});

	    label3.setSize(47, 33);
	    label3.setLocation(140, 185);
	    label3.setImage(ImageDescriptor.createFromFile(
	    		simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/3up.jpg").createImage()); //$NON-NLS-1$
 
    label4 = new Label(g,SWT.NONE);
    label4.setText(Messages.getString("SIMPhone.67")); //$NON-NLS-1$
    label4.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) 
		{
			swapImage(label4, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
		  					"blueimages/4down.jpg").createImage()); //$NON-NLS-1$
			sipPhone.sendDTMF(4);
       			logMsg(Messages.getString("SIMPhone.69")); //$NON-NLS-1$
       			setStatText(Messages.getString("SIMPhone.70")); //$NON-NLS-1$
       			playAudio("4.wav");
   	}
    		public void mouseUp(MouseEvent e) 
    		{
    		swapImage(label4, ImageDescriptor.createFromFile(
    				simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						Messages.getString("SIMPhone.72")).createImage()); //$NON-NLS-1$
    	}});

   label4.setSize(47, 33);
   
   label4.setLocation(41,217);
   
   label4.setImage(ImageDescriptor.createFromFile(
		   simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
		   				Messages.getString("SIMPhone.73")).createImage()); //$NON-NLS-1$

    label5 = new Label(g,SWT.NONE);
    label5.setText(Messages.getString("SIMPhone.74")); //$NON-NLS-1$
    label5.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) 
		{
			swapImage(label5, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
	  					"blueimages/5down.jpg").createImage()); //$NON-NLS-1$
			sipPhone.sendDTMF(5);
       			logMsg(Messages.getString("SIMPhone.76")); //$NON-NLS-1$
      			setStatText(Messages.getString("SIMPhone.77")); //$NON-NLS-1$
      			playAudio("5.wav");
   	}
   		public void mouseUp(MouseEvent e) 
   		{
   	   		swapImage(label5, ImageDescriptor.createFromFile(
   	   				simPhoneClass == null ? simPhoneClass = classForName(
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/5up.jpg").createImage()); //$NON-NLS-1$
   		}});

    label5.setSize(47, 33);
    label5.setLocation(90, 215);
    label5.setImage(ImageDescriptor.createFromFile(
    		simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
					"blueimages/5up.jpg").createImage()); //$NON-NLS-1$
    label6 = new Label(g,SWT.NONE);
    label6.setText(Messages.getString("SIMPhone.81")); //$NON-NLS-1$
    label6.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) 
		{
			swapImage(label6, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
	  					"blueimages/6down.jpg").createImage()); //$NON-NLS-1$
			sipPhone.sendDTMF(6);
  			logMsg(Messages.getString("SIMPhone.83")); //$NON-NLS-1$
  			setStatText(Messages.getString("SIMPhone.84")); //$NON-NLS-1$
  			playAudio("6.wav");
   	}
   		public void mouseUp(MouseEvent e) 
   		{
   		swapImage(label6, ImageDescriptor.createFromFile(
   				simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/6up.jpg").createImage()); //$NON-NLS-1$
   	}});

	    label6.setSize(47, 33);
	    
	    label6.setLocation(140,217);
	    
	    label6.setImage(ImageDescriptor.createFromFile(
	    		simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/6up.jpg").createImage()); //$NON-NLS-1$

    label7 = new Label(g,SWT.NONE);
    label7.setText(Messages.getString("SIMPhone.88")); //$NON-NLS-1$
    label7.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) 
		{
			swapImage(label7, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
	  					"blueimages/7down.jpg").createImage()); //$NON-NLS-1$
			sipPhone.sendDTMF(7);
       			logMsg(Messages.getString("SIMPhone.90")); //$NON-NLS-1$
      			setStatText(Messages.getString("SIMPhone.91")); //$NON-NLS-1$
      			playAudio("7.wav");
   	}
   		public void mouseUp(MouseEvent e) 
   		{
   	   		swapImage(label7, ImageDescriptor.createFromFile(
   	   				simPhoneClass == null ? simPhoneClass = classForName( 
							"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
							"blueimages/7up.jpg").createImage()); //$NON-NLS-1$
   	}});
	    label7.setSize(47, 33);
	    label7.setLocation(41, 249);
	    label7.setImage(ImageDescriptor.createFromFile(
	    		simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/7up.jpg").createImage()); //$NON-NLS-1$
    label8 = new Label(g,SWT.NONE);
    label8.setText(Messages.getString("SIMPhone.95")); //$NON-NLS-1$
    label8.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) 
		{
			swapImage(label8, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
	  					"blueimages/8down.jpg").createImage()); //$NON-NLS-1$
			sipPhone.sendDTMF(8);
       			logMsg(Messages.getString("SIMPhone.97")); //$NON-NLS-1$
      			setStatText(Messages.getString("SIMPhone.98")); //$NON-NLS-1$
      			playAudio("8.wav");
   		}
   		public void mouseUp(MouseEvent e) 
   		{
   	   		swapImage(label8, ImageDescriptor.createFromFile(
   	   				simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/8up.jpg").createImage()); //$NON-NLS-1$
   		}
    		});
	    label8.setSize(47, 33);
	    label8.setLocation(90, 249);
	    label8.setImage(ImageDescriptor.createFromFile(
	    		simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/8up.jpg").createImage()); //$NON-NLS-1$
    label9 = new Label(g,SWT.NONE);
    label9.setText(Messages.getString("SIMPhone.102")); //$NON-NLS-1$
    label9.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) 
		{
			swapImage(label9, ImageDescriptor.createFromFile(
					simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
	  					"blueimages/9down.jpg").createImage()); //$NON-NLS-1$
			sipPhone.sendDTMF(9);
       			logMsg(Messages.getString("SIMPhone.104")); //$NON-NLS-1$
      			setStatText(Messages.getString("SIMPhone.105")); //$NON-NLS-1$
      			playAudio("9.wav");
   		}
   		public void mouseUp(MouseEvent e) 
   		{
   			
   	   		swapImage(label9, ImageDescriptor.createFromFile(
   	   				simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/9up.jpg").createImage()); //$NON-NLS-1$
   		}
    		});
	    label9.setSize(47, 33);
	    label9.setLocation(140 ,249);
	    label9.setImage(ImageDescriptor.createFromFile(
	    		simPhoneClass == null ? simPhoneClass = classForName( 
						"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
						"blueimages/9up.jpg").createImage()); //$NON-NLS-1$
final Label star = new Label(g,SWT.NONE);
	    star.setText(Messages.getString("SIMPhone.109")); //$NON-NLS-1$
	    star.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) 
			{
				swapImage(star, ImageDescriptor.createFromFile(
						simPhoneClass == null ? simPhoneClass = classForName( 
								"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
		  					"blueimages/stardown.jpg").createImage()); //$NON-NLS-1$
				// Star is sent as code 10 and pound as code 11, after the digits 0 to 9.
				sipPhone.sendDTMF(10);
	       			logMsg(Messages.getString("SIMPhone.111")); //$NON-NLS-1$
	      			setStatText(Messages.getString("SIMPhone.112")); //$NON-NLS-1$
	      			playAudio("star.wav");
	   		}
	    		public void mouseUp(MouseEvent e) 
	    		{
	    		   	   		swapImage(star, ImageDescriptor.createFromFile(
								simPhoneClass == null ? simPhoneClass = classForName( 
										"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
										"blueimages/starup.jpg").createImage()); //$NON-NLS-1$
	    			
	    		}
	    		
	    		});
	    		star.setSize(47,33);
	    		star.setLocation(37, 281);
	    		star.setImage(ImageDescriptor.createFromFile(
	    				simPhoneClass == null ? simPhoneClass = classForName( 
								"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
								"blueimages/starup.jpg").createImage()); //$NON-NLS-1$
	    label0 = new Label(g,SWT.NONE);
	    label0.setText(Messages.getString("SIMPhone.116")); //$NON-NLS-1$
	    label0.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) 
			{
				swapImage(label0, ImageDescriptor.createFromFile(
						simPhoneClass == null ? simPhoneClass = classForName( 
								"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
		  					"blueimages/0down.jpg").createImage()); //$NON-NLS-1$
				sipPhone.sendDTMF(0);
				logMsg(Messages.getString("SIMPhone.118")); //$NON-NLS-1$
				setStatText(Messages.getString("SIMPhone.119")); //$NON-NLS-1$
				playAudio("0.wav");
			}
	    		public void mouseUp(MouseEvent e) 
	    		{
	    			swapImage(label0, ImageDescriptor.createFromFile(
	    					simPhoneClass == null ? simPhoneClass = classForName( 
									"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
									"blueimages/0up.jpg").createImage()); //$NON-NLS-1$
	    		}
	    		});
	    		label0.setSize(47, 33);
	    		label0.setLocation(90, 281);
	    		label0.setImage(ImageDescriptor.createFromFile(
	    				simPhoneClass == null ? simPhoneClass = classForName( 
								"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
								"blueimages/0up.jpg").createImage()); //$NON-NLS-1$
final Label pound = new Label(g,SWT.NONE);
	    pound.setText(Messages.getString("SIMPhone.123")); //$NON-NLS-1$
	    pound.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) 
			{
				swapImage(pound, ImageDescriptor.createFromFile(
						simPhoneClass == null ? simPhoneClass = classForName( 
								"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
								Messages.getString("SIMPhone.124")).createImage()); //$NON-NLS-1$
				
				sipPhone.sendDTMF(11);
				logMsg(Messages.getString("SIMPhone.125")); //$NON-NLS-1$
				setStatText(Messages.getString("SIMPhone.126")); //$NON-NLS-1$
				playAudio("hash.wav");
			}
	    		public void mouseUp(MouseEvent e) 
	    		{
	    		swapImage(pound, ImageDescriptor.createFromFile(
	    				simPhoneClass == null ? simPhoneClass = classForName( 
								"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
								"blueimages/poundup.jpg").createImage()); //$NON-NLS-1$
	    		}
	    		});
	    pound.setSize(47,33);
	    pound.setLocation(140, 281);
	    pound.setImage(ImageDescriptor.createFromFile(
	    		simPhoneClass == null ? simPhoneClass = classForName( 
								"com.ibm.voicetools.sipclient.views.SIMPhone" ) : simPhoneClass,  //$NON-NLS-1$
								"blueimages/poundup.jpg").createImage()); //$NON-NLS-1$
	    // Started last, after logs exists, because the text it receives is appended to that pane;
	    // if construction or start throws, the view keeps working without a log feed.
	    try {
			  
		  SipclientPlugin.prt(Messages.getString("SIMPhone.137"));

			logger = new Logger(this);
			logger.start();
		  }
		  catch(Exception e) {
			e.printStackTrace();
		  }
}
  /**
   * Serves one loopback connection: it waits for bytes, reads the whole message to end of stream,
   * hands it to the view and closes the socket. As a static class it reaches the view's alive flag
   * and methods through the phone reference.
   */
  static class ClientLogger extends Thread {
    private Socket iSock;
    private boolean fDone;
    
    private final SIMPhone phone;
    public ClientLogger(SIMPhone phone, Socket s) throws Exception{
      this.phone = phone;
      
      this.iSock = s;
    }
    public void run(){
      getLogInfo();
    }
    private void getLogInfo() {
      InputStream is = null;
      try {
        // read log text sent by the client
        is = iSock.getInputStream();

        // Polls every 100 ms instead of blocking, so the alive flag is seen promptly. Once read()
        // has consumed the stream to its end, the loop ends.
        for(;;) {
          if(!this.phone.alive) {
            break;
          }
          // available() keeps the thread out of a blocking read until data arrives; once any byte
          // is there, read() takes everything up to end of stream, which comes when logMsg closes
          // its socket.
          if(is.available() > 0 ) {
            String line = ""; //$NON-NLS-1$
            try {
              line = this.phone.read(is);
            }
            catch(Exception e){
              SipclientPlugin.prt(e.getMessage());
            }
            // If read throws, line keeps its empty starting value and that empty text is still
            // posted.
            this.phone.updateStatus(line);
            // One message per connection, matching logMsg, which opens a new socket for every
            // message.
            break;
          }
          
          try {
            Thread.sleep(100);
          }
          catch(InterruptedException e) {}
        }
      }
      catch(IOException e) {
      }
      finally {
        try {
          if(is != null) {is.close(); is = null;}
        }
        catch(IOException e) { 
          e.printStackTrace();
        }
      }

      // Runs whether or not any data arrived, after the input stream has been closed.
      try {
      iSock.close();
      }catch(Exception e){ }
    }

  }

  /**
   * Accept loop for the loopback log port; each accepted connection gets its own ClientLogger
   * thread, so a slow sender does not hold up the next one.
   */
  static class Logger extends Thread {

    private ServerSocket ss;
    
    private final SIMPhone phone;
    public Logger(SIMPhone phone) throws Exception{
      this.phone = phone;
    }
    public void run() {
    	try
    	{
    	  // Bound to the loopback address with a backlog of 50; if the port cannot be bound, the
    	  // thread prints the error and ends, and no log text reaches this view.
    	  this.ss = new ServerSocket(SIMPhone.TOOLKIT_LOG_PORT, 50,
    			  InetAddress.getByName("localhost")); //$NON-NLS-1$
    	}
      catch(IOException e) {
        SipclientPlugin.prt("Error: while creating a thread to write to UI "+e.getMessage()); //$NON-NLS-1$
        return;
      }
      // Waits in accept between checks of alive; dispose closes the socket to break that wait.
      while((this.ss != null)) {
        if(!this.phone.alive) {
          break;
        }

        try {
          Socket s = this.ss.accept();
          ClientLogger logger = new ClientLogger(this.phone, s);
          logger.start();
        }
        catch(IOException e) {
          // it is possible that the ServerSocket may be closed while
          // its accept method is being called.... this
          // is only for debugging so just print it out
          SipclientPlugin.prt("Error: while creating a thread to write to UI "+e.getMessage()); //$NON-NLS-1$
        }
        catch(Exception e) {
          SipclientPlugin.prt("Error: while creating a thread to write to UI "+e.getMessage()); //$NON-NLS-1$
        }

        try {
          // Short pause after each connection before accepting the next one.
          Thread.sleep(100);
        }
        catch(InterruptedException e) {}

      }
      System.out.println("Closing Logger thread");
    }

    /**
     * Called from dispose to unblock accept; a null socket means run never bound it.
     */
    public void closeServerSocket(){
    	try{
    		if(ss != null) {
    			ss.close();
    		}
    	}
    	catch(IOException e)
    	{
    		e.printStackTrace();
    	}
    }
  }

  /**
   * Reads one key from the plugin properties file named by a message string. Returns an empty
   * string when the file is not found or loading throws, and null when the file loads but lacks
   * the key; makeCall checks for both.
   */
  protected static String getParam(String key) {
    Properties props = new Properties();
    InputStream in = null;
    String dialAddress = ""; //$NON-NLS-1$
    try {
      in = SipclientPlugin.getStreamFromProperties(
    		  Messages.getString("SIMPhone.138")); //$NON-NLS-1$
      // The finally block still runs on this early return, with nothing to close.
      if(in == null) return ""; //$NON-NLS-1$
      props.load(in);
      dialAddress = props.getProperty(key);
    }
    catch(Exception e) {
    }
    finally {
      try {
        if(in != null) in.close();
      }
      catch(IOException e) {
      }
    }
    return dialAddress;
  }
  /**
   * Splits a SIP address into user, host and port strings. Example: sip:user@server:5080;x=y gives
   * user user (text before '@', after its first ':'), server part server:5080;x=y, host server,
   * and port 5080 once ';' cuts off the rest. For sip:user@server the port is 5070. The user is
   * null when there is no '@'.
   */
  protected static String[] parseUserHostPort(String sipuri)
  throws Exception {
	
	String sipServerURI = null;
		String port = null;
		String host = null;
		String user = null;

		
			if(sipuri.indexOf('@') != -1) {
				user = sipuri.substring(0, sipuri.indexOf('@'));
				String tmp = user;
				user = tmp.substring(tmp.indexOf(":")+1); //$NON-NLS-1$
				sipServerURI = sipuri.substring(sipuri.indexOf('@')+1);
			
		}
		else if(sipuri.indexOf("sip") != -1) { //$NON-NLS-1$
			// With no '@', keeps the text from sip onward and then drops everything through its
			// first ':', so sip:server:5080 becomes server:5080.
			sipServerURI = sipuri.substring(sipuri.indexOf("sip")); //$NON-NLS-1$
			if(sipServerURI.indexOf(":") != -1)		
				sipServerURI = sipServerURI.substring(sipServerURI.indexOf(":")+1); //$NON-NLS-1$
		}
		else if(sipuri.indexOf(":") != -1) {
				// With neither '@' nor sip, the whole string is taken as host:port.
				sipServerURI = sipuri;
		}
		
		if(sipServerURI != null) {
			if(sipServerURI.indexOf(":") != -1) { //$NON-NLS-1$
				host = sipServerURI.substring(0, sipServerURI.indexOf(":")); //$NON-NLS-1$
				port = sipServerURI.substring(sipServerURI.indexOf(":")+1); //$NON-NLS-1$
				// Each separator cuts the port at its first occurrence, so trailing parameters and
				// a second ':' are dropped.
				for(int i = 0;i<SIMPhone.separators.length;i++) {
					if(port.indexOf(separators[i]) != -1)
						port = port.substring(0, port.indexOf(separators[i]));
				}
			}
			else {
				port = String.valueOf(SIMPhone.SIP_PORT);
				host = sipServerURI;
			}
			// The same cut for the host removes anything such as '>' or ';' after the name.
			for(int i = 0;i<SIMPhone.separators.length;i++) {
				if(host.indexOf(separators[i]) != -1)
					host = host.substring(0, host.indexOf(separators[i]));
			}
		}
		// A blank host throws, which makeCall catches and reports as a failed call.
		if(host.trim().length() == 0) {
			throw new Exception();
		}
		return new String[] {user, host, String.valueOf(port)};
  }
  /**
   * Delivers one message to the view's log pane by opening a new connection to the loopback log
   * port, writing the UTF-8 bytes and closing; closing is what ends the reader's loop. All
   * exceptions, including no listener on the port, are caught here, so logging does not interrupt
   * the caller.
   */
  public static void logMsg(final String msg) {
    try {
      Socket s = new Socket("localhost", SIMPhone.TOOLKIT_LOG_PORT); //$NON-NLS-1$
      OutputStream os = s.getOutputStream();
      os.write(msg.getBytes("UTF-8")); //$NON-NLS-1$
      os.flush();
      os.close();
      s.close();
    }
    catch(Exception e) {
    }
  }
  private String localIP;
  /**
   * Reads to end of stream, so it returns only after the sender closes; each chunk of up to 4096
   * bytes is appended and the text so far is printed. A read error ends the loop, and what was
   * collected is returned. Decoding the full buffer once at the end keeps multibyte UTF-8
   * characters that were split across chunks intact.
   */
  public String read(InputStream in) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	  byte[] buffer = new byte[4096];
	  int numRead = 0;
	  try {
	    while((numRead = in.read(buffer)) != -1) {
	      bytes.write(buffer, 0, numRead);
	      SipclientPlugin.prt(bytes.toString("UTF-8")); //$NON-NLS-1$
	    }
	  }
	  catch(Exception ex) {
	  }
	  String body = bytes.toString("UTF-8"); //$NON-NLS-1$
	  SipclientPlugin.prt("returning "+body); //$NON-NLS-1$
	  return body;
  }
  
  /**
   * Called from ClientLogger threads; posts the text to the UI thread, where Logit appends it.
   */
  public synchronized void updateStatus(final String text){
	  final String t = text;

	  try {
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          try {
        	  Logit(t);
          }
          catch(Exception ex) {
        	  ex.printStackTrace();
        	  }
        	}
      });
	  }
	  catch(Exception e) {
		  e.printStackTrace();
	  }
  }

  /**
   * Runs on the UI thread and is skipped once the view is disposed; setting the top index to the
   * line count scrolls to the newest line.
   */
  private void Logit(String text){
	  if(!viewDisposed){
		  logs.append(text+"\n"); //$NON-NLS-1$
		  logs.setTopIndex(logs.getLineCount());
	  }
  }
  /**
   * The label owns its image: the new one is installed before the old one is disposed, so the
   * label is never left showing a disposed image. Every key press and release creates a new image
   * and passes it through here.
   */
  private static void swapImage(Label label, Image image) {
	  Image old = label.getImage();
	  label.setImage(image);
	  if (old != null) old.dispose();
  }
  private void contributeToActionBars() {
  	}
  private void fillLocalToolBar(IToolBarManager manager) {
  	}
  private void makeActions() {
  	}


  private void showMessage(String message) {
  	}
  public void setFocus() {
  	}
  private void createActions() {
  }

  private void initializeToolBar() {
  	IToolBarManager toolbarManager = getViewSite().getActionBars()
  		.getToolBarManager();
  	}
  private void initializeMenu() {
  	IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
  	}
/**
 * Phone callback: enables the stop action when Call Established appears at an index above 0 in the
 * status, and disables it when Call Ended does the same.
 */
public void statusReceived(String status) {
	if(status.indexOf("Call Established") > //$NON-NLS-1$
			0)
	{
		stopAction.setEnabled(true);
	}
	if(status.indexOf("Call Ended") > //$NON-NLS-1$
			0)
	{
		stopAction.setEnabled(false);
	}
	System.out.println(status);
}
/**
 * Posts to the UI thread. A status containing DTMF loses its first N+1 characters, N being the
 * length of message SIMPhone.158, and the rest is appended to the display; if the display does not
 * yet contain the SIMPhone.159 text, a blank-line gap and a DTMF: prefix go first, so later digits
 * accumulate after them. Any other status replaces the display text.
 */
public void setStatText(final String status)
{

	display.asyncExec(new Runnable() {
		public void run() {

			if (status.indexOf("DTMF") != -1) { //$NON-NLS-1$
				String replace = status;
				replace = status.substring(
						Messages.getString("SIMPhone.158").length() + 1);

				String txt = dialText.getText();
				if (txt.indexOf(Messages.getString("SIMPhone.159")) != -1) { //$NON-NLS-1$
					txt += replace;
				} else {
					txt += " \r\n\r\n   DTMF:" +replace; //$NON-NLS-1$
				}
				dialText.setText(txt);
			} else {
				dialText.setText(status);
			}

		}
	});
}

public void onComplete(int status) {
	
}

public void updateDuration(double dur) {
	
	
}

/**
 * Looks up audio/<wavefile> in the plugin bundle and converts it to a local file URL, which may
 * extract the file from an archive; each call creates a fresh AudioPlayback with this view as its
 * listener, then stops and starts it.
 */
public void playAudio(String wavefile)
{
	Path path = new Path("/audio/"+wavefile); //$NON-NLS-1$
	URL url = Platform.find(Platform.getBundle("com.ibm.voicetools.sipclient"),path); //$NON-NLS-1$
	URL nurl = null;
	try {
		nurl = Platform.asLocalURL(url);
	} catch (IOException e) {
		e.printStackTrace();
	}
	playback = new AudioPlayback(this);
	playback.setTargetFile(nurl.getFile());
	playback.stop();
	playback.start();
}

/**
 * A null address is ignored and the previous one is kept; the new value is used at the next
 * makeCall.
 */
public static void setDialAddress(String sipAddress)
{
	System.out.println(">>setDialAddress : " + sipAddress); //$NON-NLS-1$
	if (sipAddress != null){
		TOOLKIT_SIP_USER = sipAddress;
	}
	System.out.println("<<setDialAddress"); //$NON-NLS-1$
}
/**
 * With no active call it reads the URI property, passes a non-empty value to the phone and logs
 * it, parses TOOLKIT_SIP_USER and dials on a new thread so the caller is not blocked. With a call
 * already active it only clears the phone's established flag. Returns false when the phone is
 * missing or parsing throws, and true otherwise, even before the dial thread has finished.
 */
public static boolean makeCall()
{
	System.out.println(">>makeCall"); //$NON-NLS-1$
	if(sipPhone == null)
	{
		System.out.println("Error: sipPhone not initialized");
		return false;
	}
	try{
		if(! sipPhone.isCallEstablished()){
			String documentUri = getParam("URI"); //$NON-NLS-1$
			if(documentUri != null && !documentUri.equals("")) { //$NON-NLS-1$
				logMsg("***************************************"); //$NON-NLS-1$
				logMsg(Messages.getString("SIMPhone.6") + documentUri); //$NON-NLS-1$
				logMsg("\r\n***************************************"); //$NON-NLS-1$
				System.out.println("--setDocumentUri " + documentUri); //$NON-NLS-1$
				sipPhone.setDocumentUri(documentUri); 
  		}
			// Parsed before the thread starts, so a bad address fails here and is reported by the
			// catch below.
			final String[] uasAddress = parseUserHostPort(TOOLKIT_SIP_USER);
  
			(new Thread(new Runnable(){
				public void run(){
					logMsg("---------------------------------------------------------"); //$NON-NLS-1$
					System.out.println("--makeCall " + uasAddress[0] +" " + uasAddress[1] + " " + uasAddress[2]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					sipPhone.makeCall(uasAddress[0], uasAddress[1], Integer.parseInt(uasAddress[2])); 
				}
			})).start();
		}
		else{ 
			System.out.println("Call already established");
			// No new call is placed in this branch.
			sipPhone.setCallEstablished(false);
		}

	}
	catch(Exception ee) { 
		logMsg(Messages.getString("SIMPhone.7")+"\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		ee.printStackTrace();
		return false;
	}
	System.out.println("<<makeCall"); //$NON-NLS-1$
	return true;
}
/**
 * Hangs up on a new thread only when a call is established; returns true whenever the phone
 * exists, whether or not there was a call to end.
 */
public static boolean hangUp()
{
	System.out.println(">>hangUp"); //$NON-NLS-1$
	if(sipPhone == null)
	{
		System.out.println("Error: sipPhone not initialized");
		return false;
	}

	if(sipPhone.isCallEstablished()){

		(new Thread(new Runnable() {
			public void run() { 
				System.out.println("--hangupCall"); //$NON-NLS-1$
				sipPhone.hangupCall();
				 }})).start();
		 
	}
	
	System.out.println("<<hangUp");
	return true;
}

/**
 * Class used as the resource anchor for every image load; the inline ternary fills it on first
 * use.
 */
static Class simPhoneClass;
/**
* This method is an alternative to the <code>.class</code>
* reference syntax.
*/
static Class classForName(String p0) {
	try {
		return Class.forName(p0);
	} catch (ClassNotFoundException e) {
		// Turns the checked exception into an Error, so the lookup can sit inside expressions
		// without a try block.
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
