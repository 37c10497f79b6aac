package com.zalvolio.schneider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvolio.schneider.wrappers.SchneiderUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchneiderContextTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SchneiderContext context = new SchneiderContext(app);

	@Test
	public void userSessionIsSavedAndReadBack() {
		assertNull(context.getUser(app));
		assertFalse(context.saveCurrentUserSession(app, null));
		assertTrue(context.saveCurrentUserSession(app, new SchneiderUser("Ana", "Pérez", "ana@x.example", "CO", "300")));
		SchneiderUser user = new SchneiderContext(app).getUser(app);
		assertEquals("Ana", user.name);
		assertEquals("Pérez", user.lastName);
		assertEquals("ana@x.example", user.email);
		assertEquals("CO", user.country);
		assertEquals("300", user.phone);
	}

	@Test
	public void versionIsNewUntilSet() {
		assertTrue(context.isNewVersion(app));
		context.setVersionApp(app);
		assertFalse(context.isNewVersion(app));
	}
}
