/*
 * Runs ApiClient against the local AccountServer, which startServer starts and resets before each
 * test; its URL goes into the static ApiClient.baseUrl. Most requests answer through Handler h:
 * call clears got, runs the request, idles the main looper and expects exactly one message, whose
 * arg1 is the result code, arg2 a further code and obj the reply. register chains sendVerify and
 * register with the code the server recorded, and the tests cover login, password reset,
 * third-party binding, profile upload, feedback, version check and the error codes. getFirmware
 * and getWatchfaceList take an OkHttp Callback instead, so body waits for their reply on a queue,
 * and downloadFile reports through h without going through call.
 */
package com.dorlebex.hitfitpro.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingManager;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.server.AccountServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** The account client against the replacement account server (stubs/.../server/AccountServer). */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * One shared client; each test points it at the server through the static baseUrl, not through
     * this field.
     */
    private final ApiClient api = ApiClient.getInstance();
    private final List<Message> got = new ArrayList<>();
    /**
     * Each message is copied before it is kept, because the looper recycles the original once
     * handleMessage returns and its fields would then be cleared.
     */
    private final Handler h = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            got.add(copy);
        }
    };

    @Before
    public void startServer() throws IOException {
        // baseUrl is static, so it stays set for later tests; the failure test changes it and
        // restores it in a finally block.
        ApiClient.baseUrl = AccountServer.start();
        AccountServer.reset();
    }

    /** Runs one request (ApiClient answers through the handler) and returns the reply message. */
    private Message call(Runnable request) {
        // Cleared so the count covers only this request's replies.
        got.clear();
        request.run();
        // Idles the main looper so a reply message posted to h is handled before the count is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("one reply", 1, got.size());
        return got.get(0);
    }

    private void register(String email, String password) {
        // The reply to sendVerify is not checked; the code it makes the server store is what
        // register needs next.
        call(() -> api.sendVerify(email, h, 2));
        assertEquals(0, call(() -> api.register(email, password, AccountServer.getVerifyCode(email), h, 3)).arg1);
    }

    /**
     * Returns a code that differs from the given one: 1111 for 0000, otherwise 0000, so a
     * wrong-code case can never match by chance.
     */
    private static String otherCode(String code) {
        return "0000".equals(code) ? "1111" : "0000";
    }

    @Test
    public void loginGivesTokenAndProfileOnlyForTheRightPassword() throws Exception {
        register("bob@mail.test", "secret");
        // The address is typed with capitals it was not registered with and still logs in; the
        // reply carries the lower-case address.
        Message ok = call(() -> api.login("Bob@Mail.test", "secret", 0, "", h, 4));
        assertEquals(0, ok.arg1);
        assertEquals(2, ok.arg2);
        JSONObject reply = (JSONObject) ok.obj;
        assertEquals("bob@mail.test", reply.getString("Email"));
        assertTrue(reply.getString("Login_token").length() > 8);

        // The password differs only in case, and the login is refused with code 2.
        Message bad = call(() -> api.login("bob@mail.test", "Secret", 0, "", h, 4));
        assertEquals(2, bad.arg1);
        assertEquals(1, bad.arg2);
    }

    @Test
    public void resetPasswordReplacesTheOldOne() {
        register("cid@mail.test", "old-pass");
        call(() -> api.sendVerify("cid@mail.test", h, 2));
        String code = AccountServer.getVerifyCode("cid@mail.test");
        // A fresh code is requested first, since the one used at registration came from an earlier
        // sendVerify.
        assertEquals(0, call(() -> api.resetPassword("cid@mail.test", "new-pass", code, h, 5)).arg1);
        // The old password is refused with 2 and the new one accepted, so the reset replaced it
        // rather than adding one.
        assertEquals(2, call(() -> api.login("cid@mail.test", "old-pass", 0, "", h, 4)).arg1);
        assertEquals(0, call(() -> api.login("cid@mail.test", "new-pass", 0, "", h, 4)).arg1);
    }

    @Test
    public void bindingLetsTheThirdPartyTokenLogIn() throws Exception {
        register("dan@mail.test", "pw");
        register("eve@mail.test", "pw");
        // The login reply's obj carries the token that bindAccount needs.
        String token = ((JSONObject) call(() -> api.login("dan@mail.test", "pw", 0, "", h, 4)).obj).getString("Login_token");
        // Binds third-party id g-dan, type 1, to the first account; login then accepts that id
        // with empty email and password.
        assertEquals(0, call(() -> api.bindAccount(token, "", "", 1, "g-dan", h, 7)).arg1);
        Message in = call(() -> api.login("", "", 1, "g-dan", h, 6));
        assertEquals(0, in.arg1);
        assertEquals("dan@mail.test", ((JSONObject) in.obj).getString("Email"));

        String eve = ((JSONObject) call(() -> api.login("eve@mail.test", "pw", 0, "", h, 4)).obj).getString("Login_token");
        assertEquals(2, call(() -> api.bindAccount(eve, "", "", 1, "g-dan", h, 7)).arg1);  // bound to dan
        // A token the server never issued gives code 1.
        assertEquals(1, call(() -> api.bindAccount("stale", "", "", 1, "g-x", h, 7)).arg1);
    }

    @Test
    public void updateUserInfoSendsTheStoredProfile() throws Exception {
        register("fay@mail.test", "pw");
        // parseLoginResult stores the logged-in profile locally, which updateUserInfo then reads
        // and sends.
        LoginManager.getInstance().parseLoginResult(call(() -> api.login("fay@mail.test", "pw", 0, "", h, 4)));
        UserInfo user = HealthDbManager.getInstance().loadCurrentUser();
        user.setHeight(182);
        user.setLastName("Lee");
        HealthDbManager.getInstance().saveUser(user);

        assertEquals(0, call(() -> api.updateUserInfo(h, 8)).arg1);
        // The server's stored copy shows the height and last name changed after login, so the
        // stored profile was sent, not the one from the server.
        JSONObject profile = new JSONObject(AccountServer.getUserInfo("fay@mail.test"));
        assertEquals(182, profile.getInt("Height"));
        assertEquals("Lee", profile.getString("Last_name"));
    }

    @Test
    public void feedbackAndVersionCheck() throws Exception {
        // The description holds & and =, and the server keeps it unchanged.
        assertEquals(0, call(() -> api.sendFeedback("Gil@Mail.test", "strap & clasp = loose", h, 9)).arg1);
        JSONObject kept = new JSONObject(AccountServer.getFeedback().get(0));
        assertEquals("strap & clasp = loose", kept.getString("Description"));
        // A description of only a space is refused with code 1.
        assertEquals(1, call(() -> api.sendFeedback("gil@mail.test", " ", h, 9)).arg1);

        assertEquals(1, call(() -> api.checkVersion(h, 10)).arg1);    // no version published
        AccountServer.setMinAppVersion("2.3.1");
        Message version = call(() -> api.checkVersion(h, 10));
        assertEquals(0, version.arg1);
        // On success obj holds the published version string.
        assertEquals("2.3.1", version.obj);
    }

    @Test
    public void failedRequestStillAnswersTheHandler() {
        ApiClient.baseUrl = AccountServer.getUrl().replace(AccountServer.PATH, "/missing");   // 404
        try {
            Message failed = call(() -> api.sendFeedback("gil@mail.test", "loose strap", h, 9));
            // The message still carries the request code the caller passed, with arg1 -1 for the
            // failure.
            assertEquals(9, failed.what);
            assertEquals(-1, failed.arg1);
            assertTrue(AccountServer.getFeedback().isEmpty());
        } finally {
            // Restored even when an assertion fails, since baseUrl is static and later tests use
            // it.
            ApiClient.baseUrl = AccountServer.getUrl();
        }
    }

    /** An OkHttp callback that hands the reply body over to the test thread. */
    private static String body(java.util.function.Consumer<Callback> request) throws Exception {
        // Capacity one is enough: each call gets one callback, either failure or response.
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        request.accept(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is passed on as text, so the caller's JSON parsing fails with the
                // error in view.
                bodies.add("failed " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                bodies.add(response.body().string());
            }
        });
        // Waits at most five seconds for the callback; a null result means neither callback came.
        String body = bodies.poll(5, TimeUnit.SECONDS);
        if (body == null) {
            fail("no reply");
        }
        return body;
    }

    @Test
    public void firmwareAndWatchFaceListsForTheBoundBand() throws Exception {
        // Firmware is published under the band's model name and watch faces under their own key.
        AccountServer.putFirmware("DW_026P_A1", "{\"version\":\"1.0.9\",\"url\":\"fw.bin\"}");
        AccountServer.putWatchFaces("019Gt", "{\"hot\":[],\"config\":{\"w\":240}}");
        HealthDbManager db = HealthDbManager.getInstance();
        BindingRecord band = new BindingRecord();
        band.setDeviceId("AA:BB:CC:00:11:22");
        band.setUserId(db.getCurrentUserId());
        band.setDeviceName("DW_026P_A1-7F3C");
        band.setDeviceModel("DW_026P_A1");
        // Made the only active device, after resetActiveDevice clears any other active flag.
        band.setActive(true);
        db.resetActiveDevice();
        db.saveDevice(band);
        // Saving the binding changes the band's mode, so the old mode is kept to restore in the
        // finally block.
        int mode = WearableBleManager.getInstance().getMode();    // the binding sets the band's mode
        try {
            // Reloaded so BindingInfo sees the new band before getFirmware builds its request.
            BindingInfo.getInstance().reloadBindingInfo();
            JSONObject firmware = new JSONObject(body(api::getFirmware));
            assertEquals(0, firmware.getInt("code"));
            assertEquals("1.0.9", firmware.getJSONObject("data").getString("version"));
        } finally {
            // Deletes the band, reloads and restores the mode even when a check fails, so the
            // watch-face part starts from no binding.
            db.deleteAllDevices();
            BindingInfo.getInstance().reloadBindingInfo();
            WearableBleManager.getInstance().setMode(mode);
        }

        // This binding, not a saved record, decides which watch-face list is fetched.
        DeviceBindingManager.getInstance().bind(HitFitApplication.getInstance(), "019G-4A2B", "AA:BB");
        JSONObject faces = new JSONObject(body(api::getWatchfaceList));
        assertEquals(0, faces.getInt("code"));
        assertEquals(240, faces.getJSONObject("data").getJSONObject("config").getInt("w"));
    }

    @Test
    public void downloadFileSavesTheServedFile() throws Exception {
        // Ten characters repeated 300 times gives 3000 bytes, so the download is more than a few
        // bytes.
        byte[] content = "EPO-block;".repeat(300).getBytes();
        AccountServer.putFile("gps.dat", content);
        File target = new File(HitFitApplication.getInstance().getFilesDir(), "agps/gps.dat");
        // Called directly rather than through call, since the result comes back to h after the
        // looper is idled.
        ApiClient.downloadFile(AccountServer.getFileUrl("gps.dat"), target.getAbsolutePath(), h);
        ShadowLooper.idleMainLooper();
        // got is empty before this, as JUnit makes a new test instance for each test, so the first
        // message is the download result, with 1 for success.
        assertEquals(1, got.get(0).arg1);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void registerWithTheMailedCodeAndTheErrorCodes() {
        // The same malformed address gets code 2 from checkEmail but code 1 from sendVerify.
        assertEquals(2, call(() -> api.checkEmail("not-an-address", h, 1)).arg1);
        assertEquals(1, call(() -> api.sendVerify("not-an-address", h, 2)).arg1);
        assertEquals(3, call(() -> api.register("hal@mail.test", "pw", "1234", h, 3)).arg1);   // no code sent

        // Mixed-case address not yet registered is reported free with 0.
        assertEquals(0, call(() -> api.checkEmail("Hal@Mail.test", h, 1)).arg1);             // free
        assertEquals(0, call(() -> api.sendVerify("Hal@Mail.test", h, 2)).arg1);
        // The server keeps the code under the lower-case address.
        String code = AccountServer.getVerifyCode("hal@mail.test");
        Message wrong = call(() -> api.register("hal@mail.test", "pw", otherCode(code), h, 3));
        // A wrong code gives arg1 2 and arg2 1, as a wrong password at login does.
        assertEquals(2, wrong.arg1);
        assertEquals(1, wrong.arg2);
        assertEquals(0, call(() -> api.register("hal@mail.test", "pw", code, h, 3)).arg1);
        assertEquals(1, call(() -> api.register("hal@mail.test", "pw", code, h, 3)).arg1);      // registered
        // Once registered, the address is no longer free: checkEmail now gives 1.
        assertEquals(1, call(() -> api.checkEmail("hal@mail.test", h, 1)).arg1);

        // An unknown account gives 1, unlike a wrong password, which gives 2.
        assertEquals(1, call(() -> api.login("nobody@mail.test", "pw", 0, "", h, 4)).arg1);
        assertEquals(4, call(() -> api.login("", "", 2, "", h, 6)).arg1);                      // no token
        // Resetting the password of an unknown account gives 1.
        assertEquals(1, call(() -> api.resetPassword("nobody@mail.test", "pw", "1234", h, 5)).arg1);
        call(() -> api.sendVerify("hal@mail.test", h, 2));
        String reset = AccountServer.getVerifyCode("hal@mail.test");
        // A wrong reset code gives 2, with the real code just issued.
        assertEquals(2, call(() -> api.resetPassword("hal@mail.test", "pw2", otherCode(reset), h, 5)).arg1);

        // A request sent with a key the server does not accept gives code 9.
        assertEquals(9, call(() -> api.sendRequest("version", "{}", ApiClient.baseUrl, "bad-key", h, 10)).arg1);
    }
}
