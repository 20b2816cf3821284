/*
 * Plain holder for one exam id string, with no behaviour.
 */
package com.callato.caibeitv.entity;

public class EventForceSubmitBean {
    public String examid;
}
