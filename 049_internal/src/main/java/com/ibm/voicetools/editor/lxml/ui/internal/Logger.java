package com.ibm.voicetools.editor.lxml.ui.internal;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Static helpers that write to this plugin's platform log. Nothing is thrown when the bundle
 * cannot be found; the entry is simply dropped.
 */
public class Logger {

  /**
   * The ID of the (IBM Voice Tools) LXML UI Plugin.
   */
  private static final String PLUGIN_ID = "com.ibm.voicetools.editor.lxml.ui"; //$NON-NLS-1$

  // Plugin severity levels as integers
  public static final int OK = 0;
  /**
   * These base values equal the IStatus OK, INFO, WARNING and ERROR constants, but _log still maps
   * each one explicitly.
   */
  public static final int INFO = 1;
  public static final int WARNING = 2;
  public static final int ERROR = 4;

  // Debug versions (report only in debug mode)
  public static final int OK_DEBUG = OK + 200;
  /**
   * Each debug level is its base value plus 200, so it never collides with a base value. For
   * example, WARNING_DEBUG is 2 + 200 = 202, and _log maps it back to Status.WARNING.
   */
  public static final int INFO_DEBUG = INFO + 200;
  public static final int WARNING_DEBUG = WARNING + 200;
  public static final int ERROR_DEBUG = ERROR + 200;

  /**
   * The path of the trace filter.  The trace filter is a list of
   * tracing category strings that should be displayed.  All other
   * categories are not shown.  The plugin must be running
   * in debug mode for tracing to be performed.
   */
  private static final String TRACEFILTER_LOCATION = "/debug/tracefilter"; //$NON-NLS-1$

  /**
   * Logs the specified message and throwable to the plugin's log file.
   * 
   * @param severity  the severity level (e.g. INFO, WARNING, ERROR)
   *   allowed values are:
   *   <ul>
   *     <li>INFO</li>
   *     <li>WARNING</li>
   *     <li>ERROR</li>
   *     <li>OK_DEBUG</li>
   *     <li>INFO_DEBUG</li>
   *     <li>WARNING_DEBUG</li>
   *     <li>ERROR_DEBUG</li>
   *   </ul>
   * @param message
   * @param throwable
   */
  protected static void _log(int severity, String message, Throwable throwable) {

    // If this is a debug message, then we should only log it out if we are
    // in debug mode.
    if ((severity == OK_DEBUG ||
         severity == INFO_DEBUG ||
         severity == WARNING_DEBUG ||
         severity == ERROR_DEBUG) && !isDebugging()) {

      // Not in debug mode, so skip it
      return;
    }

    // Create a variable for passing the severity and set it to 0 (OK).
    int statusSeverity = Status.OK;

    // Switch of the severity value.  A "debug" value is mapped to
    // its base severity.
    switch (severity) {
      // OK and OK_DEBUG keep the initial Status.OK. A value not listed here also falls through and
      // is logged as OK. The mapped severity is then used as the status code as well.
      case OK_DEBUG :
      case OK :
        break;
      case INFO_DEBUG :
      case INFO :
        statusSeverity = Status.INFO;
        break;
      case WARNING_DEBUG :
      case WARNING :
        statusSeverity = Status.WARNING;
        break;
      case ERROR_DEBUG :
      case ERROR :
        statusSeverity = Status.ERROR;
        break;                        
    }

    // Use the string "null" for a missing message.
    String statusMessage = (message == null) ? "null" : message; //$NON-NLS-1$

    // Create a new Status object that can be used for logging along with
    // our message text and any exception exception that can be
    // thrown (i.e. can be written out by getException).
    Status status =
      new Status(
        statusSeverity,
        PLUGIN_ID,
        statusSeverity,
        statusMessage,
        throwable);

    // Get the bundle's log and post the message.
    Bundle bundle = Platform.getBundle(PLUGIN_ID);
    // Without a resolvable bundle the status is discarded silently.
    if (bundle != null) {
      ILog log = Platform.getLog(bundle);
      log.log(status);
    }
  }

  /**
   * Log the message and throwable to the trace log if the tracing
   * category, identified by category, is listed in the trace
   * filter.
   * 
   * @param category
   * @param message
   * @param throwable
   */
  protected static void _trace(
    String category,
    String message,
    Throwable throwable) {

    // If this category is not in the filter, then we need to ignore it.
    if (!isTracing(category)) {
      // Trace entries are always logged with OK severity, even when a throwable is attached.
      return;
    }

    // Use the string "null" for a missing message.
    String statusMessage = (message == null) ? "null" : message; //$NON-NLS-1$

    // Create a new Status object that can be used for logging along with
    // our message text and any exception exception that can be
    // thrown (i.e. can be written out by getException).
    Status status =
      new Status(
        Status.OK,
        PLUGIN_ID,
        Status.OK,
        statusMessage,
        throwable);

    // Get the bundle's log and post the message.
    Bundle bundle = Platform.getBundle(PLUGIN_ID);
    if (bundle != null) {
      ILog log = Platform.getLog(bundle);
      log.log(status);
    }
  }

