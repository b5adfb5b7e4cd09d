package i.know.meme.BangPH;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen. One button starts the game, the other the best-score screen.
 */
public class menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		findViewById(R.id.newGame).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(menu.this, play.class));
			}
		});
		findViewById(R.id.bestScore).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// score binds its views only when the extra is there; 0 keeps the stored best.
				Intent intent = new Intent(menu.this, score.class);
				intent.putExtra("score", 0);
				startActivity(intent);
			}
		});
	}
}
