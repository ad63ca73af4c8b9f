/*
 * Supplies the SRGXML editor's action bar contributor, reusing the XML dynamic-page contributor's
 * behavior unchanged.
 */
package com.ibm.voicetools.editor.srgxml;

import com.ibm.voicetools.editor.multipage.extensions.DynamicPageActionContributorXML;

public class SRGXMLEditorActionBarContributor extends
        DynamicPageActionContributorXML {

    public SRGXMLEditorActionBarContributor() {
        super();
    }
}
