/*
 * Fetches the current app version for one client ID on a background thread and, back on the main
 * thread, offers an update when it differs from the installed version name. doInBackground returns
 * the raw response body, or null when the request fails, and onPostExecute compares that body with
 * the installed version.
 */
package moneymanger.myproject.Webservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.M2M.jashconsultancy.BuildConfig;

import java.util.Collections;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the service for the current version of the given client's app. When it differs from the
 * installed one, the user is offered the store page of the stored PackageName.
 */
public class CheckVersion extends AsyncTask<String, Void, String>
{
    /**
     * Held for the task's lifetime and used from onPostExecute, so it must be able to host a
     * dialog and start activities.
     */
    private Context c;
    public CheckVersion(Context context)
    {
        this.c = context;
    }

    @Override
    protected String doInBackground(String... params)
    {
        HttpClient client = new DefaultHttpClient();
        // The base URL is read on every run, so setting the mobileapp.url system property before
        // execute redirects the request; the tests point it at a local server.
        HttpPost post = new HttpPost(System.getProperty("mobileapp.url", "https://api.example/MobileApp/mobileapp.asmx") + "/CheckVersion");
        try
        {
            // params[0] is required; calling execute with no arguments throws here, is logged, and
            // yields null.
            post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("Client_ID", params[0]))));
            // The body is read fully into a string before the finally block shuts the connection
            // manager down.
            return EntityUtils.toString(client.execute(post).getEntity());
        }
        catch (Exception e)
        {
            Log.e("Fail","CheckVersion "+e.toString());
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
        // The null result makes the JSONObject constructor in onPostExecute throw, so failures end
        // as a log entry.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try
        {
            // The body must be a JSON object with the current Version; anything else is only logged.
            if (!new JSONObject(result).getString("Version").equals(BuildConfig.VERSION_NAME))
            {
                // Any difference triggers the dialog, not only a higher version: a reply of
                // "4.3.0" against an installed "4.2.1" shows it. PackageName is read when the
                // button is clicked, and an unset value leaves the id empty.
                new AlertDialog.Builder(c)
                        .setMessage("A newer version of the app is available.")
                        .setPositiveButton("Update", (dialog, which) -> c.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + PreferenceManager.getDefaultSharedPreferences(c).getString("PackageName", "")))))
                        .show();
            }
        }
        catch (Exception e)
        {
            Log.e("Error parssing Result","CheckVersion "+e.toString());
        }
    }
}
