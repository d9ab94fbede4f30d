/*
 * Single-field holder for an int tid, used as the element type of WzdSubmitModel's detail list.
 */
package com.rennevan.visit.bean;

public class WzdSelectModel{

    /**
     * tid : 16452
     */

    public int tid ;
}
