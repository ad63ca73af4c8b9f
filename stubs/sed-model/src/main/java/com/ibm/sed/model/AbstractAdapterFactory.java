/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

/**
 * Adapter factory for one adapter type: adapt returns the notifier's adapter of that type, made by
 * createAdapter and attached to the notifier when it has none.
 */
public abstract class AbstractAdapterFactory implements AdapterFactory {
	protected Object adapterKey;
	protected boolean shouldRegisterAdapter;

	public AbstractAdapterFactory() {
		this(null, true);
	}

	public AbstractAdapterFactory(Object adapterKey) {
		this(adapterKey, true);
	}

	public AbstractAdapterFactory(Object adapterKey, boolean registerAdapters) {
		this.adapterKey = adapterKey;
		this.shouldRegisterAdapter = registerAdapters;
	}

	public Adapter adapt(Notifier target) {
		Adapter adapter = target.getExistingAdapter(adapterKey);
		return adapter != null ? adapter : adaptNew(target);
	}

	public Adapter adaptNew(Notifier target) {
		Adapter adapter = createAdapter(target);
		if (adapter != null && shouldRegisterAdapter)
			target.addAdapter(adapter);
		return adapter;
	}

	protected abstract Adapter createAdapter(Notifier target);

	public Object getAdapterKey() {
		return adapterKey;
	}

	public boolean isFactoryForType(Object type) {
		return type != null && type.equals(adapterKey);
	}

	public AdapterFactory copy() {
		return this;
	}

	public void release() {
	}
}
