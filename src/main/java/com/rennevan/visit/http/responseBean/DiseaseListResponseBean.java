/*
 * Lists diseases as data, each with an id, a disname and three keys: hkey, dkey and diskey.
 */
package com.rennevan.visit.http.responseBean;

import java.util.ArrayList;

public class DiseaseListResponseBean extends NewBaseResponseBean {

    public ArrayList<DiseaseItemResponseBean> data;
    public class DiseaseItemResponseBean {

        public int id;
        public String hkey;
        public String disname;
        public String dkey;
        public String diskey;
        /**
         * isChecked is false on each entry until something sets it.
         */
        public boolean isChecked;

    }
}
