package com.rennevan.visit.bean;

/**
 * Element of ResultBean.result.
 */
public class Result {
}
