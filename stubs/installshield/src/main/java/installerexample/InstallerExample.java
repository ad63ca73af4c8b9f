/*
 * The installer example: does the InstallShield wizard runtime's part (whose stand-in is this jar)
 * for the installer beans. For each installer archive given (a beans jar with its /product.xml) it
 * builds a wizard context with the console user interface, the services and input made for it on
 * this machine (a work folder with temp, home and install folders; registry entries; files), runs
 * the beans' panels, conditions and actions in the order the installer and uninstaller run them,
 * and prints their results. regedit must be the stand-in's (stubs/installshield/bin on PATH).
 *
 *   java -jar installshield.jar com.ibm.multimodal.install.beans-5.0.0.jar com.ibm.voicetools.install.beans-5.0.0.jar
 */
package installerexample;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.custom.AbstractCustomService;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.service.system.SystemUtilService;

public class InstallerExample {

    static File work;
    static ClassLoader archive;
    static String beans;
    static WizardServices services;
    static Wizard wizard;
    static WizardBeanEvent event;
    static ProductService product;
    static final Win32RegistryService registry = new Win32RegistryService();

    public static void main(String[] args) throws Exception {
        work = Files.createTempDirectory("installer-example").toFile();
        Win32RegistryService.file().delete();
        System.out.println("work folder " + work + ", registry " + Win32RegistryService.file());
        for (String jar : args) {
            archive = new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, InstallerExample.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(archive);
            services = new WizardServices();
            product = new ProductService();
            services.putService(ProductService.NAME, product);
            services.putService(FileService.NAME, new FileService());
            services.putService(Win32RegistryService.NAME, registry);
            services.putService("securityService", new SecurityService());
            services.putService("systemUtilService", new SystemUtilService());
            for (String dir : new String[] { "temp", "home", "install" })
                services.setDirectory(dir, folder(dir).getPath());
            ConsoleWizardUI ui = new ConsoleWizardUI();
            wizard = new Wizard(ui, services);
            event = new WizardBeanEvent(ui);
            if (archive.getResource("com/ibm/multimodal/install/beans/CheckProductPrereqs.class") != null)
                multimodalBrowser();
            else
                voiceToolkit();
        }
    }

    static void multimodalBrowser() throws Exception {
        beans = "com.ibm.multimodal.install.beans.";
        System.out.println("\n=== Multimodal browser installer");
        build("WelcomeInstall", "CreateRegistryEntry", "DeleteRegistryEntry", "UninstallCommonFiles");
        panel("WelcomeInstall");
        panel("CheckProductPrereqs");
        condition("OperaBrowserSelectedCondition");
        condition("NetfrontBrowserSelectedCondition");
        condition("OperaRunningCondition");
        condition("NetfrontRunningCondition");
        // the NetFront setup made its Start Menu shortcut; the user chose Retry in the NetFront message box
        write(new File(folder("home") + "\\Start Menu\\Programs\\NetFront\\NetFront.lnk"), "shortcut");
        write(new File(folder("temp") + "\\netfrontinstallretry.tmp"), "");
        condition("NetfrontInstallRetryCondition");
        condition("NetfrontInstallRetryCondition");
        condition("OperaInstallRetryCondition");
        ProductAction quickLaunch = (ProductAction) bean("CreateNetfrontQuickLaunch");
        quickLaunch.install(new ProductActionSupport());
        System.out.println("product action CreateNetfrontQuickLaunch: done");
        action("CreateRegistryEntry");
        condition("MultimodalBrowserInstalledCondition");
        System.out.println("PreDestinationPanel: the installed browser is in "
                + bean("PreDestinationPanel").getClass().getMethod("destinationGetter").invoke(bean("PreDestinationPanel")));
        panel("CheckProductPrereqs");
        panel("InstallFinished");
        registry();
        files();

        System.out.println("\n=== Multimodal browser uninstaller");
        product.setProductBeanProperty(null, "operaBrowser", "activeForUninstall", Boolean.TRUE);
        product.setProductBeanProperty(null, "netfrontBrowser", "activeForUninstall", Boolean.TRUE);
        panel("WelcomeUnInstall");
        condition("OperaBrowserUninstallSelectedCondition");
        condition("NetfrontBrowserUninstallSelectedCondition");
        action("UninstallCommonFiles");
        action("UninstallNetfront");
        action("UninstallOpera");
        action("DeleteRegistryEntry");
        condition("MultimodalBrowserInstalledCondition");
        System.out.println("product tree: commonFiles activeForUninstall=" + product.getProductBeanProperty(null, "commonFiles", "activeForUninstall"));
        panel("UnInstallFinished");
        registry();
        files();
    }

