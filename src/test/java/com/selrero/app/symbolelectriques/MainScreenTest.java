package com.selrero.app.symbolelectriques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class MainScreenTest extends AppTest {

	@Test
	public void startCachesFirstPageAndOpensMainScreen() throws Exception {
		Intent next = runSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String cache = MasterActivity.read(app, "posts.json");
		assertTrue(cache, cache.contains("Symboles des interrupteurs") && cache.contains("Prise de courant 16 A"));
	}
}
