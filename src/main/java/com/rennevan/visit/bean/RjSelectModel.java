/*
 * Single-field holder for an int sid, used as the element type of RjSubmitModel's detail list.
 */
package com.rennevan.visit.bean;

public class RjSelectModel{

    /**
     * sid : 2414
     */

    public int sid ;
}
