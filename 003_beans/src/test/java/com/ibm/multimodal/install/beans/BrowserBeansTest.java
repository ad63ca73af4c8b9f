/*
 * Runs the multimodal browser installer beans against in-process registry, product and file
 * services and checks what they leave in the registry and on disk. Each test starts from a deleted
 * registry file and a new temporary install directory, and bean attaches a bean to the shared
 * Wizard before it is executed or queried. uninstall marks which browsers go and then runs the
 * common-file bean before the registry one.
 */
package com.ibm.multimodal.install.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;

/**
 * The multimodal browser installer's registry and uninstall rules, in the stand-in wizard runtime:
 * what a second release and the uninstall of one browser or of both leave behind.
 */
public class BrowserBeansTest {

	/**
	 * Checked with first argument 4 throughout; the NetFront preference key is checked with 3.
	 */
	static final String KEY = "SOFTWARE\\IBM\\Multimodal Browser";
	Win32RegistryService registry = new Win32RegistryService();
	ProductService product = new ProductService();
	WizardServices services = new WizardServices();
	Wizard wizard;
	WizardBeanEvent event = new WizardBeanEvent(new ConsoleWizardUI());
	String install;

	@Before
	public void wizard() throws Exception {
		// Deletes the registry's backing file so keys written by an earlier test do not carry
		// over.
		Win32RegistryService.file().delete();
		services.putService(ProductService.NAME, product);
		services.putService(FileService.NAME, new FileService());
		services.putService(Win32RegistryService.NAME, registry);
		File dir = Files.createTempDirectory("install").toFile();
		services.setDirectory("install", dir.getPath());
		services.setDirectory("temp", dir.getPath());
		wizard = new Wizard(new ConsoleWizardUI(), services);
		install = services.resolveString("$P(absoluteInstallLocation)");
	}

	<T extends WizardBean> T bean(T bean) {
		bean.setWizard(wizard);
		return bean;
	}

	void uninstall(boolean opera, boolean netfront) throws Exception {
		// Both flags are set on every call, so a second call fully replaces the first choice.
		product.setProductBeanProperty(null, "operaBrowser", "activeForUninstall", Boolean.valueOf(opera));
		product.setProductBeanProperty(null, "netfrontBrowser", "activeForUninstall", Boolean.valueOf(netfront));
		bean(new UninstallCommonFiles()).execute(event);
		bean(new DeleteRegistryEntry()).execute(event);
	}

	@Test
	public void uninstallingOneBrowserKeepsWhatTheOtherNeeds() throws Exception {
		bean(new CreateRegistryEntry()).execute(event);
		assertEquals(install, registry.getStringValue(4, KEY, "InstallDir", false));
		assertTrue(registry.keyExists(3, "Software\\access.co.jp\\XV\\NetFront v3.0\\BrowserPref"));
		File icons = new File(install + "\\icon");
		icons.mkdirs();

		uninstall(true, false);
		assertFalse(registry.valueExists(4, KEY, "OperaBrowser"));
		assertTrue(registry.valueExists(4, KEY, "NetFrontBrowser"));
		assertTrue("NetFront still needs the common files", icons.exists());
		// NetFront is still installed, so the common files are not marked for uninstall and the
		// icon folder stays.
		assertEquals(Boolean.FALSE, product.getProductBeanProperty(null, "commonFiles", "activeForUninstall"));

		uninstall(false, true);
		assertFalse(registry.keyExists(4, KEY));
		assertFalse(registry.keyExists(3, "Software\\access.co.jp\\XV\\NetFront v3.0"));
		assertFalse(icons.exists());
		// Only after both browsers are removed is commonFiles marked for uninstall, and the icons
		// go with it.
		assertEquals("true", product.getProductBeanProperty(null, "commonFiles", "activeForUninstall"));
	}

	@Test
	public void anEarlierReleaseIsAWarningThatLetsTheInstallGoOn() throws Exception {
		CheckProductPrereqs check = bean(new CheckProductPrereqs());
		// Without a Release value there is nothing to show; a stored 4.1.3 makes queryEnter true
		// and lands in mtVersion, and queryExit still lets the install continue.
		assertFalse("nothing to report", check.queryEnter(event));
		registry.setStringValue(4, KEY, "Release", false, "4.1.3");
		assertTrue(check.queryEnter(event));
		assertEquals("4.1.3", check.mtVersion);
		assertTrue(check.queryExit(event));
		registry.deleteValue(4, KEY, "Release", false);
		assertFalse("the release is gone", check.queryEnter(event));
	}

	@Test
	public void checkingThatNetFrontRunsKeepsItsProgram() throws Exception {
		File exe = new File(install + "\\netfront\\netfront3.exe");
		Files.write(exe.toPath(), new byte[] {1, 2});
		NetfrontRunningCondition running = new NetfrontRunningCondition();
		running.setWizardBean(bean(new CreateRegistryEntry()));
		// The condition is false here and leaves netfront3.exe untouched, its two bytes still in
		// place.
		assertFalse(running.evaluateTrueCondition());
		assertEquals(2, exe.length());
	}
}
