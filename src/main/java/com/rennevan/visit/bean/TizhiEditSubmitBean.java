/*
 * Wraps a detail list of TizhiSelectModel entries; the list stays null until assigned.
 */
package com.rennevan.visit.bean;

import java.util.List;

public class TizhiEditSubmitBean {

    public List<TizhiSelectModel> detail;
}
