// Stand-in for the app SDK's app.core.men.MainApplication (not served here): the Application that
// MyApp extends. No service stands behind it, so the app key goes nowhere.
package app.core.men;

import android.app.Application;

public class MainApplication extends Application {
  public static void classNameLength(String appKey) {
  }
}
