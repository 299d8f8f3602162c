/*
 * Empty state subclass that keeps the inherited no-op entry and exit hooks.
 */
package com.melsato.assembly.service.stateMachine;

public class AddRunState extends MapAsmState
{
}
