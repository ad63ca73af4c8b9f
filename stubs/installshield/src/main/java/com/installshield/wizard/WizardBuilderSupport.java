/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): what a bean asks of the
 * installer's build: the services it needs (and its own custom services) and the files it carries
 * as resources.
 */
package com.installshield.wizard;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class WizardBuilderSupport {
    final Set<String> services = new LinkedHashSet<String>();
    final Map<String, File> resources = new LinkedHashMap<String, File>();
    final Map<String, String> customServices = new LinkedHashMap<String, String>();

    public void putRequiredService(String name) {
        services.add(name);
    }

    /** A custom service: its name and the class that implements it. */
    public void putCustomService(String name, String implementation) {
        customServices.put(name, implementation);
    }

    public Map<String, String> getCustomServices() {
        return customServices;
    }

    public void putResource(String file, String name) throws IOException {
        File f = new File(file);
        if (!f.isFile())
            throw new IOException("no file " + file);
        resources.put(name, f);
    }
}
