package com.ibm.voicetools.tests.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.wpstools.portletlogviewer.PortletLogViewerPlugin;

/** The portlet log viewer: logs of a remote server listed and downloaded over FTP (the FTP server of stubs/ftp-server). */
public class RemoteLogTest {

	private Process server;
	private int port;
	private File logs;

	@Before
	public void setUp() throws Exception {
		File root = Files.createTempDirectory("ftproot").toFile();
		logs = new File(root, "logs");
		logs.mkdir();
		Files.write(new File(logs, "SystemOut.log").toPath(), "[10/12/05 14:03:20:100 EDT] portlet started\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(logs, "trace.log").toPath(), "trace\n".getBytes(StandardCharsets.UTF_8));
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar",
				new File("stubs/ftp-server/target/ftp-server.jar").getAbsolutePath(), String.valueOf(port), root.getPath(), "portal", "secret")
				.inheritIO().start();
		long end = System.currentTimeMillis() + 20000;
		while (true)
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(200);
			}
	}

	@After
	public void tearDown() {
		server.destroy();
		Ui.page().closeAllEditors(false);
	}

	/** Runs the log viewer action set's action, as its menu item does. */
	static void openRemoteLog() throws CoreException {
		for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets"))
			if ("com.ibm.wpstools.portletlogviewer.LogViewerActionSet".equals(set.getAttribute("id")))
				for (IConfigurationElement action : set.getChildren("action")) {
					IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) action.createExecutableExtension("class");
					delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					delegate.run(new Action() {
					});
					return;
				}
		throw new AssertionError("no log viewer action");
	}

	/** The text field that follows the label with this caption. */
	static Text text(Shell shell, String caption) {
		Label label = Ui.find(shell, Label.class, l -> caption.equals(l.getText()));
		List<Control> siblings = Arrays.asList(label.getParent().getChildren());
		for (Control c : siblings.subList(siblings.indexOf(label), siblings.size()))
			if (c instanceof Text)
				return (Text) c;
		return null;
	}

	static void fill(Shell shell, int port, String password, String downloadDir) {
		text(shell, "Host name:").setText("localhost");
		text(shell, "Port:").setText(String.valueOf(port));
		text(shell, "Path:").setText("logs");
		text(shell, "User name:").setText("portal");
		text(shell, "Password:").setText(password);
		text(shell, "Download directory:").setText(downloadDir); // as Browse... sets it
		Button copy = Ui.find(shell, Button.class, b -> "Download a copy of the logs".equals(b.getText()));
		copy.setSelection(true);
		Ui.press(copy);
	}

	@Test
	public void logsOfTheServerAreListedAndDownloaded() throws Exception {
		File downloads = Files.createTempDirectory("downloads").toFile();
		List<String> listed = new ArrayList<>();
		Ui.when("Remote Log Files", shell -> {
			org.eclipse.swt.widgets.List list = Ui.find(shell, org.eclipse.swt.widgets.List.class, l -> true);
			listed.addAll(Arrays.asList(list.getItems()));
			list.setSelection(new String[] { "SystemOut.log" });
			Ui.press(shell, "Open");
		});
		Ui.when("Remote Log Source", shell -> {
			fill(shell, port, "secret", downloads.getPath());
			Ui.press(shell, "Connect");
			Ui.press(shell, "Close");
		});
		openRemoteLog();
		listed.sort(null);
		assertEquals(Arrays.asList("SystemOut.log", "trace.log"), listed);
		assertEquals("[10/12/05 14:03:20:100 EDT] portlet started\n",
				new String(Files.readAllBytes(new File(downloads, "SystemOut.log").toPath()), StandardCharsets.UTF_8));
		assertEquals("the log opens", "SystemOut.log", Ui.page().getActiveEditor().getTitle());
		IPreferenceStore settings = PortletLogViewerPlugin.getDefault().getPreferenceStore();
		assertEquals("localhost", settings.getString("REMOTE_SERVER"));
		assertEquals("/logs/", settings.getString("REMOTE_PATH"));
		assertEquals("the password is not kept unless asked", "", settings.getString("PASSWORD"));
	}

	@Test
	public void aRefusedLoginIsReportedAndListsNothing() throws Exception {
		String[] error = new String[1];
		int[] listed = new int[] { -1 };
		Ui.when("Remote Log Error", shell -> {
			error[0] = Ui.find(shell, Label.class, l -> l.getText().startsWith("The log files")).getText();
			Ui.press(shell, "OK");
		});
		Ui.when("Remote Log Files", shell -> {
			listed[0] = Ui.find(shell, org.eclipse.swt.widgets.List.class, l -> true).getItemCount();
			Ui.press(shell, "Cancel");
		});
		Ui.when("Remote Log Source", shell -> {
			fill(shell, port, "wrong", logs.getPath());
			Ui.find(shell, Button.class, b -> "Save password".equals(b.getText())).setSelection(true);
			Ui.press(shell, "Connect");
			Ui.press(shell, "Close");
		});
		openRemoteLog();
		assertTrue(error[0], error[0].startsWith("The log files of ftp://portal:xxx@localhost:" + port + "/logs/ could not be listed"));
		assertEquals(0, listed[0]);
		IPreferenceStore settings = PortletLogViewerPlugin.getDefault().getPreferenceStore();
		settings.setValue("SAVE_PASSWORD", false);
		assertEquals("a saved password is not kept in plain text", "", settings.getString("PASSWORD"));
		ISecurePreferences secure = SecurePreferencesFactory.getDefault().node("com.ibm.wpstools.portletlogviewer");
		assertEquals("a saved password is kept in the secure storage", "wrong", secure.get("PASSWORD", ""));
		secure.removeNode();
	}
}
