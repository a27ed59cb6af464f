/*
 * Runs ExampleGameRun's scripted play of the example game on the shared test base.
 */
package com.rensavex.example;

import com.rensavex.SdkTestBase;

import org.junit.Test;

public class ExampleGameTest extends SdkTestBase {

    @Test
    public void aNewPlayerOfTheExampleGameLogsInAndSeesTheFloatWindow() throws Exception {
        new ExampleGameRun().play();
    }
}
