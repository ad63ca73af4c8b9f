/*
 * Declares a public class that holds no fields or methods.
 */
package com.ibm.voicetools.analysis.log.http;

public class HttpCollectorData {

}
