package com.ibm.voicetools.customcomponents.treepropertypages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;

/**
 * The property pages other plug-ins contribute to the extension point
 * com.ibm.voicetools.customcomponents.treePropertyPages. A "page" (id, name, class) applies to the
 * elements that are instances of its objectClass and pass each of its "filter" children (name,
 * value), asked of the element's IActionFilter; a page that names another page as its category is
 * shown below it in the dialog's tree.
 */
public class TreePropertyPageContributorManager {

	public static final String EXTENSION_POINT = "com.ibm.voicetools.customcomponents.treePropertyPages"; //$NON-NLS-1$

	private static TreePropertyPageContributorManager manager;

	public static synchronized TreePropertyPageContributorManager getManager() {
		if (manager == null)
			manager = new TreePropertyPageContributorManager();
		return manager;
	}

	/** The page declarations that apply to the element, in the order they were contributed. */
	protected List getContributors(Object element) {
		List result = new ArrayList();
		if (element == null)
			return result;
		IConfigurationElement[] pages = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < pages.length; i++)
			if ("page".equals(pages[i].getName()) && appliesTo(pages[i], element)) //$NON-NLS-1$
				result.add(pages[i]);
		return result;
	}

	private boolean appliesTo(IConfigurationElement page, Object element) {
		if (!isInstance(element.getClass(), page.getAttribute("objectClass"))) //$NON-NLS-1$
			return false;
		IConfigurationElement[] filters = page.getChildren("filter"); //$NON-NLS-1$
		if (filters.length == 0)
			return true;
		IActionFilter filter = element instanceof IActionFilter ? (IActionFilter) element
			: element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(IActionFilter.class) : null;
		if (filter == null)
			return false;
		for (int i = 0; i < filters.length; i++)
			if (!filter.testAttribute(element, filters[i].getAttribute("name"), filters[i].getAttribute("value"))) //$NON-NLS-1$ //$NON-NLS-2$
				return false;
		return true;
	}

	private static boolean isInstance(Class c, String className) {
		if (className == null)
			return true;
		for (; c != null; c = c.getSuperclass()) {
			if (c.getName().equals(className))
				return true;
			Class[] interfaces = c.getInterfaces();
			for (int i = 0; i < interfaces.length; i++)
				if (isInstance(interfaces[i], className))
					return true;
		}
		return false;
	}

	public boolean hasContributorsFor(Object element) {
		return !getContributors(element).isEmpty();
	}

	/** Adds the pages that apply to the element to the manager, each below its category page. */
	public boolean contribute(PropertyPageManager pageManager, Object element) {
		List pages = getContributors(element);
		List pending = new ArrayList(pages);
		// a page is added once its category page is there; pages whose category never comes go
		// to the top
		boolean added = true;
		while (added && !pending.isEmpty()) {
			added = false;
			for (Iterator it = pending.iterator(); it.hasNext();) {
				IConfigurationElement page = (IConfigurationElement) it.next();
				String category = page.getAttribute("category"); //$NON-NLS-1$
				IPreferenceNode parent = category == null ? null : find(pageManager, category);
				if (category != null && parent == null)
					continue;
				PageNode node = new PageNode(page, element);
				if (parent == null)
					pageManager.addToRoot(node);
				else
					parent.add(node);
				it.remove();
				added = true;
			}
		}
		for (Iterator it = pending.iterator(); it.hasNext();)
			pageManager.addToRoot(new PageNode((IConfigurationElement) it.next(), element));
		return !pages.isEmpty();
	}

	private static IPreferenceNode find(PropertyPageManager pageManager, String id) {
		for (Iterator it = pageManager.getElements(PropertyPageManager.PRE_ORDER).iterator(); it.hasNext();) {
			IPreferenceNode node = (IPreferenceNode) it.next();
			if (id.equals(node.getId()))
				return node;
		}
		return null;
	}

	/** A node that makes its page when the dialog first shows it. */
	private static class PageNode extends PreferenceNode {
		private final IConfigurationElement page;
		private final Object element;

		PageNode(IConfigurationElement page, Object element) {
			super(page.getAttribute("id")); //$NON-NLS-1$
			this.page = page;
			this.element = element;
		}

		public String getLabelText() {
			String name = page.getAttribute("name"); //$NON-NLS-1$
			return name != null ? name : getId();
		}

		public void createPage() {
			try {
				IPreferencePage p = (IPreferencePage) page.createExecutableExtension("class"); //$NON-NLS-1$
				if (p instanceof IWorkbenchPropertyPage && element instanceof IAdaptable)
					((IWorkbenchPropertyPage) p).setElement((IAdaptable) element);
				p.setTitle(getLabelText());
				setPage(p);
			} catch (CoreException e) {
				Platform.getLog(TreePropertyPageContributorManager.class).log(e.getStatus());
			}
		}
	}
}
