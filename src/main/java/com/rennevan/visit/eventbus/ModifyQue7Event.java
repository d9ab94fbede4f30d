package com.rennevan.visit.eventbus;

/**
 * Posted when step 7 of the questionnaire was saved from its preview.
 */
public class ModifyQue7Event {
}
