/*
 * Exercises the voice toolkit installer beans inside a wizard whose services are registered again
 * before each test: product, file, Win32 registry and system utility services. Most tests build a
 * bean and attach it through bean(). They then write registry values, environment variables or
 * files and check what the bean reads back. One test instead runs the example installer jar in a
 * separate JVM and searches its combined output. The registry's backing file is deleted before
 * each test, so values written by one test do not reach the next.
 */
package com.ibm.voicetools.install.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

/**
 * The installer example (the wizard runtime's part) on both installers, then the voice toolkit
 * installer's prerequisite rules and its ini and product information beans in the stand-in runtime.
 */
public class ToolkitBeansTest {

	static final ResourceBundle TEXTS = ResourceBundle.getBundle(MsgResources.class.getName());
	static final String PRODUCT = TEXTS.getString("ProductName");
	/**
	 * Host IDE registry paths are the bundle's base key plus a backslash plus a product key, e.g.
	 * RX + "host.application.developer".
	 */
	static final String RX = TEXTS.getString("RxBaseRegKey") + "\\";
	Win32RegistryService registry = new Win32RegistryService();
	WizardServices services = new WizardServices();
	SystemUtilService system = new SystemUtilService();
	Wizard wizard;
	File dir;

	@Before
	public void wizard() throws Exception {
		Win32RegistryService.file().delete();
		services.putService(ProductService.NAME, new ProductService());
		services.putService(FileService.NAME, new FileService());
		services.putService(Win32RegistryService.NAME, registry);
		// The environment variables set in the ProductInfo test go through this service.
		services.putService("systemUtilService", system);
		wizard = new Wizard(new ConsoleWizardUI(), services);
		// A new temporary directory per test holds the ini, log and settings files.
		dir = Files.createTempDirectory("toolkit").toFile();
	}

	<T extends WizardBean> T bean(T bean) {
		// Attaching the wizard gives the bean the services registered above; the generic return
		// keeps the caller's concrete type.
		bean.setWizard(wizard);
		return bean;
	}

