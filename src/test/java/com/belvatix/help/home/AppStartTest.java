/*
 * Walks the app start end to end under Robolectric. The splash screen comes up, its timer starts
 * MainActivity, and its early fetch fills BelvatixApp.recommendListMap from the test server.
 * MainActivity is then built from that same started intent, and its home page is read. The printed
 * summary is output only; the asserts check the version text, the started screen and the five
 * recommendation URLs.
 */
package com.belvatix.help.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belvatix.help.AppTestBase;
import com.belvatix.help.R;
import com.belvatix.help.bo.RecommendInfo;
import com.belvatix.help.util.BelvatixApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

	/** Splash shows the version, fetches the recommendations early, and its timer opens the main screen. */
	@Test
	public void splashLeadsToMainWithMenuAndHome() {
		// The map is static and keeps entries from earlier tests in the run, so it is cleared to
		// show that the splash itself fills it.
		BelvatixApp.recommendListMap.clear();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.tv_version_code)).getText().toString());

		Intent[] next = new Intent[1];
		// The one-element array carries the started intent out of the lambda. waitUntil keeps
		// idling the main looper until the splash has started a screen.
		waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// The splash finishes, and its early fetch fills the recommendations the home page then shows.
		waitUntil(() -> splash.isFinishing() && BelvatixApp.recommendListMap.containsKey("rmList"));

		// Building MainActivity from the splash's own intent runs the same start path a user would
		// take.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		HomeFragment home = HomeScreenTest.home(main);
		StringBuilder menu = new StringBuilder();
		for (int id : new int[] { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5 }) {
			menu.append(' ').append(((TextView) main.findViewById(id)).getText());
		}
		StringBuilder tiles = new StringBuilder();
		for (RecommendInfo info : BelvatixApp.recommendListMap.get("rmList")) {
			tiles.append(' ').append(info.getUrl());
		}
		// What the start shows (the README's start command runs this test).
		System.out.println("SplashActivity: version " + ((TextView) splash.findViewById(R.id.tv_version_code)).getText()
				+ "\nMainActivity: bottom menu" + menu + "\nHomeFragment: "
				+ ((TextView) home.getView().findViewById(R.id.tv_title)).getText() + ", city "
				+ ((TextView) home.getView().findViewById(R.id.tv_address)).getText() + ", recommendations" + tiles);
		// Each URL is preceded by a space from the loop above, so five entries give this exact
		// string, in list order.
		assertEquals(" /rec/rm1.html /rec/rm2.html /rec/rm3.html /rec/rm4.html /rec/rm5.html", tiles.toString());
		assertEquals("/rec/rm1.html", home.getView().findViewById(R.id.lay_tj1).getTag());
	}
}
