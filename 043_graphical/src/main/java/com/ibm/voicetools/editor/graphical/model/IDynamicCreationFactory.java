/*
 * Joins GEF's CreationFactory with Eclipse's IExecutableExtension, so factories can be created
 * from extension configuration.
 */
package com.ibm.voicetools.editor.graphical.model;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.gef.requests.CreationFactory;

public interface IDynamicCreationFactory
	extends CreationFactory, IExecutableExtension {

}
