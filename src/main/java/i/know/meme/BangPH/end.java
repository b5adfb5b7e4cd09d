/*
 * Shows the result of a finished round: it plays a sound, adds a banner ad and reads the "score"
 * extra that play.lose passes. It shows that score next to the best score kept in default shared
 * preferences. The best is the larger of the stored value and this score, and it is written back
 * under "best", the same key that score reads and writes. The rank image follows this round's
 * score. The rank and replay buttons and the back key all just finish, which returns to play
 * without a result set, so play's onActivityResult starts a new round.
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

public class end extends Activity {

	private AdView adView;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	Context context = this;
	private static final int request_code = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end);
		setScreenLayout();
		// The player is released by play.release once the sound ends, so nothing here keeps a
		// reference to it.
		MediaPlayer mp = MediaPlayer.create(context, R.raw.fart);
		mp.setOnCompletionListener(play.release);
		mp.start();
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		final ImageButton rank = (ImageButton) findViewById(R.id.rank);
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
		// addView appends the ad after the views already inside mainLayout.
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is shown or saved and the buttons get no listeners; only the back
		// key then leaves this screen.
		if (extras != null) {
			int score = extras.getInt("score");
			TextView result = (TextView) findViewById(R.id.score);
			// Example: a stored best of 12 and a score of 15 give best 15 and the text "SCORE: 15
			// - BEST: 15"; a score of 8 keeps best 12.
			int best = getBestScore();
			if (best <= score)
				best = score;
			result.setText("SCORE: " + score + " - BEST: " + best);
			if (score > best)
				best = score;
			savePreferences("best", String.valueOf(best));
			setRank(score);
			// finish() without setResult hands RESULT_CANCELED back to play, which then restarts a
			// round rather than closing.
			rank.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			final ImageButton replay = (ImageButton) findViewById(R.id.replay);
			replay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageButton rateme = (ImageButton) findViewById(R.id.rateme);
			rateme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "https://play.google.com/store/apps/details?id=i.know.meme.BangPH";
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
		// Sizes are fractions of the display: on a 1080 by 1920 screen the rank button is full
		// width by 960, replay and rateme are 540 by 537, and the score text is 192 high.
		LinearLayout.LayoutParams lpNewGame = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.5));
		LinearLayout.LayoutParams lpScoreRate = new LinearLayout.LayoutParams(
				(int) (width * 0.5), (int) (height * 0.28));
		Button score = (Button) findViewById(R.id.score);
		ImageButton rank = (ImageButton) findViewById(R.id.rank);
		ImageButton replay = (ImageButton) findViewById(R.id.replay);
		ImageButton rateme = (ImageButton) findViewById(R.id.rateme);
		score.setHeight((int) (height * 0.1));
		rank.setLayoutParams(lpNewGame);
		replay.setLayoutParams(lpScoreRate);
		rateme.setLayoutParams(lpScoreRate);
	}

	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the new best is stored before the activity can finish.
		editor.commit();
	}

	// finish activity when back pressed
	@Override
	public void onBackPressed() {
		finish();
	}

	public int getBestScore() {
		// The best score is stored as a string; a missing key parses the default "0" to 0.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(
				this).getString("best", "0"));
	}

	/**
	 * Picks the first band the score falls under, each upper bound exclusive: 0 alone gets the
	 * first image, 12 fails < 10 but passes < 15 and gets rank_lol_lol, and 250 or more gets the
	 * last.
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
