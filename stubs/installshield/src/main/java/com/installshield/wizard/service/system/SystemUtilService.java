/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): its system
 * service's environment variables. Variables the wizard sets are system variables, kept where
 * Windows keeps them, in the (stand-in) registry; the others come from the process environment;
 * a variable set nowhere is "".
 */
package com.installshield.wizard.service.system;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;

public class SystemUtilService {
    static final String ENVIRONMENT = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
    private final Win32RegistryService registry = new Win32RegistryService();

    public String getEnvironmentVariable(String name) throws ServiceException {
        if (registry.valueExists(4, ENVIRONMENT, name))
            return registry.getStringValue(4, ENVIRONMENT, name, false);
        return System.getenv(name) == null ? "" : System.getenv(name);
    }

    public void setEnvironmentVariable(String name, String value) throws ServiceException {
        registry.setStringValue(4, ENVIRONMENT, name, false, value);
    }

    public void deleteEnvironmentVariable(String name) throws ServiceException {
        if (registry.valueExists(4, ENVIRONMENT, name))
            registry.deleteValue(4, ENVIRONMENT, name, false);
    }
}
