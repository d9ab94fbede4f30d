/*
 * Wraps a detail list of RjSelectModel entries; the list stays null until assigned.
 */
package com.rennevan.visit.bean;

import java.util.List;

public class RjSubmitModel {

    /**
     * detail : [{"sid":2414}]
     */

    public List<RjSelectModel> detail;
}
