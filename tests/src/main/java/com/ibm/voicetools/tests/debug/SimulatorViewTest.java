package com.ibm.voicetools.tests.debug;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import com.ibm.voicetools.browser.wvrsim.ui.SimUIPlugin;
import com.ibm.voicetools.browser.wvrsim.ui.WVRSim;
import com.ibm.voicetools.browser.wvrsim.ui.WVRSimEvent;

/**
 * The simulator phone view with the (stand-in) simulator runtime running: the controller sees the node,
 * the view's keypad is enabled once the browser starts, and a key pressed reaches the runtime, whose log
 * line comes back into the view.
 */
public class SimulatorViewTest {

	private Process runtime;

	@After
	public void tearDown() throws Exception {
		SimUIPlugin.getDefault().getWVRSimObject().getVoiceXMLDTBDUser().Terminate();
		runtime.waitFor();
	}

	/** The first control under parent that is a button with this label, or a text field that holds it. */
	static Control find(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText())
					|| c instanceof Text && ((Text) c).getText().contains(text))
				return c;
			if (c instanceof Composite) {
				Control found = find((Composite) c, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void aKeyPressedOnTheSimulatorPhoneReachesTheRuntime() throws Exception {
		File jar = FileLocator.getBundleFile(Platform.getBundle("com.ibm.telephony.directtalk"));
		runtime = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", jar.getPath(),
				"com.ibm.telephony.directtalk.HostManagerImpl").inheritIO().start();
		WVRSim sim = SimUIPlugin.getDefault().getWVRSimObject();
		assertTrue("node running", DebugSessionTest.waitFor(20000, () -> sim.isNodeRunning("Node1")));

		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("com.ibm.voicetools.browser.wvrsim.ui.simViewCategory");
		Shell shell = view.getSite().getShell();
		Button one = (Button) find(shell, "&1");
		assertTrue(one.isEnabled());

		// the browser's start makes the view take the runtime's dial pad
		sim.sendEvent(new WVRSimEvent(2), true);
		one.notifyListeners(SWT.Selection, new Event());
		assertTrue("logged", DebugSessionTest.waitFor(20000, () -> find(shell, "DTMF key 1") != null));

		// the node's stop is logged in words
		sim.sendEvent(new WVRSimEvent(0), false);
		assertTrue("stop logged", DebugSessionTest.waitFor(20000, () -> find(shell, "Ending the session") != null));
	}
}
