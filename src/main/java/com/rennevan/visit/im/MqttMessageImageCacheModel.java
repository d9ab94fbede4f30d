/*
 * ORMLite table mapping a message id to a local image path; msgid is the primary key, so each
 * message has at most one row.
 */
package com.rennevan.visit.im;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local file of an image message.
 */
@DatabaseTable(tableName = "MqttMessageImageCacheModel")
public class MqttMessageImageCacheModel {
	@DatabaseField(id = true)
	public String msgid;
	@DatabaseField
	public String path;
}
