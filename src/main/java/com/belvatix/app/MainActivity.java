package com.belvatix.app;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

  /** The name of the component that the app's JavaScript registers. */
  @Override
  protected String getMainComponentName() {
    return "main";
  }
}
