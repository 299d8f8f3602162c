/*
 * Binds createProject to native code loaded from mapAsmLib when the class initializes.
 */
package com.melsato.assembly.service.command;

public class CreateProjectJNI {
    
    static {
        System.loadLibrary("mapAsmLib");
    }
    
    public native void createProject(String projectPath);
    
}
