package com.rennevan.visit.bean;

import java.util.List;

/**
 * Field names mirror the keys in the sample comments, one field per key.
 */
public class QuesModel {

    /**
     * question : [{}]
     * options : [{}]
     */

    public Question question;
    public List<Opts> options;

    /**
     * Non-static inner class, so building one by hand needs an enclosing QuesModel instance.
     */
    public class Opts{
        /**
         * id : 1
         * title : 1
         * otip :
         * type : 1
         * ctime : 1532483529269
         * pid : 0
         * score : 0
         * qusid : 1
         * delflag : 0
         * pshow : 1
         */

        public int id;
        public String title;
        public String otip;
        public int type;
        /**
         * Stored as a long because 13-digit sample values such as 1532483529269 exceed the int
         * range.
         */
        public long ctime;
        public int pid;
        public int score;
        public int qusid;
        public int delflag;
        public int pshow;

        /**
         * Child options. In the samples, a child's pid (1) equals its parent's id (1).
         */
        public List<Opts1> options;
    }

    public class Opts1{
        /**
         * id : 5
         * title : 5
         * otip :
         * type : 2
         * ctime : 1532485395879
         * pid : 1
         * score : 1
         * qusid : 1
         * delflag : 0
         * pshow : 1
         */

        public int id;
        public String title;
        public String otip;
        public int type;
        public long ctime;
        public int pid;
        public int score;
        public int qusid;
        public int delflag;
        public int pshow;

    }

    public class Question{
        /**
         * id : 1
         * title : 测试问卷无女性问题 1
         * type : 1
         * ctime : 1532483525745
         * kid : 0
         * summary :
         * tztype : 1
         * nvflag : 1
         * tzname : 气虚质
         * delflag : 0
         */

        public int id;
        public String title;
        public int type;
        public long ctime;
        public int kid;
        public String summary;
        public String tztype;
        public int nvflag;
        public String tzname;
        public int delflag;
    }
}
