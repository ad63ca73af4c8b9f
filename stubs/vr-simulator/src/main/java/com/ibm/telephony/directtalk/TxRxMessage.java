/*
 * Stand-in for the simulator runtime's log message (not served): a verb and numbered values, sent as text
 * to the simulator view's log port, one "name=value" line after the verb's line.
 */
package com.ibm.telephony.directtalk;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

public class TxRxMessage
{
  private String verb = "";
  private final Map values = new LinkedHashMap();

  public TxRxMessage()
  {
  }

  public TxRxMessage(String message)
  {
    String[] lines = message.split("\r?\n");
    verb = lines[0].trim();
    for (int i = 1; i < lines.length; i++)
    {
      int eq = lines[i].indexOf('=');
      if (eq > 0)
        values.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
    }
  }

  public String getVerb()
  {
    return verb;
  }

  public void setVerb(String verb)
  {
    this.verb = verb;
  }

  public void addValue(String name, String value)
  {
    values.put(name, value);
  }

  public String findValue(String name)
  {
    return (String)values.get(name);
  }

  public String getMessage()
  {
    StringBuffer sb = new StringBuffer(verb).append('\n');
    for (Iterator it = values.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry)it.next();
      sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
    }
    return sb.toString();
  }
}
