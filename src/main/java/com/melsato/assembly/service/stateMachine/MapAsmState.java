/*
 * Base for per-state objects whose entry and exit hooks StateManager.setState runs on each
 * transition.
 */
package com.melsato.assembly.service.stateMachine;

public abstract class MapAsmState
{
    public int stateEntry()
    {
        return 0;
    }

    public void stateExit()
    {
    }

}
