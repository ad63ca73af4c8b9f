/*
 * Stand-in for the application server's AdminClientFactory (not served). Whatever connector type is asked
 * for ("SOAP"), it connects the JDK's JMX remote (RMI) connector at
 * service:jmx:rmi:///jndi/rmi://host:port/jmxrmi, with host and port from the given properties.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.exception.ConnectorNotAvailableException;

import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class AdminClientFactory
{
  public static AdminClient createAdminClient(Properties properties) throws ConnectorException
  {
    String url = "service:jmx:rmi:///jndi/rmi://" + properties.getProperty("host", "localhost") + ":"
        + properties.getProperty("port") + "/jmxrmi";
    try
    {
      final MBeanServerConnection server = JMXConnectorFactory.connect(new JMXServiceURL(url)).getMBeanServerConnection();
      return new AdminClient()
      {
        public Set queryNames(ObjectName name, QueryExp query) throws ConnectorException
        {
          try
          {
            return server.queryNames(name, query);
          }
          catch (IOException e)
          {
            throw new ConnectorNotAvailableException(e.getMessage(), e);
          }
        }

        public Object getAttribute(ObjectName name, String attribute) throws Exception
        {
          // Unlike the server's admin client, which reports a lost connection as
          // ConnectorException, this stub lets the JMX IOException through unchanged here and in
          // invoke and the listener calls; only queryNames wraps it.
          return server.getAttribute(name, attribute);
        }

        public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception
        {
          return server.invoke(name, operation, params, signature);
        }

        public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws Exception
        {
          server.addNotificationListener(name, listener, filter, handback);
        }

        public void removeNotificationListener(ObjectName name, NotificationListener listener) throws Exception
        {
          server.removeNotificationListener(name, listener);
        }
      };
    }
    catch (IOException e)
    {
      throw new ConnectorNotAvailableException("No JMX connector at " + url, e);
    }
  }
}
