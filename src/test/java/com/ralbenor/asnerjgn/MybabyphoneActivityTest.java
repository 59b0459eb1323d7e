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
  private final ActivityController<MybabyphoneActivity> controller =
      Robolectric.buildActivity(MybabyphoneActivity.class);

  private MybabyphoneActivity start() {
    MybabyphoneActivity activity = controller.setup().get();
    idle(0);
    return activity;
  }

  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private static MotionEvent at(int action, float x, float y) {
    return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
  }

  private static float[] centre(MybabyphoneActivity activity, int key) {
    View view = key(activity, key);
    int[] xy = new int[2];
    view.getLocationInWindow(xy);
    return new float[] { xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f };
  }

  private static void tap(MybabyphoneActivity activity, int key) {
    float[] c = centre(activity, key);
    assertTrue(activity.onTouchEvent(at(MotionEvent.ACTION_DOWN, c[0], c[1])));
  }

  private static ImageView key(MybabyphoneActivity activity, int key) {
    return activity.findViewById(activity.getResources().getIdentifier("imageView" + key, "id",
        activity.getPackageName()));
  }

  private static String dialLine(MybabyphoneActivity activity) {
    return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
  }

  private static SoundPool sounds(MybabyphoneActivity activity) {
    return ReflectionHelpers.getField(activity, "soundPool");
  }

  private static AdView adMob(MybabyphoneActivity activity) {
    return ReflectionHelpers.getField(activity, "adView");
  }

  @Test
  public void startShowsTheFreeVersion() {
    MybabyphoneActivity activity = start();
    assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
    assertTrue(activity.findViewById(R.id.bg).getBackground() instanceof BitmapDrawable);
    for (int i = 0; i < 15; i++)
      assertNotNull(((BitmapDrawable) key(activity, i).getDrawable()).getBitmap());
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView).getVisibility());
    assertTrue(adMob(activity).getParent() instanceof View);
    assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    assertTrue((activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
  }

  @Test
  @Config(qualifiers = "xlarge")
  public void largeScreensGetBigText() {
    MybabyphoneActivity activity = start();
    assertEquals(48f, ((TextView) activity.findViewById(R.id.textView)).getTextSize(), 0.01f);
    assertEquals(100, activity.findViewById(R.id.textLayout).getLayoutParams().height);
  }

  @Test
  public void dialKeySoundsVibratesAnimatesAndAppends() {
    MybabyphoneActivity activity = start();
    tap(activity, 4);
    assertEquals("5", dialLine(activity));
    assertTrue(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.p4));
    assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Vibrator.class)).getMilliseconds());
    assertNotNull(key(activity, 4).getAnimation());
  }

  @Test
  public void dialLineKeepsTheLast21Signs() {
    MybabyphoneActivity activity = start();
    for (int i = 0; i < 21; i++)
      tap(activity, 0);
    tap(activity, 11);
    assertEquals("11111111111111111111#", dialLine(activity));
  }

  @Test
  public void aSecondFingerHitsItsKey() {
    MybabyphoneActivity activity = start();
    float[] c = centre(activity, 2);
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
    assertEquals("3", dialLine(activity));
  }

  @Test
  public void aTouchBeforeTheFirstLayoutDoesNothing() {
    MybabyphoneActivity activity = controller.create().get();
    assertTrue(activity.onTouchEvent(at(MotionEvent.ACTION_DOWN, 50, 100)));
    assertEquals("", dialLine(activity));
  }

  @Test
  public void randomCallDialsElevenKeysThenRings() {
    MybabyphoneActivity activity = start();
    tap(activity, 12);
    idle(2000);
    assertEquals(11, dialLine(activity).length());
    assertFalse(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.bell0));
    idle(400);
    assertTrue(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.bell0));
  }

  @Test
  public void switchSoundsTogglesTheSetAndPlaysAllKeys() {
    MybabyphoneActivity activity = start();
    tap(activity, 13);
    idle(1100);
    assertEquals("123456789*0#", dialLine(activity));
    assertTrue(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.g0));
    assertTrue(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.g11));
    assertFalse(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.p0));
    tap(activity, 13);
    idle(1100);
    assertTrue(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.p0));
  }

  @Test
  public void songKeyPlaysTheNextSongAndWraps() throws Exception {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    MybabyphoneActivity activity = start();
    int[] songs = { R.raw.littlestar, R.raw.apig, R.raw.comingupthesunisround, R.raw.butterfly,
        R.raw.spider, R.raw.threebears, R.raw.littlestar };
    for (int song : songs) {
      tap(activity, 14);
      AssetFileDescriptor played = ReflectionHelpers.getField(activity, "afd");
      try (AssetFileDescriptor expected = activity.getResources().openRawResourceFd(song)) {
        assertEquals(expected.getStartOffset(), played.getStartOffset());
      }
      assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "player")).isPlaying());
    }
  }

  @Test
  public void backShowsTheToastThenLeaves() {
    MybabyphoneActivity activity = start();
    activity.onBackPressed();
    assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void pauseReleasesAndResumeReloadsAndDelaysTheBanner() throws Exception {
    MybabyphoneActivity activity = start();
    controller.pause();
    assertNull(sounds(activity));
    controller.resume();
    assertNotNull(sounds(activity));
    assertEquals(View.GONE, adMob(activity).getVisibility());
    Thread.sleep(900);
    idle(1000);
    assertEquals(View.VISIBLE, adMob(activity).getVisibility());
  }

  @Test
  public void adHubStandsInWhenAdMobFailsUntilAdMobReceives() {
    MybabyphoneActivity activity = start();
    View adHub = activity.findViewById(R.id.AdLayout);
    assertTrue(ShadowLog.getLogsForTag("MybabyphoneActivity").stream()
        .anyMatch(log -> log.msg.equals("Failed admob")));
    activity.onReceiveAd(adMob(activity));
    assertEquals(View.GONE, adHub.getVisibility());
    assertEquals(View.VISIBLE, adMob(activity).getVisibility());
    activity.onFailedToReceiveAd(adMob(activity), AdRequest.ErrorCode.NETWORK_ERROR);
    assertEquals(View.VISIBLE, adHub.getVisibility());
    assertEquals(View.GONE, adMob(activity).getVisibility());
  }

  @Test
  public void decodeDropsTheHeader() throws Exception {
    MybabyphoneActivity activity = start();
    byte[] asset = "HEADER-12345payload".getBytes("UTF-8");
    byte[] body = new byte[7];
    activity.decode(new ByteArrayInputStream(asset)).read(body);
    assertEquals("payload", new String(body, "UTF-8"));
    assertNull(activity.decode(null));
  }
}
