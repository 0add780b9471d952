package com.fenvevo.reader.core.pinplus.model;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A reader command the server allows the app to send outside protected mode: its kind, the command
 * bytes (Base64) and how long the app waits for the answer.
 */
public class UnprotectedCommand {

	public enum Type {
		CardStatus,
		CardWait,
		DisplayInsertCard,
		DisplayPleaseWait,
		EnterProtectedSession,
		InitTransaction;

		/**
		 * Accepts the enum name or its snake-case form ("card_status").
		 */
		public static Type fromName(String name) {
			if (name == null) {
				return null;
			}
			String key = name.replace("_", "").toLowerCase(Locale.ROOT);
			for (Type t : values()) {
				if (t.name().toLowerCase(Locale.ROOT).equals(key)) {
					return t;
				}
			}
			return null;
		}
	}

	private final Type mType;
	private final String mCommandData;
	private final int mAppTimeout;

	public UnprotectedCommand(Type type, String commandData, int appTimeout) {
		mType = type;
		mCommandData = commandData;
		mAppTimeout = appTimeout;
	}

	/**
	 * From the server's JSON: "type", "command" (Base64), "app_timeout" (ms). Unknown types give null.
	 */
	public static UnprotectedCommand fromJson(JSONObject json) {
		Type type = Type.fromName(json.optString("type"));
		if (type == null) {
			return null;
		}
		return new UnprotectedCommand(type, json.optString("command"), json.optInt("app_timeout", 5000));
	}

	public Type getType() {
		return mType;
	}

	public String getCommandData() {
		return mCommandData;
	}

	public int getAppTimeout() {
		return mAppTimeout;
	}
}
