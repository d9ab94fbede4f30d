/*
 * Each element of data pairs one Kind with its list of Detail rows; Kind and Detail are inner
 * classes of the outer bean, not of the element type.
 */
package com.rennevan.visit.http.responseBean;

import java.io.Serializable;
import java.util.List;

public class UserBaseInfoResponseBean extends NewBaseResponseBean {

	public List<UserBaseInfoInternalResponseBean> data;

	public class UserBaseInfoInternalResponseBean implements Serializable {
		/**
		 * A fixed id stops Java serialization from deriving one from the class shape.
		 */
		private static final long serialVersionUID = -2857619279001496520L;
		public List<Detail> details;
		public Kind kind;

	}

	public class Kind {
		public String name;
		public String kind;
		public int id;
		public int sflag;
	}

	public class Detail {
		public String uid;
		public long ctime;
		public String kind;
		public String name;
		public String type;
		public int id;
	}

}
