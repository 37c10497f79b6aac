package com.zalvolio.schneider;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalvolio.schneider.server.CatalogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTabTest {

	private CatalogServer server;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		server = CatalogServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void chapters() throws Exception {
		MainFragmentActivity main = AppHarness.mainScreen();
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
	}
}
