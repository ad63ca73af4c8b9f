package com.ibm.voicetools.tests;

import static org.junit.Assert.assertNotNull;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The workbench is up and has a window: the tests run inside it. */
public class WorkbenchStartTest {

	@Test
	public void workbenchWindowIsOpen() {
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}
}
