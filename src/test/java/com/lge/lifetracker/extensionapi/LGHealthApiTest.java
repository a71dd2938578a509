package com.lge.lifetracker.extensionapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IInterface;

import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.feature.HealthService;
import com.lge.lifetracker.extensionapi.data.ActivityData;
import com.lge.lifetracker.extensionapi.service.IAgentProxyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LGHealthApiTest {

    private final List<String> received = new ArrayList<>();

    /** LG Health's agent; it runs in its own process, so the app's calls reach it marshalled. */
    private class Agent extends IAgentProxyService.Stub {
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        public boolean setActivity(int version, String device, long startMS, long durationMS,
                                   int countedSteps, float distance, float calorie) {
            received.add(version + " " + device + " " + startMS + " " + durationMS + " " + countedSteps);
            return true;
        }

        @Override
        public boolean isExistPersonInfo() {
            return true;
        }
    }

    @Test
    public void stepsReachLgHealthsAgentThroughTheExtensionService() {
        Application app = FeatureTestEnv.setUp();
        ComponentName agent = new ComponentName("com.lge.lifetracker", "com.lge.lifetracker.AgentProxyService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IAgentProxyService.class.getName()).setComponent(agent), agent, new Agent());
        ServiceController<HealthService> service = Robolectric.buildService(HealthService.class,
                new Intent("com.lge.lifetracker.api.action.SUBSCRIBE")
                        .putExtra("com.lge.lifetracker.api.extra.EXTRA_REMOTE_SERVICE_COMPONENT", agent))
                .create().startCommand(0, 1);

        LGHealthApi.setActivity(app, new ActivityData.Builder()
                .device("LG HBS920").start(1700000000000L).duration(60000).steps(120).build());
        Intent transfer = shadowOf(app).getNextStartedService();
        assertEquals(HealthService.class.getName(), transfer.getComponent().getClassName());
        service.withIntent(transfer).startCommand(0, 2);

        FeatureTestEnv.await("the steps at LG Health", () -> !received.isEmpty());
        assertEquals("[1 LG HBS920 1700000000000 60000 120]", received.toString());
    }
}
