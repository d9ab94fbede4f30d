/*
 * Simple pair of name and value strings in public mutable fields.
 */
package com.rennevan.visit.bean;

public class SymptomQusResult {
    public String name;
    public String value;
}
