/*
 * Serializable name and introduction of one major, passed to MajorInfoDetailActivity.
 */
package com.callato.caibeitv.entity;

import java.io.Serializable;

public class MajorIntroduceBean implements Serializable {
    public String tag;
    public String name;
    public String introduce;
}
