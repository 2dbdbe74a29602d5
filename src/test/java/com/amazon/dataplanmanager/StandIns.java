package com.amazon.dataplanmanager;

import com.amazon.identity.auth.device.api.MAPAccountManager;

import device.LoopbackServer;

import java.util.Properties;

import org.junit.rules.ExternalResource;

/**
 * Starts the server stand-in, points the settings at it and signs the device in; afterwards stops
 * the server and puts back every system property as it was, so no setting leaks into the next
 * test.
 */
public class StandIns extends ExternalResource {
    private Properties saved;
    private LoopbackServer server;

    @Override
    protected void before() throws Exception {
        saved = (Properties) System.getProperties().clone();
        server = LoopbackServer.start();
        server.pointSettingsHere();
        System.setProperty(MAPAccountManager.ACCOUNT_PROPERTY, "customer@example.com");
    }

    @Override
    protected void after() {
        server.close();
        System.setProperties(saved);
    }

    public LoopbackServer server() {
        return server;
    }
}
