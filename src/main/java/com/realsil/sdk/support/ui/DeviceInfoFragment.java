/*
 * Builds an HTML report of the device's build properties, Bluetooth Low Energy capabilities and
 * screen metrics and shows it in a web view. onCreateView inflates the layout, binds webView and
 * then calls loadDeviceInfo. loadDeviceInfo appends three tables to one StringBuilder, and each
 * row comes from a string resource formatted with a label and a value. Rows that report a missing
 * capability use the warn variant of that resource so they can be styled apart. After loading the
 * HTML, loadDeviceInfo also writes the Bluetooth name, address and further build fields to the
 * debug log rather than to the page.
 */
package com.realsil.sdk.support.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.support.ResourceIds;
import com.realsil.sdk.support.base.BaseFragment;

import java.util.Arrays;
import java.util.Locale;

/**
 * Fragment that shows hardware, Bluetooth Low Energy and screen information in a web view.
 */
public class DeviceInfoFragment extends BaseFragment {
    /**
     * Bound in onCreateView before loadDeviceInfo runs; loadDeviceInfo dereferences it, so calling
     * that method before the view exists fails with a NullPointerException.
     */
    public WebView webView;

    public DeviceInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty argument bundle; the code here reads no arguments from
     * it.
     */
    public static DeviceInfoFragment newInstance() {
        DeviceInfoFragment fragment = new DeviceInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a flag to the "YES"/"NO" text used as a row value in the report.
     */
    public final String toYesNo(boolean value) {
        return (value ? "YES" : "NO");
    }

    /**
     * Needs an attached fragment and a bound webView, since getString, getContext and getResources
     * all read from the host. Rows are appended in display order, so reordering the appends
     * reorders the page.
     */
    public final void loadDeviceInfo() {
        String data;
        StringBuilder dataBuffer = new StringBuilder();
        dataBuffer.append("<body>");
        dataBuffer.append("<table>");
        dataBuffer.append("<tr><th align='left'>Hardware</th></tr>");
        // Each row formats the same two-argument string resource with a label and a raw Build
        // value.
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Device name", Build.DEVICE));
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Android Version", Build.VERSION.RELEASE));
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Manufacture", Build.MANUFACTURER));
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Model", Build.MODEL));
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Build version", Build.DISPLAY));
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Board", Build.BOARD));
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Product", Build.PRODUCT));
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Brand", Build.BRAND));
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Bootloader", Build.BOOTLOADER));
        dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item, "Hardware", Build.HARDWARE));

