/*
 * Reply to an answer submit, adding no fields of its own.
 */
package com.rennevan.visit.http.responseBean;

public class RegistrationAnswerResponseBean extends NewBaseResponseBean {
}
