/*
 * One basic info choice: a name string paired with a type string.
 */
package com.rennevan.visit.bean;

public class UserBaseInfoSelectModel {
    public String name;
    public String type;
}
