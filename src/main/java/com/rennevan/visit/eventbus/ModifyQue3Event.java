package com.rennevan.visit.eventbus;

/**
 * Posted when step 3 of the questionnaire was saved from its preview.
 */
public class ModifyQue3Event {
}
