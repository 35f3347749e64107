package com.dalnelin.driver;

import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.soloader.SoLoader;

public class MainActivity extends ReactActivity {
  private static final String EXTRA_BACKGROUND = "EXTRA_BACKGROUND";

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "DalnelinDriver";
  }

  /**
   * Returns the default instance of the {@link ReactActivityDelegate}.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return super.createReactActivityDelegate();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These flags let the activity turn the screen on and show over the lock screen, so bringing
    // it to front also works on a locked device.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    // If the launch intent sets EXTRA_BACKGROUND to true, the task goes back right after creation;
    // a missing extra means it stays in the foreground.
    boolean start_in_background = getIntent().getBooleanExtra(EXTRA_BACKGROUND, false);
    if (start_in_background) {
      moveTaskToBack(true);
    }
    SoLoader.init(this, false);
  }
}
