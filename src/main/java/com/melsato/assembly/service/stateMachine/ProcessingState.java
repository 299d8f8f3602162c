/*
 * State type behind PROCESSING_STATE and the run-step constants, each holding its own instance.
 */
package com.melsato.assembly.service.stateMachine;

public class ProcessingState extends MapAsmState
{
}
