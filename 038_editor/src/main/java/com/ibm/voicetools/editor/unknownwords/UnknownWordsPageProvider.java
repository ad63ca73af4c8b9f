package com.ibm.voicetools.editor.unknownwords;

import com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage;

/**
 * An editor that supplies the page of the Unknown Words view for its document.
 */
public interface UnknownWordsPageProvider {

	public IUnknownWordsPage getUnknownWordsPage();
}
