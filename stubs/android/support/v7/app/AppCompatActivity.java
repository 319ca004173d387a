// Stand-in for the support library's AppCompatActivity, which Maven Central doesn't serve:
// a framework Activity whose support action bar passes on to the framework's own action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        // Never null, unlike AppCompat's.
        return new ActionBar(getActionBar());
    }
}
