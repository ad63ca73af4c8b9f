/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the wizard's
 * services by name, its log, and the resolution of the strings beans use: $D(temp) and $D(home)
 * (directories), $P(property) and $P(bean.property) (properties of the product tree;
 * absoluteInstallLocation is the product's install location), $A(alias) (the build's aliases,
 * from the environment) and $L(bundle, key, arguments...) (a localized string), innermost first.
 */
package com.installshield.wizard.service;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;

public class WizardServices {
    private final Map<String, Object> services = new HashMap<String, Object>();
    private final Map<String, String> directories = new HashMap<String, String>();

    public WizardServices() {
        directories.put("temp", System.getProperty("java.io.tmpdir"));
        directories.put("home", System.getProperty("user.home"));
    }

    public void putService(String name, Object service) {
        services.put(name, service);
    }

    public void setDirectory(String name, String path) {
        directories.put(name, path);
    }

    public Object getService(String name) throws ServiceException {
        Object service = services.get(name);
        if (service == null)
            throw new ServiceException("no service " + name);
        return service;
    }

    private static final Pattern MACRO = Pattern.compile("\\$([DPAL])\\(([^()$]*)\\)");

    public String resolveString(String text) {
        if (text == null)
            return null;
        for (Matcher m = MACRO.matcher(text); m.find(); m = MACRO.matcher(text)) {
            String arg = m.group(2).trim(), value;
            switch (m.group(1).charAt(0)) {
            case 'D':
                value = directories.get(arg);
                break;
            case 'P':
                value = property(arg);
                break;
            case 'A':
                value = System.getenv(arg);
                break;
            default:
                String[] parts = arg.split("\\s*,\\s*");
                String[] args = new String[parts.length - 2];
                System.arraycopy(parts, 2, args, 0, args.length);
                value = LocalizedStringResolver.resolve(parts[0], parts[1], args);
            }
            text = text.substring(0, m.start()) + (value == null ? "" : value) + text.substring(m.end());
        }
        return text;
    }

    private String property(String name) {
        try {
            ProductService products = (ProductService) getService(ProductService.NAME);
            if (name.equals("absoluteInstallLocation"))
                return new java.io.File(resolveString((String) products.getProductBeanProperty(null, null, "installLocation"))).getAbsolutePath();
            int dot = name.lastIndexOf('.');
            Object value = products.getProductBeanProperty(null, dot < 0 ? null : name.substring(0, dot), name.substring(dot + 1));
            return value == null ? null : value.toString();
        } catch (ServiceException e) {
            return null;
        }
    }

    /** The wizard's log: one line an entry on standard output. */
    public static void log(Object source, String kind, Object message) {
        String name = source.getClass().getName();
        System.out.println("  log " + kind + " " + name.substring(name.lastIndexOf('.') + 1) + ": " + message);
    }
}
