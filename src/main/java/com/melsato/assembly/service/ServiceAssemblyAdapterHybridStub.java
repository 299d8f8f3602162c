/*
 * Stands in for the assembly service. createProject builds the assembly directory structure from a
 * fixed XML template, then registers the project with the shared context and moves to the idle
 * state. openProject registers a directory with the context as an Assembler project. Adding reads,
 * running and the Runnable entry point only post test messages through the inherited addMessage.
 * The incremental-analysis and multiplex-filtering setters drop their values, and only the
 * consensus setter changes shared configuration.
 */
package com.melsato.assembly.service;

import com.melsato.assembly.service.stateMachine.ProjectState;
import com.melsato.assembly.service.util.ProjectUtils;
import com.melsato.observer.EventHub;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stub implementation of the assembly service. It creates the project XML file
 * and the directory structure for a (new or open) project and otherwise only
 * posts test messages.
 */
public class ServiceAssemblyAdapterHybridStub extends ServiceAssemblyAdapter implements Runnable {
  private final Log log = LogFactory.getLog(this.getClass());
  

  public ServiceAssemblyAdapterHybridStub(EventHub eventHub) {
    super(eventHub);
  }


  @Override
  public boolean createProject(File projectDirectoryFile, ProjectType projectType) {
    // The template starts with zero reference files and zero read files, and the whole build
    // succeeds or fails as one boolean from ProjectUtils.
    boolean ok =
        ProjectUtils.createAssemblyProjectStructure(projectDirectoryFile, 
                                                    "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n<MelsaToProject>\n<ProjectInformation>\n<ProjectType>_project_type_</ProjectType> \n<ProjectDirectory>_project_directory_</ProjectDirectory>\n<dateCreated>_date_</dateCreated>\n<dateModified>_date_</dateModified>\n<SoftwareVersion>versionXYZ</SoftwareVersion>\n</ProjectInformation>\n<Config>\n<overlapSeedStep>12</overlapSeedStep>\n<overlapSeedLength>16</overlapSeedLength>\n<overlapSeedHitLimit>4000</overlapSeedHitLimit>\n<overlapHitPositionLimit>50</overlapHitPositionLimit>\n<overlapMinMatchLength>40</overlapMinMatchLength>\n<overlapMinMatchIdentity>90</overlapMinMatchIdentity>\n<overlapMatchIdentScore>2</overlapMatchIdentScore>\n<overlapMatchDiffScore>-3</overlapMatchDiffScore>\n<overlapMatchUniqueThresh>12</overlapMatchUniqueThresh>\n<aceMode>Auto</aceMode>\n<pairAlignMode>None</pairAlignMode>\n<mapMinContigDepth>4</mapMinContigDepth>\n<allContigThresh>100</allContigThresh>\n<largeContigThresh>500</largeContigThresh>\n<setShowSingleReadVariations>false</setShowSingleReadVariations>\n<truePairDistanceThresh>5000</truePairDistanceThresh>\n<VectorDatabase/></Config>\n<ReferenceFiles>\n<SetRefCount>0</SetRefCount>\n</ReferenceFiles>\n<ReadFiles>\n<SetReadCount>0</SetReadCount>\n</ReadFiles>\n</MelsaToProject>\n");
    if (ok) {
      // The context and state change only once the structure exists. The two flags match the
      // readProjectXMLfile=true and newblerOnlyMode=false pair that openProject uses.
      getContext().setProject(projectDirectoryFile, projectType, true, false);
      setState(ProjectState.IDLE_STATE);
    } else {
      // On failure the context and project state are left as they were, and false is returned.
      log.error("Could not make:" + projectDirectoryFile);
      log.error("create project execute error ");
    }
    return ok;
  }
  


  @Override
  public boolean openProject(File projectDirectoryFile) {
    // The type is fixed, so any directory opened through this stub is treated as an assembly
    // project.
    ProjectType projectType = ProjectType.Assembler;
    boolean readProjectXMLfile = true;
    boolean newblerOnlyMode = false;
    boolean ok = getContext().setProject(projectDirectoryFile, projectType, readProjectXMLfile, newblerOnlyMode);
    if (ok && isRunnable()) {
    }
    return ok;
  }
  
  


  @Override
  public boolean addReadData(List<ReadDataToService> readDataToService) {
    // Posts one Warning per entry, naming its file with regions. An empty list posts nothing and
    // still returns true, and a null list throws NullPointerException from the loop.
    for(ReadDataToService aRList: readDataToService) {
      addMessage(ServiceMessage.Level.Warning, "SAH addRun Test","SAH addRun file: " + aRList.getFileNameWithRegions());
    }
    boolean ok = true;
    if (! ok) {
        log.error(" add run error");
    }
    return ok;
  }

  @Override
  public boolean runProject() {
    // Nothing is started here: a single Warning is posted and true is returned.
    addMessage(ServiceMessage.Level.Warning, "runProject SAH","ass runProject SAH");
    boolean ok = true;
    if (! ok) {
        log.error(" run error");
    }
    return ok;
  }

  
  /**
   * Runs ten steps one second apart on the calling thread, so it blocks for about ten seconds.
   * Every step posts a Warning, steps 0, 4 and 8 add a Fault, and steps 0, 3, 6 and 9 add an Info,
   * so step 0 posts all three.
   */
  public void runX() {
      int pcount = 10;
      for (int i = 0; i < pcount; i++) {
        try {
          Thread.sleep(1000);
          log.debug("Run project loop i: " +i);
          addMessage(ServiceMessage.Level.Warning, "Test message","Running simulation steps: " +i);
          if ((i % 4) == 0) {
              addMessage(ServiceMessage.Level.Fault, "Test message","Running simulation steps: " +i);
          }
          if ((i % 3) == 0) {
              addMessage(ServiceMessage.Level.Info, "Test message","Running simulation steps: " +i);
          }
          
        } catch (InterruptedException ex) {
          // An interrupted sleep is logged and the loop goes on to the next step, with the
          // thread's interrupt status left cleared by the exception.
          log.error(ex.getMessage(), ex);
        }
      }
  }
  
  

  @Override
  public void run() {
      // Posts a header and then twenty Warning steps with no delay between them.
      addMessage(ServiceMessage.Level.Warning, "run SAH","ass run SAH --------------");

      int pcount = 20;
      for (int i = 0; i < pcount; i++) {
              log.debug(" run project i:" + i);
              addMessage(ServiceMessage.Level.Warning, "runProject Test message","ass runProject step: " +i);
      }
  }  
    
    @Override
    public void setIncrementalAnalysis(boolean incrementalAnalysis) {
    }
  
  
    @Override
    public void setUseMID_MultiplexFiltering(boolean useMID_MultiplexFiltering) {
    }
  
  
  @Override
  public void setOutputConsensus(boolean val) {
      // Inverts the flag: setOutputConsensus(true) calls setNoOutput(false), and false turns
      // output off.
      getConfigParams().setNoOutput(!val);
  }




}
