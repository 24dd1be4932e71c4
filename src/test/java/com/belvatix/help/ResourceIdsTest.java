package com.belvatix.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The code sees only the committed R.java: every resource the app apk defines must sit at the id
 * R.java gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyDefinedResourceSitsAtItsRId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (f.getType() != int.class) {
					continue;
				}
				String name = f.getName();
				int id = res.getIdentifier(name, type.getSimpleName(), "com.belvatix.help");
				if (id == 0 && type.getSimpleName().equals("style")) {
					// Styles are named with dots; R.java spells them with underscores.
					id = res.getIdentifier(name.replace('_', '.'), "style", "com.belvatix.help");
				}
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + name, f.getInt(null), id);
					checked++;
				}
			}
		}
		assertTrue(checked > 0);
	}
}
