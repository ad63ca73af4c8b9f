/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import org.eclipse.core.runtime.Plugin;

/** The model plug-in (com.ibm.sed.model): holds the model manager. */
public class ModelManagerPlugin extends Plugin {
	private static ModelManagerPlugin instance;
	private ModelManager modelManager;

	public ModelManagerPlugin() {
		instance = this;
	}

	public static ModelManagerPlugin getDefault() {
		return instance;
	}

	public synchronized ModelManager getModelManager() {
		if (modelManager == null)
			modelManager = new ModelManagerImpl();
		return modelManager;
	}
}
