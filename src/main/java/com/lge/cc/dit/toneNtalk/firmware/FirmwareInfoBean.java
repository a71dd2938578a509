/*
 * Holds a firmware check result: the result code, version, download URL and file size. The
 * defaults mean failure until the fields are filled.
 */
package com.lge.cc.dit.toneNtalk.firmware;

public class FirmwareInfoBean {

    public String result = "FAIL";
    public String version = "";
    public String url = "";
    public long fileSize = 0;

    public FirmwareInfoBean() {
    }

    public FirmwareInfoBean(String result, String version, String url, long fileSize) {
        this.result = result;
        this.version = version;
        this.url = url;
        this.fileSize = fileSize;
    }

    public boolean isSuccess() {
        // "OK" and "900" count as success, and any other code, including the default "FAIL", does
        // not. A null result throws.
        return result.equals("OK") || result.equals("900");
    }

    @Override
    public String toString() {
        String log = "result: " + result
                + ", version: " + version
                + ", url: " + url
                + ", fileSize: " + String.valueOf(fileSize);

        // Keeps Object.toString's class name and hash in front, so instances stay distinguishable
        // in logs.
        return super.toString() + ", " + log;
    }
}
