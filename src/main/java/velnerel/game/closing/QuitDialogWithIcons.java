/*
 * Builds a title-less dialog from the ms_quit_dialog layout and wires its controls to the
 * MainActivity passed in: the nine icon views share one listener that posts GO_SEARCH to the
 * activity's handler, and Quit dismisses the dialog before finishing the activity.
 */
package velnerel.game.closing;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import velnerel.game.PuzzleRoad.Google.MainActivity;

/**
 * Quit dialog with the publisher's other games: Quit finishes the activity, Resume closes the
 * dialog, and each icon opens the publisher's store search.
 */
public class QuitDialogWithIcons extends Dialog {
	/**
	 * APPS and ICONS pair by index, so ICONS must hold at least as many entries as APPS.
	 */
	private static final int[] APPS = {
		R.id.app1, R.id.app2, R.id.app3,
		R.id.app4, R.id.app5, R.id.app6,
		R.id.app7, R.id.app8, R.id.app9 };

	private static final int[] ICONS = {
		R.drawable.icon_card_sam, R.drawable.icon_mahjong, R.drawable.icon_mc,
		R.drawable.icon_reversi, R.drawable.icon_speed, R.drawable.icon_spot,
		R.drawable.icon_taxi2, R.drawable.icon_td, R.drawable.icon_tkg };

	public QuitDialogWithIcons(final MainActivity activity) {
		super(activity);
		// Window features must be requested before setContentView; Android throws once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ms_quit_dialog);

		View.OnClickListener openSearch = new View.OnClickListener() {
			public void onClick(View v) {
				activity.handler.sendEmptyMessage(MainActivity.GO_SEARCH);
			}
		};
		for (int i = 0; i < APPS.length; i++) {
			ImageView app = (ImageView) findViewById(APPS[i]);
			app.setImageResource(ICONS[i]);
			app.setOnClickListener(openSearch);
		}

		findViewById(R.id.OK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				activity.finish();
			}
		});
		findViewById(R.id.Cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
