/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation;

import java.util.List;

/** Receives the messages of validators. */
public interface IReporter {
	void addMessage(IValidator origin, IMessage message);

	void removeAllMessages(IValidator origin);

	void removeAllMessages(IValidator origin, Object object);

	void removeMessageSubset(IValidator origin, Object object, String groupName);

	List getMessages();

	boolean isCancelled();
}
