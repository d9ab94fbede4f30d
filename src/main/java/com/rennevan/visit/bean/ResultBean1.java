/*
 * Wraps a list of Result1 answers in field result, initially empty.
 */
package com.rennevan.visit.bean;

import java.util.ArrayList;
import java.util.List;

public class ResultBean1 {
    public List<Result1> result = new ArrayList<>();
}
