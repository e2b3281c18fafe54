/*
 * Forwards each overridden Bluetooth GATT event to Supervisor.ping. Each event's arguments are
 * wrapped in a matching result object inside an InformationContainer. Nothing is decided here;
 * ordering and interpretation are left to the supervisor. Characteristic reads and writes both
 * produce CharacteristicResult, so a receiver cannot tell them apart by type alone. Only
 * onMtuChanged also calls the base implementation.
 */
package com.lordetro.ewd_communication.communication

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

import com.lordetro.ewd_communication.communication.result.CharacteristicChangedResult
import com.lordetro.ewd_communication.communication.result.CharacteristicResult
import com.lordetro.ewd_communication.communication.result.ConnectionStateChangeResult
import com.lordetro.ewd_communication.communication.result.DescriptorResult
import com.lordetro.ewd_communication.communication.result.MTUChangedResult
import com.lordetro.ewd_communication.communication.result.PhyUpdateResult
import com.lordetro.ewd_communication.communication.result.ServicesDiscoveredResult
import com.lordetro.ewd_communication.communication.workflow.Supervisor
import com.lordetro.ewd_communication.model.InformationContainer

class GattCallback : BluetoothGattCallback() {


    private val TAG = this::class.simpleName


    /**
     * Status is the result of the connect or disconnect operation and newState is the resulting
     * profile state; both pass through unchanged.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        Supervisor.ping(
            InformationContainer(
                data = ConnectionStateChangeResult(
                    gatt = gatt,
                    status = status,
                    state = newState
                )
            ))
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        Supervisor.ping(InformationContainer(data = ServicesDiscoveredResult(gatt = gatt, status = status)))
    }

    /**
     * Reads and writes both build CharacteristicResult; only the callback that fired differs, and
     * that is not recorded in the object.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        Supervisor.ping(InformationContainer(data = CharacteristicResult(gatt = gatt, characteristic = characteristic, status = status)))
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        Supervisor.ping(InformationContainer(data = CharacteristicResult(gatt = gatt, characteristic = characteristic, status = status)))
    }

    /**
     * Carries the transmit and receive PHY values together with the status of the PHY change.
     */
    override fun onPhyUpdate(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
        Supervisor.ping(
            InformationContainer(
                data = PhyUpdateResult(
                    gatt = gatt,
                    txPhy = txPhy,
                    rxPhy = rxPhy,
                    status = status
                )
            )
        )
    }

    /**
     * Descriptor writes are reported whether they succeed or fail; the status field tells which.
     */
    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        Supervisor.ping(InformationContainer(data = DescriptorResult(gatt = gatt, descriptor = descriptor, status = status)))
    }

    /**
     * Fires for notifications or indications from the remote device and carries no status, so the
     * result holds only the gatt and the characteristic.
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        Supervisor.ping(InformationContainer(data = CharacteristicChangedResult(gatt = gatt, characteristic = characteristic)))
    }


    /**
     * The base implementation runs before the supervisor is pinged with the negotiated MTU and its
     * status.
     */
    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        super.onMtuChanged(gatt, mtu, status)
        Supervisor.ping(InformationContainer(data = MTUChangedResult(gatt = gatt, mtu = mtu, status = status)))
    }

}
