/*
 * Holds one app entry as two strings, a check flag and a package name, and converts it to and from
 * a JSON object with the keys "app_name" and "package_name". PreferenceHelper stores lists of
 * these as JSON array text and rebuilds each entry through the string constructor.
 */
package com.lge.cc.dit.toneNtalk.utils.preference;

import org.json.JSONObject;

public class AppsBean {
    private final static String APP_CHECKED = "app_name";
    private final static String PACKAGE_NAME = "package_name";

    /**
     * Both fields start as "" and are only assigned non-null values, so the getters never return
     * null.
     */
    private String misCheck = "";
    private String mPackageName = "";

    public AppsBean(String Json) {
        try {
            JSONObject jsonObject = new JSONObject(Json);

            // Both keys are read before either field is assigned, so a missing key leaves both
            // fields at "" and the exception is only printed.
            String isCheck = jsonObject.getString(APP_CHECKED);
            String packageName = jsonObject.getString(PACKAGE_NAME);

            if (isCheck != null) {
                misCheck = isCheck;
            }

            if (packageName != null) {
                mPackageName = packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AppsBean(String isCheck, String packageName){
        if(isCheck != null){
            misCheck = isCheck;
        }
        if(packageName != null){
            mPackageName = packageName;
        }
    }

    public String getIsCheck(){
        return misCheck;
    }

    public String getPackageName(){
        return mPackageName;
    }

    public JSONObject toJsonObject(){
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put(APP_CHECKED, misCheck);
            jsonObject.put(PACKAGE_NAME, mPackageName);
        } catch(Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }
}
