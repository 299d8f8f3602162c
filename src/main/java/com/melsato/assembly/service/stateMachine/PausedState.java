/*
 * Empty state subclass that adds nothing to the inherited no-op hooks.
 */
package com.melsato.assembly.service.stateMachine;

public class PausedState extends MapAsmState
{
}
