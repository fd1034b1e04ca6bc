package com.quaterix.ss;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubs.ContentServer;

/** A test with the content stand-in serving a site of its own, whose Животные feed has two entries. */
public abstract class SiteTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File site;
	ContentServer server;

	@Before
	public void serve() throws Exception {
		// A fresh folder for each test, so files one test puts there, such as upd.xml, never reach
		// the next.
		site = folder.newFolder();
		Host.feed(site, "Лисы", "12.12.2026", "Дельфины", "10.12.2026");
		server = Host.serve(site);
	}

	@After
	public void stop() {
		server.stop();
	}
}
