package com.rennevan.visit.im;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Local file of a voice message.
 */
@DatabaseTable(tableName = "MqttMessageVoiceCacheModel")
public class MqttMessageVoiceCacheModel extends MqttMessageImageCacheModel {
}
