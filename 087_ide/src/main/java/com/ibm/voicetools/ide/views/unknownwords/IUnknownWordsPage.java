package com.ibm.voicetools.ide.views.unknownwords;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.part.IPage;

/**
 * The interface for a page shown in the unknown words view.
 */
public interface IUnknownWordsPage extends IPage, ISelectionProvider {
}
