/*
 * State object behind IDLE_STATE, inheriting the no-op entry and exit hooks.
 */
package com.melsato.assembly.service.stateMachine;

public class IdleState extends MapAsmState
{
}
