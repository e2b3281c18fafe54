/*
 * Formats and writes workflow log lines under one fixed tag. The workflow variants put the
 * workflow's class name before the message and indent it by the workflow's step depth. The string
 * variants write a plain "caller: msg" line.
 */
package de.zenririo.sennheiser.winapp.bleplugin

import android.util.Log
import de.zenririo.sennheiser.winapp.bleplugin.communication.workflow.base.Workflow

object LogHelper {

    private const val tag = "WIN_ANDROID_LIB"
    /**
     * Only the two verbose methods check this flag. The log and error methods always write.
     */
    private var verboseLogging = false /* todo : feature switch to decide what to log */

    fun verboseLogWorkflowMessage(workflow : Workflow, msg: String) {
        if (verboseLogging) {
            var logMsg = "|------------->     ${workflow.javaClass.simpleName}: $msg"
            logMsg = logMsg.padStart(msg.length + 1, '|')
            // Left-pads with spaces, 10 per step depth level. For example, stepDepth 2 adds 20
            // leading spaces.
            Log.d(tag, logMsg.padStart(logMsg.length + (workflow.stepDepth * 10)))
        }
    }

    fun verboseLogWorkflowMessage(caller:String, msg: String) {
        if (verboseLogging)
            Log.d(tag, "$caller: $msg")
    }

    fun logWorkflowMessage(workflow : Workflow, msg: String) {
            var logMsg = "|------------->     ${workflow.javaClass.simpleName}: $msg"
            logMsg = logMsg.padStart(msg.length + 1, '|')
            Log.d(tag, logMsg.padStart(logMsg.length + (workflow.stepDepth * 10)))

    }


    fun errorWorkflowMessage(workflow : Workflow, msg: String) {
            var logMsg = "|------------->     ${workflow.javaClass.simpleName}: $msg"
            logMsg = logMsg.padStart(msg.length + 1, '|')
            // This is the same line as logWorkflowMessage, but it is logged at error level.
            Log.e(tag, logMsg.padStart(logMsg.length + (workflow.stepDepth * 10)))
    }

    fun errorWorkflowMessage(caller:String, msg: String) {
        Log.e(tag, "$caller: $msg")
    }


    /// logs any kind of Message
    fun workflowMessage(caller:String, msg: String) {
        Log.d(tag, "$caller: $msg")
    }

}
