/*
 * Wraps a list of UserBaseInfoSelectModel choices in field detail; it stays null until set.
 */
package com.rennevan.visit.bean;

import java.util.List;

public class UserBaseInfoSelectSubmitBean {
    public List<UserBaseInfoSelectModel> detail;
}
