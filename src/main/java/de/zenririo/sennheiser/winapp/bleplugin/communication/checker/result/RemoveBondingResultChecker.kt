/*
 * Detects removal of a bond from a BondingResult: checkedResponse is true only for a transition
 * from BOND_BONDED to BOND_NONE.
 */
package de.zenririo.sennheiser.winapp.bleplugin.communication.checker.result

import android.bluetooth.BluetoothDevice
import de.zenririo.sennheiser.winapp.bleplugin.communication.checker.BaseChecker
import de.zenririo.sennheiser.winapp.bleplugin.communication.result.BondingResult
import de.zenririo.sennheiser.winapp.bleplugin.model.InformationContainer

class RemoveBondingResultChecker : BaseChecker() {

    override fun check(data: InformationContainer?): RemoveBondingResultChecker {
        super.check(data)
        val bondingResult = data?.data

        val result = if (bondingResult is BondingResult) {
            // resultData becomes true for any BondingResult before the transition is checked, so
            // it is set even when checkedResponse ends up false.
            resultData = InformationContainer(data = true)
            // A drop from BOND_BONDING to BOND_NONE does not count, since prevState must be
            // BOND_BONDED.
            if (bondingResult.state == BluetoothDevice.BOND_NONE && bondingResult.prevState == BluetoothDevice.BOND_BONDED) {
                InformationContainer(data = true)
            } else {
                InformationContainer(data = false)
            }
        } else {
            InformationContainer(data = false)
        }
        checkedResponse = result
        return this
    }
}
