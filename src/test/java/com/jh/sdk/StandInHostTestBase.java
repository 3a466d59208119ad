package com.jh.sdk;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests whose program reaches the stand-ins behind DBT_SERVER_HOST: a host for each
 * test, and the events the game heard.
 */
public abstract class StandInHostTestBase {
    protected StandInHost host;
    /**
     * JUnit makes a new instance per test, so this list starts empty in each.
     */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        // A new host per test, on a fresh port, so no ads or reports carry over.
        host = new StandInHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
