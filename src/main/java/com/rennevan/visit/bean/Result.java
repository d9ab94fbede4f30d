package com.rennevan.visit.bean;

/**
 * Element of ResultBean.result; nothing reads its fields yet.
 */
public class Result {
}
