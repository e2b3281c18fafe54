/*
 * Declares a sealed root with no members; subclasses must share its package and module.
 */
package com.lordetro.ewd_communication.communication

sealed class Action
