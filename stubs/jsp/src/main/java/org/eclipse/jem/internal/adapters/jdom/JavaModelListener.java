/*
 * Stand-in for the Java EMF Model's Java model listener (org.eclipse.jem.internal.adapters.jdom), which Debian does not ship:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package org.eclipse.jem.internal.adapters.jdom;

import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;

/**
 * Walks the Java element deltas down to projects, package fragment roots and class files and hands
 * each to its processJavaElementChanged.
 */
public abstract class JavaModelListener implements IElementChangedListener {
	protected abstract IJavaProject getJavaProject();

	public void elementChanged(ElementChangedEvent event) {
		processDelta(event.getDelta());
	}

	protected void processDelta(IJavaElementDelta delta) {
		IJavaElement element = delta.getElement();
		switch (element.getElementType()) {
			case IJavaElement.JAVA_PROJECT :
				processJavaElementChanged((IJavaProject) element, delta);
				break;
			case IJavaElement.PACKAGE_FRAGMENT_ROOT :
				processJavaElementChanged((IPackageFragmentRoot) element, delta);
				break;
			case IJavaElement.CLASS_FILE :
				processJavaElementChanged((IClassFile) element, delta);
				break;
			case IJavaElement.JAVA_MODEL :
			case IJavaElement.PACKAGE_FRAGMENT :
				processChildren(element, delta);
				break;
			default :
				break;
		}
	}

	protected void processChildren(IJavaElement element, IJavaElementDelta delta) {
		IJavaElementDelta[] children = delta.getAffectedChildren();
		for (int i = 0; i < children.length; i++)
			processDelta(children[i]);
	}

	protected void processJavaElementChanged(IJavaProject element, IJavaElementDelta delta) {
		processChildren(element, delta);
	}

	protected void processJavaElementChanged(IPackageFragmentRoot element, IJavaElementDelta delta) {
		processChildren(element, delta);
	}

	protected void processJavaElementChanged(IClassFile element, IJavaElementDelta delta) {
	}
}
