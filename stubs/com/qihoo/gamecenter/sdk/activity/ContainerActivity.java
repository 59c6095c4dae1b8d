/* Stand-in for the 360 game SDK's screens (not the SDK's code): an empty activity. */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
