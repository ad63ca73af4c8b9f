/*
 * An Eclipse view that shows a twelve-key telephone dialpad beside a read-only log, and forwards
 * each key to a remote Dialpad object found through RMI on the local host at port 26924. The Stop
 * action and hangUpCall send the string "100" through the same path. Two helper threads accept
 * loopback connections: Logger on port 8001 turns each TxRxMessage into a numbered log line, and
 * SimStatus on port 8002 reacts to plain-text session messages. A listener registered with the
 * plugin's simulator object enables and disables the buttons and the Stop action as nodes start
 * and stop, and on a node 2 start it looks up the Dialpad and dials 1008. State is shared through
 * fields that the UI thread, the socket threads and the simulator callbacks all touch, and dispose
 * ends the socket loops by closing the server sockets and clearing the alive flags.
 */
package com.ibm.voicetools.browser.wvrsim.ui;

import com.ibm.telephony.directtalk.Dialpad;
import com.ibm.telephony.directtalk.TxRxMessage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Fields of this view are read and written by the SWT UI thread, the Logger and SimStatus threads
 * and the simulator callbacks, so UI work from other threads is queued with Display.asyncExec.
 */
public class SimView
	extends ViewPart
{
	
	/**
	 * button1 to button9 send their own digits, button10 sends "*", button0 sends "0" and button11
	 * sends "#", through the shared selection listener in createPartControl.
	 */
	Button		button1;
	Button		button2;
	Button		button3;
	Button		button4;
	Button		button5;
	Button		button6;
	Button		button7;
	Button		button8;
	Button		button9;
	Button		button10;
	Button		button0;
	Button		button11;

	static Display display;
	/**
	 * Static, so the static KeyPressed can use it; it stays null until register succeeds, and
	 * until then every key press is silently dropped.
	 */
	static Dialpad dp = null;

	Label		label;

	/**
	 * If DialerHandler throws RemoteException in the constructor, the error is ignored and this
	 * stays null.
	 */
	DialerHandler dlHandler;

	/**
	 * Set after a successful register on a node 2 start and cleared on a node 0 stop, so each new
	 * session does a fresh RMI lookup.
	 */
	private boolean registered = false;

	// for socket
	private boolean isServer = true;
	/**
	 * Loop condition for both the Logger accept loop and its per-connection read loop; dispose
	 * clears it.
	 */
	private boolean alive = true;
	/**
	 * Created lazily by Logger.handleServer and closed by dispose; because it is never set back to
	 * null, a closed socket is not reopened and accept keeps failing until alive is false.
	 */
	private ServerSocket ourServerSocket = null;
	/**
	 * A single-slot handoff: the accept thread puts a new connection here, and the handler thread
	 * takes it and sets it back to null.
	 */
	private Socket currentSocket = null;

	/**
	 * SimStatus counterpart of isServer: the first thread run on the SimStatus object takes the
	 * accept role, and later threads handle sockets.
	 */
	private boolean is_sim_Server = true;
	private boolean sim_alive = true;
	private ServerSocket sim_ourServerSocket = null;
	private Socket sim_currentSocket = null;

	private Action stopAction = null;
	private Action clearAction = null;

	Text logs;
	public static final int TOOLKIT_LOG_PORT = 8001;
	public static final int SIM_MSG_PORT = 8002;
	
	private SimView.Logger		logger = null;
	private SimStatus simStat = null;
	/**
	 * Number prefixed to each log line; the Clear action resets it, and updateStatus advances it
	 * on the UI thread.
	 */
	int line_num;

	/**
	 * Callbacks and queued runnables can still arrive after the view is gone, so UI code checks
	 * this before touching widgets.
	 */
	private boolean viewDisposed = false;

	/**
	 * Set when nodeStopped has already sent "100", so the "closeSession" message that follows on
	 * port 8002 does not send a second one.
	 */
	private boolean from_node_shutdown = false;
	/**
	 * When true, disableAllButtons leaves the buttons as they are.
	 */
	private boolean btn_override = false;

	public SimView()
	{
		SimUIPlugin.prt("SimView - Starting SimView.. ");

		try
		{
			dlHandler = new DialerHandler(this);
		}
		catch (RemoteException ex)
		{
			
		}
	}

	/**
	 * The server sockets are closed before the alive flags are cleared; a blocked accept then
	 * throws, and the loop ends once it sees the flag is false.
	 */
	@Override
    public void dispose()
	{
		super.dispose();

		SimUIPlugin.prt("Disposed called");
		
		viewDisposed = true;
		try
		{
			if (ourServerSocket != null)
				ourServerSocket.close();
			if (sim_ourServerSocket != null)
				sim_ourServerSocket.close();
		}
		catch (IOException ex)
		{
			
		}
		alive = false;
		sim_alive = false;

		// This only drops the references; the threads keep running until their alive flags end
		// their loops.
		logger = null;
		simStat = null;
	}

	/**
	 * Builds the toolbar actions and a scrolled two-column layout with the dialpad on the left and
	 * the log on the right. It then registers the simulator listener, starts both socket threads
	 * and sets the starting button state.
	 */
	@Override
    public void createPartControl(Composite parent)
	{
		SimUIPlugin.prt("SimView - CreatePartControl for SimView");

		viewDisposed = false;

		// In debug-launch mode Terminate runs on a new thread, so the toolbar handler returns
		// without waiting for it; otherwise the call is hung up by sending "100".
		stopAction = new Action("Stop") //$NON-NLS-1$
		{
			@Override
            public void run()
			{
				if (SimUIPlugin.getDefault().getWVRSimObject().getVoiceXMLDTBDUser() != null &&
					SimUIPlugin.getDefault().getWVRSimObject().getVoiceXMLDTBDUser().isLaunchDebugMode())
				{					
					Thread t = new Thread(new Runnable () {
						public void run(){
							SimUIPlugin.getDefault().getWVRSimObject().getVoiceXMLDTBDUser().Terminate();
						}
					});
					t.start();
					
				}
				else
				{
					hangUpCall();
				}
			}
		};

		// Resetting line_num makes numbering start again at 0 after the log is emptied.
		clearAction = new Action("Clear") //$NON-NLS-1$
		{
			@Override
            public void run()
			{
				try
				{
					logs.setText(""); //$NON-NLS-1$
					line_num = 0;
				}
				catch (Exception ex) //$JL-EXC$
				{
					
				}
			}
		};

		stopAction.setImageDescriptor(ImageDescriptor
.createFromFile(SimView.class, "Images/terminate_co.gif")); //$NON-NLS-1$
		clearAction.setImageDescriptor(ImageDescriptor
.createFromFile(SimView.class, "Images/clear.gif")); //$NON-NLS-1$
		// Stays disabled until a node 0 start event enables it.
		stopAction.setEnabled(false);
		stopAction.setToolTipText(Messages.getString("tk_Terminate_13")); //$NON-NLS-1$
		clearAction.setEnabled(true);
		clearAction.setToolTipText(Messages.getString("tk_clear_14")); //$NON-NLS-1$

		GridLayout fill;
		((IContributionManager) getViewSite().getActionBars()
				.getToolBarManager()).add(stopAction);
		((IContributionManager) getViewSite().getActionBars()
				.getToolBarManager()).add(clearAction);

		line_num = 0;

		ScrolledComposite scrolledComposite = new ScrolledComposite(parent , SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// No horizontal spacing and two columns, so the dialpad and the log sit side by side.
		Composite composite = createComposite(scrolledComposite, 0, 2);
		scrolledComposite.setContent(composite);
		
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		
		Composite buttons = new Composite(composite, SWT.NULL);
		
		// Three columns make the twelve buttons, in their creation order, form four rows: 1 2 3, 4
		// 5 6, 7 8 9, * 0 #.
		fill = new GridLayout();
		fill.numColumns = 3;
		buttons.setLayout(fill);
		button1 = new Button(buttons, SWT.PUSH);
		// The ampersand makes the digit a mnemonic for the button.
		button1.setText("&1"); //$NON-NLS-1$
		button1.setToolTipText("1"); //$NON-NLS-1$
		button1.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton1.gif").createImage());
		button2 = new Button(buttons, SWT.PUSH);
		button2.setText("&2"); //$NON-NLS-1$
		button2.setToolTipText("2"); //$NON-NLS-1$
		button2.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton2.gif").createImage());
		button3 = new Button(buttons, SWT.PUSH);
		button3.setText("&3"); //$NON-NLS-1$
		button3.setToolTipText("3"); //$NON-NLS-1$
		button3.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton3.gif").createImage());
		button4 = new Button(buttons, SWT.PUSH);
		button4.setText("&4"); //$NON-NLS-1$
		button4.setToolTipText("4"); //$NON-NLS-1$
		button4.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton4.gif").createImage());
		button5 = new Button(buttons, SWT.PUSH);
		button5.setText("&5"); //$NON-NLS-1$
		button5.setToolTipText("5"); //$NON-NLS-1$
		button5.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton5.gif").createImage());
		button6 = new Button(buttons, SWT.PUSH);
		button6.setText("&6"); //$NON-NLS-1$
		button6.setToolTipText("6"); //$NON-NLS-1$
		button6.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton6.gif").createImage());
		button7 = new Button(buttons, SWT.PUSH);
		button7.setText("&7"); //$NON-NLS-1$
		button7.setToolTipText("7"); //$NON-NLS-1$
		button7.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton7.gif").createImage());		
		button8 = new Button(buttons, SWT.PUSH);
		button8.setText("&8"); //$NON-NLS-1$
		button8.setToolTipText("8"); //$NON-NLS-1$
		button8.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton8.gif").createImage());
		button9 = new Button(buttons, SWT.PUSH);
		button9.setText("&9"); //$NON-NLS-1$
		button9.setToolTipText("9"); //$NON-NLS-1$
		button9.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton9.gif").createImage());
		button10 = new Button(buttons, SWT.PUSH);
		button10.setText("&*"); //$NON-NLS-1$
		button10.setToolTipText("*"); //$NON-NLS-1$
		button10.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebuttonstar.gif").createImage());
		button0 = new Button(buttons, SWT.PUSH);
		button0.setText("&0"); //$NON-NLS-1$
		button0.setToolTipText("0"); //$NON-NLS-1$
		button0.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebutton0.gif").createImage());
		button11 = new Button(buttons, SWT.PUSH);
		button11.setText("&#"); //$NON-NLS-1$
		button11.setToolTipText("#"); //$NON-NLS-1$
		button11.setImage(ImageDescriptor.createFromFile(SimView.class, "Images/phonebuttonhash.gif").createImage());
		// Each createImage call allocates a system image that the button does not free, so this
		// listener disposes the image when its button is disposed; the loop below attaches it to
		// all twelve buttons.
		Listener imageDisposer = new Listener()
		{
			public void handleEvent(Event event)
			{
				if (((Button) event.widget).getImage() != null)
					((Button) event.widget).getImage().dispose();
			}
		};
		for (int i = 0; i < buttons.getChildren().length; i++)
			buttons.getChildren()[i].addListener(SWT.Dispose, imageDisposer);
		
		// One button's preferred size is the unit for the log height and the minimum scroll
		// height.
		Point prefSize = button0.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		logs = new Text(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
								| SWT.READ_ONLY);
		GridData fil = new GridData();
		// The log is four button heights tall, matching the four dialpad rows.
		fil.heightHint = prefSize.y * 4;
		fil.horizontalAlignment = GridData.FILL;
		fil.grabExcessHorizontalSpace = true;
		logs.setLayoutData(fil);
		
		scrolledComposite.setAlwaysShowScrollBars(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// Below this height or the 500-pixel minimum width, the scrolled composite shows scroll
		// bars instead of shrinking the content.
		scrolledComposite.setMinHeight(prefSize.y*4); // four rows of buttons
		scrolledComposite.setMinWidth(500);

		// One listener serves all twelve buttons; it compares the event widget with each field and
		// sends that button's key.
		Listener listener = new Listener()
		{
			public void handleEvent(Event event)
			{
				if (event.widget == button1)
					KeyPressed("1"); //$NON-NLS-1$

				if (event.widget == button2)
					KeyPressed("2"); //$NON-NLS-1$

				if (event.widget == button3)
					KeyPressed("3"); //$NON-NLS-1$

				if (event.widget == button4)
					KeyPressed("4"); //$NON-NLS-1$

				if (event.widget == button5)
					KeyPressed("5"); //$NON-NLS-1$

				if (event.widget == button6)
					KeyPressed("6"); //$NON-NLS-1$

				if (event.widget == button7)
					KeyPressed("7"); //$NON-NLS-1$

				if (event.widget == button8)
					KeyPressed("8"); //$NON-NLS-1$

				if (event.widget == button9)
					KeyPressed("9"); //$NON-NLS-1$

				if (event.widget == button10)
					KeyPressed("*"); //$NON-NLS-1$

				if (event.widget == button11)
					KeyPressed("#"); //$NON-NLS-1$

				if (event.widget == button0)
					KeyPressed("0"); //$NON-NLS-1$
			}
		}
;

		WVRSimListener wvrListener = new WVRSimListener() {
			// Goes through updateStatus, which queues the append on the UI thread, so the
			// simulator can log from any thread.
			public void logMsg(String msg) {
				try {
					updateStatus(msg);
				} catch (RemoteException e) {

				}
			}

			public void nodeStarted(WVRSimEvent e) {
				SimUIPlugin.prt("SimView - Node started: " + e.node); //$NON-NLS-1$
				// Node 3 hangs up before the viewDisposed check, so the call is ended even after
				// the view is closed.
				if (e.node == 3) {
					hangUpCall();
					return;
				}

				if (viewDisposed)
					return;

				// A node 0 start enables Stop and queues the buttons to be enabled.
				if (e.node == 0) {
					stopAction.setEnabled(true);
					try {
						ToggleButtons(true);
					} catch (RemoteException e1) {

					}
				}
				// On a node 2 start the Dialpad is looked up once per session. If the browser is
				// ready, the prompt file is written and the four keys 1, 0, 0, 8 are sent one by
				// one.
				if (e.node == 2) {
					SimUIPlugin.prt("SimView - Browser start event received"); //$NON-NLS-1$

					if (!registered) {
						SimUIPlugin.prt("SimView - Not registered yet  Registering now.."); //$NON-NLS-1$
						if (register())
							registered = true;
					} else {
						SimUIPlugin.prt("SimView - Object already registered");
					}

					int waitq = 0;
					String browser_uri = SimUIPlugin.getDefault()
							.getWVRSimObject().getPromptsLocation();
					boolean wvr = false;
					// getPromptsFile returns "" when no workspace project has the prompts file, so
					// wvr is true only when one was found.
					String promptsFile = getPromptsFile();
					if (!promptsFile.equals(""))
						wvr = true;

					if (wvr) {
						System.out
								.println("We should dial the text platform number.");
					}

					if (registered) {
						try {
							if (SimUIPlugin.getDefault().getWVRSimObject()
									.isBrowserReadyToTakeCall()) {
								// Both branches dial the same keys; they differ only in what goes
								// into the prompt file: an empty line when no prompts file exists,
								// or its full path.
								if (!wvr) {
									writePromptFile("");
									SimUIPlugin
											.prt("Dialing the number now");
									SimUIPlugin
											.prt("SimView - Dialing 1008");
									KeyPressed("1");
									KeyPressed("0");
									KeyPressed("0");
									KeyPressed("8");
								} else {
									writePromptFile(promptsFile);
									SimUIPlugin
											.prt("Dialing the number now");
									SimUIPlugin
											.prt("SimView - Dialing 1008");
									KeyPressed("1");
									KeyPressed("0");
									KeyPressed("0");
									KeyPressed("8");
								}
							} else {
								System.out
										.println("Browser URI is " + browser_uri);
								// When the browser is not ready, the not-ready message is logged
								// only for an http prompts location.
								if (browser_uri.startsWith("http"))
									logMsg(Messages
											.getString("tk_Browser_NOT_READY"));
							}
						} catch (Exception ex) {
							SimUIPlugin
									.prt("Exception in seeing if the browser is started!");
						}
						SimUIPlugin.prt("Waiting 2 sec before dialing");	
					}
				}
			}

			public void nodeStopped(WVRSimEvent e) {
				SimUIPlugin.prt("SimView - Node stopped: " + e.node);
				
				// The flag is set before "100" is sent, so the closeSession handler in SimStatus
				// knows the hang-up is already done.
				from_node_shutdown = true;
				KeyPressed("100");

				// Disable the hang-up button
				if (e.node == 0) {
					// Only a node 0 stop ends the session in the UI: it disables the buttons and
					// Stop and clears registered.
					logMsg(Messages.getString("tk_Ending_Session_11"));
					try {
						ToggleButtons(false);
					} catch (Exception e2) {
						
					}
					stopAction.setEnabled(false);
					registered = false;
					return;
				}
			}
		};

		SimUIPlugin.prt("SimView - Registered SimView as listener with WVRSimPlugin");
		// The listener is registered before the button listeners and the socket threads are set
		// up.
		SimUIPlugin.getDefault().getWVRSimObject().addWVRSimListener(
				wvrListener);

		button1.addListener(SWT.Selection, listener);
		button2.addListener(SWT.Selection, listener);
		button3.addListener(SWT.Selection, listener);
		button4.addListener(SWT.Selection, listener);
		button5.addListener(SWT.Selection, listener);
		button6.addListener(SWT.Selection, listener);
		button7.addListener(SWT.Selection, listener);		
		button8.addListener(SWT.Selection, listener);
		button9.addListener(SWT.Selection, listener);
		button10.addListener(SWT.Selection, listener);
		button0.addListener(SWT.Selection, listener);
		button11.addListener(SWT.Selection, listener);

		try {
			SimUIPlugin.prt("SimView - Start logger");
			// The Logger constructor starts its own accept thread; if it fails, the error is
			// printed and the view is still built.
			logger = new SimView.Logger(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			simStat = new SimStatus(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Disabling first, then enabling only when Node1 is running, lets a view reopened during a
		// session show a usable dialpad.
		disableAllButtons();

		if (SimUIPlugin.getDefault().getWVRSimObject().isNodeRunning("Node1")) {
			enableAllButtons();
		}

	}

	/**
	 * Must run on the UI thread; createPartControl calls it directly, and ToggleButtons queues it
	 * with asyncExec.
	 */
	private void enableAllButtons()
	{
		SimUIPlugin.prt("SimView-Enabling the buttons");
		button1.setEnabled(true);
		button2.setEnabled(true);
		button3.setEnabled(true);
		button4.setEnabled(true);
		button5.setEnabled(true);
		button6.setEnabled(true);
		button7.setEnabled(true);
		button8.setEnabled(true);
		button9.setEnabled(true);
		button10.setEnabled(true);
		button0.setEnabled(true);
		button11.setEnabled(true);
	}

	/**
	 * Exceptions are swallowed, so calls on widgets that have already been disposed do nothing.
	 */
	private void disableAllButtons()
	{
		
		if (btn_override)
			return;
		
		SimUIPlugin.prt("SimView-Disabling the buttons");
		try 
		{
			button1.setEnabled(false);
			button2.setEnabled(false);
			button3.setEnabled(false);
			button4.setEnabled(false);
			button5.setEnabled(false);
			button6.setEnabled(false);
			button7.setEnabled(false);
			button8.setEnabled(false);
			button9.setEnabled(false);
			button10.setEnabled(false);
			button0.setEnabled(false);
			button11.setEnabled(false);
		}
		catch (Exception ex)
		{
			
		}
		
	}

	/**
	 * Appends one line to the log unless the view has been disposed.
	 */
	private void Logit(String Text)
	{

		if (!viewDisposed)
		{
			logs.append(Text + "\n");
		}
	}

	@Override
    public void setFocus()
	{}

	/**
	 * The URL has an empty host, which RMI Naming resolves against the local host. It returns true
	 * only when the lookup succeeds; otherwise the cause is logged and false is returned.
	 */
	public boolean register()
	{
		String portNo = "26924";
		String host = "";

		try
		{
			String serverurl = "//" + host + ":" + portNo + "/"
			+ "ToolkitObject";
			dp = (com.ibm.telephony.directtalk.Dialpad) Naming
			.lookup(serverurl);
			
			return true;
		}
		catch (NotBoundException e)
		{
			SimUIPlugin.prt("SimView - SimView - unable to connect - object not bound");
		}
		catch (java.net.MalformedURLException s)
		{
			SimUIPlugin.prt("SimView - unable to connect - malformed url");
		}

		catch (java.rmi.RemoteException e)
		{
			SimUIPlugin.prt("SimView - unable to connect - network failure");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends one key string, or "100" for hang-up, to the remote Dialpad; it does nothing before
	 * register succeeds, and remote failures are only logged.
	 */
	public static void KeyPressed(String toKey)
	{
		try
		{
			if (dp != null)
				dp.keyPressed(toKey);
		} catch (RemoteException ex)
		{
			SimUIPlugin.prt("SimView - Exception in KeyPressed." + toKey);
		}
	}

	/**
	 * Callable from any thread: the runnable numbers, appends and advances line_num on the UI
	 * thread, so numbers follow queue order. After Clear, the first two messages "a" and "b"
	 * appear as "0:a" and "1:b".
	 */
	public void updateStatus(String datastring) throws RemoteException
	{
			final String text = datastring;

			try {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							Logit(line_num + ":" + text);
							line_num++;

							SimUIPlugin.prt(text);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * The flag is copied to a final local for the anonymous runnable, and viewDisposed is checked
	 * when the runnable runs, not when it is queued.
	 */
	public void ToggleButtons(boolean enabled) throws RemoteException
	{
		
		SimUIPlugin.prt("SimView - Buttons state - " + enabled);
		final boolean btnenabled;

		btnenabled = enabled;

		try {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						SimUIPlugin.prt("SimView - Buttons state 1 - ");
						if (btnenabled) {
							SimUIPlugin.prt("SimView - Buttons state 2- ");
							if (!viewDisposed) {
								SimUIPlugin.prt("SimView - Buttons state - 3");
								enableAllButtons();
							}
						} else {
							if (!viewDisposed) {
								disableAllButtons();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a listener that prints every key press and key release event through
	 * SimUIPlugin.prt.
	 */
	private KeyListener getTextKeyListener()
	{
		return new KeyListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
			 */
			public void keyPressed(KeyEvent e)
			{
				SimUIPlugin.prt(e.toString());
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
			 */
			public void keyReleased(KeyEvent e)
			{
				SimUIPlugin.prt(e.toString());

			}
		};
	}

	/**
	 * Opens a new loopback connection to port 8001 for each message, writes the TxRxMessage bytes
	 * and closes it; the close lets Logger's read reach end of stream. Failures are ignored, so
	 * the message is lost when nothing is listening.
	 */
	public static void logMsg(String verb)
	{
		try
		{
			Socket s = new Socket("localhost", TOOLKIT_LOG_PORT);
			TxRxMessage msg = new TxRxMessage();
			msg.setVerb(verb);
			OutputStream os = s.getOutputStream();
			os.write(msg.getMessage().getBytes());
			os.flush();
			os.close();
			s.close();
		} catch (Exception e)
		{
		}
	}

	/**
	 * Used as a Runnable for several threads. The first thread started on it runs the accept loop,
	 * and each accepted connection starts another thread on the same object, which finds isServer
	 * false and handles that connection.
	 */
	static class Logger extends Thread
	{
		private ServerSocket ss;

		private final SimView simView;

		public Logger(SimView simView) throws Exception
		{

			this.simView = simView;
			// Set before the thread starts, so the first run takes the server role.
			simView.isServer = true;
			new Thread(this).start();
		}

		@Override
        public void run()
		{
			if (simView.isServer)
			{
				// Cleared before accepting, so every later thread started on this object takes the
				// socket role.
				simView.isServer = false;
				handleServer();
			}
			else
			{
				handleSocket();
			}
		}

		private void handleServer()
		{

			while (simView.alive)
			{
				try
				{
					if (simView.ourServerSocket == null)
					{
						// Bound to the loopback address only, with a backlog of 50.
						simView.ourServerSocket = new ServerSocket(TOOLKIT_LOG_PORT, 50, InetAddress.getLoopbackAddress());
					}
					Socket connect = simView.ourServerSocket.accept();
					// Waits in 100 ms steps until the previous handler has taken its connection,
					// so the one-slot handoff is never overwritten.
					while (simView.currentSocket != null)
					{
						try
						{
							java.lang.Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
						
					}
					simView.currentSocket = connect;
					new Thread(this).start();
				}
				catch (IOException ioe)
				{
					
				}
			}
		}

		/**
		 * Takes the connection out of the slot at once so the accept loop can hand over the next
		 * one. It then polls every 100 ms until data arrives, handles exactly one message and
		 * closes.
		 */
		private void handleSocket()
		{
			if(simView.currentSocket == null)
				return;
			Socket connect = simView.currentSocket;
			simView.currentSocket = null;
			try
			{
				String body = ""; //$NON-NLS-1$

				InputStream is = connect.getInputStream();
				while(simView.alive)
				{
					if (is.available() > 0)
					{
						try
						{
							// read blocks until the sender closes its side, so the body is the
							// whole message.
							body = simView.read(is);
						}
						catch (Exception ex)
						{
							SimUIPlugin.prt(ex.getMessage());
						}

						TxRxMessage msg = new TxRxMessage(body);

						// The verb is looked up as a message key, and the "0" value, if present,
						// is appended after a space; verb tk_X with value "foo" shows as the
						// mapped text of tk_X followed by " foo".
						String msgMapped = Messages.getString(msg.getVerb());

						String arg1 = msg.findValue("0");
						if (arg1 != null)
							msgMapped = msgMapped + " " + arg1;

						// Browser log messages show the raw "0" value rather than the mapped text;
						// every other verb shows the mapped text.
						if (msg.getVerb().equals("tk_Browser_Log"))
						{
							if (msg.findValue("0").indexOf("error") > 0)
							{
							}
							simView.updateStatus(msg.findValue("0"));
						}
						else if (msg.getVerb().equals("tk_Loading_Fsg_File_5"))
						{
							simView.updateStatus(msgMapped);
						}
						else
						{
							simView.updateStatus(msgMapped);
						}

						is.close();
						// Throwing here is how the loop ends after one message, which then reaches
						// the connection close below.
						throw new IOException();
					}

					try
					{
						java.lang.Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
			catch (IOException ioe)
			{
			}

			try
			{
				connect.close();
			}
			catch (Exception ex)
			{
			}

		}

	}

	/**
	 * The same one-Runnable pattern as Logger, on port 8002 with its own sim_ fields, handling
	 * plain-text session messages.
	 */
	static class SimStatus extends Thread
	{
		private ServerSocket ss;

		private final SimView simView;

		public SimStatus(SimView simView) throws Exception
		{

			this.simView = simView;
			simView.is_sim_Server = true;
			new Thread(this).start();
		}

		@Override
        public void run()
		{
			if (simView.is_sim_Server)
			{
				simView.is_sim_Server = false;
				handleServer();
			}
			else
			{
				handleSocket();
			}
		}

		private void handleServer()
		{

			while (simView.sim_alive)
			{
				try
				{
					if (simView.sim_ourServerSocket == null)
					{
						simView.sim_ourServerSocket = new ServerSocket(SIM_MSG_PORT, 50, InetAddress.getLoopbackAddress());
					}
					Socket connect = simView.sim_ourServerSocket.accept();
					while (simView.sim_currentSocket != null)
					{
						try
						{
							java.lang.Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
						
					}
					simView.sim_currentSocket = connect;
					new Thread(this).start();
				}
				catch (IOException ioe)
				{
					
				}
			}
		}

		/**
		 * Reads the whole stream one byte at a time, and each byte becomes one char of the body
		 * before the trimmed text is compared.
		 */
		private void handleSocket()
		{
			if(simView.sim_currentSocket == null)
				return;
			Socket connect = simView.sim_currentSocket;
			simView.sim_currentSocket = null;
			try
			{
				int b_read;

				InputStream is = connect.getInputStream();
				while(simView.sim_alive)
				{
					if (is.available() > 0)
					{
						String body = "";
						while ((b_read = is.read()) != -1)
						{
							body = body + ((char) b_read);
						}

						SimUIPlugin.prt(body);
						
						// If nodeStopped already sent "100", the flag is only cleared; otherwise
						// the session ended on its own and "100" is sent here. For example, a node
						// stop sends "100" and sets the flag, so the following closeSession sends
						// nothing and resets the flag.
						if(body.trim().equals("closeSession"))
						{
							if(!simView.from_node_shutdown)
								KeyPressed("100");
							else
								simView.from_node_shutdown = false;
						}
						// Off-hook and on-hook messages are only logged.
						if(body.trim().equals("Off hook"))
						{
							SimUIPlugin.prt("SimView - Off hook received");		
						}
						if(body.trim().equals("On hook"))
						{
							SimUIPlugin.prt("SimView - On hook received");		
						}						

						is.close();
						throw new IOException();
					}

					try
					{
						java.lang.Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
			catch (IOException ioe)
			{
			}

			try
			{
				connect.close();
			}
			catch (Exception ex)
			{
			}
		}

	}

	/**
	 * Reads in 4096-byte chunks until end of stream and decodes each chunk as UTF-8. If a read
	 * fails, the text gathered so far is returned.
	 */
	public String read(InputStream in) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		byte[] buf = new byte[4096];
		int len, total = 0;
		try {
			while (true) {
				if ((len = in.read(buf)) == -1)
					break;
				sb.append(new String(buf, 0, len, "UTF-8"));
				SimUIPlugin.prt("String from the tts engine..");
				SimUIPlugin.prt(sb.toString());
			}
		} catch (Exception e) {
			SimUIPlugin.prt("Error in reading string");
		}

		String s2 = sb.toString();
		SimUIPlugin.prt("returning " + s2);
		return s2;
	}
	

	/**
	 * Checks each workspace project for a file named VXML.vtkprompts directly under the project,
	 * and returns the first match's file-system path in OS form, or "" when there is none.
	 */
	public String getPromptsFile()
	{
		String prompts_file_path = "";
		
		IWorkspace wrkspc = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot wrkspcroot = wrkspc.getRoot();
		IProject[] projarr = wrkspcroot.getProjects();
		
		IResource resource = null;
		for(int i = 0; i < projarr.length; i++)
		{
			IProject proj = projarr[i];
			if(proj.getFullPath().toString() != null)
			{
				resource = proj.findMember("VXML.vtkprompts");
				if (resource instanceof IFile) {
					return resource.getLocation().toOSString();
				}				
			}
		}
		return prompts_file_path;
		
	}
	
	/**
	 * Resolves the plugin's install location and, only when that is a file: URL, overwrites the
	 * file promptFile there with the given path plus a line break; an empty path writes just the
	 * line break. Errors are printed and nothing is written.
	 */
	public void writePromptFile(String promptpath)
	{
		
		System.out.println("Prompt File " + promptpath);
		
		try {
			String parentDir;
			
			String loc = "platform:/plugin/com.ibm.voicetools.browser.wvrsim";
			URL url = new URL(loc);
			URL resolved = null;
			resolved = Platform.resolve(url);
			if (resolved != null && resolved.getProtocol().equals("file"))
			{
				// Strip a trailing separator from the plugin directory
				String location = resolved.getFile();
				// For example, a location of /x/plugin/ becomes /x/plugin, so adding the separator
				// and promptFile gives exactly one separator between them.
				location = location.replace('/', File.separatorChar);
				if (location.length() > 0
					&& location.charAt(location.length() - 1)
						== File.separatorChar) {
					location =
						location.substring(0, location.length() - 1);
				}
				parentDir = location;

				String prompt_file_loc = parentDir + File.separatorChar + "promptFile";
				File promptFile = new File(prompt_file_loc);
				
				PrintWriter pw = new PrintWriter(new FileWriter(prompt_file_loc,false));
				pw.println(promptpath);
				pw.close();
			}
			
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
		
	}	
	
	/**
	 * Looks up a debug option under this plugin's debug/ prefix; a null key returns null without a
	 * lookup.
	 */
	private static String getOptionFileSetting(String key)
	{
		if (key == null)
			return null;

		return Platform.getDebugOption("com.ibm.voicetools.browser.wvrsim.ui/debug/" + key);

	}

	/**
	 * Formats the current time as dot-separated year, month, day, 24-hour hour, minute and second.
	 */
	private String date()
	{
		return new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
	}

	/**
	 * Creates a composite with no margins, the given spacing and column count, which fills the
	 * horizontal space its parent gives it.
	 */
	protected Composite createComposite(Composite parent, int horizontalSpacing, int cols) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = horizontalSpacing;
		gl.numColumns = cols;
		composite.setLayout(gl);
		GridData fill = new GridData();
		fill.horizontalAlignment = GridData.FILL;
		fill.grabExcessHorizontalSpace = true;
		composite.setLayoutData(fill);
		
		return composite;
	}

	/**
	 * Ends the call by sending "100"; like every key, it does nothing until the Dialpad has been
	 * looked up.
	 */
	public void hangUpCall()
	{
		try
		{
			KeyPressed("100");
		}
		catch (Exception e)
		{
			
		}
	}

}
