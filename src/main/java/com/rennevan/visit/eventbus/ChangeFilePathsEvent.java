/*
 * Event object whose only data is a list of file path strings.
 */
package com.rennevan.visit.eventbus;

import java.util.List;

public class ChangeFilePathsEvent {
    public List<String> list;
}
