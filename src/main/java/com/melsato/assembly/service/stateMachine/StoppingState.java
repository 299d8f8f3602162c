/*
 * State object behind STOPPING_STATE, inheriting the no-op entry and exit hooks.
 */
package com.melsato.assembly.service.stateMachine;

public class StoppingState extends MapAsmState
{
}
