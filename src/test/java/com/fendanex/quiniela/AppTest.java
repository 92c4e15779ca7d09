package com.fendanex.quiniela;

import org.junit.After;
import org.junit.Before;

import server.StandInServer;

/** A test of the app as a user starts it: the stand-in server up, and Main launched on it. */
public abstract class AppTest {
    StandInServer server;
    Main main;

    @Before
    public void startApp() throws Exception {
        server = Host.start();
        main = Host.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
