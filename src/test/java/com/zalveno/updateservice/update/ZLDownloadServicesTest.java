/*
 * Runs ZLDownloadServices under Robolectric against a LoopbackServer whose reply, statuses and
 * served bytes each test sets. It then checks the requests the server recorded, the download
 * folder, the log, the LOGIN_LOG preferences and the next started activity. setUp points the
 * updateservice.server property at that server before any start, and tearDown stops it. Tests wait
 * for the service to stop itself or for a given request count, and one swaps in UpdateServer for a
 * full download and install.
 */
package com.zalveno.updateservice.update;

import static com.zalveno.updateservice.LoopbackServer.checkReply;
import static com.zalveno.updateservice.LoopbackServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.text.format.DateFormat;

import com.zalveno.common.DigestUtil;
import com.zalveno.updateservice.AppStart;
import com.zalveno.updateservice.LoopbackServer;
import com.zalveno.updateservice.update.remote.IUpdateService;
import com.zalveno.updateserver.UpdateServer;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZLDownloadServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.nameNetworks();
        server = new LoopbackServer();
        server.reply = checkReply("0", 0, "", "");
        // Set before any start so the service under test posts its checks to the loopback server;
        // a test that needs another server overwrites the property before it starts the service.
        System.setProperty("updateservice.server", server.url("/TVService/action.do"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ServiceController<ZLDownloadServices> start() {
        return Robolectric.buildService(ZLDownloadServices.class).create().startCommand(0, 1);
    }

    private File downloadFolder() {
        // Downloads are expected under the app's files directory in a folder named after the
        // package, for example files/com.zalveno.updateservice/2.0.apk.
        return new File(app.getFilesDir(), app.getPackageName());
    }

    @Test
    public void aStartPostsTheCheckAndActsOnTheParsedReply() throws Exception {
        // needupdate 1 with a URL the loopback server does not serve makes the service try a
        // download that fails, so the run ends without an install.
        server.reply = checkReply("0", 1, server.url("/missing/2.0.apk"), "");
        ServiceController<ZLDownloadServices> service = start();
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 10000);

        String request = server.requests.get(0);
        // Requests are recorded as method, path and body joined by spaces, so the check's XML body
        // follows the path directly and a GET with no body ends in a space.
        assertTrue(request, request.startsWith("POST /TVService/action.do <request key=\"CheckUpdate\">"));
        assertTrue(request, request.contains("<client-version>1.0</client-version>"));
        assertTrue(request, request.contains("<plat>com.zalveno.updateservice</plat>"));
        List<String> macs = new ArrayList<String>();
        for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = net.getHardwareAddress();
            if (mac != null && mac.length == 6) {
                // Builds the acceptable MAC strings from the host's six-byte interfaces in
                // lowercase colon form; a negative byte such as -1 formats as ff, since Formatter
                // adds 256 to a negative Byte.
                macs.add(String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                        mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]));
            }
        }
        // If the request has no macaddr element, replaceAll returns the whole request, which is
        // not in the list, so the check below fails.
        String mac = request.replaceAll(".*<macaddr>(.*)</macaddr>.*", "$1");
        assertTrue(mac + " not in " + macs, macs.contains(mac));
        // The reply's update URL is fetched; its 404 ends the run as a failed download.
        assertEquals("GET /missing/2.0.apk ", server.requests.get(1));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("DOWNLOAD_ERROR")));
    }

    @Test
    public void aStartFromAnotherProcessIsRefused() throws Exception {
        ShadowBinder.setCallingPid(Process.myPid() + 1);
        start();
        // Gives any background work time to post a request before the test asserts that none was
        // sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests.isEmpty());
        assertTrue(ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.contains("can only be called internally!")));
    }

    @Test
    public void anUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        // target/resources.ap_ is the file UpdateServer serves as version 2.0; since 2.0 is newer
        // than client version 1.0, its reply sets needupdate and carries the MD5 of these bytes.
        File apk = new File("target/resources.ap_");
        UpdateServer updateServer = new UpdateServer(0, apk, "2.0");
        System.setProperty("updateservice.server",
                "http://127.0.0.1:" + updateServer.getPort() + "/TVService/action.do");
        // A previous download, 1.0.apk, is put in the folder so the test can check that a
        // successful update removes it.
        File old = new File(downloadFolder(), "1.0.apk");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] {1});
        try {
            ServiceController<ZLDownloadServices> service = start();
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 10000);
        } finally {
            updateServer.stop();
        }
        File downloaded = new File(downloadFolder(), "2.0.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath()));
        assertFalse(old.exists());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + downloaded.getPath(), install.getDataString());
    }

    @Test
    public void aDownloadWithAnotherMd5IsDeletedAndNotInstalled() throws Exception {
        server.file = new byte[] {1, 2, 3};
        // The reply's MD5 is that of {1, 2} while /file is given {1, 2, 3}, so the check after the
        // download must reject it.
        server.reply = checkReply("0", 1, server.url("/file"), DigestUtil.digest(new byte[] {1, 2}));
        ServiceController<ZLDownloadServices> service = start();
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 10000);
        assertEquals("GET /file ", server.requests.get(1));
        assertFalse(new File(downloadFolder(), "2.0.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDownloadThatBreaksOffFailsAndIsNotInstalled() throws Exception {
        server.file = new byte[] {1, 2, 3};
        // /dropped is the path on which the transfer is meant to break off; the service must log
        // DOWNLOAD_ERROR and leave no 2.0.apk.
        server.reply = checkReply("0", 1, server.url("/dropped"), "");
        ServiceController<ZLDownloadServices> service = start();
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 10000);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("DOWNLOAD_ERROR")));
        assertFalse(new File(downloadFolder(), "2.0.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedReplyIsAskedAgainTenSecondsLater() throws Exception {
        // The two queued 500 statuses are for the first two checks, so a third request can only
        // come from a retry.
        server.statuses.add(500);
        server.statuses.add(500);
        start();
        waitFor(() -> server.requests.size() == 3, 20000);
        // Measures the gap between the second and third requests; 9900 ms leaves 100 ms of timer
        // slack below the ten-second retry delay.
        long wait = server.times.get(2) - server.times.get(1);
        assertTrue("asked again after " + wait + " ms", wait >= 9900);
    }

    @Test
    public void theSessionIsRecordedAndReportedWithTheNextCheck() throws Exception {
        ServiceController<ZLDownloadServices> first = start();
        waitFor(() -> server.requests.size() == 1, 10000);
        // Destroying the first service is what writes the session record into the LOGIN_LOG
        // preferences.
        first.destroy();
        SharedPreferences log = app.getSharedPreferences("LOGIN_LOG", 0);
        long endTime = log.getLong("EndTime", 0);
        assertTrue(endTime > 0);
        assertTrue(log.getLong("Duration", -1) >= 0);

        start();
        waitFor(() -> server.requests.size() == 2, 10000);
        // The next check must carry the stored EndTime as local time in yyyy-MM-dd HH:mm:ss,
        // quoted as a JSON string value.
        String endTimeText = DateFormat.format("yyyy-MM-dd HH:mm:ss", endTime).toString();
        String next = server.requests.get(1);
        assertTrue(next, next.contains("\"endTime\":\"" + endTimeText + "\""));
    }

    @Test
    public void aBoundClientsRequestIsPostedAndOneWithAnotherTokenIsRefused() throws Exception {
        // Only create() is run, not startCommand, so the service posts no check of its own and the
        // first request seen is the bound client's.
        IBinder binder = Robolectric.buildService(ZLDownloadServices.class).create().get()
                .onBind(new Intent());
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(IUpdateService.DESCRIPTOR);
        data.writeString("<request>bound</request>");
        // Code 1 is IBinder.FIRST_CALL_TRANSACTION, the first method of the AIDL interface; the
        // string is posted unchanged as the request body.
        assertTrue(binder.transact(1, data, Parcel.obtain(), 0));
        waitFor(() -> server.requests.size() == 1, 10000);
        assertEquals("POST /TVService/action.do <request>bound</request>", server.requests.get(0));

        Parcel wrongToken = Parcel.obtain();
        wrongToken.writeInterfaceToken("another.Interface");
        wrongToken.writeString("<request>bound</request>");
        Parcel reply = Parcel.obtain();
        binder.transact(1, wrongToken, reply, 0);
        try {
            // The refusal comes back inside the reply parcel, so readException rethrows it here as
            // a SecurityException.
            reply.readException();
            fail("a call with another token went through");
        } catch (SecurityException expected) {
        }
    }
}
