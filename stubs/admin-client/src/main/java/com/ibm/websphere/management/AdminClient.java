/*
 * Stand-in for the application server's AdminClient (not served): the MBean calls the toolkit makes,
 * answered by the JDK's JMX remote connector (see AdminClientFactory).
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Set;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;

public interface AdminClient
{
  Set queryNames(ObjectName name, QueryExp query) throws ConnectorException;

  Object getAttribute(ObjectName name, String attribute) throws Exception;

  Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception;

  void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws Exception;

  void removeNotificationListener(ObjectName name, NotificationListener listener) throws Exception;
}
