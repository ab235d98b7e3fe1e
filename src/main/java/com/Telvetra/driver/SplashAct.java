package com.Telvetra.driver;

import android.app.Activity;

/**
 * The splash screen's type, which the location prompts check for; it is not started.
 */
public class SplashAct extends Activity {
}
