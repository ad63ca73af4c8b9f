/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): its security
 * service. On this machine the administrator is root.
 */
package com.installshield.wizard.service.security;

public class SecurityService {
    public boolean isCurrentUserAdmin() {
        return "root".equals(System.getProperty("user.name"));
    }
}
