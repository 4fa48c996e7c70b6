/*
 * Posts to the distributor-list web method in the background, reads the whole reply as UTF-8 text
 * and, on the UI thread, parses it as a JSON array. For the entry whose Client_ID equals J3
 * ignoring case, it recolours the splash title and stores the branding fields in default shared
 * preferences. It also sets api_call_JashConsultancy to false, so later launches skip the request.
 */
package com.M2M.jashconsultancy.Webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.M2M.jashconsultancy.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDistributorList extends AsyncTask<String, Void, String>
{
    private InputStream in = null;
    private String response;
    private JSONArray jaray;
    private HttpResponse res;
    private  Context c;
    public GetDistributorList(Context context)
    {
        this.c = context;
    }

    @Override
    protected String doInBackground(String... params)
    {
        HttpClient client = new DefaultHttpClient();
        // The base URL is the mobileapp.url system property if set, else the built-in default,
        // with the method name appended.
        HttpPost post = new HttpPost(System.getProperty("mobileapp.url", "https://api.example/MobileApp/mobileapp.asmx") + "/GetDistributorList");
        try
        {
            res = client.execute(post);
        }
        catch (Exception e)
        {
            Log.e("Fail","GetDistributorList "+e.toString());
        }
        try
        {
            in = res.getEntity().getContent();
            // Lines are joined with no separator, which leaves JSON intact because newlines in it
            // are only whitespace.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
            in.close();
            response = sb.toString();
            System.err.println(response);
        }
        catch(Exception e)
        {
            Log.e("Error Converting Result","GetDistributorList "+e.toString());
        }
        finally
        {
            // Runs whether reading succeeded or failed, so the client's connections are always
            // released.
            client.getConnectionManager().shutdown();
        }
        // The result is passed on through the response field rather than through this return
        // value.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try
        {
            SharedPreferences.Editor editor;
            // A null or malformed response throws here and is caught below, leaving the stored
            // branding and the flag unchanged, so the next launch asks again.
            jaray=new JSONArray(response);

            for(int i=0;i<jaray.length();i++)
            {
                JSONObject json_data=jaray.optJSONObject(i);
                // getString throws if Client_ID is missing, which ends the loop through the catch
                // block.
                if(json_data.getString("Client_ID").equalsIgnoreCase("J3"))
                {
                    // Recolours the visible title at once; the stored BackColor only takes effect
                    // in the next onCreate.
                    SplashActivity.text.setTextColor(Color.parseColor(json_data.optString("BackColor")));

                    editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
                    editor.putString("Client_ID",json_data.optString("Client_ID"));
                    editor.putString("CompanyName",json_data.optString("CompanyName"));
                    editor.putString("BackColor",json_data.optString("BackColor"));
                    editor.putString("FontColor",json_data.optString("FontColor"));
                    // The server's HeaderColor and NameColor are stored under other keys,
                    // TitleBarColor and LabelColor.
                    editor.putString("TitleBarColor",json_data.optString("HeaderColor"));
                    editor.putString("LabelColor", json_data.optString("NameColor"));
                    editor.putString("CompanyLogo",json_data.optString("CompanyLogo"));
                    // Written in the same edit as the branding, so the flag is turned off only
                    // together with it.
                    editor.putBoolean("api_call_JashConsultancy",false);
                    editor.apply();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("Error parssing Result","GetDistributorList "+e.toString());
        }
     }
}
