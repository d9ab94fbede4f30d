/*
 * Pairs one int question id with a list of option ids that starts empty, never null.
 */
package com.rennevan.visit.bean;

import java.util.ArrayList;
import java.util.List;

public class Result4RegistrationAnswer {
    public int qusid;
    public List<Integer> optid = new ArrayList<>();
}
