package com.ibm.voicetools.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the IDE workbench with the built plug-ins, runs every *Test class of this bundle in the UI
 * thread once the workbench is up, prints one line a failure and a closing "N passed, N failed" line,
 * and closes the workbench. The system property voicetools.tests (a regular expression on the class
 * name) picks a subset.
 */
public class WorkbenchTestApplication implements IApplication {

	public static final String PERSPECTIVE_ID = "com.ibm.voicetools.ide.VoiceToolkitPerspective";

	private int failed;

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
			Result r = new JUnitCore().run(c);
			for (Failure f : r.getFailures()) {
				System.out.println("FAILED " + f.getTestHeader() + ": " + f.getMessage());
				System.out.println(f.getTrace());
			}
			failed += r.getFailureCount();
			passed += r.getRunCount() - r.getFailureCount();
			System.out.println(c.getName() + ": " + (r.getRunCount() - r.getFailureCount()) + " passed, "
					+ r.getFailureCount() + " failed");
		}
		System.out.println(passed + " passed, " + failed + " failed");
		System.out.flush();
		PlatformUI.getWorkbench().close();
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
