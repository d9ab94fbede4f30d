/*
 * Lists certificate types as data; ctime is a String here, unlike the long ctime other beans use.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
查看所有证件
 */
public class IdTypeGetResponseBean extends NewBaseResponseBean {
    public List<IdTypeGetInternResponseBean> data;

    public class IdTypeGetInternResponseBean {
        public String certype;
        public String cername;
        public String ctime;
    }
}
