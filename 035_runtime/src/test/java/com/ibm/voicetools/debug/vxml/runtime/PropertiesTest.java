/*
 * Checks the runtime's own Properties class. Changed values are rewritten in place, new keys are
 * appended at the end, comments and blank lines survive, and a stored file loads back with the
 * same values.
 */
package com.ibm.voicetools.debug.vxml.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The runtime rewrites the voice server's configuration files keeping their comments and order. */
public class PropertiesTest
{
  @Test
  public void storeReplacesValuesInPlaceAndAppendsNewKeys() throws Exception
  {
    Properties props = new Properties();
    props.load(new ByteArrayInputStream("# server log\nlog.root=/old/\n\nport=5070\n".getBytes("8859_1")));
    assertFalse(props.isDirty());
    // Setting the value the file already has does not mark it dirty. Only the log.root change and
    // the new key do.
    props.setProperty("port", "5070");
    assertFalse("an unchanged value leaves the file clean", props.isDirty());
    props.setProperty("log.root", "/new/");
    props.setProperty("initialized", "true");
    assertTrue(props.isDirty());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    props.store(out, null);
    assertEquals("# server log\nlog.root=/new/\n\nport=5070\ninitialized=true\n", out.toString("8859_1").replace("\r\n", "\n"));
  }

  @Test
  public void storedValuesReadBackUnchanged() throws Exception
  {
    Properties props = new Properties();
    // The file text holds C:\\logs with an escaped backslash, which reads back as C:\logs. The
    // port key appears twice, and the later 5080 wins.
    props.load(new ByteArrayInputStream("log.root=C:\\\\logs\nport=5070\nport=5080\n".getBytes("8859_1")));
    // A value with a character outside ISO 8859-1 must come back unchanged after store and reload.
    props.setProperty("voice", "Zden\u011bk");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    props.store(out, null);
    Properties reloaded = new Properties();
    reloaded.load(new ByteArrayInputStream(out.toByteArray()));
    assertEquals("C:\\logs", reloaded.getProperty("log.root"));
    assertEquals("a key given twice keeps its value", "5080", reloaded.getProperty("port"));
    assertEquals("Zden\u011bk", reloaded.getProperty("voice"));
  }

  @Test
  public void keysSetOffBySpacesOrAColonAndContinuedValuesAreRewrittenInPlace() throws Exception
  {
    Properties props = new Properties();
    props.load(new ByteArrayInputStream("port = 5070\nhost:localhost\n! old host\nvoices=en-US,\\\n  de-DE\n".getBytes("8859_1")));
    props.setProperty("port", "5080");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    props.store(out, null);
    // Spaces around = and the colon separator are rewritten as key=value, and the continued voices
    // value is joined onto one line. The ! comment stays where it was.
    assertEquals("port=5080\nhost=localhost\n! old host\nvoices=en-US,de-DE\n", out.toString("8859_1").replace("\r\n", "\n"));
  }
}
