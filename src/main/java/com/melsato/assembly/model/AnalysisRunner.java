/*
 * Runs a project's analysis on whichever thread executes it, and makes sure that only one runner
 * analyzes a given project at a time.
 */
package com.melsato.assembly.model;

import com.melsato.assembly.AssemblyException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnalysisRunner implements Runnable {
    private final Log log = LogFactory.getLog(getClass());
    private final Project project;

    public AnalysisRunner(Project project) {
        this.project = project;
    }

    @Override
    public void run() {
        boolean useThisRunner = false;

        // Checking and claiming the runner slot under the project's lock makes the two steps
        // atomic; a second runner finds the slot taken and only logs.
        try {
            // must detect and prevent redundant runners
            synchronized(project) {
                useThisRunner = project.getAnalysisRunner() == null;
                if (useThisRunner) {
                    project.setAnalysisRunner(this);
                }
            }

            if (useThisRunner) {
                project.analyze();

                log.info("AnalysisRunner done.");
            } else {
                log.info("Prevented creation of redundant AnalysisRunner.");
            }
        } catch (AssemblyException ex) {
            log.error("analysisRunner run ex:"+ex);
            project.setState(State.Failure);
        } finally {
            // Only the runner that claimed the slot clears it, so a rejected runner cannot release
            // another runner's claim.
            if (useThisRunner) {
                log.info("setAnalysisRunner to null");
                project.setAnalysisRunner(null);
            }
        }
    }
}
