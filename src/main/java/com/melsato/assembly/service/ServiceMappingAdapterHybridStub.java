/*
 * Stands in for the mapping service. createProject builds the mapping directory structure from a
 * fixed XML template, then registers the project with the shared context and moves to idle, and
 * openProject registers a directory as a Mapper project. Reads and runs are simulated with timed
 * Warning messages. run is reached on a new thread through listenForProgressEvents or XrunProject.
 * It stops any existing RunProgress, steps through the simulation and attaches a new RunProgress
 * to the context's progress file, then sets the final state and fires a Results change.
 */
package com.melsato.assembly.service;

import com.melsato.assembly.service.stateMachine.ProjectState;
import com.melsato.assembly.service.status.RunProgress;
import com.melsato.assembly.service.util.ProjectUtils;
import com.melsato.observer.EventHub;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stub implementation of the mapping service. It creates the project XML file
 * and the directory structure for a (new or open) project and simulates a run
 * by posting test messages.
 */
public class ServiceMappingAdapterHybridStub extends ServiceMappingAdapter implements Runnable {
  private final Log log = LogFactory.getLog(this.getClass());
  

  public ServiceMappingAdapterHybridStub(EventHub eventHub) {
    super(eventHub);
  }


  @Override
  public boolean createProject(File projectDirectoryFile, ProjectType projectType) {
    // The template starts with zero reference files and zero read files; the build succeeds or
    // fails as one boolean.
    boolean ok =
        ProjectUtils.createMappingProjectStructure(projectDirectoryFile, 
                                                    "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n<MelsaToProject>\n<ProjectInformation>\n<ProjectType>_project_type_</ProjectType> \n<ProjectDirectory>_project_directory_</ProjectDirectory>\n<dateCreated>_date_</dateCreated>\n<dateModified>_date_</dateModified>\n<SoftwareVersion>versionXYZ</SoftwareVersion>\n</ProjectInformation>\n<Config>\n<overlapSeedStep>12</overlapSeedStep>\n<overlapSeedLength>16</overlapSeedLength>\n<overlapSeedHitLimit>4000</overlapSeedHitLimit>\n<overlapHitPositionLimit>50</overlapHitPositionLimit>\n<overlapMinMatchLength>40</overlapMinMatchLength>\n<overlapMinMatchIdentity>90</overlapMinMatchIdentity>\n<overlapMatchIdentScore>2</overlapMatchIdentScore>\n<overlapMatchDiffScore>-3</overlapMatchDiffScore>\n<overlapMatchUniqueThresh>12</overlapMatchUniqueThresh>\n<aceMode>Auto</aceMode>\n<pairAlignMode>None</pairAlignMode>\n<mapMinContigDepth>4</mapMinContigDepth>\n<allContigThresh>100</allContigThresh>\n<largeContigThresh>500</largeContigThresh>\n<setShowSingleReadVariations>false</setShowSingleReadVariations>\n<truePairDistanceThresh>5000</truePairDistanceThresh>\n<VectorDatabase/></Config>\n<ReferenceFiles>\n<SetRefCount>0</SetRefCount>\n</ReferenceFiles>\n<ReadFiles>\n<SetReadCount>0</SetReadCount>\n</ReadFiles>\n</MelsaToProject>\n");
    if (ok) {
      // The context and state change only once the structure exists; on failure both are left
      // untouched and false is returned.
      getContext().setProject(projectDirectoryFile, projectType, true, false);
      setState(ProjectState.IDLE_STATE);
    } else {
      log.error("Could not make:" + projectDirectoryFile);
      log.error("create project execute error ");
    }
    return ok;
  }
  


