/*
 * Each entry pairs a question id with its typed text; the list starts empty, never null.
 */
package com.rennevan.visit.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers to fill-in (tk) questions.
 */
public class ResultBean4Tk {
    public List<ResultBean4TkIntern> result = new ArrayList<>();

    public class ResultBean4TkIntern {
        public int qusid;
        public String tk;
    }
}
