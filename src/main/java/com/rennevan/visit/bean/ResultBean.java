/*
 * Wraps a list of Result entries that starts empty rather than null.
 */
package com.rennevan.visit.bean;

import java.util.ArrayList;
import java.util.List;

public class ResultBean {
    public List<Result> result = new ArrayList<>();
}
