/*
 * Reply to a delete that adds no fields of its own.
 */
package com.rennevan.visit.http.responseBean;

public class QuesDeleteResponseBean extends NewBaseResponseBean {
}
