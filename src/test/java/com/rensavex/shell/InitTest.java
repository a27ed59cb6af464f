package com.rensavex.shell;

import static org.junit.Assert.assertEquals;

import com.rensavex.SdkTestBase;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initReachesTheGameListener() {
        initSdk();
        assertEquals("[init]", heard.toString());
    }
}
