/*
 * Holds a list of user name strings in field unames.
 */
package com.rennevan.visit.bean;

import java.util.List;

public class MqttUnamesAddModel {
    public List<String> unames;
}
