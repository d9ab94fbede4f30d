/*
 * Lists hospitals as data, each with an int id, an hname, the level and ldescs strings and an
 * hkey.
 */
package com.rennevan.visit.http.responseBean;

import java.util.ArrayList;

/*5.	获取医院标准
 */
public class HospitalListResponseBean extends NewBaseResponseBean {

    public ArrayList<HospitalItemResponseBean> data;
    public class HospitalItemResponseBean {

        public int id;
        public String hname;
        public String ldescs;
        public String level;
        public String hkey;

    }
}
