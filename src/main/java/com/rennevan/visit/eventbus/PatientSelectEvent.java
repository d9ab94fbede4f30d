/*
 * Event object whose only payload is a list of strings in list.
 */
package com.rennevan.visit.eventbus;

import java.util.List;

public class PatientSelectEvent {
    public List<String> list;
}
