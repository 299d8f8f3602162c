package com.melsato.assembly.service;

import java.util.List;

/**
 * 
 * <p>
 * Description: runnable that hands a list of read data to a service
 *
 */
class AddRunRunner implements Runnable {

    private IService service = null;

    private List<ReadDataToService> readDataFiles;

    public AddRunRunner (IService isa, List<ReadDataToService> iReadDataFiles) {
        service = isa;
        readDataFiles = iReadDataFiles;
    }

    /**
     * adds the read data to the service, so it can be run in parallel with
     * other requests.
     * 
     */
    @Override
    public final void run () {
        // Runs on whichever thread executes this Runnable. The list is the same object passed to
        // the constructor, so changes the caller makes to it afterwards are visible here.
        service.addReadData(readDataFiles);
    }
}
