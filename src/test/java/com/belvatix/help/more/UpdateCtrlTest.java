/*
 * Tests MoreActivity's update check against the server's catalogue, whose newest entry is
 * versionCode 2, name "1.1". A newer version leads to a confirm dialog, a download with a progress
 * dialog, and an ACTION_VIEW install intent for the saved APK. A failed download leads to an error
 * dialog, and an equal installed version leads to a toast. Each test gets a fresh MoreActivity
 * from open().
 */
package com.belvatix.help.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

public class UpdateCtrlTest extends AppTestBase {

	private MoreActivity a;

	@Before
	public void open() {
		a = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** 检查更新 (the catalogue's newest is versionCode 2, "1.1"), then the update dialog's 下载. */
	private void checkAndDownload() {
		a.findViewById(R.id.rl_check_update).performClick();
		// The check runs off the main thread, so the dialog appears only after the catalogue reply
		// arrives.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialog_update_title), shadowOf(ask).getTitle().toString());
		assertEquals("发现新版本1.1，是否下载更新？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's posted work run so the download starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		checkAndDownload();
		// The progress dialog is taken before waiting so it can be checked as dismissed once the
		// install intent is started.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertFalse(progress.isShowing());
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file path. Opening it as a zip proves the downloaded bytes form a
		// real archive, checked by its version.txt entry.
		File apk = new File(install.getData().getPath());
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("version.txt"));
		}
	}

	@Test
	public void failedDownloadOffersToRetry() {
		// A directory at the download's target name makes writing the APK there fail, which drives
		// the download-failed branch.
		new File(a.getExternalFilesDir(null), "belvatix_update.apk").mkdirs();
		checkAndDownload();
		waitUntil(() -> a.getString(R.string.dialog_downfailed_msg).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(a.getString(R.string.dialog_error_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void sameVersionToastsAlreadyNewest() throws Exception {
		// Makes the installed versionCode 2, equal to the catalogue's newest, so the check ends
		// with a toast and no dialog.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 2;
		a.findViewById(R.id.rl_check_update).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
