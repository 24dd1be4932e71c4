/*
 * Checks MainActivity's back handling. Back first asks with R.string.quit_msg, and confirming
 * finishes MainActivity and the activities listed in BelvatixApp.contextList.
 */
package com.belvatix.help.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.util.BelvatixApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

	@Test
	public void backAsksThenFinishesEveryScreen() {
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// Another activity is put in the shared list before MainActivity starts, so the quit has
		// to reach a screen beyond MainActivity itself.
		BelvatixApp.contextList.add(other);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.quit_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so anything the confirm posts runs before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(other.isFinishing());
	}
}
