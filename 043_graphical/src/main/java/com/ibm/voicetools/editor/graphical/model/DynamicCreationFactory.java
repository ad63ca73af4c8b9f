/*
 * GEF creation factory whose new objects come from an Eclipse configuration element. getNewObject
 * asks the element to instantiate the class named in its targetAttribute attribute. getObjectType
 * loads the class named by sTargetClass. Either method prints the exception and returns null when
 * creation or the class lookup fails.
 */
package com.ibm.voicetools.editor.graphical.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class DynamicCreationFactory implements IDynamicCreationFactory {
	protected IConfigurationElement cElement;
	protected String sTargetClass;
	/**
	 * Name of the configuration attribute that holds the class to instantiate; defaults to
	 * "model".
	 */
	protected String targetAttribute = "model";

	public DynamicCreationFactory() {
	}

	public DynamicCreationFactory(String targetClass, IConfigurationElement element) {
		sTargetClass = targetClass;
		cElement = element;
	}

	public void setConfigurationElement(IConfigurationElement config) {
		cElement = config;
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
	 */
	public Object getNewObject() {
		// Without a configuration element no object can be built, so null is returned at once.
		if (cElement == null)
			return null;
		Object obj = null;
		try {
			obj = cElement.createExecutableExtension(targetAttribute);
		}
		catch (CoreException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.requests.CreationFactory#getObjectType()
	 */
	public Object getObjectType() {
		Object obj = null;
		try {
			obj = Class.forName(sTargetClass);
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public void setTargetAttribute(String attrName) {
		targetAttribute = attrName;
	}

	public String getTargetAttribute() {
		return targetAttribute;
	}

	public void setTargetClass(String targetClass) {
		sTargetClass = targetClass;
	}

	public String getTargetClass() {
		return sTargetClass;
	}

}
