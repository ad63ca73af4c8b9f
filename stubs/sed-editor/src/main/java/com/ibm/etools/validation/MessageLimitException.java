/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation;

/** A validator reported more messages than are allowed. */
public class MessageLimitException extends RuntimeException {
}
