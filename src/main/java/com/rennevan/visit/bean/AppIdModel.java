package com.rennevan.visit.bean;

/**
 * Names this app to the server when it asks for the key used by the SMS code request.
 */
public class AppIdModel {
    public String appid = "ZB_TT";
}
