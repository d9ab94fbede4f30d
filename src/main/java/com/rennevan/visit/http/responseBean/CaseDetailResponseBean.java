/*
 * Models one case record's full detail as data: lists of symptoms and unsymptoms, description
 * objects, image lists, voice entries of SsVoiceListInternalResponseBean and images from
 * SsImageListResponseBean. Every nested type is a non-static inner class, so an instance can only
 * be built with an enclosing CaseDetailResponseBean. YFImgs is also used by BlDetailResponseBean,
 * so editing its fields changes that bean as well.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
 * 病历详情
 */
public class CaseDetailResponseBean extends NewBaseResponseBean {

    public CaseDetailInternalResponseBean data;

    public class CaseDetailInternalResponseBean {

        public int mdetailid;
        public List<Symptoms> symptoms;
        public List<Symptoms> unsymptoms;
        public Maidescs maidescs;
        public List<Maiimgs> maiimgs;
        public List<SsVoiceListInternalResponseBean> ssvoice;
        public Ccdescs ccdescs;
        public List<Sheimgs> sheimgs;
        public Shedescs shedescs;
        public List<SsImageListResponseBean.SsImageListInternalResponseBean> ssimgs;
        public List<Yfdescs> yfdescs;
        public List<YFImgs> yfimgs;

    }

    /**
     * Symptoms serves both the symptoms and unsymptoms lists, keeping symptomid apart from the row
     * id.
     */
    public class Symptoms {

        public int id;
        public String symptom;
        public int symptomid;
        public int mdetailid;

    }

    public class Maidescs {

        public int id;
        public String descs;
        public int delflag;
        public int mdetailid;
        public long ctime;

    }

    /**
     * Maiimgs, Sheimgs and YFImgs hold the same id, realpath, delflag, mdetailid and ctime fields,
     * but stay separate types.
     */
    public class Maiimgs {

        public int id;
        public String realpath;
        public int delflag;
        public int mdetailid;
        public long ctime;

    }

    public class Ccdescs {
        public String descs;
        public int id;
        public String dishis;
        public long ctime;
        public int delflag;
        public int mdetailid;
    }

    public class Sheimgs {
        public int id;
        public int delflag;
        public int mdetailid;
        public String realpath;
        public long ctime;
    }

    public class Shedescs {
        public int id;
        public String descs;
        public long ctime;
        public int delflag;
        public int mdetailid;
    }

    public class Yfdescs {
        public int delflag;
        public int yfid;
        public int id;
        public String yfkey;
        public long ctime;
        public String yfname;
        public String yfunit;
        /**
         * yfgram is an int, so a fractional amount cannot be held here.
         */
        public int yfgram;
        public int mdetailid;
    }

    public class YFImgs {

        public int id;
        public String realpath;
        public int delflag;
        public int mdetailid;
        public long ctime;

    }
}
