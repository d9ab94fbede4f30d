/*
 * Patient record usable both as a serialized object and as an ORMLite table row; each annotated
 * field maps to a column named after that field.
 */
package com.rennevan.visit.http.responseBean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The table name is given explicitly, so renaming the class does not change which table is used.
 */
@DatabaseTable(tableName = "PatientListInternalResponseBean")
public class PatientListInternalResponseBean implements Serializable {

	/**
	 * A fixed value keeps previously serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = -4022052735010223303L;
	@DatabaseField
	public String firstpy;
	/**
	 * No field sets id = true, so this table declares no primary-key column.
	 */
	@DatabaseField
	public int id;
	@DatabaseField
	public String uid;
	@DatabaseField
	public String pwd;
	@DatabaseField
	public String regisid;
	@DatabaseField
	public String identifyid;
	@DatabaseField
	public String sex;
	@DatabaseField
	public String name;
	@DatabaseField
	public long ctime;
	@DatabaseField
	public String introduce;
	@DatabaseField
	public long borntime;
	@DatabaseField
	public String location;
	@DatabaseField
	public String type;
	@DatabaseField
	public String diskey;
	@DatabaseField
	public String disname;
	@DatabaseField
	public String depkey;
	@DatabaseField
	public String depname;
	@DatabaseField
	public String hosname;
	@DatabaseField
	public String hoskey;
	@DatabaseField
	public String realpath;
	@DatabaseField
	public String code;
	/**
	 * isChecked and starflag are stored as columns too, so their values persist with the row.
	 */
	@DatabaseField
	public boolean isChecked;
	@DatabaseField
	public boolean starflag;
	@DatabaseField
	public String bdocuid;
}
