/*
 * Stand-in for the Realtek SDK's GattTransportLayer: the headset link over GATT (not the
 * vendor's code). Frames (see CommandContract) are written to a TX characteristic and arrive as
 * notifications of an RX characteristic of this stand-in's own service; the socket argument of
 * connect is not used by this link.
 */
package com.realsil.sdk.bbpro.transportlayer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;

import com.realsil.sdk.bbpro.core.transportlayer.PacketReader;
import com.realsil.sdk.bbpro.core.transportlayer.TransportLayerCallback;
import com.realsil.sdk.core.bluetooth.BluetoothUuid;
import com.realsil.sdk.core.bluetooth.GlobalGatt;
import com.realsil.sdk.core.logger.ZLogger;

import java.util.UUID;

public class GattTransportLayer {
    public static final UUID SERVICE_UUID = UUID.fromString("56d95069-111a-4596-8cbf-8c12ec9fd7c5");
    public static final UUID TX_UUID = UUID.fromString("8e6d504d-e0d9-45b3-b95d-d6c2574dbb66");
    public static final UUID RX_UUID = UUID.fromString("95553878-ee70-4b5c-91a3-e0339b65c1bb");
    private static final UUID CCCD_UUID = BluetoothUuid.fromShortValue(0x2902);

    private final TransportLayerCallback callback;
    private final PacketReader reader = new PacketReader();
    private volatile BluetoothDevice device;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic txCharacteristic;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasUp = txCharacteristic != null;
                txCharacteristic = null;
                callback.onConnectionStateChanged(gatt.getDevice(), wasUp, 0);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic rx = service != null ? service.getCharacteristic(RX_UUID) : null;
            BluetoothGattDescriptor cccd = rx != null ? rx.getDescriptor(CCCD_UUID) : null;
            if (status != BluetoothGatt.GATT_SUCCESS || cccd == null || service.getCharacteristic(TX_UUID) == null) {
                ZLogger.w("transport service not found");
                gatt.disconnect();
                return;
            }
            gatt.setCharacteristicNotification(rx, true);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(cccd);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            txCharacteristic = gatt.getService(SERVICE_UUID).getCharacteristic(TX_UUID);
            callback.onConnectionStateChanged(gatt.getDevice(), true, 512);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (RX_UUID.equals(characteristic.getUuid())) {
                byte[] value = characteristic.getValue();
                reader.append(value, value.length, callback);
            }
        }
    };

    public GattTransportLayer(TransportLayerCallback callback) {
        this.callback = callback;
    }

    public boolean connect(BluetoothDevice bluetoothDevice, BluetoothSocket socket) {
        GlobalGatt globalGatt = GlobalGatt.getInstance();
        if (bluetoothDevice == null || globalGatt == null) {
            return false;
        }
        device = bluetoothDevice;
        boolean started = globalGatt.connect(bluetoothDevice.getAddress(), gattCallback);
        gatt = globalGatt.getBluetoothGatt(bluetoothDevice.getAddress());
        return started;
    }

    public void disconnect() {
        BluetoothGatt current = gatt;
        if (current != null) {
            current.disconnect();
        }
    }

    public void destory() {
        disconnect();
        BluetoothDevice current = device;
        GlobalGatt globalGatt = GlobalGatt.getInstance();
        if (current != null && globalGatt != null) {
            globalGatt.closeGatt(current.getAddress());
        }
        gatt = null;
    }

    public boolean sendCmd(byte[] packet) {
        BluetoothGatt current = gatt;
        BluetoothGattCharacteristic tx = txCharacteristic;
        if (current == null || tx == null || packet == null) {
            return false;
        }
        tx.setValue(packet);
        return current.writeCharacteristic(tx);
    }
}
