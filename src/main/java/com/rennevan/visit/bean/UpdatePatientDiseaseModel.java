/*
 * Pairs the patuid and bdocuid strings with a list of disease strings.
 */
package com.rennevan.visit.bean;

import java.util.List;

public class UpdatePatientDiseaseModel {
    public String patuid;
    public String bdocuid;
    public List<String> disease;
}
