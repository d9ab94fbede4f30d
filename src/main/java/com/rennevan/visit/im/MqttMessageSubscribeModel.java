package com.rennevan.visit.im;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A group topic the user subscribes to.
 */
@DatabaseTable(tableName = "MqttMessageSubscribeModel")
public class MqttMessageSubscribeModel {
	@DatabaseField(id = true)
	public String topic;
	@DatabaseField
	public String uid;
}
