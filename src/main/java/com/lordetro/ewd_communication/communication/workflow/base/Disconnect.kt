/*
 * Marker interface with no members; implementing types gain only the type.
 */
package com.lordetro.ewd_communication.communication.workflow.base

interface Disconnect
