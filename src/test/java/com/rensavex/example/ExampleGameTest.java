package com.rensavex.example;

import static org.junit.Assert.assertEquals;

import com.rensavex.SdkTestBase;
import com.rensavex.core.activity.RegisterActivity;

import org.junit.Test;

public class ExampleGameTest extends SdkTestBase {

    @Test
    public void exampleGameInitsAndAsksANewPlayerToRegister() throws Exception {
        assertEquals(RegisterActivity.class.getName(),
                ExampleGameRun.start().getComponent().getClassName());
    }
}