    static void voiceToolkit() throws Exception {
        beans = "com.ibm.voicetools.install.beans.";
        System.out.println("\n=== Voice toolkit installer");
        // the host IDE (6.0, under the key its running condition reads) and the multimodal browser are installed
        File rad = folder("rad");
        String products = "SOFTWARE\\IBM\\Rational\\Software Development Platform\\products\\com.ibm.rational.application.developer";
        registry.setStringValue(4, products, "name", false, "Host IDE (Windows)");
        registry.setStringValue(4, products, "version", false, "6.0.0");
        registry.setStringValue(4, products, "location", false, rad.getPath());
        write(new File(rad + "\\eclipse\\startup.jar"), "startup");
        registry.setStringValue(4, "SOFTWARE\\IBM\\Multimodal Browser", "Release", false, "4.1.4");
        build("WelcomeInstall", "AdminWizardBeanCondition", "CheckVoiceToolkitPrereqs");
        panel("WelcomeInstall");
        if (!condition("AdminWizardBeanCondition"))
            panel("NotAdminPanel");
        if (!condition("MMBrowserInstalledCondition"))
            panel("MMBrowserNotInstalledPanel");
        condition("RationalRunningCondition");
        action("NoResize");
        if (!panel("CheckVoiceToolkitPrereqs"))
            System.out.println("(the wizard stops at the prerequisites on this machine; the example goes on)");
        panel("CustomDestinationPanel");
        System.out.println("product tree: installLocation=" + product.getProductBeanProperty(null, null, "installLocation"));
        new File(rad, "eclipse/links").mkdirs();
        action("SetIniValueWizAction", "iniFileName", "$P(absoluteInstallLocation)/eclipse/links/multimodal.link", "varName", "path",
                "value", "$P(absoluteInstallLocation)\\multimodal");
        System.out.println("multimodal.link: " + new String(Files.readAllBytes(new File(rad, "eclipse/links/multimodal.link").toPath())));
        action("UpdateVoiceToolkitRegistryEntries");
        product.setProductBeanProperty(null, null, "installStatus", "3");
        condition("InstallCanceledCondition");
        System.out.println("ProductInfo: installed version " + ((GenericCustomService) services.getService("ProductInfo")).invokeMethod("getInstalledVersion", null, null));
        panel("InstallFinished");
        registry();

        System.out.println("\n=== Voice toolkit uninstaller");
        panel("WelcomeUnInstall");
        action("CleanRegistryEntries");
        panel("UnInstallFinished");
        registry();
    }

    static File folder(String name) {
        File f = new File(work, name);
        f.mkdirs();
        return f;
    }

    static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Object bean(String name) throws Exception {
        Object bean = archive.loadClass(beans + name).getDeclaredConstructor().newInstance();
        if (bean instanceof WizardBean)
            ((WizardBean) bean).setWizard(wizard);
        return bean;
    }

    /** The installer's build: the services the beans ask for; their custom services are made here. */
    static void build(String... names) throws Exception {
        WizardBuilderSupport support = new WizardBuilderSupport();
        for (String name : names) {
            Object bean = bean(name);
            if (bean instanceof WizardBean)
                ((WizardBean) bean).build(support);
            else
                ((WizardBeanCondition) bean).build(support);
        }
        for (Map.Entry<String, String> custom : support.getCustomServices().entrySet()) {
            AbstractCustomService implementation = (AbstractCustomService) archive.loadClass(custom.getValue()).getDeclaredConstructor().newInstance();
            implementation.setServices(services);
            services.putService(custom.getKey(), new GenericCustomService(implementation));
        }
    }

    static boolean condition(String name) throws Exception {
        WizardBeanCondition condition = (WizardBeanCondition) bean(name);
        WizardBean owner = new WizardBean();
        owner.setWizard(wizard);
        condition.setWizardBean(owner);
        boolean result = condition.evaluateTrueCondition();
        System.out.println("condition " + name + " (" + condition.describe() + "): " + result);
        return result;
    }

    static void action(String name, String... properties) throws Exception {
        WizardAction action = (WizardAction) bean(name);
        for (int i = 0; i < properties.length; i += 2)
            action.getClass().getMethod("set" + Character.toUpperCase(properties[i].charAt(0)) + properties[i].substring(1), String.class)
                    .invoke(action, properties[i + 1]);
        action.execute(event);
        System.out.println("action " + name + ": done");
    }

    /** Shows the panel when it asks to be shown; answers whether the wizard may go on past it. */
    static boolean panel(String name) throws Exception {
        WizardPanel panel = (WizardPanel) bean(name);
        boolean shown = panel.queryEnter(event);
        System.out.println("panel " + name + (shown ? ":" : ": not shown"));
        if (shown && panel instanceof ConsoleWizardBean) {
            ((ConsoleWizardBean) panel).consoleInitialize(event);
            ((ConsoleWizardBean) panel).consoleInteraction(event);
        }
        boolean exit = panel.queryExit(event);
        if (!exit)
            System.out.println("panel " + name + ": refuses Next");
        return exit;
    }

    /** The registry's values, under their keys. */
    static void registry() throws Exception {
        System.out.println("registry:");
        String key = null;
        for (String line : Files.readAllLines(Win32RegistryService.file().toPath(), StandardCharsets.UTF_8))
            if (line.startsWith("["))
                key = line;
            else if (line.startsWith("\"")) {
                if (key != null)
                    System.out.println("  " + key);
                key = null;
                System.out.println("    " + line);
            }
    }

    static void files() {
        System.out.println("files:");
        list(work, "");
    }

    static void list(File dir, String prefix) {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files)
            if (f.isDirectory())
                list(f, prefix + f.getName() + "/");
            else
                System.out.println("  " + prefix + f.getName());
    }
}
