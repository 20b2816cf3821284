/*
 * Generic wrapper holding a list of items under categories.
 */
package com.callato.caibeitv.entity;

import java.util.ArrayList;

public class DataBean<T> {
    public ArrayList<T> categories;
}
