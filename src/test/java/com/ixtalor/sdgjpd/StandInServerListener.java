package com.ixtalor.sdgjpd;

import java.io.File;
import java.net.Socket;
import java.util.TimeZone;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server (stubs/server) in its own JVM before the tests and stops it after; it is
 * named in surefire's configuration; its log is target/stand-in-server.log. Its own JVM, because Robolectric's security provider breaks the JDK's TLS server.
 * Both keep one clock: a zone in which the run starts at 09:00, when the live guide holds the
 * programme on air since 08:30 and the rest of the day to book, whatever the hour of the run.
 */
public class StandInServerListener extends RunListener {
	private Process server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		int offset = Math.floorMod(9 * 60 - (int) (System.currentTimeMillis() / 60000 % 1440) + 720, 1440) - 720;
		String zone = String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "-Duser.timezone=" + zone, "-cp", new File("target/classes").getAbsolutePath(), "server.StandInServer")
				.redirectErrorStream(true).redirectOutput(new File("target/stand-in-server.log")).start();
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("127.0.0.1", 443)) {
				return;
			} catch (Exception notYet) {
				if (!server.isAlive())
					throw new IllegalStateException("the stand-in server did not start");
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("the stand-in server did not start");
	}

	@Override
	public void testRunFinished(Result result) throws Exception {
		server.destroy();
		server.waitFor();
	}
}
