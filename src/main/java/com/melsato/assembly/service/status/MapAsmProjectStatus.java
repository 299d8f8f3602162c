package com.melsato.assembly.service.status;

/**
 * This is valid when project type is MapAsm.
 */
public class MapAsmProjectStatus
{
	/**
	 * These codes follow ProjectState ordinals only up to 3. PAUSED_STATE is 4 here, but ordinal 4
	 * is STOPPING_STATE.
	 */
	public static final int INITIALIZED_STATE = 0;
	public static final int IDLE_STATE = 1;
	public static final int READY_STATE = 2;
	public static final int PROCESSING_STATE = 3;
	public static final int PAUSED_STATE = 4;
	public static final int ERROR_RECOVERY_STATE = 5;
}
