/*
 * Maps one cached group-member record onto the GroupUsNCacheInfo table through ORMLite, with each
 * annotated field becoming a column. An instance can also be built from JSON with Gson through
 * parse. Role and shield flags are kept as strings, and expiredDate is the one column that may not
 * be null.
 */
package com.hyphenate.chatuidemo.cache;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "GroupUsNCacheInfo")
public class GroupUsNCacheInfo {

	/**
	 * generatedId lets the database assign the key on insert, so a new object leaves it at 0 and
	 * ORMLite writes the assigned id back after create.
	 */
	@DatabaseField(generatedId = true)
    private int id;
	@DatabaseField
	private String group_id;
	@DatabaseField
	private String user_id;
	@DatabaseField
	private String is_administrator;
	@DatabaseField
	private String is_manager;
	@DatabaseField
	private String portrait;
	@DatabaseField
	private String id_card;
	@DatabaseField
	private String is_shield;
	@DatabaseField
	private String user_name;
	@DatabaseField
	private String friend_name;
	@DatabaseField
	private String group_user_nickname;
	@DatabaseField
	private String is_isshield_end;
	@DatabaseField
	private String typeone;
	@DatabaseField
	private String typetwo;
	@DatabaseField
	private String typethree;
	/**
	 * canBeNull = false makes this a NOT NULL column. Because it is a primitive long, it is always
	 * written, as 0 if it was never set.
	 */
	@DatabaseField(canBeNull = false)
	private long expiredDate;

	/**
	 * ORMLite needs this no-argument constructor to build one instance per row it reads. It is
	 * package-private, so code outside the package gets instances from parse or from queries.
	 */
	GroupUsNCacheInfo(){

	}

	/**
	 * Gson fills fields by matching JSON keys to field names, so keys must be spelled as the
	 * fields are, for example "group_id" or "expiredDate". A new Gson is built on each call, and
	 * malformed JSON makes fromJson throw.
	 */
	public static GroupUsNCacheInfo parse(String jsonStr){
		Gson gson = new Gson();

		GroupUsNCacheInfo temp = gson.fromJson( jsonStr, GroupUsNCacheInfo.class);

		return temp;
	}

	public String getIs_isshield_end() {
		return is_isshield_end;
	}

	public void setIs_isshield_end(String is_isshield_end) {
		this.is_isshield_end = is_isshield_end;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getIs_administrator() {
		return is_administrator;
	}

	public void setIs_administrator(String is_administrator) {
		this.is_administrator = is_administrator;
	}

	public String getIs_manager() {
		return is_manager;
	}

	public void setIs_manager(String is_manager) {
		this.is_manager = is_manager;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getIs_shield() {
		return is_shield;
	}

	public void setIs_shield(String is_shield) {
		this.is_shield = is_shield;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getFriend_name() {
		return friend_name;
	}

	public void setFriend_name(String friend_name) {
		this.friend_name = friend_name;
	}

	public String getGroup_user_nickname() {
		return group_user_nickname;
	}

	public void setGroup_user_nickname(String group_user_nickname) {
		this.group_user_nickname = group_user_nickname;
	}

	public String getTypeone() {
		return typeone;
	}

	public void setTypeone(String typeone) {
		this.typeone = typeone;
	}

	public String getTypetwo() {
		return typetwo;
	}

	public void setTypetwo(String typetwo) {
		this.typetwo = typetwo;
	}

	public String getTypethree() {
		return typethree;
	}

	public void setTypethree(String typethree) {
		this.typethree = typethree;
	}

	public long getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(long expiredDate) {
		this.expiredDate = expiredDate;
	}

	}
