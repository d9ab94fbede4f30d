/*
 * Lists departments as data, each with an int id, a dname and two keys, hkey and dkey.
 */
package com.rennevan.visit.http.responseBean;

import java.util.ArrayList;

/*3.	获取科室标准
 */
public class DepartmentListResponseBean extends NewBaseResponseBean {

    public ArrayList<DepartmentItemResponseBean> data;
    public class DepartmentItemResponseBean {

        public int id;
        public String hkey;
        public String dname;
        public String dkey;

    }
}
