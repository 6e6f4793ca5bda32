package com.renvetra.cardreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvetra.cardreader.activities.HomeActivity;
import com.renvetra.cardreader.activities.LoginActivity;
import com.renvetra.cardreader.objects.BussinessCard;
import com.renvetra.cardreader.utilities.UserData;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app's jobs against a server on the port that the base URL settings name. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    static final String CARDS = "[{\"id\":1,\"title\":\"Ann Lee\",\"job_title\":\"CTO\","
            + "\"title_company\":\"Acme\",\"path_card\":\"a.png\",\"path_vcf\":\"a.vcf\"}]";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start(8000);
        app.getContentResolver()
                .acquireContentProviderClient("com.renvetra.cardreader.com.squareup.picasso").close();
        answers.put("/api/businesscard/list", new MockResponse().setBody(CARDS));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private long count(String path) {
        return requests.stream().filter(r -> r.getPath().equals(path)).count();
    }

    private RecordedRequest last(String path) {
        return requests.stream().filter(r -> r.getPath().equals(path)).reduce((a, b) -> b).get();
    }

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Starts the app with a cached token, as after a login, and opens Home with its cards. */
    private HomeActivity home() throws Exception {
        prefs.edit().putString("token", "t1").commit();
        assertTrue(login().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        RecyclerView cards = home.findViewById(R.id.cards);
        waitFor(() -> cards.getChildCount() == 1);
        return home;
    }

    private void submit(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void loginScreenShowsVersion() {
        assertEquals("0.7.0", ((TextView) login().findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void emptyFieldShowsErrorAndSendsNothing() {
        LoginActivity activity = login();
        String empty = app.getString(R.string.field_empty);
        submit(activity, "", "pw");
        assertEquals(empty, ((EditText) activity.findViewById(R.id.username)).getError());
        submit(activity, "ann@acme.com", "");
        assertEquals(empty, ((EditText) activity.findViewById(R.id.password)).getError());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void loginCachesUserAndOpensHome() throws Exception {
        answers.put("/api/v1/user/login", new MockResponse()
                .setBody("{\"data\":{\"id\":3,\"username\":\"ann\"},\"token\":\"t9\"}"));
        LoginActivity activity = login();
        submit(activity, "ann@acme.com", "pw");
        waitFor(activity::isFinishing);

        RecordedRequest request = last("/api/v1/user/login");
        assertEquals("email=ann%40acme.com&password=pw", request.getBody().readUtf8());
        assertEquals("t9", prefs.getString("token", null));
        assertTrue(prefs.getString("employee", "").contains("\"username\":\"ann\""));
        Intent next = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(HomeActivity.class, next).setup();
        waitFor(() -> count("/api/businesscard/list") == 1);
        assertEquals("Bearer t9", last("/api/businesscard/list").getHeader("Authorization"));
    }

    @Test
    public void failedLoginBringsTheButtonBack() throws Exception {
        LoginActivity activity = login();
        answers.put("/api/v1/user/login", new MockResponse().setResponseCode(401));
        submit(activity, "ann@acme.com", "bad");
        waitFor(() -> activity.findViewById(R.id.login).isShown());
        answers.put("/api/v1/user/login",
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        submit(activity, "ann@acme.com", "bad");
        waitFor(() -> activity.findViewById(R.id.login).isShown());
        assertFalse(activity.isFinishing());
        assertNull(prefs.getString("token", null));
    }

    @Test
    public void userDataCacheRules() {
        UserData data = new UserData();
        data.token = "";
        assertFalse(data.cacheData(app));
        assertFalse(data.loadCachedData(app));
        data.token = "t1";
        assertTrue(data.cacheData(app));
        data.clearCachedData(app);
        assertFalse(new UserData().loadCachedData(app));
    }

    @Test
    public void homeListsCardsWithRoundThumbnails() throws Exception {
        RecyclerView cards = home().findViewById(R.id.cards);
        TextView name = cards.getChildAt(0).findViewById(R.id.name);
        TextView job = cards.getChildAt(0).findViewById(R.id.job);
        TextView company = cards.getChildAt(0).findViewById(R.id.company);
        assertEquals("Ann Lee/CTO/Acme", name.getText() + "/" + job.getText() + "/" + company.getText());
        android.widget.ImageView image = cards.getChildAt(0).findViewById(R.id.card);
        assertTrue(image.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals("Bearer t1", last("/api/businesscard/list").getHeader("Authorization"));
    }

    @Test
    public void tappingCardOpensItsVCard() throws Exception {
        HomeActivity home = home();
        ((RecyclerView) home.findViewById(R.id.cards)).getChildAt(0).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8000/storage/a.vcf", view.getDataString());
    }

    private Dialog pickPhoto(HomeActivity home) throws Exception {
        home.findViewById(R.id.upload).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File photo = File.createTempFile("card", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        return loading;
    }

    @Test
    public void uploadSendsPhotoAndReloadsList() throws Exception {
        answers.put("/api/v1/businesscard/postImage", new MockResponse().setBody("{}"));
        Dialog loading = pickPhoto(home());
        waitFor(() -> count("/api/businesscard/list") == 2);
        String body = last("/api/v1/businesscard/postImage").getBody().readUtf8();
        assertTrue(body, body.matches("(?s).*name=\"file\"; filename=\"card.*\\.jpg\".*\u0001\u0002\u0003.*"));
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void cancelHidesDialogAndCancelsUpload() throws Exception {
        answers.put("/api/v1/businesscard/postImage",
                new MockResponse().setBody("{}").setHeadersDelay(1, java.util.concurrent.TimeUnit.SECONDS));
        Dialog loading = pickPhoto(home());
        waitFor(() -> count("/api/v1/businesscard/postImage") == 1);
        loading.findViewById(R.id.btnCancel).performClick();
        assertFalse(loading.isShowing());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("/api/businesscard/list"));
    }

    @Test
    public void logoutClearsCacheAndShowsLogin() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.logout).performClick();
        assertTrue(home.isFinishing());
        assertNull(prefs.getString("token", null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> count("/api/v1/user/logout") == 1);
        assertEquals("token=t1", last("/api/v1/user/logout").getBody().readUtf8());
        assertFalse(login().isFinishing());
    }

    @Test
    public void cardSurvivesParcel() {
        String json = "{\"id\":1,\"company_id\":2,\"title\":\"a\",\"title_company\":\"b\",\"department\":\"c\","
                + "\"job_title\":\"d\",\"website\":\"e\",\"email\":\"f\",\"phone\":\"g\",\"mobile_phone\":\"h\","
                + "\"address\":\"i\",\"note\":\"j\",\"path_card\":\"k\",\"path_vcf\":\"l\"}";
        Gson gson = new Gson();
        Parcel parcel = Parcel.obtain();
        gson.fromJson(json, BussinessCard.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(json, gson.toJson(BussinessCard.CREATOR.createFromParcel(parcel)));
    }
}
