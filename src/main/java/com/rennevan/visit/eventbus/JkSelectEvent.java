/*
 * Event object whose only data is a list of strings in list.
 */
package com.rennevan.visit.eventbus;

import java.util.List;

public class JkSelectEvent {
    public List<String> list;
}
