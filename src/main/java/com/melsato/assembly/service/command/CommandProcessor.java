package com.melsato.assembly.service.command;

import com.melsato.socket.BaseServer;
import com.melsato.socket.BaseWorkerThread;
import com.melsato.socket.EchoWorkerThread;
import com.melsato.socket.ThreadPool;

/**
 * Server whose worker threads are EchoWorkerThread instances built on the given pool.
 */
public class CommandProcessor extends BaseServer {

    /**
     * Creates an EchoWorkerThread.
     * @param pool the server's thread pool
     */
    protected BaseWorkerThread createWorkerThread(ThreadPool pool) {
        return new EchoWorkerThread(pool);
    }

}
