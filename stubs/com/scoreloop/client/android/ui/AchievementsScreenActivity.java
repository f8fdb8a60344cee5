/* Stand-in for the game server and sign-in service, which cannot be had here: the server's achievements screen, a plain activity. */
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class AchievementsScreenActivity extends Activity {
}
