/*
 * Event object carrying a single picture path string in realPath.
 */
package com.rennevan.visit.eventbus;

public class DeletePicEvent {
    public String realPath;
}
