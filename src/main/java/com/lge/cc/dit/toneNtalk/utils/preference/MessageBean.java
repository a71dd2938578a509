/*
 * Pairs an app name with a message text and converts the pair to and from a JSON object with keys
 * "app_name" and "message".
 */
package com.lge.cc.dit.toneNtalk.utils.preference;

import org.json.JSONObject;

public class MessageBean {
	private final static String APP_NAME = "app_name";
	private final static String MESSAGE = "message";

	public String appName;

	public String message;

	public MessageBean(String Json) {
		try {
			JSONObject jsonObject = new JSONObject(Json);

			// On a parse failure, a field read before the failure keeps its value and the rest
			// stay null.
			appName = jsonObject.getString(APP_NAME);
			message = jsonObject.getString(MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MessageBean(String appName, String message) {
		this.appName = appName;
		this.message = message;
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(APP_NAME, appName);
			jsonObject.put(MESSAGE, message);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
