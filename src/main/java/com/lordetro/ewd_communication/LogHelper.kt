/*
 * Writes library log lines under one tag in two shapes. One is a plain "caller: msg" line. The
 * other is a workflow line that names the workflow's class and is indented ten spaces per
 * stepDepth. The verbose variants write only when verboseLogging is true, while the others always
 * write, at debug or error level. The extension shorthands pass their receiver workflow to the
 * matching method.
 */
package com.lordetro.ewd_communication

import android.util.Log

import com.lordetro.ewd_communication.communication.workflow.base.Workflow

object LogHelper {

    private const val tag = "WIN_ANDROID_LIB"

    /**
     * Gates only the verboseLog methods; while it is false they build and write nothing.
     */
    private var verboseLogging = false


    fun verboseLogWorkflowMessage(workflow: Workflow, msg: String) {
        if(verboseLogging) {
            var message = "|------------->     ${workflow::class.java.simpleName}: $msg"
            message = message.padStart(msg.length + 1, '|')
            // Indents by ten spaces per step depth, so a workflow at depth 2 gets 20 leading
            // spaces before its arrow line.
            message = message.padStart(message.length + (workflow.stepDepth * 10), ' ')
            Log.d(tag, message)
        }
    }

    fun verboseLogWorkflowMessage(caller: String, msg: String) {
        if(verboseLogging) {
            Log.d(tag, "$caller: $msg")
        }
    }

    fun logWorkflowMessage(workflow: Workflow, msg: String) {
        var message = "|------------->     ${workflow::class.java.simpleName}: $msg"
        message = message.padStart(msg.length + 1, '|')
        message = message.padStart(message.length + (workflow.stepDepth * 10), ' ')
        Log.d(tag, message)
    }

    fun errorWorkflowMessage(workflow: Workflow, msg: String) {
        var message = "|------------->     ${workflow::class.java.simpleName}: $msg"
        message = message.padStart(msg.length + 1, '|')
        message = message.padStart(message.length + (workflow.stepDepth * 10), ' ')
        Log.e(tag, message)
    }

    fun errorWorkflowMessage(caller: String, msg: String) {
        Log.e(tag, "$caller: $msg")
    }

    fun workflowMessage(caller: String, msg: String) {
        Log.d(tag, "$caller: $msg")
    }

    // Shorthands for the workflows' own messages: this workflow is the one logged.
    @JvmName("verboseLogThisWorkflowMessage")
    fun Workflow.verboseLogWorkflowMessage(msg: String) = verboseLogWorkflowMessage(this, msg)

    /**
     * The JVM name avoids a clash, because this extension compiles to a method taking (Workflow,
     * String), the same signature as logWorkflowMessage above.
     */
    @JvmName("logThisWorkflowMessage")
    fun Workflow.logWorkflowMessage(msg: String) = logWorkflowMessage(this, msg)

    /**
     * Renamed for the same signature clash with errorWorkflowMessage(Workflow, String).
     */
    @JvmName("errorThisWorkflowMessage")
    fun Workflow.errorWorkflowMessage(msg: String) = errorWorkflowMessage(this, msg)

}
