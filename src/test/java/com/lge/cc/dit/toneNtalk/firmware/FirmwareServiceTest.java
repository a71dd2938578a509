package com.lge.cc.dit.toneNtalk.firmware;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirmwareServiceTest {

    private FirmwareServer server;

    @Before
    public void startServer() throws IOException {
        server = new FirmwareServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void requestsGoToTheirCommandsWithTheModelRegionFromTheVersion() throws IOException {
        server.answerCheck("<RESPONSE><RESULT_CD>900</RESULT_CD></RESPONSE>");
        String answer = FirmwareService.checkFirmwareVersion("LG-HBS830", "1.2.3").execute().body();
        FirmwareService.downloadStartLog("LG-HBS830", "", "P020_1", "/fw/1.2.4", "image").execute();
        FirmwareService.downloadEndLog("LG-HBS830", "1.2.3", "P020_1", "/fw/1.2.4", "image").execute();

        assertEquals("<RESPONSE><RESULT_CD>900</RESULT_CD></RESPONSE>",
                new String(java.util.Base64.getDecoder().decode(answer), "UTF-8"));
        assertTrue(server.requests.get(0).startsWith("POST http://ota.example/servlet/CdnCheckBEInfoCmd.cbec "));
        String check = FirmwareServer.decodedBody(server.requests.get(0));
        assertTrue(check, check.contains("<MODEL_NM>LG-HBS830_3</MODEL_NM>"));
        assertTrue(check, check.contains("<IMAGE_VER>1.2.3</IMAGE_VER>"));

        assertTrue(server.requests.get(1).startsWith("POST http://ota.example/servlet/CdnSWDownloadStartLogCmd.swd "));
        // without a version the region is _1
        String start = FirmwareServer.decodedBody(server.requests.get(1));
        assertTrue(start, start.contains("<MODEL_NM>LG-HBS830_1</MODEL_NM>") && start.contains("<REQ_ID>P020_1</REQ_ID>"));
        assertTrue(server.requests.get(2).startsWith("POST http://ota.example/servlet/CdnSWDownloadEndLogCmd.ewd "));
        assertTrue(FirmwareServer.decodedBody(server.requests.get(2)).contains("<DEVICE_DW_RESULT>SUCCESS</DEVICE_DW_RESULT>"));
    }
}
