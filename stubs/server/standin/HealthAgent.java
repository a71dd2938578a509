// Stand-in for the LG Health app's side of its extension API (not that app's code), built for
// StartExample and the tests, not into the app: the agent service that the app binds to hand over
// steps (IAgentProxyService). It runs in LG Health's own process, so the app's calls reach it
// marshalled. install() puts it on the Robolectric phone as the package com.lge.lifetracker, at a
// versionCode the app accepts, and subscribes to the app's extension service as LG Health does
// when it finds one.
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IInterface;

import com.lge.lifetracker.extensionapi.internal.ProtocolConstants;
import com.lge.lifetracker.extensionapi.service.IAgentProxyService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class HealthAgent extends IAgentProxyService.Stub {
    public static final String PACKAGE = "com.lge.lifetracker";
    /** The lowest versionCode the app accepts (HealthUtil). */
    public static final int VERSION_CODE = 2141031010;

    /** Each setActivity call, as "setActivity(version, device, start, duration, steps, distance, calorie)". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HealthAgent() {
    }

    /**
     * Installs LG Health with this agent as its service, and hands the agent's name to each
     * extension service of the app (the SUBSCRIBE the app keeps, so it knows where to send steps).
     */
    public static HealthAgent install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = VERSION_CODE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        ServiceInfo service = new ServiceInfo();
        service.packageName = PACKAGE;
        service.name = HealthAgent.class.getName();
        service.exported = true;
        service.applicationInfo = info.applicationInfo;
        info.services = new ServiceInfo[]{service};
        shadowOf(app.getPackageManager()).installPackage(info);

        HealthAgent agent = new HealthAgent();
        ComponentName name = new ComponentName(PACKAGE, service.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IAgentProxyService.class.getName()).setComponent(name), name, agent);
        for (ResolveInfo extension : app.getPackageManager().queryIntentServices(
                new Intent(ProtocolConstants.LGHEALTH_EXTENSION_SERVICE_ACTION), 0)) {
            app.startService(new Intent(ProtocolConstants.ACTION_SUBSCRIBE)
                    .setComponent(new ComponentName(extension.serviceInfo.packageName, extension.serviceInfo.name))
                    .putExtra(ProtocolConstants.EXTRA_REMOTE_SERVICE_COMPONENT, name));
        }
        return agent;
    }

    /** Another process's binder: calls go through the Proxy and onTransact. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // A generated AIDL Stub attaches itself under its descriptor, so
        // Binder.queryLocalInterface would return this object and asInterface would skip the
        // Proxy; null here forces the marshalled path.
        return null;
    }

    @Override
    public boolean setActivity(int version, String device, long startMS, long durationMS,
                               int countedSteps, float distance, float calorie) {
        received.add("setActivity(" + version + ", " + device + ", " + startMS + ", " + durationMS + ", "
                + countedSteps + ", " + distance + ", " + calorie + ")");
        return true;
    }

    @Override
    public boolean isExistPersonInfo() {
        // the user has entered a profile (height, weight) in LG Health
        return true;
    }
}
