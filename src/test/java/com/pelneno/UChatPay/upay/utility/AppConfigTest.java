package com.pelneno.UChatPay.upay.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppConfigTest {

    private final String server = System.getProperty("uchatpay.server");

    @Test
    public void liveAddressesPointAtTheConfiguredServer() {
        AppConfig.Companion config = AppConfig.Companion;
        assertEquals(true, config.getMProductionEnable());
        assertEquals("http://" + server, config.getPRODUCTION_URL());
        assertEquals("http://" + server, config.getPAYMENTGATEWAY_URL());
        assertEquals("ws://" + server + "/ws", config.getWebsocketAddress());
        assertEquals("http://" + server + "/files", config.getRestApiAddress());
    }
}
