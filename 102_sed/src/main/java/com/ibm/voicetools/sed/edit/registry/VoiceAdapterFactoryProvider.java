/*
 * Registers editor adapter factories on a structured model's factory registry, one per adapter
 * type, and never replaces a factory already registered for that type. addAdapterFactories passes
 * the model to addContentBasedFactories. That method asks the registry for an existing factory
 * under each of seven type keys and adds a new one only when the lookup returns null. The type
 * keys are Class objects resolved by name through loadClass and cached in static fields shared by
 * every instance. The content-assist and line-style factories come from the two protected
 * editorUniqueGet hooks, which return null in this class; the other five are built directly.
 */
package com.ibm.voicetools.sed.edit.registry;

import com.ibm.sed.autoindent.AutoIndentAdapterFactory;
import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.doubleclick.DoubleClickAdapterFactory;
import com.ibm.sed.edit.registry.AdapterFactoryProvider;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.sed.model.IFactoryRegistry;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.taginfo.XMLHoverHelpAdapterFactory;
import com.ibm.sed.util.Assert;
import com.ibm.sed.view.propertySheet.PropertySourceAdapterFactory;
import com.ibm.sed.view.tree.JFaceNodeAdapterFactory;

public class VoiceAdapterFactoryProvider implements AdapterFactoryProvider {
    
    private static boolean voiceFormatterInitialized = false;

    /**
     * Constructor for VoiceAdapterFactoryProvider.
     */
    public VoiceAdapterFactoryProvider() {
        super();
    }

    /**
     * Adds adapter factories to model
     */
    public void addAdapterFactories(StructuredModel structuredModel) {

        addContentBasedFactories(structuredModel);
    }
    
    // adapter type keys, loaded lazily by name
    static Class contentAssistAdapterClass;
    /**
     * These fields are static, so once any instance resolves a key, every later call from any
     * instance reuses the same Class object.
     */
    static Class autoIndentAdapterClass;
    static Class doubleClickAdapterClass;
    static Class hoverHelpAdapterClass;    
    static Class propertySourceClass;
    static Class jFaceNodeAdapterClass;
    static Class lineStyleProviderClass;

