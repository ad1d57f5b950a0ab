/*
 * Robolectric tests that drive the shared AdDownloadManager singleton against a ModuleHost fixture
 * built for one ad id, which supplies the application, the download model, the event config, the
 * controller and an event recorder. Each download test binds the listener under the fixture's id
 * and a tag, calls ModuleHost.settle before acting, then checks three things: the task the
 * Downloader holds for the model's URL, the recorded events and the names the listener wrote into
 * its log.
 */
package com.ss.android.downloadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.ss.android.ModuleHost;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdDownloadManagerTest {
    /**
     * Callback names in arrival order. JUnit makes a new test instance for each test method, so
     * the log always starts empty.
     */
    private final List<String> heard = new ArrayList<>();
    private final DownloadStatusChangeListener listener = new DownloadStatusChangeListener() {
        @Override
        public void onIdle() {
            heard.add("idle");
        }

        @Override
        public void onDownloadStart(DownloadModel model, DownloadController controller) {
            // The model id is kept in the entry so that a test can count the start callbacks for
            // one ad, as the frequency check in the click test does.
            heard.add("start " + model.getId());
        }

        @Override
        public void onInstalled(DownloadShortInfo info) {
            heard.add("installed");
        }
    };

    @Test
    public void boundListenerHearsTheRestartedDownloadStart() throws Exception {
        ModuleHost host = new ModuleHost(101);
        AdDownloadManager manager = AdDownloadManager.getInstance();
        // Binding uses id 101 and tag 7. The unbind at the end must pass the same pair to return
        // true.
        assertTrue(manager.bindDownload(host.app, 101, host.model.getDownloadUrl(), listener, 7));
        ModuleHost.settle();
        manager.restartDownload(101, host.eventConfig, host.controller);

        assertTrue(heard.contains("start 101"));
        DownloadInfo task = Downloader.getInstance(host.app).getDownloadInfo(host.model.getDownloadUrl(), null);
        assertNotNull(task);
        assertEquals(1, task.getStatus());
        // Only the restart adds an event here; binding and settling record none, so the count is
        // exactly 1.
        assertEquals("click event of the restart", 1, host.events.events.size());
        assertTrue(manager.unbindDownload(101, 7));
    }

    @Test
    public void unknownIdsAreNeitherBoundNorUnbound() {
        ModuleHost host = new ModuleHost(102);
        // No fixture was built for id 999, so the bind is refused. The unbind and the model lookup
        // then find nothing for that id either.
        assertFalse(AdDownloadManager.getInstance().bindDownload(host.app, 999, "https://example.com/x.apk", listener, 1));
        assertFalse(AdDownloadManager.getInstance().unbindDownload(999, 1));
        assertFalse(AdDownloadManager.getInstance().hasDownloadModel(999));
    }

    @Test
    public void clicksStartThenPauseAndResumeTheSameTask() throws Exception {
        ModuleHost host = new ModuleHost(103);
        AdDownloadManager manager = AdDownloadManager.getInstance();
        assertTrue(manager.bindDownload(host.app, 103, host.model.getDownloadUrl(), listener, 7));
        ModuleHost.settle();
        manager.downloadById(103);
        ModuleHost.settle();
        DownloadInfo task = Downloader.getInstance(host.app).getDownloadInfo(host.model.getDownloadUrl(), null);
        assertNotNull(task);
        assertEquals(1, task.getStatus());
        // After the first click has started the task at status 1, each further click on the same
        // id moves it to -2 and then back to 1.
        int[] expected = {-2, 1};
        for (int status : expected) {
            manager.downloadById(103);
            ModuleHost.settle();
            // Pausing and resuming work on the same DownloadInfo object and do not replace the
            // task.
            assertSame(task, Downloader.getInstance(host.app).getDownloadInfo(host.model.getDownloadUrl(), null));
            assertEquals(status, task.getStatus());
        }
        // Three clicks give one start callback, because the pause and the resume do not fire
        // onDownloadStart again.
        assertEquals(1, Collections.frequency(heard, "start 103"));
    }

    @Test
    public void onlyMarketUrisAreOpened() {
        ModuleHost host = new ModuleHost(104);
        // An https URI is not a market URI, so tryOpenMarket refuses it and returns false.
        assertFalse(AdDownloadManager.getInstance().tryOpenMarket(host.app, Uri.parse("https://example.com/app"),
                host.model, host.eventConfig, host.controller));
    }
}
