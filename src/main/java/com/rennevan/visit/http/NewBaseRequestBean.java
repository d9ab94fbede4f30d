package com.rennevan.visit.http;

/**
 * Base of the request beans; its public fields are sent as form fields.
 */
public class NewBaseRequestBean {
}
