/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a bean of the
 * product tree (the product, its features and components), with its properties.
 */
package com.installshield.product;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenericSoftwareObject {
    public final String id;
    public final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    public final List<GenericSoftwareObject> children = new ArrayList<GenericSoftwareObject>();
    GenericSoftwareObject parent;

    public GenericSoftwareObject(String id, GenericSoftwareObject parent) {
        this.id = id;
        this.parent = parent;
        if (parent != null)
            parent.children.add(this);
    }

    public GenericSoftwareObject getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    /** 3 once the bean is installed. */
    public int getInstallStatus() {
        Object status = properties.get("installStatus");
        return status == null ? 0 : Integer.parseInt(status.toString());
    }
}
