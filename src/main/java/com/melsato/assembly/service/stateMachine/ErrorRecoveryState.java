/*
 * State object behind ERROR_RECOVERY_STATE, inheriting the no-op entry and exit hooks.
 */
package com.melsato.assembly.service.stateMachine;

public class ErrorRecoveryState extends MapAsmState
{
}
