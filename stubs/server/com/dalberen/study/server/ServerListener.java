package com.dalberen.study.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in for the app's backend: starts the stand-in server once per test JVM, before any test
 * (surefire names this listener), and makes it the JVM's HTTP proxy.
 */
public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandInServer.start();
    }
}
