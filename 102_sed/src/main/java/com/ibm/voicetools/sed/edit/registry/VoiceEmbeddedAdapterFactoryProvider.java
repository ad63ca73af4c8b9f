/*
 * Attaches embedded-content adapter factories to an XML model through the page directive adapter
 * on its document. addAdapterFactories looks that adapter up on the document node and, when it is
 * present, registers three factories with it. Content assist and line style come from protected
 * hooks that return null in this class, and a hover-help factory is built directly. Adapter type
 * keys are resolved by name through loadClass and cached in static fields.
 */
package com.ibm.voicetools.sed.edit.registry;

import com.ibm.sed.content.EmbeddedContentTypeHandler;
import com.ibm.sed.content.impl.PageDirectiveAdapter;
import com.ibm.sed.edit.registry.embedded.EmbeddedAdapterFactoryProvider;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.taginfo.XMLHoverHelpAdapterFactory;

public class VoiceEmbeddedAdapterFactoryProvider implements EmbeddedAdapterFactoryProvider {

    public VoiceEmbeddedAdapterFactoryProvider() {
        super();
    }

    // adapter type keys, loaded lazily by name
    static Class pageDirectiveAdapterClass;
    static Class contentAssistAdapterClass;
    static Class hoverHelpAdapterClass;
    static Class lineStyleProviderClass;

    /**
     * Adds adapter factories to model
     */
    public void addAdapterFactories(StructuredModel structuredModel) {
        System.out.println("VoiceEmbeddedAdapterFactoryProivder");
        // The exception is created only to print the current call stack; it is never thrown.
        new Exception("VoiceEmbeddedAdapterFactorhyProvider").printStackTrace();
        // Models other than XMLModel are left unchanged.
        if (structuredModel instanceof XMLModel) {
            // The document is cast to Notifier to query its adapters; the key is resolved and
            // cached on first use.
            PageDirectiveAdapter pageDirectiveAdapter = (PageDirectiveAdapter) ((Notifier) ((XMLModel) structuredModel).getDocument()).getAdapterFor(pageDirectiveAdapterClass == null ? (pageDirectiveAdapterClass = loadClass("com.ibm.sed.content.impl.PageDirectiveAdapter")) : pageDirectiveAdapterClass);
            // A document without a page directive adapter gets no embedded factories.
            if (pageDirectiveAdapter != null) {
                pageDirectiveAdapter.addEmbeddedFactory(editorUniqueGetContentAssistAdapterFactory(contentAssistAdapterClass == null ? (contentAssistAdapterClass = loadClass("com.ibm.sed.edit.adapters.ContentAssistAdapter")) : contentAssistAdapterClass));
                pageDirectiveAdapter.addEmbeddedFactory(new XMLHoverHelpAdapterFactory(hoverHelpAdapterClass == null ? (hoverHelpAdapterClass = loadClass("com.ibm.sed.edit.adapters.HoverHelpAdapter")) : hoverHelpAdapterClass, false));
                pageDirectiveAdapter.addEmbeddedFactory(editorUniqueGetLineStyleProviderFactory(lineStyleProviderClass == null ? (lineStyleProviderClass = loadClass("com.ibm.sed.edit.adapters.LineStyleProvider")) : lineStyleProviderClass));
            }
        }
    }

    /**
     * @see com.ibm.sed.edit.registry.embedded.EmbeddedAdapterFactoryProvider#isFor(EmbeddedContentTypeHandler)
     */
    public boolean isFor(EmbeddedContentTypeHandler contentTypeDescription) {
        // Always false, so this provider claims no embedded content type.
        return false;
    }

    protected AdapterFactory editorUniqueGetContentAssistAdapterFactory(Class class1) {
        return null;
    }

    protected AdapterFactory editorUniqueGetLineStyleProviderFactory(Class adapterKey) {
        return null;
    }
    /**
     * A class that cannot be found surfaces as NoClassDefFoundError, an unchecked error that ends
     * addAdapterFactories at the failing step.
     */
    static Class loadClass(String className) { 
        try {
            return Class.forName(className); 
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
