/*
 * Holds time range answers; each entry pairs a question id with start and end times stored as
 * longs.
 */
package com.rennevan.visit.bean;

import java.util.ArrayList;
import java.util.List;

public class ResultBean4MultiTime {
    public List<ResultBean4MultiTimeIntern> result = new ArrayList<>();

    public class ResultBean4MultiTimeIntern {
        public int qusid;
        public long multistime;
        public long multietime;
    }
}
