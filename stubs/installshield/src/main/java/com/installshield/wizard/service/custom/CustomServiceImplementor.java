/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the
 * implementation of a custom service.
 */
package com.installshield.wizard.service.custom;

public interface CustomServiceImplementor {
}
