package com.rennevan.visit.eventbus;

/**
 * Posted when step 5 of the questionnaire was saved from its preview.
 */
public class ModifyQue5Event {
}
