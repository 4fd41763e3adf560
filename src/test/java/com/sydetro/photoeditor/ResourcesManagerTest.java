/*
 * Checks the resource key ResourcesManager builds from a phrase: a Resources that records each
 * getIdentifier request and answers 0 is handed over through a ContextWrapper, and the recorded
 * keys are compared.
 */
package com.sydetro.photoeditor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResourcesManagerTest {
	@Test
	public void localizableStringKeyIsMadeFromThePhrase() {
		final List<String> keys = new ArrayList<String>();
		final Context app = RuntimeEnvironment.getApplication();
		final Resources app_res = app.getResources();
		// Resources that note the names looked up and find none
		final Resources res = new Resources(app_res.getAssets(), app_res.getDisplayMetrics(), app_res.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String package_name) {
				keys.add(type + ":" + name);
				return 0;
			}
		};
		Context context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};

		// Not found: the phrase itself is the text
		assertEquals("Remove objects/lines", ResourcesManager.getLocalizedString(context, "Remove objects/lines"));
		ResourcesManager.getLocalizedString(context, "AW_Resize.AdvaHD");
		ResourcesManager.getLocalizedString(context, "Hello\nworld!");
		// Each key is ios_, then the phrase in lower case with space, slash and newline as
		// underscores, then _len and a length: 20 for Remove objects/lines and 16 for
		// AW_Resize.AdvaHD, whose key keeps only awresize.
		assertEquals(Arrays.asList("string:ios_remove_objects_lines_len20", "string:ios_awresize_len16",
				"string:ios_hello_world_len13"), keys);
	}
}
