/*
 * Builds XML request bodies for three firmware-server calls: version check, download start log and
 * download end log. Each body is Base64-encoded and posted through a Retrofit proxy with string
 * responses. Every body carries the model name followed by a region suffix taken from a version
 * string. api() builds a fresh Retrofit client against SERVER_URL for each call. The returned Call
 * is not run here; the caller executes or enqueues it.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.text.TextUtils;
import android.util.Base64;

import com.lge.cc.dit.toneNtalk.utils.Logging;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

@SuppressWarnings("unused")
public class FirmwareService extends BaseRetrofitService {

    private static final String SERVER_URL = "http://ota.example/servlet/";
    private static final String OTA_TEST_SERVER = "N";

    /*
    * API : CdnCheckBEInfoCmd.cbec
    * */
    public static Call<String> checkFirmwareVersion(String modelName, String version) {
        // The model name gets the region suffix. For example, model "M" with version "1.2.3"
        // yields <MODEL_NM>M_3</MODEL_NM>.
        String body =
            "<REQUEST>\n" +
                "<PRODUCT_ID>P020</PRODUCT_ID>\n" +
                "<MODEL_NM>" + modelName + getRegion(version) + "</MODEL_NM>\n" +
                "<FW_TYPE>BT</FW_TYPE>\n" +
                "<IMAGE_VER>" + version + "</IMAGE_VER>\n" +
                "<IMAGE_REV>A</IMAGE_REV>\n" +
                "<KERNEL_VER></KERNEL_VER>\n" +
                "<ROOTFS_VER></ROOTFS_VER>\n" +
                "<DEVICE_ID>Wireless Headset</DEVICE_ID>\n" +
                "<IGNORE_DISABLE>N</IGNORE_DISABLE>\n" +
                "<COUNTRY_CODE>KR</COUNTRY_CODE>\n" +
                "</REQUEST>";

        Logging.d("checkFirmwareVersion - body : " + body);
        // getBytes uses the platform default charset. NO_WRAP keeps the Base64 text on one line,
        // so the whole request travels as one body string.
        String param = Base64.encodeToString(body.getBytes(), Base64.NO_WRAP);

        return api().checkFirmwareVersion(param);
    }

    /*
    * API : CdnSWDownloadStartLogCmd.swd
    * */
    // TODO - Specify API to receive firmware download result.
    public static Call<String> downloadStartLog(String deviceName, String socVer, String reqID, String targetVer, String oldVerType) {
        // TODO - <REQ_ID>P020_7239_0</REQ_ID> can be replaced.
        String body =
                "<REQUEST>\n" +
                        "<REQ_ID>" + reqID + "</REQ_ID>\n" +
                        "<PRODUCT_ID>P020</PRODUCT_ID>\n" +
                        "<MODEL_NM>" + deviceName + getRegion(socVer) + "</MODEL_NM>\n" +
                        "<FW_TYPE>BT</FW_TYPE>\n" +
                        "<IMAGE_DIR>" + targetVer + "</IMAGE_DIR>\n" +
                        "<IMAGE_NAME>" + oldVerType + "</IMAGE_NAME>\n" + // TODO - not sure whether IMAGE_NAME is right value
                        "</REQUEST>";

        // reqID, targetVer and oldVerType fill REQ_ID, IMAGE_DIR and IMAGE_NAME. The region comes
        // from socVer, not targetVer.
        Logging.d("downloadStartLog - body : " + body);
        String param = Base64.encodeToString(body.getBytes(), Base64.NO_WRAP);

        return api().downloadStartLog(param);
    }

    /*
    * API : CdnSWDownloadEndLogCmd.ewd
    * */
    // TODO - Specify API to receive firmware download result.
    public static Call<String> downloadEndLog(String deviceName, String socVer, String reqID, String targetVer, String oldVerType) {
        // TODO - <REQ_ID>P020_7239_0</REQ_ID> can be replaced.
        String body =
                "<REQUEST>\n" +
                        "<REQ_ID>" + reqID + "</REQ_ID>\n" +
                        "<PRODUCT_ID>P020</PRODUCT_ID>\n" +
                        "<MODEL_NM>" + deviceName + getRegion(socVer) + "</MODEL_NM>\n" +
                        "<FW_TYPE>BT</FW_TYPE>\n" +
                        "<IMAGE_DIR>" + targetVer + "</IMAGE_DIR>\n" +
                        "<IMAGE_NAME>" + oldVerType + "</IMAGE_NAME>\n" + // TODO - not sure whether IMAGE_NAME is right value
                        "<DEVICE_DW_RESULT>SUCCESS</DEVICE_DW_RESULT>\n" + // TODO - <DEVICE_DW_RESULT>FAIL</DEVICE_DW_RESULT> to specify as failed case of firmware download.
                        "</REQUEST>";

        // Same fields as the start log, plus DEVICE_DW_RESULT, which is fixed at SUCCESS here.
        Logging.d("downloadEndLog - body : " + body);
        String param = Base64.encodeToString(body.getBytes(), Base64.NO_WRAP);

        return api().downloadEndLog(param);
    }

    /*
    * POST API
    *
    * */
    private interface FirmwareAPI {

        /**
         * Paths are relative, so they resolve under SERVER_URL, which must end in a slash for
         * Retrofit to accept it as a base URL. The scalars converter sends the String parameter as
         * the raw body.
         */
        @Headers({"Content-Type: application/xml; charset=utf-8"})
        @POST("CdnCheckBEInfoCmd.cbec")
        Call<String> checkFirmwareVersion(@Body String param);

        @Headers({"Content-Type: application/xml; charset=utf-8"})
        @POST("CdnSWDownloadStartLogCmd.swd")
        Call<String> downloadStartLog(@Body String param);

        @Headers({"Content-Type: application/xml; charset=utf-8"})
        @POST("CdnSWDownloadEndLogCmd.ewd")
        Call<String> downloadEndLog(@Body String param);
    }

    /*
    * Processes, using the REST API interface
    * */
    private static FirmwareAPI api() {
        // No proxy is cached, so each request builds a new client.
        return (FirmwareAPI) retrofit(SERVER_URL, FirmwareAPI.class);
    }

    /**
     * A null or empty version gives "_1". Otherwise the suffix is the text after the last dot:
     * "2.0.5" gives "_5", a version without dots gives "_" plus the whole string, and "1.2." gives
     * "_2" because split drops trailing empty parts.
     */
    private static String getRegion(String version) {
        if (TextUtils.isEmpty(version)) {
            return "_1";
        }

        String[] temp = version.split("\\.");
        String region = "_" + temp[temp.length - 1];
        Logging.d("getRegion - region : " + region);
        
        return region;
    }
}
