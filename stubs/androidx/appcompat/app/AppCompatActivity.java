// Stand-in for appcompat's AppCompatActivity, which can't be built here: a plain Activity.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity
{
}
