package com.brinodex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import backend.Store;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.NetWorkManager;
import com.brinodex.app.network.RetrofitManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/** Gives each test a fresh replacement server, points the app at it, and waits for replies. */
public final class AppTestSupport {

    private static BackendServer server;
    private static Application startedFor;

    private AppTestSupport() {
    }

    /**
     * The server of the running test. Each test has a new Application, so a new test gets a new server;
     * the app's statics that outlive an Application on the JVM (one Application per process on a device)
     * are pointed at the new one.
     */
    public static synchronized BackendServer server() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != startedFor) {
            if (server != null) {
                server.stop();
            }
            server = BackendServer.start();
            System.setProperty("api.base.url", server.baseUrl());
            setStatic(RetrofitManager.class, "retrofit", null);
            setStatic(NetWorkManager.class, "tokenManager", new TokenManager(app));
            setStatic(FileProvider.class, "sCache", new HashMap<>());
            startedFor = app;
        }
        return server;
    }

    /**
     * From now on in this test, requests whose path ends in path get body as the server's reply: for replies a real
     * server may give but the replacement server's state never leads to (a JSON null list, say).
     */
    public static void answer(String path, String body) {
        Retrofit real = RetrofitManager.getRetrofit();
        OkHttpClient client = ((OkHttpClient) real.callFactory()).newBuilder().addInterceptor(chain ->
                !chain.request().url().encodedPath().endsWith(path) ? chain.proceed(chain.request())
                        : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                        .message("OK").body(ResponseBody.create(MediaType.parse("application/json"), body)).build())
                .build();
        setStatic(RetrofitManager.class, "retrofit", real.newBuilder().client(client).build());
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds and no request is in flight (the server answers on
     * other threads, and a screen may ask twice, so a late answer must not land after the test goes on).
     */
    public static void waitFor(BooleanSupplier condition) {
        Dispatcher requests = ((OkHttpClient) RetrofitManager.getRetrofit().callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            boolean quiet = requests.runningCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet && requests.runningCallsCount() == 0 && condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that from started last, which must be a cls, set up. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Picks this row, e.g. "中国香港 (+852)", in the screen's country-code picker. */
    public static void pickCountry(Activity a, String row) {
        a.findViewById(R.id.country_code_text).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.country_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int i = 0;
        while (!list.getAdapter().getItem(i).toString().equals(row)) i++;
        list.performItemClick(null, i, i);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A request to the server from outside the screens under test (another user, say); returns the body. */
    public static String call(String method, String path, String token, String json) {
        try {
            Request request = new Request.Builder().url(server.baseUrl() + path).header("Authorization", token)
                    .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json))
                    .build();
            return new OkHttpClient().newCall(request).execute().body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A PNG uploaded to the server by the user of token, by the absolute URL the server serves it at. */
    public static String servedImage(String token) {
        try {
            RequestBody png = RequestBody.create(MediaType.parse("image/png"),
                    Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher_foreground.png")));
            Request request = new Request.Builder().url(server.baseUrl() + "app/discussion/upload-image")
                    .header("Authorization", token).post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("file", "face.png", png).build()).build();
            String body = new OkHttpClient().newCall(request).execute().body().string();
            return server.baseUrl() + body.replaceAll("(?s).*\"imageUrl\":\"/([^\"]+)\".*", "$1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Binds the list's item at position to holder, as scrolling does when it recycles the holder's row. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void rebind(RecyclerView list, RecyclerView.ViewHolder holder, int position) {
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, position);
    }

    /** Runs the main looper until the image load that Glide holds for this view, if any, has ended. */
    public static void waitForImage(ImageView view) {
        com.bumptech.glide.request.Request load = new DrawableImageViewTarget(view).getRequest();
        waitFor(() -> load == null || !load.isRunning());
    }

    public static Store.Discussion postDiscussion(String token, String content) {
        call("POST", "app/discussion/add", token, "{\"agencyId\":1,\"content\":\"" + content + "\"}");
        for (Store.Discussion d : server.store().discussions()) if (d.content.equals(content)) return d;
        throw new AssertionError("not posted: " + content);
    }
}
