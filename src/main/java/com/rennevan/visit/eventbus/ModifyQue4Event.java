package com.rennevan.visit.eventbus;

/**
 * Posted when step 4 of the questionnaire was saved from its preview.
 */
public class ModifyQue4Event {
}
