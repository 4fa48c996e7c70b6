/*
 * Tests SplashActivity under Robolectric against a local HttpServer that plays the web service.
 * CheckVersion requests have their form body recorded and get a JSON object holding the version
 * field. Every other request under the prefix gets the distributors string. Both response fields
 * can be changed mid-test, and the helpers drive the main looper and AsyncTask's serial executor
 * so that background results have been applied before anything is asserted.
 */
package com.M2M.jashconsultancy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    private HttpServer server;
    /**
     * Volatile because the test thread writes these while the server's handler thread reads them.
     */
    private volatile String distributors = "[]", version = "4.2.1";
    /**
     * Appended by the handler thread and polled by idleUntil on the test thread, hence a
     * concurrent list.
     */
    private final List<String> checked = new CopyOnWriteArrayList<>();
    private SharedPreferences pref;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 takes any free port, so parallel runs don't collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Prefix matching sends every request under the service path here, whatever method name
        // follows.
        server.createContext("/MobileApp/mobileapp.asmx/", exchange -> {
            String body = distributors;
            if (exchange.getRequestURI().getPath().endsWith("/CheckVersion"))
            {
                // Keeps the raw form body, for example "Client_ID=J3", which
                // aNewerVersionOffersTheStorePage waits for.
                checked.add(new String(exchange.getRequestBody().readAllBytes()));
                body = "{\"Version\":\"" + version + "\"}";
            }
            // A length of 0 means a chunked response of any size; closing the exchange ends it.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body.getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        // Points CheckVersion's base URL at this server's actual port.
        System.setProperty("mobileapp.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/MobileApp/mobileapp.asmx");
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each round so
     * posted onPostExecute calls run; fails the test if the condition never holds.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    // AsyncTasks run one at a time, so this one finishes after those started before it.
    private static void finishEarlierTasks() throws InterruptedException
    {
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>()
        {
            protected Void doInBackground(Void... params)
            {
                return null;
            }
        }.execute();
        // FINISHED is set on the main thread only after onPostExecute, and earlier tasks posted
        // their results first, so their callbacks have run too.
        idleUntil(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static TextView name(SplashActivity activity)
    {
        return activity.findViewById(R.id.text);
    }

    @Test
    public void splashShowsStoredBrandingOrTheAppName()
    {
        // With the flag false, the test expects the default name and black text rather than stored
        // branding.
        pref.edit().putBoolean("api_call_JashConsultancy", false).apply();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Jash Consultancy", name(activity).getText().toString());
        assertEquals(Color.BLACK, name(activity).getCurrentTextColor());
        assertEquals("v 4.2.1", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        // Launching is expected to store the package name and set the api_call flag.
        assertEquals("com.M2M.jashconsultancy", pref.getString("PackageName", null));
        assertTrue(pref.getBoolean("api_call", false));

        // "#FF0000" parses to Color.RED, which is expected on both the name text and the status
        // bar.
        pref.edit().putString("CompanyName", "Acme").putString("BackColor", "#FF0000").apply();
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Acme", name(activity).getText().toString());
        assertEquals(Color.RED, name(activity).getCurrentTextColor());
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void brandingOfJ3IsStoredOnceAndABadBodyStoresNothing() throws Exception
    {
        // A lone object instead of an array is expected to store nothing and to leave the flag not
        // set to false.
        distributors = "{\"Client_ID\":\"J3\"}";
        Robolectric.buildActivity(SplashActivity.class).setup();
        finishEarlierTasks();
        assertNull(pref.getString("Client_ID", null));
        assertTrue(pref.getBoolean("api_call_JashConsultancy", true));

        // Only the second entry matches, and "j3" matches the requested J3 regardless of case; its
        // lowercase value is what gets stored.
        distributors = "[{\"Client_ID\":\"K7\",\"CompanyName\":\"Other\"},{\"Client_ID\":\"j3\",\"CompanyName\":\"Jäsh\","
                + "\"BackColor\":\"#0000FF\",\"FontColor\":\"#1\",\"HeaderColor\":\"#2\",\"NameColor\":\"#3\",\"CompanyLogo\":\"L\"}]";
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        finishEarlierTasks();
        assertFalse(pref.getBoolean("api_call_JashConsultancy", true));
        // Key and value pairs: HeaderColor is expected under TitleBarColor and NameColor under
        // LabelColor, while the other keys keep their names.
        String[] stored = {"Client_ID", "j3", "CompanyName", "Jäsh", "BackColor", "#0000FF", "FontColor", "#1",
                "TitleBarColor", "#2", "LabelColor", "#3", "CompanyLogo", "L"};
        for (int i = 0; i < stored.length; i += 2)
        {
            assertEquals(stored[i + 1], pref.getString(stored[i], null));
        }
        // "#0000FF" parses to Color.BLUE, so the freshly stored BackColor already colours the
        // name.
        assertEquals(Color.BLUE, name(activity).getCurrentTextColor());
    }

    @Test
    public void aNewerVersionOffersTheStorePage() throws Exception
    {
        pref.edit().putBoolean("api_call_JashConsultancy", false).putString("Client_ID", "J3").apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits until the server has seen the request, and then lets the task's onPostExecute run;
        // the server's 4.2.1 is expected to raise no dialog.
        idleUntil(() -> checked.contains("Client_ID=J3"));
        finishEarlierTasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A differing version must now bring up the update dialog.
        version = "4.3.0";
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the PackageName the splash stored at launch.
        assertEquals("market://details?id=com.M2M.jashconsultancy", store.getDataString());
    }
}
