/*
 * Shows the best score ever reached. It plays a sound, adds a banner ad and takes the larger of
 * the stored best and the "score" extra. It writes that value back under "best" in default shared
 * preferences and shows its rank image. end reads and writes the same key, so both screens keep
 * one shared record. The rank button opens the app's store page, visitfb opens a web page, and the
 * back button and the back key both finish.
 */
package i.know.meme.BangPH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class score extends Activity {
	Context context = this;
	private AdView adView;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private static final int request_code = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		setScreenLayout();
		MediaPlayer mp = MediaPlayer.create(context, R.raw.fart);
		// play.release frees the player once the sound has ended.
		mp.setOnCompletionListener(play.release);
		mp.start();
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		final ImageButton rank = (ImageButton) findViewById(R.id.rank);
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is shown or saved, and none of the three buttons gets a listener.
		if (extras != null) {
			int score = extras.getInt("score");
			TextView result = (TextView) findViewById(R.id.score);
			// Example: a stored best of 30 and an extra of 12 keep 30 and show "BEST SCORE: 30";
			// an extra of 45 raises the best to 45 and stores it.
			int best = getBestScore();
			if (best <= score)
				best = score;
			result.setText("BEST SCORE: " + best);
			if (score > best)
				best = score;
			savePreferences("best", String.valueOf(best));
			// Unlike end, the rank image follows the best score, not the score passed in.
			setRank(best);
			rank.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "https://play.google.com/store/apps/details?id=i.know.meme.BangPH";
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
			});
			final ImageButton back = (ImageButton) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageButton visitfb = (ImageButton) findViewById(R.id.visitfb);
			visitfb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "https://www.facebook.com/example.page";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				}
			});
		}
	}

	public void setScreenLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// On a 1080 by 1920 screen the rank button is full width by 960, back and visitfb are 540
		// by 576, and the score text is 172 high.
		LinearLayout.LayoutParams lpNewGame = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.5));
		LinearLayout.LayoutParams lpScoreRate = new LinearLayout.LayoutParams(
				(int) (width * 0.5), (int) (height * 0.30));
		Button score = (Button) findViewById(R.id.score);
		ImageButton rank = (ImageButton) findViewById(R.id.rank);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		ImageButton visitfb = (ImageButton) findViewById(R.id.visitfb);
		score.setHeight((int) (height * 0.09));
		rank.setLayoutParams(lpNewGame);
		back.setLayoutParams(lpScoreRate);
		visitfb.setLayoutParams(lpScoreRate);
	}

	// Save max score
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes before returning, so a later getBestScore here or in end sees the new
		// value.
		editor.commit();
	}

	// finish activity when back pressed
	@Override
	public void onBackPressed() {
		finish();
	}

	// method get best score
	public int getBestScore() {
		// Parses the stored string; with no entry, the default "0" gives 0.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(
				this).getString("best", "0"));
	}

	/**
	 * Uses the same bands as end.setRank, each upper bound exclusive: 0 alone gets the first
	 * image, 99 gets rank_alien, and 250 or more gets the last.
	 */
	public void setRank(int score) {
		int result;
		if (score == 0)
			result = R.drawable.rank_oh_shit;
		else if (score < 5)
			result = R.drawable.rank_it_suck;
		else if (score < 10)
			result = R.drawable.rank_you_loser;
		else if (score < 15)
			result = R.drawable.rank_lol_lol;
		else if (score < 20)
			result = R.drawable.rank_holy_shit;
		else if (score < 25)
			result = R.drawable.rank_not_bad;
		else if (score < 30)
			result = R.drawable.rank_good_job;
		else if (score < 40)
			result = R.drawable.rank_well_done;
		else if (score < 55)
			result = R.drawable.rank_fuck_yeah;
		else if (score < 70)
			result = R.drawable.rank_9_gagger;
		else if (score < 85)
			result = R.drawable.rank_asian;
		else if (score < 100)
			result = R.drawable.rank_alien;
		else if (score < 120)
			result = R.drawable.rank_power_9000;
		else if (score < 170)
			result = R.drawable.rank_super_human;
		else if (score < 250)
			result = R.drawable.rank_impossibru;
		else
			result = R.drawable.rank_chuck_norris;
		ImageButton rank = (ImageButton) findViewById(R.id.rank);
		rank.setImageResource(result);
	}
}