        // At most one extra row is added, chosen by API level: on Android O and later the serial
        // number, and only when READ_PHONE_STATE is granted; from Lollipop up to before O the
        // supported ABI list; before Lollipop the single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Build.getSerial needs READ_PHONE_STATE from Android O, so the permission is
                // checked first rather than letting the call throw a SecurityException.
                if (ActivityCompat.checkSelfPermission(getContext(),  Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Serial", Build.getSerial());
                    dataBuffer.append(data);
                }
            } else {
                // Arrays.toString renders the ABI array as a bracketed, comma-separated list such
                // as "[arm64-v8a, armeabi-v7a]".
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "SUPPORTED_ABIS",
                        Arrays.toString(Build.SUPPORTED_ABIS));
                dataBuffer.append(data);
            }
        } else {
            data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "cupABI", Build.CPU_ABI);
            dataBuffer.append(data);
        }
        dataBuffer.append("</table>");
        dataBuffer.append("<br><br>");

        // getDefaultAdapter() returns null on hardware with no Bluetooth; the adapter queries
        // below are then skipped and reported as "NO".
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        dataBuffer.append("<table>");
        dataBuffer.append("<tr><th align='left'>Bluetooth Low Energy</th></tr>");
        // This row comes from BluetoothHelper and is shown even when adapter is null.
        data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Bluetooth Low Energy supported",
                toYesNo(BluetoothHelper.isBleSupported(getContext())));
        dataBuffer.append(data);
        // The four queries in this block exist only from Lollipop and need an adapter. When either
        // is missing, the else branch reports each of them as NO with the warn style, so both
        // branches emit the same four labels.
        if (adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (adapter.getBluetoothLeScanner() != null) {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Lollipop scanner API supported", "YES");
            } else {
                // Only the NO outcome uses the warn resource; YES rows use the normal item format.
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Lollipop scanner API supported", "NO");
            }
            dataBuffer.append(data);

            if (adapter.isOffloadedFilteringSupported()) {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Offloaded Filtering supported", "YES");
            } else {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Offloaded Filtering supported", "NO");
            }
            dataBuffer.append(data);

            if (adapter.isOffloadedScanBatchingSupported()) {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Offloaded Scan Batching supported", "YES");
            } else {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Offloaded Scan Batching supported", "NO");
            }
            dataBuffer.append(data);

            if (adapter.isMultipleAdvertisementSupported()) {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Multiple advertisement supported", "YES");
            } else {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Multiple advertisement supported", "NO");
            }
            dataBuffer.append(data);
        } else {
            dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Lollipop scanner API supported", "NO"));
            dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Offloaded Filtering supported", "NO"));
            dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Offloaded Scan Batching supported", "NO"));
            dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Multiple advertisement supported", "NO"));
        }

        // The PHY and advertising-extension queries exist only from Android O; when the API level
        // is lower or there is no adapter, the else branch emits the same five labels as NO.
        if (adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (adapter.isLe2MPhySupported()) {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "High speed(PHY 2M) supported", "YES");
            } else {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "High speed(PHY 2M) supported", "NO");
            }
            dataBuffer.append(data);

            if (adapter.isLeCodedPhySupported()) {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Long range(PHY Codec) supported", "YES");
            } else {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Long range(PHY Codec) supported", "NO");
            }
            dataBuffer.append(data);

            if (adapter.isLePeriodicAdvertisingSupported()) {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Periodic advertisement supported", "YES");
            } else {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Periodic advertisement supported", "NO");
            }
            dataBuffer.append(data);

            if (adapter.isLeExtendedAdvertisingSupported()) {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Extended advertisement supported", "YES");
            } else {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Extended advertisement supported", "NO");
            }
            dataBuffer.append(data);

            // A maximum advertising data length of zero counts as no support; any nonzero length
            // prints YES, and the length itself is not shown.
            if (adapter.getLeMaximumAdvertisingDataLength() != 0) {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Maximum Advertising supported", "YES");
            } else {
                data = getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Maximum Advertising supported", "NO");
            }
            dataBuffer.append(data);
        } else {
            dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "High speed(PHY 2M) supported", "NO"));
            dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Long range(PHY Codec) supported", "NO"));
            dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Periodic advertisement supported", "NO"));
            dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Extended advertisement supported", "NO"));
            dataBuffer.append(getString(ResourceIds.StringRes.rtk_td_device_info_item_warn, "Maximum Advertising supported", "NO"));
        }

        dataBuffer.append("</table>");
        dataBuffer.append("<br><br>");

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        dataBuffer.append("<table>");
        dataBuffer.append("<tr><th align='left'>Screen</th></tr>");
        // Locale.US keeps the digits ASCII whatever the device locale is.
        data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Dimensions(px)",
                String.format(Locale.US, "%d x %d", screenWidth, screenHeight));
        dataBuffer.append(data);
        // Density-independent sizes divide pixels by the density scale and truncate; for example
        // 1080 px at density 2.625 gives 411.43, printed as 411.
        data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Dimensions(dp)",
                String.format(Locale.US, "%d x %d", (int) (screenWidth / displayMetrics.density),
                        (int) (screenHeight / displayMetrics.density)));
        dataBuffer.append(data);
        // Density is the scale factor relative to 160 dpi, so DensityDpi is roughly density times
        // 160, for example 2.625 and 420.
        data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "Density", String.valueOf(displayMetrics.density));
        dataBuffer.append(data);
        data = getString(ResourceIds.StringRes.rtk_td_device_info_item, "DensityDpi", String.valueOf(displayMetrics.densityDpi));
        dataBuffer.append(data);
        dataBuffer.append("</table>");
        dataBuffer.append("</body>");

        // The page is passed as data with MIME type text/html and replaces any earlier content of
        // the web view.
        webView.loadData(dataBuffer.toString(),
                "text/html", "utf-8");

        // These fields go only to the debug log; when adapter is null, string concatenation prints
        // the name and address as the text "null".
        String devInfo = "\n Local Bluetooth Name: " + (adapter != null ? adapter.getName() : null);
        devInfo += "\n Local Bluetooth Addr: " + (adapter != null ? adapter.getAddress() : null);
        devInfo += "\n TAGS: " + Build.TAGS;
        devInfo += "\n VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
        devInfo += "\n SDK_INT: " + Build.VERSION.SDK_INT;
        devInfo += "\n FINGERPRINT: " + Build.FINGERPRINT;
        devInfo += "\n ID: " + Build.ID;
        devInfo += "\n USER: " + Build.USER;
        ZLogger.d(devInfo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(ResourceIds.LayoutRes.rtk_fragment_static_web, container, false);
        // webView must be bound before loadDeviceInfo, which is why the report is built here,
        // after inflation, and rebuilt each time the view is created.
        webView = rootView.findViewById(ResourceIds.IdRes.webview);

        loadDeviceInfo();
        return rootView;
    }
}
