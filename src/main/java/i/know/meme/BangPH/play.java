/*
 * Runs the matching game: each turn shows two images from the Images asset folder and a label
 * naming one of them, and the player must tap the named image. One java.util.Timer fires every
 * 2400 ms and another every 800 ms. Both only post Runnables to the main-thread handler, which
 * changes the views and the shared fields check, checkButton, index and imageNames. A correct tap
 * scores a point and restarts both timers; a wrong tap, or a turn without a tap, calls lose, which
 * cancels everything and opens end with the score. When end returns, onActivityResult either
 * finishes or calls startTimer for a new round.
 */
package i.know.meme.BangPH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class play extends Activity {
	Context context = this;
	final Handler handler = new Handler();
	/**
	 * ourtimer, timerTask, countDownTimer and countDownTask are created and cleared together; a
	 * null timerTask marks a round that has ended.
	 */
	Timer ourtimer;
	private AdView adView;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	String[] images = null;
	/**
	 * Working copy of the file names; its first two entries are the pair shown on the next tick.
	 */
	ArrayList<String> imageNames = new ArrayList<String>();
	List<String[]> imagesList = new ArrayList<String[]>();
	ArrayList<Integer> colorList = new ArrayList<Integer>();
	AssetManager assetManager;
	String fileNameLeft = "";
	String fileNameRight = "";
	/**
	 * Which side holds the named image, 1 for left and 2 for right; checkGame compares the tap
	 * against it.
	 */
	int check = 0;
	/**
	 * True once the current turn has been answered; each game tick clears it, or ends the round if
	 * it is still false.
	 */
	boolean checkButton = false;
	private static final int request_code = 5;
	/**
	 * Value shown last by the countdown; 0 means the next countdown tick shows 2.
	 */
	public int colorCountDown = 0;
	/**
	 * How many pairs loopGame has moved to the back of imageNames since the last shuffle.
	 */
	public int index = 0;
	public int score = 0;
	TimerTask timerTask;
	Timer countDownTimer;
	TimerTask countDownTask;
	SoundPool soundPool;
	HashMap<String, Integer> soundPoolMap;

	// create Advertisement
	public void createAd() {
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	// load all images from assets
	public void loadAssetImages() {
		assetManager = getAssets();
		try {
			images = assetManager.list("Images");
			for (int i = 0; i < images.length; i++) {
				// images and imageNames hold the same names; only imageNames is shuffled and
				// reordered later.
				imageNames.add(images[i]);
			}
			Collections.shuffle(imageNames);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// load color
	public void loadColor() {
		colorList.add(R.color.orange);
		colorList.add(R.color.black);
		colorList.add(R.color.gray);
		colorList.add(R.color.blue);
		colorList.add(R.color.gold);
		colorList.add(R.color.blueback);
		colorList.add(R.color.articlecolor);
		colorList.add(R.color.cachecolor);
		colorList.add(R.color.orange_color);
		colorList.add(R.color.purple);
		colorList.add(R.color.red);
		colorList.add(R.color.rume);
		colorList.add(R.color.purple_strength);
		colorList.add(R.color.pink);
		colorList.add(R.color.brown);
		// loopGame draws a random index into this list on every tick, so each label color is
		// chosen independently of this order.
		Collections.shuffle(colorList);
	}

	// load the sound that play plays, keyed by its name
	public void loadSound() {
		// The pool plays at most one stream at a time; the map keeps the id that load returns
		// under "coin".
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<String, Integer>();
		soundPoolMap.put("coin", soundPool.load(context, R.raw.coin, 1));
	}

	// method set layout for many screen
	public void setScreenLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		LinearLayout.LayoutParams lpNewGame = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.45));
		LinearLayout.LayoutParams lpScoreRate = new LinearLayout.LayoutParams(
				(int) (width * 0.5), (int) (height * 0.28));
		LinearLayout.LayoutParams lpTime = new LinearLayout.LayoutParams(
				(int) (width * 0.35), (int) (height * 0.15));
		LinearLayout.LayoutParams lpScore = new LinearLayout.LayoutParams(
				(int) (width * 0.65), (int) (height * 0.15));
		Button timeBtn = (Button) findViewById(R.id.time);
		Button scoreBtn = (Button) findViewById(R.id.score);
		Button imageName = (Button) findViewById(R.id.imageName);
		ImageButton left = (ImageButton) findViewById(R.id.left);
		ImageButton right = (ImageButton) findViewById(R.id.right);
		timeBtn.setLayoutParams(lpTime);
		scoreBtn.setLayoutParams(lpScore);
		imageName.setLayoutParams(lpNewGame);
		left.setLayoutParams(lpScoreRate);
		right.setLayoutParams(lpScoreRate);
	}

	// releases a sound's player once it has played; end and score use it too
	static final MediaPlayer.OnCompletionListener release = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	// method play sound
	public void playSound(Context context, int soundID) {
		MediaPlayer mp = MediaPlayer.create(context, soundID);
		mp.setOnCompletionListener(release);
		mp.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, since every later step looks up its views.
		setContentView(R.layout.play);
		MediaPlayer mp = MediaPlayer.create(context, R.raw.coin);
		mp.setOnCompletionListener(release);
		mp.start();
		createAd();
		loadSound();
		// Images and colors must be loaded before startTimer, whose first tick is scheduled with
		// no delay and reads imageNames and colorList.
		loadAssetImages();
		loadColor();
		setScreenLayout();
		ImageButton left = (ImageButton) findViewById(R.id.left);
		left.setOnClickListener(checkGame);
		ImageButton right = (ImageButton) findViewById(R.id.right);
		right.setOnClickListener(checkGame);
		startTimer();
	}

	// finish activity when back pressed; after lose the timers are already stopped
	@Override
	public void onBackPressed() {
		if (timerTask == null) {
			finish();
			return;
		}
		timerTask.cancel();
		timerTask = null;
		ourtimer.cancel();
		ourtimer = null;
		countDownTask.cancel();
		countDownTask = null;
		countDownTimer.cancel();
		countDownTimer = null;
		finish();
	}

	// stop the timers and drop their pending ticks when the screen goes, as on a rotation
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The four timer fields are always nulled together, so checking ourtimer is enough; after
		// lose they are already null.
		if (ourtimer != null) {
			ourtimer.cancel();
			countDownTimer.cancel();
		}
		// Removing everything from the handler drops ticks that were already posted but have not
		// yet run.
		handler.removeCallbacksAndMessages(null);
	}

	public void loopGame() {
		// This only builds the task; the caller must schedule it on a fresh Timer, since a
		// TimerTask cannot be scheduled twice.
		timerTask = new TimerTask() { // create new TimerTask
			public void run() {
				// Timer threads must not touch views, so each tick is posted to the handler, which
				// was made on the main thread.
				handler.post(new Runnable() {
					public void run() {
						// A tick with no tap since the previous one ends the round. startTimer sets
						// checkButton, so only a round's first tick passes without a tap.
						if (checkButton == false)
							lose();
						else {
							checkButton = false;
							try {
								// images and imageNames are filled from the same listing and have
								// the same length.
								int maxIndex = images.length - 1;
								// The list needs at least two names, or get throws; only
								// IOException is caught here.
								fileNameLeft = imageNames.get(0);
								fileNameRight = imageNames.get(1);
								// Math.random() * 2 + 1 lies in [1, 3), so the cast gives 1 or 2
								// with even odds.
								int random = (int) (Math.random() * 2 + 1);
								Button imageName = (Button) findViewById(R.id.imageName);
								int randomColorIndex = (int) (Math.random() * colorList.size());
								int color = colorList.get(randomColorIndex);
								imageName.setBackgroundResource(color);
								if (random == 1) {
									check = 1;
									imageName.setText(StringHandle
											.fixString(fileNameLeft));
								} else if (random == 2) {
									check = 2;
									imageName.setText(StringHandle
											.fixString(fileNameRight));
								}
								InputStream istr = assetManager
										.open("Images/" + fileNameLeft);
								Bitmap bitmap = BitmapFactory
										.decodeStream(istr);
								istr.close();
								ImageButton left = (ImageButton) findViewById(R.id.left);
								left.setImageBitmap(bitmap);
								istr = assetManager.open("Images/"
										+ fileNameRight);
								bitmap = BitmapFactory.decodeStream(istr);
								istr.close();
								ImageButton right = (ImageButton) findViewById(R.id.right);
								right.setImageBitmap(bitmap);
								// Each tick moves a fresh pair to the front by swapping from the
								// tail, which also sends the pair just shown to the back. Example
								// with 10 images: maxIndex is 9 and halfSize is (int) 3.5 = 3.
								// Index 0 swaps 0 with 9 and 1 with 8, and index 3 swaps 0 with 3
								// and 1 with 2. At index 4 the list is shuffled instead.
								int halfSize = (int) (0.5 * maxIndex - 1);
								if (index <= halfSize) {
									Collections.swap(imageNames, 0, maxIndex
											- index * 2);
									Collections.swap(imageNames, 1, maxIndex
											- index * 2 - 1);
									index++;
								} else {
									Collections.shuffle(imageNames);
									index = 0;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		};
	}

	public void loopCountDown() {
		// The view is looked up once and captured by the task.
		final Button time = (Button) findViewById(R.id.time);
		countDownTask = new TimerTask() { // create new TimerTask
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// Cycles through 2, 1 and 0 on green, yellow and red. With periods of 800
						// and 2400 ms started together, "2" shows at each game tick and "0" shows
						// 1600 ms into the turn.
						if (colorCountDown == 0) {
							colorCountDown = 2;
							time.setText("2");
							time.setBackgroundResource(R.drawable.styles_green);
						} else if (colorCountDown == 2) {
							colorCountDown = 1;
							time.setText("1");
							time.setBackgroundResource(R.drawable.styles_yellow);
						} else if (colorCountDown == 1) {
							colorCountDown = 0;
							time.setText("0");
							time.setBackgroundResource(R.drawable.styles_red);
						}
					}
				});
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request_code matches the one in lose's call. RESULT_OK closes the game; any other
		// result, as when end finishes without setting one, starts a new round.
		if (requestCode == request_code && resultCode == RESULT_OK)
			finish();
		else
			startTimer();
	}

	public void startTimer() {
		// Resets the round state; checkButton is set true so that the tick at time 0 shows the
		// first pair instead of losing.
		index = 0;
		score = 0;
		checkButton = true;
		Button tv = (Button) findViewById(R.id.score);
		tv.setText("Score: " + String.valueOf(score));
		colorCountDown = 0;
		Button counterButton = (Button) findViewById(R.id.time);
		counterButton.setText("2");
		Collections.shuffle(imageNames);
		// Fresh Timer objects are needed because a cancelled Timer cannot schedule again.
		ourtimer = new Timer();
		loopGame();
		ourtimer.schedule(timerTask, 0, 2400);
		countDownTimer = new Timer();
		loopCountDown();
		countDownTimer.schedule(countDownTask, 0, 800);
	}

	public void lose() {
		timerTask.cancel();
		// checkGame and onBackPressed test these nulled fields to see that the round is over.
		timerTask = null;
		ourtimer.cancel();
		ourtimer = null;
		countDownTask.cancel();
		countDownTask = null;
		countDownTimer.cancel();
		countDownTimer = null;
		Intent intent = new Intent(getApplicationContext(), end.class);
		// end reads this value under the key "score".
		intent.putExtra("score", score);
		startActivityForResult(intent, request_code);
	}

	View.OnClickListener checkGame = new View.OnClickListener() {
		public void onClick(View v) {
			// After lose the timers are null until startTimer runs again; a tap until then does
			// nothing.
			if (timerTask == null)
				return;
			// This is set even on a wrong tap, which then loses anyway; on a right tap it lets the
			// next tick pass.
			checkButton = true;
			boolean isOk = false;
			// A tap before this activity's first tick leaves check at 0, which neither side
			// matches.
			switch (v.getId()) {
			case R.id.left:
				if (check == 1)
					isOk = true;
				break;
			case R.id.right:
				if (check == 2)
					isOk = true;
				break;
			}
			if (isOk) {
				score++;
				TextView tv = (TextView) findViewById(R.id.score);
				tv.setText("Score: " + String.valueOf(score));
				// The timers and tasks are replaced and scheduled with delay 0, which shows the next
				// pair at once and gives the player a full 2400 ms for it.
				timerTask.cancel();
				timerTask = null;
				ourtimer.cancel();
				ourtimer = new Timer();
				loopGame();
				ourtimer.schedule(timerTask, 0, 2400);
				countDownTask.cancel();
				countDownTask = null;
				countDownTimer.cancel();
				countDownTimer = new Timer();
				colorCountDown = 0;
				loopCountDown();
				countDownTimer.schedule(countDownTask, 0, 800);
				// playSound uses a new self-releasing MediaPlayer, not the SoundPool loaded in
				// loadSound.
				playSound(getApplicationContext(), R.raw.coin);
				return;
			} else
				lose();
		}
	};

	public static class StringHandle {
		/**
		 * Turns a file name into label text: "grumpy_cat-face.jpg" loses its extension, gets
		 * spaces for - and _, and becomes "Grumpy cat face". A name that is empty after removing
		 * the extension, such as ".png", makes charAt(0) throw.
		 */
		public static String fixString(String name) {
			String str = name;
			// Matches a dot and the non-dot characters up to the end, so only the last extension
			// goes: "a.b.png" gives "a.b".
			final String FILE_EXTENSION_REGEX = "[.][^.]+$";
			str = str.replaceFirst(FILE_EXTENSION_REGEX, "");
			str = str.replace('-', ' ');
			str = str.replace('_', ' ');
			str = new StringBuilder()
					.append(Character.toString(str.charAt(0)).toUpperCase())
					.append(str.substring(1)).toString();
			return str;
		}
	}
}
