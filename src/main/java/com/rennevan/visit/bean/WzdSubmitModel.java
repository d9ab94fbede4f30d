/*
 * Wraps a detail list of WzdSelectModel entries; the list stays null until assigned.
 */
package com.rennevan.visit.bean;

import java.util.List;

public class WzdSubmitModel {
    public List<WzdSelectModel> detail;
}