	@Test
	public void exampleRunsBothInstallers() throws Exception {
		File log = new File(dir, "example.txt");
		// Runs the installer jar with the current JVM, passing two class directories. The relative
		// paths assume the working directory is this module.
		Process example = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar",
				"../stubs/installshield/target/installshield.jar", "../003_beans/target/classes", "target/classes")
				.redirectErrorStream(true).redirectOutput(log).start();
		// Stdout and stderr both go to example.txt; a nonzero exit fails before the output is
		// read.
		assertEquals(0, example.waitFor());
		String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(out, out.contains("product action CreateNetfrontQuickLaunch: done"));
		// The browser condition must be logged twice, true and then false, in that order.
		assertTrue(out, out.matches("(?s).*condition MultimodalBrowserInstalledCondition \\(.*\\): true.*"
				+ "condition MultimodalBrowserInstalledCondition \\(.*\\): false.*"));
		assertTrue(out, out.contains("home\\Desktop\\NetFront.lnk"));
		assertTrue(out, out.contains("FAIL!   \tOperating System"));
		assertTrue(out, out.matches("(?s).*product tree: installLocation=\\S*/rad\n.*"));
		assertTrue(out, out.matches("(?s).*" + Pattern.quote(PRODUCT + "\\Installation Directory]") + "\n    \"InstallDir\"=\"\\S*/rad\".*"));
		assertTrue(out, out.contains(MessageFormat.format(TEXTS.getString("InstFinishedMsgAWT"), PRODUCT)));
		assertTrue(out, out.contains(MessageFormat.format(TEXTS.getString("UnInstallFinishedMsg"), PRODUCT)));
	}

	/**
	 * A condition reaches the wizard through a bean, so a bare WizardBean is attached before
	 * evaluation.
	 */
	boolean condition(WizardBeanCondition condition) {
		condition.setWizardBean(bean(new WizardBean()));
		return condition.evaluateTrueCondition();
	}

	@Test
	public void browserAndHostIdeReleases() throws Exception {
		CheckVoiceToolkitPrereqs check = bean(new CheckVoiceToolkitPrereqs());
		// MMBInstalledChecker returns true when a warning is due, which is the case with no
		// browser or with release 4.1.3, but not with 4.1.4 or later.
		assertTrue("no browser is a warning", check.MMBInstalledChecker());
		assertFalse(condition(new MMBrowserInstalledCondition()));
		registry.setStringValue(4, "SOFTWARE\\IBM\\Multimodal Browser", "Release", false, "4.1.3");
		assertTrue("an older browser is a warning", check.MMBInstalledChecker());
		assertTrue("the condition asks 4.1 only", condition(new MMBrowserInstalledCondition()));
		registry.setStringValue(4, "SOFTWARE\\IBM\\Multimodal Browser", "Release", false, "4.1.4");
		assertFalse(check.MMBInstalledChecker());
		registry.setStringValue(4, "SOFTWARE\\IBM\\Multimodal Browser", "Release", false, "4.1.10");
		// 4.1.10 counts as later than 4.1.4, so the parts compare as numbers; compared as text,
		// "10" would sort before "4".
		assertFalse("a later browser", check.MMBInstalledChecker());
		registry.setStringValue(4, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "CSDVersion", false, "Service Pack 6a");
		// The service pack number comes from the CSDVersion text, e.g. "Service Pack 6a" gives 6.
		assertEquals(6, check.SPgetter());

		registry.setStringValue(4, RX + "host.application.developer", "name", false, "Host IDE");
		registry.setStringValue(4, RX + "host.application.developer", "version", false, "5.1.2");
		assertFalse("the host IDE must be 6.0 or later", check.CheckRxInstalled());
		registry.setStringValue(4, RX + "host.software.architect", "name", false, "Host modeler (Windows)");
		registry.setStringValue(4, RX + "host.software.architect", "version", false, "6.0.1");
		// The 6.0.1 modeler passes and its name loses the " (Windows)" suffix. radInstalled stays
		// false because the IDE entry is still 5.1.2.
		assertTrue(check.CheckRxInstalled());
		assertEquals("Host modeler", check.rsaName);
		assertFalse(check.radInstalled);
		registry.setStringValue(4, RX + "host.application.developer", "version", false, "10.0");
		check.CheckRxInstalled();
		// 10.0 must read as major release 10, not 1.
		assertTrue("a two-digit major release", check.radInstalled);
		registry.setStringValue(4, RX + "host.application.developer", "location", false, dir.getPath());
		CustomDestinationPanel destination = bean(new CustomDestinationPanel());
		// getKeyValues reads the same registry entries, including the location set just above.
		destination.getKeyValues();
		assertTrue("a two-digit major release", destination.radInstalled);

		check.ProductName = PRODUCT;
		// ProductName must be set first; the check is false while no Version key exists under the
		// product.
		assertFalse(check.VTInstalledChecker());
		registry.setStringValue(4, "SOFTWARE\\IBM\\" + PRODUCT + "\\Version", "Release", false, "5.1.0");
		assertTrue("an earlier release of the toolkit", check.VTInstalledChecker());
		assertEquals("5.1.0", check.vtVersion);
	}

	@Test
	public void iniValueReplacesTheFileWithOneLine() throws Exception {
		File ini = new File(dir, "multimodal.link");
		Files.write(ini.toPath(), "path=old\nother=1\n".getBytes());
		SetIniValueWizAction action = bean(new SetIniValueWizAction());
		action.setIniFileName(ini.getPath());
		action.setVarName("path");
		action.setValue("C:\\Program Files\\IDE");
		action.execute(new WizardBeanEvent(wizard.getUI()));
		// The whole file becomes one line with no trailing newline. The other entry is dropped,
		// and backslashes in the value turn into forward slashes.
		assertEquals("path=C:/Program Files/IDE", new String(Files.readAllBytes(ini.toPath())));
	}

	@Test
	public void installedVersionComesFromThePreviousInstallsSettings() throws Exception {
		ProductInfo info = new ProductInfo();
		info.setServices(services);
		assertEquals(PRODUCT, info.getProductName());
		system.setEnvironmentVariable("IBMVS", "");
		// An empty IBMVS gives version "0", as does a directory without a settings file.
		assertEquals("0", info.getInstalledVersion());
		system.setEnvironmentVariable("IBMVS", dir.getPath());
		assertEquals("no settings file", "0", info.getInstalledVersion());
		// The settings file name is joined with a backslash rather than File.separator; its
		// version=5.0.1 becomes the installed version.
		Files.write(new File(dir + "\\envsetup.properties").toPath(), "version=5.0.1\n".getBytes());
		assertEquals("5.0.1", info.getInstalledVersion());
		// The IBMVS directory is reported as the previous install directory.
		assertEquals(dir.getPath(), info.getPreviousProductInstallDir());
		assertFalse(info.isServerInstalled());
		Files.write(new File(dir + "\\envsetup.properties").toPath(), "other=1\n".getBytes());
		info.getInstalledVersion();
		// A settings file without a version key also leaves isServerInstalled false.
		assertFalse("a settings file without a version", info.isServerInstalled());
	}
}
