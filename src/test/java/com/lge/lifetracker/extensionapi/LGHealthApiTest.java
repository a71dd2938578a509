/*
 * Checks that activity data handed to LGHealthApi.setActivity reaches the health app's agent by
 * way of the app's HealthService. The service is started once by the agent's subscription and a
 * second time with the data to transfer. The test then waits for the agent to record the call.
 */
package com.lge.lifetracker.extensionapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.feature.HealthService;
import com.lge.lifetracker.extensionapi.data.ActivityData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.HealthAgent;

@RunWith(RobolectricTestRunner.class)
public class LGHealthApiTest {

    @Test
    public void stepsReachLgHealthsAgentThroughTheExtensionService() {
        Application app = FeatureTestEnv.setUp();
        // Installing the agent leaves a started-service intent, which is used to build the service
        // below.
        HealthAgent agent = HealthAgent.install(app);
        // LG Health's subscription starts the app's extension service
        ServiceController<HealthService> service = Robolectric.buildService(HealthService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        LGHealthApi.setActivity(app, new ActivityData.Builder()
                .device("LG HBS920").start(1700000000000L).duration(60000).steps(120).build());
        // setActivity starts HealthService again, which is checked by its component name.
        Intent transfer = shadowOf(app).getNextStartedService();
        assertEquals(HealthService.class.getName(), transfer.getComponent().getClassName());
        // The same controller takes the new intent with start id 2, as a second start of a running
        // service would.
        service.withIntent(transfer).startCommand(0, 2);

        FeatureTestEnv.await("the steps at LG Health", () -> !agent.received.isEmpty());
        // The string records each agent call with its arguments. Here that is a leading 1, then
        // the builder's device, start, duration and steps, then two 0.0 values for fields the
        // builder was not given.
        assertEquals("[setActivity(1, LG HBS920, 1700000000000, 60000, 120, 0.0, 0.0)]", agent.received.toString());
    }
}
