/*
 * Starts the GUI for a given project type by setting a look-and-feel property, initializing that
 * look and feel, then building the main window through AppPresenter and showing it. Builder
 * failures reach callers as AssemblyException.
 */
package com.melsato.assembly;

import com.melsato.assembly.service.ProjectType;
import com.melsato.rochesynth.SynthLookAndFeelRoche;
import com.melsato.ui.builder.BuilderException;

import java.awt.Window;

/**
 * Builds and shows the application window.
 */
public class AssemblyApplication
{
    public static void buildApplication(ProjectType projectType) throws AssemblyException {
        System.setProperty("com.melsato.rochesynth.honor.opaque", Boolean.TRUE.toString());

        SynthLookAndFeelRoche.init();

        try {
            Window window = createWindow(projectType);
            window.setVisible(true);
            window.toFront();
        }
        catch (BuilderException e) {
            throw new AssemblyException(e);
        }
    }

    private static Window createWindow(ProjectType projectType) throws BuilderException {
        AppPresenter appPresenter = new AppPresenter(projectType);
        // initialize must run before createWindow; the result is cast to Window, so the presenter
        // is expected to return one.
        appPresenter.initialize();

        return (Window)appPresenter.createWindow();
    }
}
