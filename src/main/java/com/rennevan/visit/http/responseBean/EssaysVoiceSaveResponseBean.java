/*
 * Adds no fields, so only what NewBaseResponseBean declares is carried.
 */
package com.rennevan.visit.http.responseBean;

public class EssaysVoiceSaveResponseBean extends NewBaseResponseBean {

}
