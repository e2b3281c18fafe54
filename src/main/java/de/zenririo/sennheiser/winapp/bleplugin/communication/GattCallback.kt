/*
 * Bridges Android's BluetoothGattCallback to the Supervisor. Each overridden GATT event is wrapped
 * in a result object, placed in an InformationContainer, and passed to Supervisor.ping. This class
 * does not filter on status or state, so failures reach the Supervisor the same way successes do.
 * Reads and writes share one result type.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.CharacteristicChangedResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.CharacteristicResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.ConnectionStateChangeResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.DescriptorResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.MTUChangedResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.PhyUpdateResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.ServicesDiscoveredResult
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.Supervisor
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

/**
 * Gatt onCallback function gets called by Android API for BLE result
 *
 */
class GattCallback: BluetoothGattCallback() {
    private val TAG = GattCallback::class.simpleName


    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // newState is the new connection state, and status is the GATT status of the operation
        // behind the change. Both are forwarded unchanged.
        Supervisor.ping(InformationContainer(data = ConnectionStateChangeResult(gatt, status, newState)))
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        Supervisor.ping(InformationContainer(data = ServicesDiscoveredResult(gatt, status)))
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        Supervisor.ping(InformationContainer(data = CharacteristicResult(gatt, characteristic, status)))
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        // Writes produce the same CharacteristicResult type as reads. The result type alone
        // therefore does not show which operation completed.
        Supervisor.ping(InformationContainer(data = CharacteristicResult(gatt, characteristic, status)))
    }

    override fun onPhyUpdate(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
        Supervisor.ping(InformationContainer(data = PhyUpdateResult(gatt, txPhy, rxPhy, status)))
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        Supervisor.ping(InformationContainer(data = DescriptorResult(gatt, descriptor, status)))
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ) {
        // Change notifications have no status parameter, so this result carries only the gatt and
        // the characteristic.
        Supervisor.ping(InformationContainer(data = CharacteristicChangedResult(gatt, characteristic)))
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        // The base implementation is called before forwarding, which none of the other overrides
        // here do.
        super.onMtuChanged(gatt, mtu, status)
        Supervisor.ping(InformationContainer(data = MTUChangedResult(gatt, mtu, status)))
    }
}
