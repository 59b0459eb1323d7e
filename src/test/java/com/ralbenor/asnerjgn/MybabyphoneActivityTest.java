/*
 * Drives MybabyphoneActivity under Robolectric without a device. Each test takes the activity
 * through the shared controller, sends synthetic touches at the window centres of keypad image
 * views, and advances the main looper by set amounts so posted work runs. It then checks the dial
 * line, sound pool plays, vibration, ad views and lifecycle state. The private fields soundPool,
 * adView, keyboards, afd and player are read by reflection by name, so renaming them in the
 * activity fails these tests only at run time. The ad stubs shape the results: AdMob always fails
 * on a later looper turn, and AdHub always succeeds at once.
 */
package com.ralbenor.asnerjgn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MybabyphoneActivityTest {
  /**
   * JUnit makes a new test instance per method, so each test gets a fresh controller and decides
   * how far to drive it: full setup, or only create.
   */
  private final ActivityController<MybabyphoneActivity> controller =
      Robolectric.buildActivity(MybabyphoneActivity.class);

  private MybabyphoneActivity activity;

  /**
   * setup runs create through resume and makes the window visible; idle(0) then runs tasks already
   * due on the main looper without moving its clock, such as the AdMob stub's posted failure.
   */
  private void start() {
    activity = controller.setup().get();
    idle(0);
  }

  /**
   * Moves the main looper's clock forward by millis and runs every task due by then; tests use it
   * to reach delayed posts such as the random call's ring.
   */
  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * A one-pointer event with down time 0 and no meta state; x and y are window coordinates,
   * matching what centre returns.
   */
  private static MotionEvent at(int action, float x, float y) {
    return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
  }

  /**
   * Window centre of key index key: a view at window position (40, 200) sized 100 by 80 gives (90,
   * 240). This is only meaningful after layout, since before it width and height are 0.
   */
  private float[] centre(int key) {
    View view = key(key);
    int[] xy = new int[2];
    view.getLocationInWindow(xy);
    return new float[] { xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f };
  }

  /**
   * The assertion also checks that the activity claims the down event by returning true.
   */
  private void tap(int key) {
    float[] c = centre(key);
    assertTrue(activity.onTouchEvent(at(MotionEvent.ACTION_DOWN, c[0], c[1])));
  }

  /**
   * Key indexes 0 to 14 map to ids counted from R.id.imageView0, so they rely on those generated
   * ids being consecutive.
   */
  private ImageView key(int key) {
    return activity.findViewById(R.id.imageView0 + key);
  }

  private String dialLine() {
    return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
  }

  private SoundPool sounds() {
    return ReflectionHelpers.getField(activity, "soundPool");
  }

  private AdView adMob() {
    return ReflectionHelpers.getField(activity, "adView");
  }

  @Test
  public void startShowsTheFreeVersion() {
    start();
    assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
    assertTrue(activity.findViewById(R.id.bg).getBackground() instanceof BitmapDrawable);
    // All 15 keys must carry decoded bitmaps, not just placeholders.
    for (int i = 0; i < 15; i++)
      assertNotNull(((BitmapDrawable) key(i).getDrawable()).getBitmap());
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView).getVisibility());
    assertTrue(adMob().getParent() instanceof View);
    assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    assertTrue((activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
  }

  @Test
  @Config(qualifiers = "xlarge")
  public void largeScreensGetBigText() {
    start();
    // getTextSize is in pixels, so 48 is what the xlarge layout yields at Robolectric's default
    // density.
    assertEquals(48f, ((TextView) activity.findViewById(R.id.textView)).getTextSize(), 0.01f);
    assertEquals(100, activity.findViewById(R.id.textLayout).getLayoutParams().height);
  }

  @Test
  public void dialKeySoundsVibratesAnimatesAndAppends() {
    start();
    // Index i dials the sign shown on that key: index 4 gives "5", index 2 gives "3", index 11
    // gives "#".
    tap(4);
    assertEquals("5", dialLine());
    assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.p4));
    assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Vibrator.class)).getMilliseconds());
    assertNotNull(key(4).getAnimation());
    // After a second the keys list is checked only for its size, one entry per key.
    idle(1000);
    assertEquals(15, ((List<?>) ReflectionHelpers.getField(activity, "keyboards")).size());
  }

  @Test
  public void dialLineKeepsTheLast21Signs() {
    start();
    for (int i = 0; i < 21; i++)
      tap(0);
    tap(11);
    assertEquals("11111111111111111111#", dialLine());
  }

  @Test
  public void aSecondFingerHitsItsKey() {
    start();
    float[] c = centre(2);
    MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(),
        new MotionEvent.PointerProperties() };
    ids[1].id = 1;
    MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(),
        new MotionEvent.PointerCoords() };
    coords[1].x = c[0];
    coords[1].y = c[1];
    activity.onTouchEvent(MotionEvent.obtain(0, 0,
        MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids,
        coords, 0, 0, 1, 1, 0, 0, 0, 0));
    assertEquals("3", dialLine());
  }

  @Test
  public void aTouchBeforeTheFirstLayoutDoesNothing() {
    // Only create runs, so there is no layout: the touch is still claimed, but it hits no key.
    activity = controller.create().get();
    assertTrue(activity.onTouchEvent(at(MotionEvent.ACTION_DOWN, 50, 100)));
    assertEquals("", dialLine());
  }

  @Test
  public void randomCallDialsElevenKeysThenRings() {
    start();
    tap(12);
    idle(2000);
    assertEquals(11, dialLine().length());
    assertFalse(shadowOf(sounds()).wasResourcePlayed(R.raw.bell0));
    idle(400);
    assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.bell0));
  }

  @Test
  public void switchSoundsTogglesTheSetAndPlaysAllKeys() {
    start();
    tap(13);
    idle(1100);
    assertEquals("123456789*0#", dialLine());
    assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.g0));
    assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.g11));
    assertFalse(shadowOf(sounds()).wasResourcePlayed(R.raw.p0));
    tap(13);
    idle(1100);
    assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.p0));
  }

  @Test
  public void songKeyPlaysTheNextSongAndWraps() throws Exception {
    // Every media source reports a 500 ms duration and no preparation delay, so the player can be
    // prepared and started at once.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    start();
    // Seven taps over six songs: the seventh tap wraps back to the first song. Start offsets tell
    // which raw resource afd was opened on, since two descriptors can't be compared directly.
    int[] songs = { R.raw.littlestar, R.raw.apig, R.raw.comingupthesunisround, R.raw.butterfly,
        R.raw.spider, R.raw.threebears, R.raw.littlestar };
    for (int song : songs) {
      tap(14);
      AssetFileDescriptor played = ReflectionHelpers.getField(activity, "afd");
      try (AssetFileDescriptor expected = activity.getResources().openRawResourceFd(song)) {
        assertEquals(expected.getStartOffset(), played.getStartOffset());
      }
      assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "player")).isPlaying());
    }
  }

  @Test
  public void backShowsTheToastThenLeaves() {
    start();
    activity.onBackPressed();
    assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void pauseReleasesAndResumeReloadsAndDelaysTheBanner() throws Exception {
    start();
    controller.pause();
    assertNull(sounds());
    controller.resume();
    assertNotNull(sounds());
    assertEquals(View.GONE, adMob().getVisibility());
    Thread.sleep(900);
    idle(1000);
    assertEquals(View.VISIBLE, adMob().getVisibility());
  }

  @Test
  public void adHubStandsInWhenAdMobFailsUntilAdMobReceives() {
    start();
    View adHub = activity.findViewById(R.id.AdLayout);
    assertTrue(ShadowLog.getLogsForTag("MybabyphoneActivity").stream()
        .anyMatch(log -> log.msg.equals("Failed admob")));
    activity.onReceiveAd(adMob());
    assertEquals(View.GONE, adHub.getVisibility());
    assertEquals(View.VISIBLE, adMob().getVisibility());
    activity.onFailedToReceiveAd(adMob(), AdRequest.ErrorCode.NETWORK_ERROR);
    assertEquals(View.VISIBLE, adHub.getVisibility());
    assertEquals(View.GONE, adMob().getVisibility());
  }

  @Test
  public void decodeDropsTheHeader() throws Exception {
    start();
    byte[] asset = "HEADER-12345payload".getBytes("UTF-8");
    byte[] body = new byte[7];
    activity.decode(new ByteArrayInputStream(asset)).read(body);
    assertEquals("payload", new String(body, "UTF-8"));
    assertNull(activity.decode(null));
  }
}
