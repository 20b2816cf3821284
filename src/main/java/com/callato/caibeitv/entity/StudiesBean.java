/*
 * One study project entry with id, title and cover.
 */
package com.callato.caibeitv.entity;

public class StudiesBean {
    public String id;
    public String title;
    public String cover;
}
