/*
 * Singleton that scans for BLE devices, keeps one GATT connection and turns the GATT callbacks
 * into BleMode events for one registered BleListener. initB must run first: it creates the
 * FileHelper and fetches the BluetoothAdapter and BluetoothManager, and until then connect and
 * isconnect return false and search does nothing. After connect, the callback discovers services,
 * enables notification on one characteristic, saves the device address under "uuid" and reports
 * type "l" value "0"; a disconnect reports "l" value "-1". Notifications become type "t" events,
 * and scan hits named "twz" become type "s". The GATT handle is static and is also copied into
 * MySingleton.
 */
package com.belrevo.tt2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BleServiceC {


    /**
     * Null before initB or on a device without Bluetooth; connect, isconnect, search and
     * stopsearch each check it first.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Static, so one handle exists for the whole process; connect closes the old one before
     * replacing it, and the GATT callbacks call discoverServices, connect and writeDescriptor on
     * it.
     */
    private static BluetoothGatt mBluetoothGatt;
    private BluetoothManager bluetoothManager;
    /**
     * One listener at a time; every event is dropped while it is null.
     */
    private BleListener onBleListener;
    private ScanCallback mScanCallback = null;
    private Context context;
    /**
     * Holds the connected address under key "uuid"; the disconnect handler reads it to decide
     * whether to reconnect.
     */
    private FileHelper fileHelper;

    private BleServiceC() {
    }

    /**
     * 初始化
     */
    public void initB(Context context) {
        // Stored before initble, which needs it for the FileHelper and the Bluetooth system
        // service.
        this.context = context;
        initble();
    }

    /**
     * Built eagerly, so getInstance never returns null; adapter, manager and FileHelper stay unset
     * until initB.
     */
    private static final BleServiceC instance = new BleServiceC();

    public static BleServiceC getInstance() {
        return instance;
    }

    /**
     * Also replaces the context that later connectGatt calls use.
     */
    public void setOnProgressListener(BleListener onProgressListener, Context context) {
        this.onBleListener = onProgressListener;
        this.context = context;
    }

    private void initble() {
        fileHelper = new FileHelper(context);
        // 初始化蓝牙相关
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
        } else {

        }
    }

    //蓝牙断开
    public void disconnect() {
        // Only asks the link to drop; the handle stays open, and unless the stored uuid is "0" the
        // disconnect callback then reconnects on it.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public boolean isconnect(String mac) {
        boolean isb = false;
        // Rejects addresses under 10 characters before getRemoteDevice; a full address such as
        // AA:BB:CC:DD:EE:FF has 17.
        if (mac.length() < 10 || mBluetoothAdapter == null || bluetoothManager == null)
            return false;
        BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(mac);
        if (btDevice == null) {
            return false;
        }
        // Connecting counts as connected here, so a pending attempt is reported as busy.
        if (bluetoothManager.getConnectionState(btDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED
                || bluetoothManager.getConnectionState(btDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTING) {
            isb = true;
        }
        return isb;
    }

    //蓝牙连接
    public boolean connect(String devAddress) {
        boolean isb = false;
        // Same guards as isconnect.
        if (devAddress.length() < 10 || mBluetoothAdapter == null || bluetoothManager == null)
            return false;
        BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(devAddress);
        if (btDevice == null) {
            return false;
        } else {
            // Already connected or connecting: no new GATT is opened, yet the current handle is
            // still published and true returned.
            if (bluetoothManager.getConnectionState(btDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED
                    || bluetoothManager.getConnectionState(btDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTING) {
            } else {
                // autoConnect false asks for a direct connection attempt rather than a background
                // wait for the device. The handle it replaces is closed.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
                mBluetoothGatt = btDevice.connectGatt(context, false, mGattCallback);
            }
            // Runs on both branches, so MySingleton holds the latest handle after every call that
            // found the device.
            MySingleton.getInstance().mBluetoothGatt = mBluetoothGatt;
            isb = true;
        }
        return isb;
    }

    public void disconnect1() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Each scan hit becomes a BleMode of type "s" with name, address and RSSI, but only a device
     * named exactly "twz" reaches the listener; a nameless device never matches.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String dname = device.getName();
            if (dname == null) {
                dname = "";
            }
            BleMode bleMode = new BleMode();
            bleMode.setName(device.getName());
            bleMode.setDevAddress(device.getAddress());
            bleMode.setType("s");
            bleMode.setRssi(rssi);
            if (onBleListener != null && dname.equals("twz")) {
                onBleListener.onProgress(bleMode);
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        // 连接状态改变
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {

            // Service discovery starts only once the link is up; its result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt.discoverServices();
                System.out.println("蓝牙连接成功");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                System.out.println("蓝牙连接断开");
                // A lost link is asked back on the same handle before "-1" is reported; a band
                // let go (stored uuid "0", as goband leaves it) is not.
                if (!fileHelper.read("uuid").equals("0")) {
                    mBluetoothGatt.connect();
                }
                // Sent on every disconnect, whether or not a reconnect was just requested.
                BleMode bleMode = new BleMode();
                bleMode.setType("l");
                bleMode.setValue("-1");
                if (onBleListener != null) {
                    onBleListener.onProgress(bleMode);
                }
            }


        }

        @Override
        // 发现新服务
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is reported and the stored uuid is left unchanged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService bluetoothGattService : services) {
                    List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics
                    ) {
                        System.out.println("UUID = " + characteristic.getUuid().toString());
                        // Notification is enabled only on characteristic 0000fff1, locally and in the
                        // band's configuration descriptor; the other UUIDs are just printed.
                        if (characteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                            // 0x2902 is the standard Client Characteristic Configuration
                            // descriptor; writing ENABLE_NOTIFICATION_VALUE there lets the device
                            // push values that arrive in onCharacteristicChanged.
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                // The write outcome is only printed in onDescriptorWrite; the "0"
                                // event below is sent without waiting for it.
                                mBluetoothGatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                }
                BleMode bleMode = new BleMode();
                bleMode.setType("l");
                bleMode.setValue("0");
                bleMode.setDevAddress(mBluetoothGatt.getDevice().getAddress());
                // Saving any address other than "0" makes the disconnect handler try to reconnect.
                fileHelper.save("uuid", mBluetoothGatt.getDevice().getAddress());
                if (onBleListener != null) {
                    onBleListener.onProgress(bleMode);
                }
            } else {
                System.out.println("未找到服务");
            }
        }

        @Override
        // 返回读的特征值
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("onCharacteristicRead" + characteristic.getValue().toString());
        }

        @Override
        // 发送特征值消息
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            System.out.println("onDescriptorWriteonDescriptorWrite = " + status + ", descriptor =" + descriptor.getUuid().toString());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if (characteristic.getValue() == null) {
            } else {
                // 将通知数据映射为指令类型
                String type = null;
                // Bytes 2 to 6 are compared with five fixed patterns and the first match names the
                // type; bytes 0 and 1 and anything past 6 are not checked. Example: a1 01 02 a4 e5
                // at indexes 2 to 6 gives "iu", while no match leaves type null.
                if (characteristic.getValue()[2] == (byte) 0xa1 && characteristic.getValue()[3] == (byte) 1 && characteristic.getValue()[4] == (byte) 1 && characteristic.getValue()[5] == (byte) 0xa3 && characteristic.getValue()[6] == (byte) 0xe5) {
                    type = "id";
                } else if (characteristic.getValue()[2] == (byte) 0xa1 && characteristic.getValue()[3] == (byte) 1 && characteristic.getValue()[4] == (byte) 2 && characteristic.getValue()[5] == (byte) 0xa4 && characteristic.getValue()[6] == (byte) 0xe5) {
                    type = "iu";
                } else if (characteristic.getValue()[2] == (byte) 0xa1 && characteristic.getValue()[3] == (byte) 1 && characteristic.getValue()[4] == (byte) 1 && characteristic.getValue()[5] == (byte) 0xa5 && characteristic.getValue()[6] == (byte) 0xe5) {
                    type = "yd";
                } else if (characteristic.getValue()[2] == (byte) 0xa1 && characteristic.getValue()[3] == (byte) 1 && characteristic.getValue()[4] == (byte) 2 && characteristic.getValue()[5] == (byte) 0xa6 && characteristic.getValue()[6] == (byte) 0xe5) {
                    type = "yu";
                } else if (characteristic.getValue()[2] == (byte) 0xa1 && characteristic.getValue()[3] == (byte) 1 && characteristic.getValue()[4] == (byte) 3 && characteristic.getValue()[5] == (byte) 0xa5 && characteristic.getValue()[6] == (byte) 0xe5) {
                    type = "y";
                }
                // Sent for every non-null notification, with a null value when no pattern matched.
                BleMode bleMode = new BleMode();
                bleMode.setType("t");
                bleMode.setValue(type);
                if (onBleListener != null) {
                    onBleListener.onProgress(bleMode);
                }
                System.out.println("通知返回:" + characteristic.getValue().toString());
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            System.out.println("rssi = " + rssi);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("--------write success----- status:" + status);
        }
    };

    /**
     * 扫描蓝牙
     */
    public void search() {
        // Does nothing if Bluetooth is off or initB has not run; hits go to mLeScanCallback until
        // stopsearch.
        if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * 停止搜索
     */
    public void stopsearch() {
        // Passes the same callback object as search, which is how the scan to stop is identified.
        if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

}
