/*
 * A category node with a label, an optional childLabel and nested children.
 */
package com.callato.caibeitv.entity;

import java.util.ArrayList;

public class ProjectClassifyBean implements Cloneable {
    public String id;
    public String label;
    public String childLabel;
    public ArrayList<ProjectClassifyBean> children;

    /**
     * A shallow copy, so the clone shares the same children list; the AssertionError cannot occur
     * because the class implements Cloneable.
     */
    @Override
    public ProjectClassifyBean clone() {
        try {
            return (ProjectClassifyBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
