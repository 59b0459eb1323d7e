/*
 * Turns the screen into a toy phone keypad. Fifteen image buttons are drawn from asset files, and
 * their on-screen rectangles are recorded on the first draw. Each first or extra finger down is
 * hit-tested against those rectangles. Keys 0 to 11 play a sound from one of two sound sets and
 * append a keypad character to a scrolling text line; the other three buttons dial a random
 * number, switch sound sets or start the next song. Sounds exist only between onResume and
 * onPause, and the ad views are set up only when the companion package check in onCreate fails.
 */
package com.ralbenor.asnerjgn;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.sec.android.ad.AdHubView;
import com.sec.android.ad.AdNotificationListener;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MybabyphoneActivity extends Activity implements AdListener {

  private static final String tag = "MybabyphoneActivity";

  private static final String ADID = "YOUR_AD_UNIT_ID";

  private AssetFileDescriptor afd;
  /**
   * Buttons 0 to 11 are keypad keys, 12 dials a random number, 13 switches sound sets and 14 plays
   * the next song; hitTestPoint relies on this numbering.
   */
  private int totalButton = 15;
  private RelativeLayout relativeLayout;
  private ArrayList<ImageView> imageViews;
  /**
   * On-screen rectangles of the buttons, filled later by the pre-draw listeners set in onCreate
   * and read by index in hitTestPoint.
   */
  private ArrayList<Rect> keyboards;
  private Vibrator vibe;
  private SoundPool soundPool;
  private TextView textView;
  private MediaPlayer player;
  /**
   * Selects row 0 or 1 of sounds and bell; only button 13 changes it.
   */
  private int index = 0;
  /**
   * Sound IDs returned by SoundPool.load, indexed as [sound set][key]; they belong to the pool
   * created in the latest onResume.
   */
  private int[][] sounds;
  private int[] bell;
  private ArrayList<Animation> animations;
  private int[] songs = new int[] { R.raw.littlestar, R.raw.apig, R.raw.comingupthesunisround,
      R.raw.butterfly, R.raw.spider, R.raw.threebears };
  /**
   * Next entry of songs to play; it wraps to 0 after the last one.
   */
  private int songIndex = 0;
  private Toast toast;
  private AdRequest request;
  private AdView adView = null;
  /**
   * Longest text kept in textView; setText drops the oldest character once this length is reached.
   */
  private int maxLine = 21;
  /**
   * Time of the latest onResume, compared by the delayed task that shows the banner.
   */
  private long resumeTime = 0;

  private AdHubView adhubView;
  private LocalyticsSession localyticsSession;

  private AssetManager assetManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    assetManager = getAssets();
    setContentView(R.layout.main);
    textView = (TextView) findViewById(R.id.textView);
    textView.setMaxLines(maxLine);
    localyticsSession = new LocalyticsSession(getApplicationContext(),
        "YOUR_LOCALYTICS_APP_KEY");
    localyticsSession.open();
    localyticsSession.upload();

    // 배경 지정
    RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);

    try {
      // The background asset is passed through decode, which drops its first 12 bytes, before
      // bitmap decoding.
      bg.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeStream(decode(assetManager
          .open("bg")))));
    } catch (IOException e1) {
      e1.printStackTrace();
    }

    imageViews = new ArrayList<ImageView>();
    keyboards = new ArrayList<Rect>();
    animations = new ArrayList<Animation>();
    for (int i = 0; i < totalButton; i++) {
      // Views are looked up by the generated ids imageView0 to imageView14, and their pictures
      // come from assets image_0 to image_14 through decode.
      final ImageView imageView = (ImageView) findViewById(getResources().getIdentifier(
          "imageView" + i, "id", getPackageName()));
      imageViews.add(imageView);
      // 버튼 이미지 설정
      try {
        imageView.setImageBitmap(BitmapFactory.decodeStream(decode(assetManager.open("image_" + i))));
      } catch (IOException e) {
        e.printStackTrace();
      }


      // 키보드 영역 인식
      ViewTreeObserver vto = imageView.getViewTreeObserver();

      // Each button gets its own loaded animation, kept at the same index as its view.
      animations.add(AnimationUtils.loadAnimation(this, R.anim.touch));
      // hitTestPoint reads only entries 0..totalButton-1, so entry i must be button i's rectangle
      // from the first pre-draw pass; each listener then removes itself.
      vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        public boolean onPreDraw() {
          Rect r = new Rect();
          imageView.getGlobalVisibleRect(r);
          keyboards.add(r);
          imageView.getViewTreeObserver().removeOnPreDrawListener(this);
          return true;
        }
      });
    }
    vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    // Two sets of twelve key sounds plus one bell per set, filled in onResume.
    sounds = new int[2][12];
    bell = new int[2];
    player = new MediaPlayer();
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    try {
      // Throws if the companion package is not installed; like every other failure in this block,
      // that lands in the catch, which sets up the ads.
      getPackageManager().getPackageInfo("com.ralbenor.asnerjgnpro", 0);

      Resources res = createPackageContext("com.ralbenor.asnerjgnpro", 0).getResources();
      int id = res.getIdentifier("pro", "string", "com.ralbenor.asnerjgnpro");
      // getIdentifier returns 0 for an unknown resource and getString then throws, which also
      // falls through to the ad setup.
      if (res.getString(id).equals("dokdo")) {
        Log.d(tag, "is pro");
        localyticsSession.tagEvent("pro");
      } else {
        // A non-matching value is turned into an exception so the same catch branch handles it.
        throw new Exception();
      }

    } catch (Exception e) {

      // Admob
      request = new AdRequest();
      request.addTestDevice(AdRequest.TEST_EMULATOR);
      request.addTestDevice("YOUR_TEST_DEVICE_ID");
      Set<String> keywords = new HashSet<String>();
      keywords.add("babe");
      keywords.add("toy");
      keywords.add("baby");
      request.setKeywords(keywords);

      Configuration config = getResources().getConfiguration();
      // Because && binds tighter than ||, the larger banner is used for large screens at medium
      // density or lower, or for any xlarge screen; a large 240 dpi screen, for example, gets the
      // standard banner.
      if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
          && getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM
          || (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        adView = new AdView(this, AdSize.IAB_BANNER, ADID);
        textView.setTextSize(48);
        // The text area is made 100 high to fit the size 48 text on these screens.
        LayoutParams layoutParams = (LayoutParams) findViewById(R.id.textLayout).getLayoutParams();
        layoutParams.height = 100;
      } else {
        adView = new AdView(this, AdSize.BANNER, ADID);
      }
      // The banner sits in its own layout added on top of the main content, centered horizontally.
      relativeLayout = new RelativeLayout(this);
      this.addContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      relativeLayout.addView(adView);
      LayoutParams params = (LayoutParams) adView.getLayoutParams();
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);

      adView.loadAd(request);
      // onReceiveAd and onFailedToReceiveAd then decide which of the two ad views is shown.
      adView.setAdListener(this);
      // The digit display is hidden whenever the ad branch runs.
      textView.setVisibility(View.INVISIBLE);


      // adhub
      adhubView = (AdHubView) findViewById(R.id.AdLayout);

      adhubView.init(this, "YOUR_ADHUB_ID", com.sec.android.ad.info.AdSize.BANNER);

      adhubView.setRefreshRate(30000);
      adhubView.setVisibility(AdHubView.VISIBLE);

      adhubView.setListener(new AdNotificationListener() {

        @Override
        public void onAdFailed(AdHubView arg0, Exception arg1) {
          localyticsSession.tagEvent("Failed adhub");
          Log.d(tag, "failed");
        }

        @Override
        public void onAdReceived(AdHubView arg0) {
          localyticsSession.tagEvent("Receive adhub");
          Log.d(tag, "receive");
          // A received AdHub ad replaces the other banner.
          adhubView.setVisibility(AdHubView.VISIBLE);
          adView.setVisibility(View.GONE);
        }

      });

    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      textView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

  }// oncreate

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    // The low byte holds the action and the upper bits the index of the pointer that went down, so
    // a second finger is hit-tested at its own coordinates.
    int actionCode = action & MotionEvent.ACTION_MASK;
    // Exceptions are swallowed; a touch before every rectangle is recorded, for example, stops at
    // the first missing index in hitTestPoint.
    try {
      switch (actionCode) {
      case MotionEvent.ACTION_POINTER_DOWN: {
        int pointerIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        hitTestPoint(x, y);
        break;
      }
      case MotionEvent.ACTION_DOWN: {
        float x = event.getX();
        float y = event.getY();
        hitTestPoint(x, y);
        break;
      }
      }
    } catch (Exception error) {
    }
    // Returning true consumes every touch event, including moves and ups that nothing handles.
    return true;
  }

  protected void onResume() {
    super.onResume();
    // A new pool is built on each resume because onPause releases the old one; it plays at most 10
    // streams at once.
    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

    for (int i = 0; i < 12; i++) {
      // Raw resources p0 to p11 form sound set 0 and g0 to g11 form set 1.
      sounds[0][i] = soundPool.load(this,
          getResources().getIdentifier("p" + i, "raw", getPackageName()), 1);
      sounds[1][i] = soundPool.load(this,
          getResources().getIdentifier("g" + i, "raw", getPackageName()), 1);
    }

    bell[0] = soundPool.load(this, R.raw.bell0, 1);
    bell[1] = soundPool.load(this, R.raw.bell1, 1);
    localyticsSession.open();


    resumeTime = System.currentTimeMillis();
    // adView stays null when the pro branch runs.
    if (adView != null) {
      adView.setVisibility(View.GONE);
      // The banner stays hidden for about a second after resuming; the 800 ms check makes a task
      // from an earlier resume skip when another resume came less than 800 ms before it runs,
      // leaving the newer task to show the banner.
      adView.postDelayed(new Runnable() {
        public void run() {
          if ( resumeTime + 800  < System.currentTimeMillis() ) {
            adView.setVisibility(View.VISIBLE);
          }
        }
      }, 1000);
    }
  }

  protected void onPause() {
    // Stops any song; key sounds posted earlier find soundPool null after this and stay silent.
    player.reset();
    super.onPause();
    soundPool.release();
    soundPool = null;
    localyticsSession.close();
    localyticsSession.upload();
  }

  protected void onDestroy() {
    // Destroy the AdView.
    if (adView != null) {
      adView.destroy();
    }
    player.release();
    super.onDestroy();

    // Terminates the whole process once the activity is destroyed.
    System.exit(0);

  }

  private long lastBackPressTime = 0;

  private void playSound(int sound, float leftVolume, float rightVolume, int priority, int loop,
      float rate) {
    // soundPool is null between onPause and the next onResume, when delayed tasks may still call
    // here.
    if (soundPool != null)
      soundPool.play(sound, leftVolume, rightVolume, priority, loop, rate);
  }

  private void setText(int i) {
    String text = textView.getText().toString();
    // Keeps the text at no more than maxLine characters: at 21 characters the first one is dropped
    // before one is appended, so the length stays 21.
    if (text.length() >= maxLine) {
      text = text.substring(1, text.length());
    }
    // Keys map to a phone keypad: 0 to 8 give digits 1 to 9, 9 gives '*', 10 gives '0' and 11
    // gives '#'; key 4, for example, appends '5'. Other values append nothing.
    if (i < 9) {
      textView.setText(text + (i + 1));
    } else if (i == 9) {
      textView.setText(text + "*");
    } else if (i == 10) {
      textView.setText(text + "0");
    } else if (i == 11) {
      textView.setText(text + "#");
    }
  }

  /**
   * Checks every rectangle in button order and acts on each one containing the point, with the
   * coordinates truncated to ints.
   */
  private void hitTestPoint(float x, float y) {
    for (int i = 0; i < totalButton; i++) {

      Rect r = keyboards.get(i);

      if (r.contains((int) x, (int) y)) {
        vibe.vibrate(100);
        imageViews.get(i).startAnimation(animations.get(i));
        if (i < 12) {
          playSound(sounds[index][i], 1, 1, 0, 0, 1);
          setText(i);
        }

        // 전화번호 랜덤
        else if (i == 12) {
          // Dials eleven random keys, one every 200 ms from 0 to 2000 ms; each task picks its own
          // key from 0 to 11 and uses index as it stands when the task runs.
          for (int j = 0; j < 11; j++) {
            imageViews.get(i).postDelayed(new Runnable() {
              public void run() {
                int j = (int) Math.floor(Math.random() * 12);
                playSound(sounds[index][j], 1, 1, 0, 0, 1);
                setText(j);
                imageViews.get(j).startAnimation(animations.get(j));
              }
            }, j * 200);
          }
          // The bell follows at 2400 ms, 400 ms after the last random key.
          imageViews.get(i).postDelayed(new Runnable() {
            public void run() {
              playSound(bell[index], 1, 1, 0, 0, 1);
            }
          }, 2400);
          player.reset();

        }
        else if (i == 13) {
          // Toggles between sound sets 0 and 1, then plays all twelve keys of the new set 100 ms
          // apart, from 0 to 1100 ms.
          index++;
          if (index > 1)
            index = 0;
          player.reset();
          for (int j = 0; j < 12; j++) {
            // Copied to a final local so each task keeps its own key.
            final int _j = j;
            imageViews.get(j).postDelayed(new Runnable() {
              public void run() {
                playSound(sounds[index][_j], 1, 1, 0, 0, 1);
                setText(_j);

                imageViews.get(_j).startAnimation(animations.get(_j));
              }
            }, j * 100);
          }
        }
        // 배경음악
        else if (i == 14) {
          // Songs play in order; after the sixth, songIndex goes from 5 to 6 and is reset to 0.
          afd = getResources().openRawResourceFd(songs[songIndex]);
          songIndex++;
          if (songIndex == songs.length)
            songIndex = 0;
          try {
            // reset returns the player to the idle state that setDataSource needs, which also
            // stops the previous song.
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getDeclaredLength());
            player.prepare();
            player.start();
            // The descriptor is closed only after prepare and start succeed.
            afd.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

      }
    }
  }

  public void onBackPressed() {
    // A press more than 1500 ms after the last one shows the exit toast and opens the window; a
    // second press within 1500 ms cancels the toast and finishes. Presses at 0 and 1000 ms exit,
    // while presses at 0 and 2000 ms both show the toast.
    if (lastBackPressTime < System.currentTimeMillis() - 1500) {
      toast = Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT);
      toast.show();
      lastBackPressTime = System.currentTimeMillis();
    } else {
      if (toast != null)
        toast.cancel();
      super.onBackPressed();
    }
  }

  public void onDismissScreen(Ad arg0) {

  }

  /**
   * When the AdView fails, AdHub starts; adhubView exists here because it is created in the same
   * branch of onCreate that sets this listener.
   */
  public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
    localyticsSession.tagEvent("Failed admob");
    Log.i(tag, "Failed admob");
    adhubView.startAd();
  }

  public void onLeaveApplication(Ad arg0) {

  }

  public void onPresentScreen(Ad arg0) {

  }

  /**
   * A received AdView ad stops and hides AdHub so only one banner shows.
   */
  public void onReceiveAd(Ad arg0) {
    localyticsSession.tagEvent("Receive admob");
    Log.i(tag, "Receive admob");
    adhubView.stopAd();
    adhubView.setVisibility(View.GONE);
    adView.setVisibility(View.VISIBLE);
  }
  
  /**
   * Reads the first 12 bytes into a scratch buffer and discards them, then copies the rest of the
   * stream into memory and returns that copy; any exception yields null. The source stream is
   * closed on every path, so its contents have to be copied before returning.
   */
  public InputStream decode(InputStream is) {

		try {
			byte[] tempbuffer = new byte[12];
			is.read(tempbuffer);
			// Sized from available() after the header is read.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);


			return new ByteArrayInputStream(buffer);
		} catch (Exception ex) {

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
		return null;
	}

}
