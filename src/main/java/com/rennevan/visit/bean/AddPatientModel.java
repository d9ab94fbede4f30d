/*
 * Plain holder for a name and a phone string, both public and mutable.
 */
package com.rennevan.visit.bean;

public class AddPatientModel {

    public String name;
    public String phone;
}
