/*
 * Wraps a descriptor for one palette tool and creates its GEF ToolEntry lazily from the stored
 * configuration element. getTool instantiates the configured class attribute. For any type other
 * than simple, if the result is a DynamicCreationToolEntry, it also creates the modelFactory
 * extension, points a DynamicCreationFactory at the model name, and injects the factory. Connector
 * entries of the connection subclass get a user modification permission of 1. The created entry
 * receives the descriptor's id and label and is cached.
 */
package com.ibm.voicetools.editor.graphical.tools;

import com.ibm.voicetools.editor.graphical.loaders.GenericDescriptor;
import com.ibm.voicetools.editor.graphical.model.DynamicCreationFactory;
import com.ibm.voicetools.editor.graphical.model.IDynamicCreationFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.palette.ToolEntry;

/** Represents the wrapper around a single intance of a tool     
 */
public class ToolWrapper extends GenericWrapper {

	ToolEntry cTool;

	// -------------------------------------------------------------------------------------
	/**
	 * Creates a new Toolwrapper
	 */
	public ToolWrapper() {
		super();
	}

	// -------------------------------------------------------------------------------------
	/**
	 * Creates a new Toolwrapper
	 */
	public ToolWrapper(GenericDescriptor lDescriptor) {
		super(lDescriptor);
	}

	// -------------------------------------------------------------------------------------
	/**
	 * Creates a new Toolwrapper
	 */
	public ToolWrapper(
		String lid,
		String lname,
		String llabel,
		String licon,
		String lclassName,
		String ltooltip,
		String ltype,
		String lmodelFactoryName,
		String lmodelName,

		ToolEntry ltool,
		IConfigurationElement lconfigElement) {
		super();

		getWrapperDescriptor().setId(lid);
		WrapperDescriptor.setName(lname);
		WrapperDescriptor.setLabel(llabel);
		WrapperDescriptor.setIcon(licon);
		WrapperDescriptor.setClassName(lclassName);
		WrapperDescriptor.setToolTip(ltooltip);
		// Factory and model names are kept as generic attributes; getTool reads model back to
		// configure a DynamicCreationFactory.
		WrapperDescriptor.setAttribute("modelFactory", lmodelFactoryName);
		WrapperDescriptor.setAttribute("model", lmodelName);
		WrapperDescriptor.setType(ltype);
		WrapperDescriptor.setConfigurationElement(lconfigElement);

		cTool = ltool;

	}

	// -------------------------------------------------------------------------------------
	/**
	 * set the tool value
	 */
	public void setTool(ToolEntry ltool) {
		cTool = ltool;
	}

	// -------------------------------------------------------------------------------------
	/**
	 * Returns the stored tool
	 * Creates one if necessary
	 */
	public ToolEntry getTool() {
		// Creation is attempted only while no entry is cached; a tool supplied by the constructor
		// or setTool is returned unchanged.
		if (cTool == null) {
			boolean retCode = true;
			String lclassName = getWrapperDescriptor().getClassName();
			String lType = getWrapperDescriptor().getType();

			if ((lclassName == null) || ("".equals(lclassName ))) {
				retCode = false;
			}

			if (getWrapperDescriptor().getConfigurationElement() == null) {
				retCode = false;
			}

			// Without both a class name and a configuration element nothing can be created, so
			// null is returned and the next call tries again.
			if (retCode == false) {
				return cTool;
			} else if (lType.equals("simple")) {

				// Simple tools are used exactly as instantiated from the class attribute, with no
				// factory attached.
				try {
					cTool =
						(
							ToolEntry) getWrapperDescriptor()
								.getConfigurationElement()
								.createExecutableExtension(
							"class");
				} catch (CoreException e) {
					e.printStackTrace();
				}

			} else {
				getWrapperDescriptor().getAttribute("modelFactory");
				String lModelName = getWrapperDescriptor().getAttribute("model");
				try {
					cTool =
						(
							ToolEntry) getWrapperDescriptor()
								.getConfigurationElement()
								.createExecutableExtension(
							"class");

				} catch (CoreException e) {
					e.printStackTrace();
				}

				if (cTool instanceof DynamicCreationToolEntry) {
					DynamicCreationToolEntry ltree =
						(DynamicCreationToolEntry) cTool;

					IDynamicCreationFactory lfactory = null;

					// If creating the factory fails, the already created entry is discarded and
					// null is returned, so the next getTool call retries from scratch.
					try {
						lfactory =
							(
								IDynamicCreationFactory) getWrapperDescriptor()
									.getConfigurationElement()
									.createExecutableExtension(
								"modelFactory");
					} catch (CoreException e1) {
						e1.printStackTrace();
						cTool = null;
						return cTool;
					}

					// The factory is retargeted only when it is a DynamicCreationFactory and a
					// model name is given; otherwise it is injected as created.
					if (lfactory != null) {
						// Now set the attribute value 
						if ((lfactory instanceof DynamicCreationFactory)
							&& (!(lModelName.equals("")))) {
							((DynamicCreationFactory) lfactory)
								.setConfigurationElement(
								getWrapperDescriptor()
									.getConfigurationElement());

							((DynamicCreationFactory) lfactory).setTargetClass(
								lModelName);
							((DynamicCreationFactory) lfactory)
								.setTargetAttribute(
								"model");
						}

						ltree.setModelFactory(lfactory);
					}

				}

				if (lType.equals("connector")) {
					if (cTool instanceof DynamicConnectionCreationToolEntry) {
						((DynamicConnectionCreationToolEntry) cTool)
							.setUserModificationPermission(
							1);
					}
				}

			}

			// Descriptor id and label override any set by the instantiated class; if creation
			// failed, cTool stays null and the next call retries.
			if (cTool != null) {
				cTool.setId(getWrapperDescriptor().getId());
				cTool.setLabel(getWrapperDescriptor().getLabel());
			}
		}

		return cTool;
	}

}
