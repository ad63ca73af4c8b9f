/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): what the
 * installer hands a product action while it installs.
 */
package com.installshield.product;

public class ProductActionSupport {
}
