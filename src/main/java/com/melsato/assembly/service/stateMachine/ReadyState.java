/*
 * State object behind READY_STATE, the only state that ProjectStatus.isRunnable accepts.
 */
package com.melsato.assembly.service.stateMachine;

public class ReadyState extends MapAsmState
{
}