  @Override
  public boolean openProject(File projectDirectoryFile) {
    // The type is fixed, so any directory opened here is treated as a mapping project.
    ProjectType projectType = ProjectType.Mapper;
    boolean readProjectXMLfile = true;
    boolean newblerOnlyMode = false;
    boolean ok = getContext().setProject(projectDirectoryFile, projectType, readProjectXMLfile, newblerOnlyMode);
    if (ok && isRunnable()) {
    }
    return ok;
  }
  
  
  @Override
  public boolean addReadData(List<ReadDataToService> readDataToService) {
    // Blocks the caller: each entry posts one Warning and then five steps 500 ms apart, so two
    // entries mean ten steps and about five seconds. An empty list returns true at once.
    for(ReadDataToService aRList: readDataToService) {
      addMessage(ServiceMessage.Level.Warning, "addRun Test","addRun file: " + aRList.getFileNameWithRegions());
      int pcount = 5;

      for (int i = 0; i < pcount; i++) {
        try {
          Thread.sleep(500);
          log.debug(" run project i:" + i);
          addMessage(ServiceMessage.Level.Warning, "addRun Test message","Running simulation steps: " +i);
          
        } catch (InterruptedException ex) {
          // An interrupted sleep is logged and the loop continues, with the interrupt status left
          // cleared.
          log.error(ex.getMessage(), ex);
        }
      }
      
      
    }
    
    boolean ok = true;
    if (! ok) {
        log.error(" add run error");
    }
    return ok;
  }
  
  
  /**
   * Returns at once; run then executes on the new thread and works on the shared run progress,
   * project state and event hub from there.
   */
  public void listenForProgressEvents() {
    log.info("start listen for progress events ---------");
    Thread t = new Thread(this);
    t.start();
      
  }
  
  
  @Override
  public void run() {
      addMessage(ServiceMessage.Level.Warning, "runProject Test message","--- SMAH run -------------");

      // Any RunProgress already held is stopped before the twenty simulated steps, which take
      // about ten seconds.
      if (getRunProgress() != null) {
          getRunProgress().setStop();
      }
      
      int pcount = 20;

      for (int i = 0; i < pcount; i++) {
          try {
              Thread.sleep(500);
              log.debug(" run project i:" + i);
              addMessage(ServiceMessage.Level.Warning, "runProject Test message","runProject step: " +i);
              
          } catch (InterruptedException ex) {
              log.error(ex.getMessage(), ex);
          }
      }
      
      // The outcome is fixed as Completed, so the state chosen below is READY_STATE; Error or
      // Unknown would select ERROR_RECOVERY_STATE.
      RunProgress.ProgressState pState = RunProgress.ProgressState.Completed;
      log.info(" done waiting state:" + pState);
      
      if (getRunProgress() != null) {
          getRunProgress().setStop();
      }
      
      // The new RunProgress gets the context's progress file and that file's current length;
      // File.length gives 0 when the file does not exist.
      File pf = new File(getContext().getProgressFilename());
      
      setRunProgress(new RunProgress(pf, pf.length(), getEventHub(), this));
      
      log.info(" done waiting state:" + pState);
      if (pState == RunProgress.ProgressState.Completed) 
          {
          }
      ProjectState newState = ProjectState.READY_STATE;
      if ((pState == RunProgress.ProgressState.Error) || (pState == RunProgress.ProgressState.Unknown)) {
              newState = ProjectState.ERROR_RECOVERY_STATE;
      } else {
          newState = ProjectState.READY_STATE;
      }
      // The state is set before the Results change is fired, so the change goes out after the
      // final state is in place.
      setState(newState);
 
      // The change carries the string getNewResults as its new value and null as its old value.
      getEventHub().fireChange(
          getEventHub().createChange(
              this, IService.ServiceProperty.Results, null, "getNewResults"));
  }  
    
  
  
  @Override
  public boolean runProject() {
    // Starts nothing and reports success; the threaded run is reached through XrunProject or
    // listenForProgressEvents.
    boolean ok = true;
    if (! ok) {
        log.error(" run error");
    }
    return ok;
  }
  
  

  public boolean XrunProject() {
    // Returns true as soon as the thread starts, about ten seconds before run sets the final
    // state.
    Thread t = new Thread(this);
    t.start();
    boolean ok = true;
    if (! ok) {
        log.error(" run error");
    }
    return ok;
  }
  
  public void runX() {
 
  }
  
 public void runY() {
      // Runs ten Warning steps one second apart on the calling thread, about ten seconds in all.
      int pcount = 10;
      for (int i = 0; i < pcount; i++) {
        try {
          Thread.sleep(1000);
          log.debug(" run project i:" + i);
          addMessage(ServiceMessage.Level.Warning, "Test message","Running simulation steps: " +i);
          
        } catch (InterruptedException ex) {
          log.error(ex.getMessage(), ex);
        }
      }
  }


 /*
  * Replaces the reference files of the context with the given files.
  */
 @Override
 public boolean setReferences(List<FileToService> refFilesToService) {
   // Clears the list returned by getReferenceFilenames and adds each file in input order. An empty
   // input leaves the list empty, and the result is true either way.
   List<File> projectRefFiles = getContext().getReferenceFilenames();
   projectRefFiles.clear();
   for(FileToService aRList : refFilesToService) {
     projectRefFiles.add(aRList.getFile());
   }
   boolean ok = true;
   
   if (! ok) {
       log.error(" set ref error ");
   }
   return ok;
 }
 
 
  @Override
  public void setIncrementalAnalysis(boolean incrementalAnalysis) {
  }
  
  
  @Override
  public void setUseMID_MultiplexFiltering(boolean useMID_MultiplexFiltering) {
  }
  
  
  @Override
  public void setOutputConsensus(boolean val) {
      // Inverts the flag: true clears the no-output setting, and false sets it.
      getConfigParams().setNoOutput(!val);
  }




}