  /**
   * Returns true if and only if the plugin is currently in debug mode.
   * 
   * @return boolean
   */
  public static boolean isDebugging() {
    // This is the platform-wide debug flag, not a per-plugin option.
    return Platform.inDebugMode();
  }

  /**
   * Returns true if and only if tracing is enabled for the
   * specified tracing category.
   *
   * @param category
   */
  public static boolean isTracing(String category) {

    // Tracing needs both debug mode and the category being listed in the filter option.
    if (!isDebugging()) {

      // Only trace if running in debug mode.
      return false;
    }

    // Get the trace filter from the platform.
    String traceFilter = Platform.getDebugOption(PLUGIN_ID + TRACEFILTER_LOCATION);
    // The option is read again on every call. A null option means no category is traced.
    if (traceFilter != null) {

      // Break apart the trace filter string.
      StringTokenizer tokenizer = new StringTokenizer(traceFilter, ","); //$NON-NLS-1$
      // For example, the filter "parser, writer" yields "parser" and "writer" after trimming. An
      // empty filter yields no tokens, so nothing is traced.
      while (tokenizer.hasMoreTokens()) {

        // Compare each token to category.
        String token = tokenizer.nextToken().trim();
        // Matching is exact and case-sensitive. Once a token exists, category must not be null.
        if (category.equals(token)) {

          // We found a match, return true
          return true;
        }
      }
    }

    // We made it through the filter list and did not find a match, return false.
    return false;
  }

  /**
   * Logs the specified message to the shared plugin log file.
   *
   * @param severity  the severity level (e.g. INFO, WARNING, ERROR)
   *   allowed values are:
   *   <ul>
   *     <li>INFO</li>
   *     <li>WARNING</li>
   *     <li>ERROR</li>
   *     <li>OK_DEBUG</li>
   *     <li>INFO_DEBUG</li>
   *     <li>WARNING_DEBUG</li>
   *     <li>ERROR_DEBUG</li>
   *   </ul>
   * @param message
   */
  public static void log(int severity, String message) {
    _log(severity, message, null);
  }

  /**
   * Logs the specified message and throwable to the plugin's log file.
   * 
   * @param severity  the severity level (e.g. INFO, WARNING, ERROR)
   *   allowed values are:
   *   <ul>
   *     <li>INFO</li>
   *     <li>WARNING</li>
   *     <li>ERROR</li>
   *     <li>OK_DEBUG</li>
   *     <li>INFO_DEBUG</li>
   *     <li>WARNING_DEBUG</li>
   *     <li>ERROR_DEBUG</li>
   *   </ul>
   * @param message
   * @param throwable
   */
  public static void log(int severity, String message, Throwable throwable) {
    _log(severity, message, throwable);
  }

  /**
   * Log the message and exception to the shared.
   * The message and exception are written to the
   * platform.  They are logged as ERRORs.
   *
   * @param message
   * @param throwable
   */
  public static void logException(String message, Throwable throwable) {
    _log(ERROR, message, throwable);
  }

  /**
   * Log the exception to the shared.
   * The exception is saved as the exception and
   * getMessage() is used for the message text.  They are logged
   * as ERRORs.
   *
   * @param throwable
   */
  public static void logException(Throwable throwable) {
    // throwable must not be null. Its getMessage() may be null, which _log records as "null".
    _log(ERROR, throwable.getMessage(), throwable);
  }

  /**
   * Log the message to the trace log if the tracing
   * category, identified by category, is listed in the trace
   * filter.
   * 
   * @param category
   * @param message
   */
  public static void trace(String category, String message) {
    _trace(category, message, null);
  }

  /**
   * Log the message and throwable to the trace log if the tracing
   * category, identified by category, is listed in the trace
   * filter.
   * 
   * @param category
   * @param message
   * @param throwable
   */
  public static void traceException(
    String category,
    String message,
    Throwable throwable) {

    _trace(category, message, throwable);
  }

  /**
   * Log the exception to the shared.
   * getMessage() is used as the message text.
   *
   * @param category
   * @param throwable
   */
  public static void traceException(String category, Throwable throwable) {
    // throwable must not be null; a null message is traced as "null".
    _trace(category, throwable.getMessage(), throwable);
  }
}
