package com.melsato.ui;

/**
 * Work split between a background part, {@link #construct()}, and a part run on the event
 * dispatch thread when it is done, {@link #finished()}.
 * <p>
 * Subclasses are not started in this program; only the two parts are declared here.
 */
public abstract class SwingWorker
{
    /**
     * Does the background work.
     *
     * @return the result of the work
     */
    public abstract Object construct();

    /**
     * Runs on the event dispatch thread after {@link #construct()}; does nothing by default.
     */
    public void finished() {
    }
}
