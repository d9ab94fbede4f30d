package com.rennevan.visit.im;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * A chat message as sent over MQTT and cached by DataCacheManager (one row per msgid). tp: -1
 * system tip, 0 text, 1 image, 2 voice, 801/802 group topic added/removed, 999 read receipt. oz
 * holds the extra JSON of images and voices; ozJson is its stored text.
 */
@DatabaseTable(tableName = "MqttMessageRecModel")
public class MqttMessageRecModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	public String msgid;
	@DatabaseField
	public int id;
	@DatabaseField
	public String sid;
	@DatabaseField
	public int tp;
	@DatabaseField
	public String m;
	@DatabaseField
	public String fr;
	@DatabaseField
	public String fn;
	@DatabaseField
	public String fruuid;
	@DatabaseField
	public String cuid;
	@DatabaseField
	public String cname;
	@DatabaseField
	public String touuid;
	@DatabaseField
	public long ts;
	@DatabaseField
	public int status;
	@DatabaseField
	public int isRead;
	@DatabaseField
	public String currentUid;
	@DatabaseField
	public String ozJson;
	public List<String> to;
	public JsonObject oz;

	// JsonObject is not Serializable: oz travels in an Intent as its JSON text.
	private void writeObject(ObjectOutputStream out) throws IOException {
		JsonObject o = oz;
		oz = null;
		try {
			out.defaultWriteObject();
		} finally {
			oz = o;
		}
		out.writeObject(o == null ? null : o.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String s = (String) in.readObject();
		oz = s == null ? null : JsonParser.parseString(s).getAsJsonObject();
	}
}
