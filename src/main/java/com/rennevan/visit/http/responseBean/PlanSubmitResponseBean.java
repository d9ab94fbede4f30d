/*
 * Reply to a plan submit that adds no fields of its own.
 */
package com.rennevan.visit.http.responseBean;

public class PlanSubmitResponseBean extends NewBaseResponseBean {
}
