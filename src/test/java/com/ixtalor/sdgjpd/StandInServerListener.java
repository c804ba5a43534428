package com.ixtalor.sdgjpd;

import java.io.File;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server (stubs/server) in its own JVM before the tests and stops it after; it is
 * named in surefire's configuration; its log is target/stand-in-server.log. Its own JVM, because Robolectric's security provider breaks the JDK's TLS server.
 */
public class StandInServerListener extends RunListener {
	private Process server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "-cp", new File("target/classes").getAbsolutePath(), "server.StandInServer")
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
