package com.rennevan.visit.bean;

/**
 * A shake point of a patient.
 */
public class ShakePoint {
    public int id;
    public String shakecontent;
}
