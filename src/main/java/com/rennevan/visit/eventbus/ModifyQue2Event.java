package com.rennevan.visit.eventbus;

/**
 * Posted when step 2 of the questionnaire was saved from its preview.
 */
public class ModifyQue2Event {
}