    /**
     * Adds each adapter factory to the factory registry bound to the given
     * structuredModel, unless a factory for that adapter type is already there.
     * 
     * @param structuredModel
     */
    protected void addContentBasedFactories(StructuredModel structuredModel) {
        // only add a factory if the type of factory we want to add isn't already there.
        IFactoryRegistry registry = structuredModel.getFactoryRegistry();
        // Every lookup below goes through this registry, so its presence is asserted before the
        // first one.
        Assert.isNotNull(registry, "Program Error: client caller must ensure model has factory registry");
        // Reused for each adapter type: it holds the factory already registered for that key, and
        // only a null result leads to an addition.
        Object type = null;

        // The conditional resolves the key on first use and stores it in the field, so the lookup
        // here and the construction below use the same Class object; after that the field is
        // simply read.
        type = registry.getFactoryFor(contentAssistAdapterClass == null ? (contentAssistAdapterClass = loadClass("com.ibm.sed.edit.adapters.ContentAssistAdapter")) : contentAssistAdapterClass);
        if (type == null) {
            // This factory comes from the overridable hook rather than a fixed constructor; in
            // this class the hook returns null, and that value is what addFactory receives.
            AdapterFactory factory = editorUniqueGetContentAssistAdapterFactory(contentAssistAdapterClass == null ? (contentAssistAdapterClass = loadClass("com.ibm.sed.edit.adapters.ContentAssistAdapter")) : contentAssistAdapterClass);
            registry.addFactory(factory);
        }
        type = registry.getFactoryFor(autoIndentAdapterClass == null ? (autoIndentAdapterClass = loadClass("com.ibm.sed.edit.adapters.AutoIndentAdapter")) : autoIndentAdapterClass);
        if (type == null) {
            AdapterFactory factory = new AutoIndentAdapterFactory((autoIndentAdapterClass == null ? (autoIndentAdapterClass = loadClass("com.ibm.sed.edit.adapters.AutoIndentAdapter")) : autoIndentAdapterClass), true);
            registry.addFactory(factory);
        }
        type = registry.getFactoryFor(doubleClickAdapterClass == null ? (doubleClickAdapterClass = loadClass("com.ibm.sed.edit.adapters.DoubleClickAdapter")) : doubleClickAdapterClass);
        if (type == null) {
            AdapterFactory factory = new DoubleClickAdapterFactory((doubleClickAdapterClass == null ? (doubleClickAdapterClass = loadClass("com.ibm.sed.edit.adapters.DoubleClickAdapter")) : doubleClickAdapterClass), true);
            registry.addFactory(factory);
        }
        type = registry.getFactoryFor(hoverHelpAdapterClass == null ? (hoverHelpAdapterClass = loadClass("com.ibm.sed.edit.adapters.HoverHelpAdapter")) : hoverHelpAdapterClass);
        if (type == null) {
            AdapterFactory factory = new XMLHoverHelpAdapterFactory((hoverHelpAdapterClass == null ? (hoverHelpAdapterClass = loadClass("com.ibm.sed.edit.adapters.HoverHelpAdapter")) : hoverHelpAdapterClass), true);
            registry.addFactory(factory);
        }
        // This key is the Eclipse properties-view interface rather than an editor adapter class,
        // so the property source factory is registered under that interface.
        type = registry.getFactoryFor(propertySourceClass == null ? (propertySourceClass = loadClass("org.eclipse.ui.views.properties.IPropertySource")) : propertySourceClass);
        if (type == null) {
            AdapterFactory factory = new PropertySourceAdapterFactory((propertySourceClass == null ? (propertySourceClass = loadClass("org.eclipse.ui.views.properties.IPropertySource")) : propertySourceClass), true);
            registry.addFactory(factory);
        }
        type = registry.getFactoryFor(jFaceNodeAdapterClass == null ? (jFaceNodeAdapterClass = loadClass("com.ibm.sed.view.tree.JFaceNodeAdapter")) : jFaceNodeAdapterClass);
        if (type == null) {
            AdapterFactory factory = new JFaceNodeAdapterFactory((jFaceNodeAdapterClass == null ? (jFaceNodeAdapterClass = loadClass("com.ibm.sed.view.tree.JFaceNodeAdapter")) : jFaceNodeAdapterClass), true);
            registry.addFactory(factory);
        }

        // Unlike the content-assist hook, the line-style hook takes no key argument, so this key
        // is used only for the lookup.
        type = registry.getFactoryFor(lineStyleProviderClass == null ? (lineStyleProviderClass = loadClass("com.ibm.sed.edit.adapters.LineStyleProvider")) : lineStyleProviderClass);
        if (type == null) {
            AdapterFactory factory = editorUniqueGetLineStyleProviderFactory();
            registry.addFactory(factory);
        }
    }

    /**
     * Reinitializing factories is not supported; this method does nothing.
     */
    public void reinitializeFactories(StructuredModel structuredModel) {
        // not supported
        return;
    }

    /**
     * @see com.ibm.sed.edit.registry.AdapterFactoryProvider#isFor(ContentTypeHandler)
     */
    public boolean isFor(ContentTypeHandler contentTypeDescription) {
        // Always false, so this provider reports no content type as its own.
        return false;
    }

    protected AdapterFactory editorUniqueGetContentAssistAdapterFactory(Class class1) {
        return null;
    }

    protected AdapterFactory editorUniqueGetLineStyleProviderFactory() {
        return null;
    }
    /**
     * A missing class becomes NoClassDefFoundError, an unchecked error, so a key that cannot be
     * resolved stops addContentBasedFactories at that step and leaves the factories added before
     * it registered.
     */
    static Class loadClass(String className) { 
        try {
            return Class.forName(className); 
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
