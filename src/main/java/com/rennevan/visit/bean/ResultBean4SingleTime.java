/*
 * Holds a list, initially empty, of entries that each pair an int qusid with a long time; the
 * inner class is non-static, so building an entry needs an enclosing instance.
 */
package com.rennevan.visit.bean;

import java.util.ArrayList;
import java.util.List;

public class ResultBean4SingleTime {
    public List<ResultBean4SingleTimeIntern> result = new ArrayList<>();



    public class ResultBean4SingleTimeIntern{
        public int qusid;
        public long signaltime;
    }
}
