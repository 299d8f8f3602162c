/*
 * State object behind INITIALIZED_STATE, inheriting the no-op entry and exit hooks.
 */
package com.melsato.assembly.service.stateMachine;

public class InitializedState extends MapAsmState
{
}
