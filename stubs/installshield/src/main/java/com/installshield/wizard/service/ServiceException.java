/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a service's failure.
 */
package com.installshield.wizard.service;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
