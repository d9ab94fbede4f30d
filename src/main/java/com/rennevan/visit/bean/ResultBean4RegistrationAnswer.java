/*
 * Wraps a list of Result4RegistrationAnswer entries in field result, initially empty.
 */
package com.rennevan.visit.bean;

import java.util.ArrayList;
import java.util.List;

public class ResultBean4RegistrationAnswer {
    public List<Result4RegistrationAnswer> result = new ArrayList<>();
}
