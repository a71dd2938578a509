/*
 * Carries the outcome of FileManager.createFile: one of the ERROR_ codes, plus the created path,
 * which is set only with ERROR_SUCCESS.
 */
package com.lge.cc.dit.toneNtalk.utils;

public class FileResult
{
    /**
     * createNextFile retries only on ERROR_FILE_ALREADY_EXIST; every other code ends its loop.
     */
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_UNKNOWN_FAIL = 1;
    public static final int ERROR_FILE_ALREADY_EXIST = 2;
    public static final int ERROR_CANNOT_CREATE_DIR = 3;

    public int errorCode;
    public String filePath;

    public FileResult(int errorCode, String filePath)
    {
        this.errorCode = errorCode;
        this.filePath = filePath;
    }

    @Override
    public String toString()
    {
        return "FileResult{" +
                "errorCode=" + errorCode +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
