package com.rennevan.visit.eventbus;

/**
 * Posted when step 6 of the questionnaire was saved from its preview.
 */
public class ModifyQue6Event {
}
