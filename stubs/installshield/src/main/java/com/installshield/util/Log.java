/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the kinds of log entries.
 */
package com.installshield.util;

public class Log {
    public static final String ERROR = "err";
    public static final String MSG1 = "msg1";
    public static final String MSG2 = "msg2";
}
