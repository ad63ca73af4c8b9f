/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): its product
 * service, over the product tree that the installer's /product.xml describes (read from the
 * running installer's archive, the thread's context class loader). There each element is a bean:
 * its "id" attribute names it, its other attributes are its properties ("true" and "false" are
 * Booleans), its child elements are its beans. A null bean id is the product (the root).
 */
package com.installshield.product.service.product;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.wizard.service.ServiceException;

public class ProductService {
    public static final String NAME = "productService";
    private GenericSoftwareObject root;

    private GenericSoftwareObject tree() throws ServiceException {
        if (root == null)
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("product.xml")) {
                if (in == null)
                    throw new ServiceException("the installer has no /product.xml");
                root = read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), null);
            } catch (ServiceException e) {
                throw e;
            } catch (Exception e) {
                throw new ServiceException("/product.xml: " + e);
            }
        return root;
    }

    private static GenericSoftwareObject read(Element e, GenericSoftwareObject parent) {
        GenericSoftwareObject bean = new GenericSoftwareObject(e.getAttribute("id"), parent);
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName(), value = attributes.item(i).getNodeValue();
            if (!name.equals("id"))
                bean.properties.put(name, value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value);
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                read((Element) n, bean);
        return bean;
    }

    private GenericSoftwareObject bean(String id) throws ServiceException {
        GenericSoftwareObject bean = id == null ? tree() : find(tree(), id);
        if (bean == null)
            throw new ServiceException("no product bean " + id);
        return bean;
    }

    private static GenericSoftwareObject find(GenericSoftwareObject bean, String id) {
        if (bean.id.equals(id))
            return bean;
        for (GenericSoftwareObject child : bean.children) {
            GenericSoftwareObject found = find(child, id);
            if (found != null)
                return found;
        }
        return null;
    }

    public Object getProductBeanProperty(String productURL, String beanId, String property) throws ServiceException {
        return bean(beanId).properties.get(property);
    }

    public void setProductBeanProperty(String productURL, String beanId, String property, Object value) throws ServiceException {
        bean(beanId).properties.put(property, value);
    }

    /** Sets a property that the uninstaller keeps as well. */
    public void setRetainedProductBeanProperty(String productURL, String beanId, String property, Object value) throws ServiceException {
        setProductBeanProperty(productURL, beanId, property, value);
    }

    public GenericSoftwareObject getSoftwareObjectTree(String productURL) throws ServiceException {
        return tree();
    }
}
