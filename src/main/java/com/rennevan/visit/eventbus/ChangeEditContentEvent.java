/*
 * Event object that carries an edited title and content as two strings.
 */
package com.rennevan.visit.eventbus;

public class ChangeEditContentEvent {
    public String title;
    public String content;
}
