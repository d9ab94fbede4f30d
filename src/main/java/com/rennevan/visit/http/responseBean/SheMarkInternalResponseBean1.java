package com.rennevan.visit.http.responseBean;

import java.io.Serializable;

/**
 * A tongue (she) or coating (tai) kind; localType is the list it was picked from.
 */
public class SheMarkInternalResponseBean1 implements Serializable {
	private static final long serialVersionUID = 1L;
	public String uuid;
	public String name;
	public String summary;
	public int localType;
}
