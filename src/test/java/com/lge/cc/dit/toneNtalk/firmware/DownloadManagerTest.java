/*
 * Tests DownloadManager fetching a firmware archive from UpdateServer, unpacking it into the app's
 * files folder and reporting through FirmwareDownloadEventListener. The listener turns every
 * result into one string in outcome. The download helper starts a download and polls until the
 * newest string is a final result. For the plain path, lorvevelHeadset brings a headset link up
 * through BTCustomManager, and tearDown drops it again. The Realtek test builds a RealtekHeadset
 * directly instead.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.app.Application;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.RealtekHeadset;

import com.lge.cc.dit.toneNtalk.StandInHeadset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.UpdateServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the system lists the running services in a plain ArrayList (the Realtek SDK casts it)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Running.class})
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private Application app;
    private UpdateServer server;
    private LinkTestEnv.Link headset;
    private final LinkTestEnv.Events events = new LinkTestEnv.Events();
    // Synchronized because listener calls and the test thread's polling both touch the list.
    private final List<String> outcome = Collections.synchronizedList(new ArrayList<>());
    private final FirmwareDownloadEventListener listener = new FirmwareDownloadEventListener() {
        @Override
        public void onCompleted(String bootcodePath, String imagePath) {
            outcome.add(bootcodePath + " " + imagePath);
        }

        @Override
        public void onCompleted(ArrayList<String> pathList) {
            // Sorted so the check does not depend on the order of entries in the archive, e.g.
            // "[APP_log_off.bin, DSP.bin]".
            Collections.sort(pathList);
            outcome.add(pathList.toString());
        }

        @Override
        public void onProgress(int downloaded, int fullLength) {
            // Only the final progress call is recorded, as "downloaded <length>", so partial
            // progress never shows up in outcome.
            if (downloaded == fullLength) {
                outcome.add("downloaded " + fullLength);
            }
        }

        @Override
        public void onFailed() {
            outcome.add("failed");
        }
    };

    @Before
    public void setUp() throws IOException {
        app = LinkTestEnv.setUp();
        server = new UpdateServer();
    }

    @After
    public void tearDown() {
        server.close();
        // Only lorvevelHeadset sets the link, so the Realtek test skips this wait.
        if (headset != null) {
            headset.drop();
            await("link down", () -> events.has("DISCONNECTED"));
        }
    }

    /** The headset the update is for; its chip decides the archive's name and how it is opened. */
    private void lorvevelHeadset() {
        headset = LinkTestEnv.link(LinkTestEnv.a2dpHeadset("LG HBS830", "00:11:22:33:44:55"));
        // The listener is set before connect so the CONNECTED event cannot be missed.
        BTCustomManager.getInstance(app).setEventListener(events);
        BTCustomManager.getInstance(app).connect("LG HBS830", "00:11:22:33:44:55");
        await("link up", () -> events.has("CONNECTED"));
    }

    // Each entry's content is its own name in UTF-8, so "DSP.bin" holds 7 bytes; every call makes
    // a new temp file.
    private static Path zip(String... names) throws IOException {
        Path file = Files.createTempFile("firmware", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return file;
    }

    private void download(String device, String version, String path) throws IOException {
        new DownloadManager(app, listener).Download(device, version, new URL("http://cdn.example" + path));
        // The "downloaded" progress line comes before the result, so the wait passes only once the
        // newest string is a completion list or "failed".
        await("download outcome", () -> !outcome.isEmpty() && !outcome.get(outcome.size() - 1).startsWith("downloaded"));
    }

    @Test
    public void realtekArchiveHandsOverEveryImageASecondLater() throws IOException {
        RealtekHeadset realtek = new RealtekHeadset(app, "LG HBS-SL5", new LinkTestEnv.Events());
        server.hold("LG HBS-SL5", "1.0.1", zip("APP_log_off.bin", "DSP.bin", "readme.txt"));

        new DownloadManager(app, listener).Download("LG_HBS-SL5", "1.0.1", new URL("http://cdn.example/cdn/LG_HBS-SL5_1.0.1.zip"));
        // Waits for an unpacked image on disk and a first reported outcome.
        await("unpacked", () -> new File(app.getFilesDir(), "DSP.bin").exists() && !outcome.isEmpty());
        // Before the looper moves on, the only entry is the progress line; the completion is
        // posted with a delay.
        assertEquals(1, outcome.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The completion lists only the .bin images; readme.txt from the archive is left out.
        assertEquals("[APP_log_off.bin, DSP.bin]", outcome.get(1));
        realtek.disconnect();
    }

    @Test
    public void missingFileAndAnEntryOutsideTheFilesFolderFail() throws IOException {
        lorvevelHeadset();
        download("LG_HBS830", "1.2.4", "/cdn/missing.zip");
        // Nothing is held at that path, so the sole outcome is "failed", with no progress line
        // before it.
        assertEquals(LinkTestEnv.list("failed"), outcome);

        // Cleared so the second check sees only the second download.
        outcome.clear();
        server.hold("LG HBS830", "1.2.4", zip("../escaped.bin"));
        download("LG_HBS830", "1.2.4", "/cdn/LG_HBS830_1.2.4.zip");
        assertTrue(outcome.contains("failed"));
        // An entry name like "../escaped.bin" would land in the files folder's parent; the
        // download must fail and write nothing there.
        assertTrue(!new File(app.getFilesDir().getParentFile(), "escaped.bin").exists());
    }
}
