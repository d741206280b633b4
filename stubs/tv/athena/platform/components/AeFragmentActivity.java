// Stand-in for the platform SDK's AeFragmentActivity, which no registry here serves: a plain FragmentActivity.
package tv.athena.platform.components;

import android.support.v4.app.FragmentActivity;

public class AeFragmentActivity extends FragmentActivity {
}
