package com.alsania.imshow;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.imshow.server.ImshowServer;
import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh server stand-in with utils.HTTP pointed at it, and the app's static state
 * (stored-preferences cache, registered screens, the shared toast) as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ImshowTestBase {
    protected ImshowServer server;
    protected Application app;
    protected String session;

    @Before
    public void startServer() throws Exception {
        server = new ImshowServer();
        utils.HTTP = server.url();
        utils.sp = null;
        PublicWay.activityList.clear();
        MyToast.cancel();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in at the server as WeChat code "code", and stores the session as the app does. */
    protected void loggedIn() throws Exception {
        JSONObject answer = call("/front/user/mem_wx_login", "code", "code");
        session = answer.getString("session");
        utils.setString(app, "session", session);
        utils.setString(app, "UserName", answer.getString("name"));
        utils.setString(app, "UserPhoto", answer.getString("photo"));
    }

    /** A POST to the server stand-in, straight from the test, with the session where there is one. */
    protected JSONObject call(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        if (session != null) {
            form.add("rd_session", session);
        }
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** A multipart POST with the file part base64Image, as the app uploads photos. */
    protected JSONObject upload(String path, byte[] image, String... params) throws Exception {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("base64Image", "card.png", RequestBody.create(MediaType.get("image/png"), image));
        form.addFormDataPart("rd_session", session);
        for (int i = 0; i < params.length; i += 2) {
            form.addFormDataPart(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** A small JPEG, as a camera or the album gives. */
    protected static byte[] photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(960, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Saves a card of others for the logged-in user; returns its id. */
    protected String saveCard(String name, String comp) throws Exception {
        return call("/front/card/saveCardForUser", "isMyCard", "false", "card.name", name, "card.title", "经理",
                "card.comp", comp, "card.mobile", "13800000000", "card.email", "a@b.cn", "card.addr", "上海",
                "card.web", "www.example.com", "card.tel", "021-1234", "card.other", "备注").getString("id");
    }

    /** Runs the main looper until the condition holds, as answers come back from the server. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("condition not reached");
    }

    /** The header and the footer of a MyRefreshListView are rows of its adapter too. */
    protected static void awaitRows(final ListView list, final int rows) throws Exception {
        await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() == rows + list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    /** Scrolls to the footer and lets scrolling go idle there, as a user asking for more does. */
    protected static void loadMore(ListView list) throws Exception {
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, 480, 800);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls to the top, drags the list down past its header and lets go. */
    protected static void pullDown(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 2000);
    }

    /** Drags the list down by distance pixels from where it is and lets go. */
    protected static void drag(ListView list, int distance) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, distance, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, distance, 0));
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    protected Intent awaitStarted(final Class<?> activity) throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** A MyToast with this text has been shown. MyToast reuses a live toast, so tests cancel it first. */
    protected static void awaitToast(final String text) throws Exception {
        await(() -> ShadowToast.showedCustomToast(text, R.id.toast_message));
        MyToast.cancel();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void assertShown(View view) {
        assertNotNull(view);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    protected static void assertStartsWith(String prefix, String value) {
        assertTrue(value, value.startsWith(prefix));
    }
}
