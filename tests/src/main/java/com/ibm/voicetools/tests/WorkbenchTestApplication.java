package com.ibm.voicetools.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the IDE workbench with the built plug-ins, runs every *Test class of this bundle in the UI
 * thread once the workbench is up, prints one line a failure and a closing "N passed, N failed" line,
 * and closes the workbench. The system property voicetools.tests (a regular expression on the class
 * name) picks a subset. A test that runs longer than voicetools.tests.timeout seconds (default 180)
 * fails: its thread's stack is printed and the shells it left open (a modal dialog waiting for a user)
 * are closed so that the run goes on.
 */
public class WorkbenchTestApplication implements IApplication {

	public static final String PERSPECTIVE_ID = "com.ibm.voicetools.ide.VoiceToolkitPerspective";

	private int failed;

	private int timedOut;

	private final Timer watchdog = new Timer("test watchdog", true);

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(PERSPECTIVE_ID) != null
							? PERSPECTIVE_ID : super.getInitialWindowPerspectiveId();
				}

				public void postStartup() {
					super.postStartup();
					display.asyncExec(WorkbenchTestApplication.this::runAll);
				}
			});
		} finally {
			display.dispose();
		}
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	private void runAll() {
		int passed = 0;
		String filter = System.getProperty("voicetools.tests", ".*");
		for (Class<?> c : testClasses(filter)) {
			JUnitCore core = new JUnitCore();
			core.addListener(new Watchdog());
			int before = timedOut;
			Result r = core.run(c);
			for (Failure f : r.getFailures()) {
				System.out.println("FAILED " + f.getTestHeader() + ": " + f.getMessage());
				System.out.println(f.getTrace());
			}
			int classFailed = r.getFailureCount() + timedOut - before;
			failed += classFailed;
			passed += r.getRunCount() - classFailed;
			System.out.println(c.getName() + ": " + (r.getRunCount() - classFailed) + " passed, " + classFailed + " failed");
		}
		System.out.println(passed + " passed, " + failed + " failed");
		System.out.flush();
		watchdog.cancel();
		PlatformUI.getWorkbench().close();
	}

	/** Fails a test that hangs and closes the dialogs it waits on. */
	private class Watchdog extends RunListener {
		private TimerTask task;

		public void testStarted(Description d) {
			Thread ui = Thread.currentThread();
			long limit = Long.getLong("voicetools.tests.timeout", 180) * 1000;
			task = new TimerTask() {
				public void run() {
					timedOut++;
					System.out.println("FAILED " + d.getDisplayName() + ": still running after " + limit / 1000 + " s");
					for (StackTraceElement e : ui.getStackTrace())
						System.out.println("\tat " + e);
					Display.getDefault().asyncExec(() -> {
						for (Shell shell : Display.getDefault().getShells())
							if (!isWorkbenchWindow(shell))
								shell.close();
					});
				}
			};
			watchdog.schedule(task, limit, 10000);
		}

		public void testFinished(Description d) {
			task.cancel();
		}
	}

	private static boolean isWorkbenchWindow(Shell shell) {
		for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
			if (w.getShell() == shell)
				return true;
		return false;
	}

	private List<Class<?>> testClasses(String filter) {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<String> names = new ArrayList<>();
		Enumeration<URL> e = bundle.findEntries("com/ibm/voicetools/tests", "*Test.class", true);
		while (e != null && e.hasMoreElements()) {
			String path = e.nextElement().getPath();
			String name = path.substring(path.indexOf("com/ibm/"), path.length() - 6).replace('/', '.');
			if (name.matches(filter))
				names.add(name);
		}
		Collections.sort(names);
		List<Class<?>> classes = new ArrayList<>();
		for (String name : names) {
			try {
				classes.add(bundle.loadClass(name));
			} catch (ClassNotFoundException ex) {
				failed++;
				System.out.println("FAILED " + name + ": " + ex);
			}
		}
		return classes;
	}

	public void stop() {
	}
}
