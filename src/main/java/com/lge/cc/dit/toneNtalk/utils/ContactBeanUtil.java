/*
 * Holds one contact's id, name and phone number. It is built from separate values or by parsing a
 * JSON string, and it is written back as JSON under the same keys "id", "name" and "phone", so
 * toJsonString output can be passed to the String constructor.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ContactBeanUtil {
    private String mContactId;
    private String mName;
    private String mPhoneNumber;

    public ContactBeanUtil(Context context, String contactId, String name, String phoneNumber) {
        mContactId = contactId;
        mName = name;
        mPhoneNumber = phoneNumber;
    }

    /**
     * A null or empty string leaves all three fields null. If a key is missing, getString throws;
     * the fields read before it keep their values and the rest stay null, so a missing "name"
     * leaves only the id set.
     */
    public ContactBeanUtil(String JsonString) {
        if (TextUtils.isEmpty(JsonString)) {
            return;
        }

        try {
            JSONObject JsonObject = new JSONObject(JsonString);
            mContactId = JsonObject.getString("id");
            mName = JsonObject.getString("name");
            mPhoneNumber = JsonObject.getString("phone");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getContactId() {
        return mContactId;
    }

    public String getName() {
        return mName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public JSONObject toJsonObject() {
        JSONObject JsonObject = new JSONObject();

        try {
            JsonObject.put("name", mName);
            JsonObject.put("phone", mPhoneNumber);
            JsonObject.put("id", mContactId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return JsonObject;
    }

    /**
     * When all three fields are null, put drops each key and toString gives "{}". Stripping the
     * braces leaves an empty string, so "" is returned instead of "{}".
     */
    public String toJsonString() {
        String jsonString = toJsonObject().toString();

        if (TextUtils.isEmpty(jsonString.replace("{", "").replace("}", "")))
            jsonString = "";

        return jsonString;
    }
}
