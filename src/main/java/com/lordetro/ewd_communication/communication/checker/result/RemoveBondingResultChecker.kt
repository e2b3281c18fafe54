/*
 * Detects the bond-state change that marks a removed bond. The check passes only for a transition
 * from BOND_BONDED to BOND_NONE. Every other BondingResult is rejected, and so are other payloads.
 */
package com.lordetro.ewd_communication.communication.checker.result

import android.bluetooth.BluetoothDevice
import com.lordetro.ewd_communication.communication.checker.BaseChecker
import com.lordetro.ewd_communication.communication.result.BondingResult
import com.lordetro.ewd_communication.model.InformationContainer

class RemoveBondingResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): RemoveBondingResultChecker {
        super.check(data)
        if (data?.data is BondingResult) {
            // resultData is set to true for any BondingResult before the states are examined, so
            // it is true even when checkedResponse is false, for example on a change from
            // BOND_BONDING to BOND_NONE.
            resultData = InformationContainer(data = true)
            when(data.data.state) {
                BluetoothDevice.BOND_NONE -> {
                    when(data.data.prevState) {
                        BluetoothDevice.BOND_BONDED -> {
                            //removed bonding
                            checkedResponse = InformationContainer(data = true)
                        }
                        else -> {
                            checkedResponse = InformationContainer(data = false)
                        }
                    }
                }
                else -> {
                    checkedResponse = InformationContainer(data = false)
                }
            }
        } else {
            checkedResponse = InformationContainer(data = false)
        }
        return this
    }

}
