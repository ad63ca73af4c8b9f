/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a custom
 * service, whose methods are called by name on its implementation.
 */
package com.installshield.wizard.service.custom;

import com.installshield.wizard.service.ServiceException;

public class GenericCustomService {
    private final CustomServiceImplementor implementation;

    public GenericCustomService(CustomServiceImplementor implementation) {
        this.implementation = implementation;
    }

    public Object invokeMethod(String name, Class[] types, Object[] args) throws ServiceException {
        try {
            return implementation.getClass().getMethod(name, types == null ? new Class[0] : types).invoke(implementation, args);
        } catch (Exception e) {
            throw new ServiceException(name + ": " + e);
        }
    }
}
