/*
 * Checks how HealthService answers LG Health's request for accessory information. A subscribe
 * intent names the component that should receive replies. A second command then asks for the
 * extension info. The test waits for the service to start that component with a response intent,
 * then checks the action, the type and the single accessory entry it carries.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lge.lifetracker.extensionapi.data.ExtensionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HealthServiceTest {

    @Test
    public void lgHealthAskingForTheAccessoryGetsTheHeadsetsDescription() {
        Application app = FeatureTestEnv.setUp();
        // This component travels in the subscribe intent as the reply handler; the answer must be
        // addressed to it.
        ComponentName lgHealth = new ComponentName("com.lge.lifetracker", "com.lge.lifetracker.ExtensionResponseService");
        Intent subscribe = new Intent("com.lge.lifetracker.api.action.SUBSCRIBE")
                .putExtra("com.lge.lifetracker.api.extra.EXTRA_RESP_HANDLER_COMPONENT", lgHealth);
        Intent ask = new Intent("com.lge.lifetracker.api.action.REQUIRE_INFO")
                .putExtra("com.lge.lifetracker.api.extra.TYPE", "EXTENSION_INFO");

        // The subscription is delivered first, as start id 1, so the service already knows the
        // reply target when the info request comes as start id 2.
        ServiceController<HealthService> service = Robolectric.buildService(HealthService.class, subscribe).create().startCommand(0, 1);
        service.withIntent(ask).startCommand(0, 2);

        // The answer is sent asynchronously as a started service, so the test polls the app's
        // started-service queue.
        FeatureTestEnv.await("the answer to LG Health", () -> shadowOf(app).peekNextStartedService() != null);
        Intent answer = shadowOf(app).getNextStartedService();
        assertEquals(lgHealth, answer.getComponent());
        assertEquals("com.lge.lifetracker.api.action.RESPONSE_INFO", answer.getAction());
        assertEquals("EXTENSION_INFO", answer.getStringExtra("com.lge.lifetracker.api.extra.TYPE"));
        // Exactly one accessory is expected, describing this app's own package with device model
        // "LG HBSA100" and feature "activity".
        ArrayList<ExtensionData> accessories = answer.getParcelableArrayListExtra("com.lge.lifetracker.api.extra.ACCESSORIES");
        assertEquals(1, accessories.size());
        assertEquals("LG HBSA100", accessories.get(0).getDevice());
        assertEquals("activity", accessories.get(0).getFeature());
        assertEquals(app.getPackageName(), accessories.get(0).getPackageName());
    }
}
