/*
 * Robolectric tests that drive the game's screens through the same intents the menu sends, then
 * check text, images, sounds, stored best score and which screen opens next. A create listener
 * records every shadow media player, so a test can count the sounds that started. The play
 * activity runs real timer threads, so settle waits for their first ticks and cancels them, and
 * tests then run play's own timer tasks by hand on the main looper. The game field keeps the last
 * play started, and the @After hook uses it to stop any clock still running.
 */
package i.know.meme.BangPH;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Filled by the create listener in media(); JUnit builds a new test instance per test, so
	 * counts start from zero each time.
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<>();
	play game;

	@Before
	public void media() {
		// The shadow player treats a data source as unknown until a provider gives it media info;
		// answering every source makes all sounds playable.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void stopGame() {
		// Play sets ourtimer to null once a round is lost or left, so there is nothing to stop
		// then.
		if (game != null && game.ourtimer != null)
			stopClock(game);
	}

	static void idle() {
		// Runs every task already queued on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void stopClock(play p) {
		p.ourtimer.cancel();
		p.countDownTimer.cancel();
		// Drops work the timer threads already posted, so none of it runs after the test takes
		// over.
		p.handler.removeCallbacksAndMessages(null);
	}

	// play's timers are real threads: wait for the ticks that a start or a tap runs at once, then
	// stop them, so that the test runs the tasks that play built itself.
	static void settle(play p) throws InterruptedException {
		// At most 400 rounds of 5 ms, so about 2 s of waiting, until play's checkButton is false
		// and colorCountDown is no longer 0.
		for (int i = 0; i < 400 && (p.checkButton || p.colorCountDown == 0); i++) {
			Thread.sleep(5);
			idle();
		}
		stopClock(p);
	}

	static void tick(play p) {
		tick(p.timerTask);
	}

	static void tick(java.util.TimerTask task) {
		// The task runs on the test thread; idling afterwards runs whatever it posted to the main
		// looper.
		task.run();
		idle();
	}

	static void tap(play p, boolean right) throws InterruptedException {
		// The left image is the answer when check is 1. With right true and check 1 this taps
		// left; with right false and check 1 it taps right.
		p.findViewById((p.check == 1) == right ? R.id.left : R.id.right).performClick();
		// A wrong tap ends the round and nulls ourtimer, so there are no timers left to settle.
		if (p.ourtimer != null)
			settle(p);
	}

	// a cancelled Timer takes no more tasks
	static void assertCancelled(Timer... timers) {
		for (Timer t : timers)
			assertThrows(IllegalStateException.class, () -> t.schedule(new TimerTask() {
				public void run() {
				}
			}, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int image(Activity a, int id) {
		// Gives the resource id the button's drawable was loaded from.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	long plays(Activity a, int sound) {
		// Matches only players whose data source is this raw resource's android.resource URI;
		// among those, only players in STARTED state count.
		DataSource ds = DataSource.toDataSource(a, Uri.parse("android.resource://i.know.meme.BangPH/" + sound));
		return players.stream().filter(mp -> mp.getDataSource().equals(ds)
				&& mp.getState() == ShadowMediaPlayer.State.STARTED).count();
	}

	static boolean hasAd(Activity a) {
		LinearLayout layout = (LinearLayout) a.findViewById(R.id.mainLayout);
		// The ad banner is expected to be the last child of mainLayout.
		return layout.getChildAt(layout.getChildCount() - 1) instanceof AdView;
	}

	static Intent fromMenu(int button) {
		Activity m = Robolectric.buildActivity(menu.class).setup().get();
		m.findViewById(button).performClick();
		// Returns the intent the real menu sent, so each screen starts with the menu's extras.
		return shadowOf(m).getNextStartedActivity();
	}

	play startPlay() throws InterruptedException {
		game = Robolectric.buildActivity(play.class, fromMenu(R.id.newGame)).setup().get();
		settle(game);
		return game;
	}

	end endOfRound() throws InterruptedException {
		play p = startPlay();
		tap(p, false);
		// Opens end with the intent a wrong tap made play start for result.
		return open(end.class, lost(p));
	}

	static Intent lost(play p) {
		return shadowOf(p).getNextStartedActivityForResult().intent;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void storeBest(String best) {
		// commit writes at once, so a screen opened right afterwards reads the value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("best", best).commit();
	}

	static String storedBest() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("best", null);
	}

	@Test
	public void launcherStartsPlayAndScore() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(menu.class.getName(), launch.getComponent().getClassName());
		assertEquals(play.class.getName(), fromMenu(R.id.newGame).getComponent().getClassName());
		Intent best = fromMenu(R.id.bestScore);
		assertEquals(score.class.getName(), best.getComponent().getClassName());
		// The default -1 tells a missing extra apart from the 0 that the menu sends.
		assertEquals(0, best.getIntExtra("score", -1));
	}

	@Test
	public void roundShowsAPairAndItsName() throws Exception {
		play p = startPlay();
		assertEquals(1, plays(p, R.raw.coin));
		assertNotNull(p.soundPoolMap.get("coin"));
		assertTrue(hasAd(p));
		assertEquals("Score: 0", text(p, R.id.score));
		assertNotNull(((ImageButton) p.findViewById(R.id.left)).getDrawable());
		assertNotNull(((ImageButton) p.findViewById(R.id.right)).getDrawable());
		// The shown name belongs to the correct image, the one tap(p, true) clicks.
		String shown = p.check == 1 ? p.fileNameLeft : p.fileNameRight;
		assertEquals(play.StringHandle.fixString(shown), text(p, R.id.imageName));
	}

	@Test
	public void fixStringNamesTheImage() {
		// Expected: the extension is dropped, underscores and hyphens become spaces, and the first
		// letter is upper-cased.
		assertEquals("Grumpy cat face", play.StringHandle.fixString("grumpy_cat-face.png"));
		// Only the last extension goes; the inner dot stays.
		assertEquals("A.b", play.StringHandle.fixString("a.b.png"));
	}

	@Test
	public void rightTapScoresAndShowsTheNextPairAtOnce() throws Exception {
		play p = startPlay();
		// Moves the countdown off its starting value, so the "2" checked after the tap shows a
		// reset.
		tick(p.countDownTask);
		// timers that are running when the tap comes
		Timer[] running = { p.ourtimer = new Timer(), p.countDownTimer = new Timer() };
		tap(p, true);
		assertCancelled(running);
		assertEquals(1, p.score);
		assertEquals("Score: 1", text(p, R.id.score));
		// One coin at the start of the round and one for the right tap.
		assertEquals(2, plays(p, R.raw.coin));
		assertFalse(p.checkButton);
		assertEquals("2", text(p, R.id.time));
		// each sound's player is released once it has played
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(players.stream().allMatch(mp -> mp.getState() == ShadowMediaPlayer.State.END));
	}

	@Test
	public void wrongTapLosesAndOpensEnd() throws Exception {
		play p = startPlay();
		tap(p, true);
		tap(p, false);
		// taps and back before end covers the game
		p.findViewById(R.id.left).performClick();
		p.findViewById(R.id.right).performClick();
		p.onBackPressed();
		assertTrue(p.isFinishing());
		assertNull(p.ourtimer);
		assertNull(p.countDownTimer);
		Intent intent = lost(p);
		assertEquals(end.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("score", -1));
	}

	@Test
	public void untappedPairLosesOnTheNextTick() throws Exception {
		long start = System.currentTimeMillis();
		game = Robolectric.buildActivity(play.class, fromMenu(R.id.newGame)).setup().get();
		// No settle here, so the real timers run; wait up to 8 s for play to null ourtimer.
		while (game.ourtimer != null && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(10);
			idle();
		}
		// The loss came after at least 2.4 s.
		assertTrue(System.currentTimeMillis() - start >= 2400);
		assertNull(game.countDownTimer);
		assertEquals(0, lost(game).getIntExtra("score", -1));
	}

	@Test
	public void missAfterAReshuffleLoses() throws Exception {
		play p = startPlay();
		// Right taps until index wraps to 0; checkButton is then false, so the next tick counts as
		// a miss.
		while (p.index != 0)
			tap(p, true);
		tick(p);
		assertNull(p.ourtimer);
	}

	@Test
	public void endShowsScoreStoresBestAndRanks() throws Exception {
		play p = startPlay();
		tap(p, true);
		tap(p, false);
		// With no best stored, a score of 1 becomes the best, and 1 falls in the tier from 1 to 4.
		assertResult(open(end.class, lost(p)), "SCORE: 1 - BEST: 1", "1", R.drawable.rank_it_suck);
	}

	// end and score: fart sound, ad banner, the text, the stored best and the rank image
	void assertResult(Activity a, String shown, String best, int rank) {
		assertEquals(1, plays(a, R.raw.fart));
		assertTrue(hasAd(a));
		assertEquals(shown, text(a, R.id.score));
		assertEquals(best, storedBest());
		assertEquals(rank, image(a, R.id.rank));
	}

	@Test
	public void lowerScoreKeepsTheBestAndRanksTheRound() {
		// A stored 30 beats the round's 3, so it stays.
		storeBest("30");
		assertResult(open(end.class, new Intent().putExtra("score", 3)), "SCORE: 3 - BEST: 30", "30",
				R.drawable.rank_it_suck);
	}

	@Test
	public void replayStartsANewRound() throws Exception {
		play p = startPlay();
		tap(p, true);
		tap(p, false);
		Intent intent = lost(p);
		end e = open(end.class, intent);
		e.findViewById(R.id.replay).performClick();
		assertTrue(e.isFinishing());
		// Hands end's result back to play, as onActivityResult would; replay must reset the score.
		shadowOf(p).receiveResult(intent, shadowOf(e).getResultCode(), null);
		assertEquals(0, p.score);
		assertEquals("Score: 0", text(p, R.id.score));
		// The new round started real timers again, so they are stopped before the check.
		settle(p);
		assertFalse(p.isFinishing());
	}

	@Test
	public void rankAndBackCloseEndAndOkClosesPlay() throws Exception {
		end e = endOfRound();
		e.findViewById(R.id.rank).performClick();
		assertTrue(e.isFinishing());
		// Tapping rank closes end without RESULT_OK, and only RESULT_OK makes play finish below.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		e = endOfRound();
		e.onBackPressed();
		assertTrue(e.isFinishing());
		play p = startPlay();
		tap(p, false);
		shadowOf(p).receiveResult(lost(p), Activity.RESULT_OK, null);
		assertTrue(p.isFinishing());
	}

	static void assertOpens(String url, Activity a, int button) {
		a.findViewById(button).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void rateAndVisitOpenTheirPages() throws Exception {
		String store = "https://play.google.com/store/apps/details?id=i.know.meme.BangPH";
		assertOpens(store, endOfRound(), R.id.rateme);
		// Opened with the menu's intent, whose score extra is 0.
		score s = open(score.class, fromMenu(R.id.bestScore));
		assertOpens(store, s, R.id.rank);
		assertOpens("https://www.facebook.com/example.page", s, R.id.visitfb);
	}

	@Test
	public void scoreShowsAndRanksTheBest() {
		storeBest("12");
		assertResult(open(score.class, fromMenu(R.id.bestScore)), "BEST SCORE: 12", "12",
				R.drawable.rank_lol_lol);
	}

	@Test
	public void backLeavesEachScreen() throws Exception {
		ActivityController<play> c = Robolectric.buildActivity(play.class, fromMenu(R.id.newGame)).setup();
		play p = game = c.get();
		p.onBackPressed();
		assertNull(p.ourtimer);
		assertNull(p.countDownTimer);
		assertTrue(p.isFinishing());
		c.pause().stop().destroy();
		// leaving without back, as a rotation does, stops the timers too
		c = Robolectric.buildActivity(play.class, fromMenu(R.id.newGame)).setup();
		game = c.get();
		Timer[] running = { game.ourtimer, game.countDownTimer };
		// Leaving through the lifecycle alone must cancel the same Timer objects captured before.
		c.pause().stop().destroy();
		assertCancelled(running);
		score s = open(score.class, fromMenu(R.id.bestScore));
		s.findViewById(R.id.back).performClick();
		assertTrue(s.isFinishing());
		s = open(score.class, fromMenu(R.id.bestScore));
		s.onBackPressed();
		assertTrue(s.isFinishing());
	}

	@Test
	public void rankTiersAtTheirBounds() {
		// 4 and 5 mark one tier boundary and 249 and 250 another; 0 has its own image.
		int[] scores = { 0, 4, 5, 249, 250 };
		int[] ranks = { R.drawable.rank_oh_shit, R.drawable.rank_it_suck, R.drawable.rank_you_loser,
				R.drawable.rank_impossibru, R.drawable.rank_chuck_norris };
		end e = open(end.class, new Intent().putExtra("score", 0));
		score s = open(score.class, fromMenu(R.id.bestScore));
		for (int i = 0; i < scores.length; i++) {
			// setRank is called straight, so both screens only supply the rank view.
			e.setRank(scores[i]);
			s.setRank(scores[i]);
			assertEquals(ranks[i], image(e, R.id.rank));
			assertEquals(ranks[i], image(s, R.id.rank));
		}
	}

	@Test
	public void countdownCyclesGreenYellowRed() throws Exception {
		play p = startPlay();
		int[] next = { R.drawable.styles_green, R.drawable.styles_yellow, R.drawable.styles_red };
		for (int i = 0; i < 4; i++) {
			String was = text(p, R.id.time);
			tick(p.countDownTask);
			// The countdown shows 2, 1, 0 and then 2 again. Example: "1" ticks to "0", and next[2
			// - 0] expects red.
			int expected = was.equals("0") ? 2 : Integer.parseInt(was) - 1;
			assertEquals(String.valueOf(expected), text(p, R.id.time));
			assertEquals(next[2 - expected],
					shadowOf(p.findViewById(R.id.time).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void pairsRotateWithoutRepeatsAndEveryColourShows() throws Exception {
		play p = startPlay();
		Set<String> seen = new HashSet<>();
		Set<Integer> colours = new HashSet<>();
		for (int i = 0; i < 300; i++) {
			// as a tap does
			p.checkButton = true;
			tick(p);
			assertTrue(seen.add(p.fileNameLeft));
			assertTrue(seen.add(p.fileNameRight));
			// A name may come back only after index wraps to 0 and the list starts over.
			if (p.index == 0)
				seen.clear();
			colours.add(((ColorDrawable) p.findViewById(R.id.imageName).getBackground()).getColor());
		}
		// 300 pairs must show 15 different background colours for the name.
		assertEquals(15, colours.size());
	}
}
