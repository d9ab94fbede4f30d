/*
 * Holds a list of user id strings in field uids.
 */
package com.rennevan.visit.bean;

import java.util.List;

public class MqttUidsAddModel {
    public List<String> uids;
}
