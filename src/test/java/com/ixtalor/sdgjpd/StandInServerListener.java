package com.ixtalor.sdgjpd;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import server.StandInServer;

/** Starts the stand-in server before the tests and stops it after (named in surefire's configuration). */
public class StandInServerListener extends RunListener {
	private StandInServer server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		server = StandInServer.start();
	}

	@Override
	public void testRunFinished(Result result) {
		server.stop();
	}
}
