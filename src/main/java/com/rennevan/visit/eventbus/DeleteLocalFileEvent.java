/*
 * Event object carrying the path of a local file in filePath.
 */
package com.rennevan.visit.eventbus;

public class DeleteLocalFileEvent {
    public String filePath;
}
