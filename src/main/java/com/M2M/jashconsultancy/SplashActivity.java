/*
 * Shows a splash screen whose status bar and title text take their colour and name from branding
 * kept in default shared preferences, while GetDistributorList refreshes that branding in the
 * background. onCreate initializes Fresco, sets api_call to true, starts GetDistributorList if the
 * branding has not been stored yet, builds the views and records the package name, then starts a
 * timer thread. That thread later starts CheckVersion with the stored Client_ID.
 */
package com.M2M.jashconsultancy;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.M2M.jashconsultancy.Webservice.GetDistributorList;
import com.facebook.drawee.backends.pipeline.Fresco;

import moneymanger.myproject.Webservice.CheckVersion;

public class SplashActivity extends AppCompatActivity
{
    ImageView img;
    /**
     * Static so GetDistributorList can recolour the title from its own callback; it holds
     * whichever view the latest onCreate found.
     */
    public static TextView text;
    public static Window window;
    RelativeLayout ll;
    LinearLayout BackLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Fresco.initialize(this);

        // pref is set before the timer thread starts, because that thread reads Client_ID from it.
        pref= PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putBoolean("api_call",true).apply();

        // fetch the distributor branding until it has been stored once
        if (pref.getBoolean("api_call_JashConsultancy",true))
        {
            new GetDistributorList(this).execute();
        }

        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window = this.getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(pref.getString("BackColor", "#000000")));
        }
        setContentView(R.layout.activity_splash);
        version=  findViewById(R.id.version);
        try {
            // If reading the app's own package info fails, the version label keeps the text from
            // the layout.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.version.setText("v "+pInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        pref.edit().putString("PackageName",getApplicationContext().getPackageName()).apply();
        ll=findViewById(R.id.ll);

        BackLayout=findViewById(R.id.BackLayout);
        BackLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        img=findViewById(R.id.img);

        text=findViewById(R.id.text);
        // The same key and black default as the status bar, so the name shows on the white
        // background.
        text.setTextColor(Color.parseColor(pref.getString("BackColor","#000000")));

        // An empty or missing CompanyName, as on a first launch before any branding is stored,
        // falls back to the app name.
        if(pref.getString("CompanyName","").length()>0)
        {
            text.setText(pref.getString("CompanyName",""));
        }
        else
        {
            text.setText(getString(R.string.app_name));
        }

        img.setImageResource(R.drawable.splash_logo);

        new Thread(new CountDownRunner()).start();
    }

    private PackageInfo pInfo;
    private TextView version;




    SharedPreferences pref;

    // waits about two seconds, then starts the version check
    class CountDownRunner implements Runnable
    {
        @SuppressLint("NewApi")
        public void run()
        {
            // Four sleeps of 500 ms each, with the check fired after the last one (j == 3), which
            // gives the 2000 ms delay.
            for(int j=0;j<4;j++)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                if( j== 3)
                {
                    // Passes the Client_ID stored by GetDistributorList, or an empty string if
                    // none has been stored yet.
                    new CheckVersion(SplashActivity.this).execute(pref.getString("Client_ID", ""));
                }

            }
        }//End of Inner Method
    }
}
