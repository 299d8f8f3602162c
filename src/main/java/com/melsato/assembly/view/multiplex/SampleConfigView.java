/*
 * Builds the form panel for one multiplex sample, bound through JGoodies presentation models to a
 * Sample bean and its owning Project. populate lays out six sections: the name with a Configure
 * button, the run state, the MID sequences, the MID configuration file, the read files, and a
 * paired-end chooser. The name field, the Configure action and the paired-end chooser are enabled
 * only while the sample's Exist property is false. Configure copies the sample into an
 * AddReadsSamplesPresenter wizard model and shows the wizard. On commit it writes the MID
 * sequences, read files, paired-end status and MID config file back to the sample. A name edit and
 * a committed wizard both pass the sample to the project's setMultiplexSampleUpdate.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.Utilities;
import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.view.multiplex.mids.AddReadsSamplesPresenter;
import com.melsato.assembly.view.multiplex.mids.MIDChoice;
import com.melsato.assembly.view.multiplex.mids.ReadsAndSamplesModel;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.converter.ReadOnlyAbstractConverter;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.StandardWizard;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ConverterFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SampleConfigView extends RocheBuilder {
  private final static Resources RESOURCES =
          ResourceFactory.get(SampleConfigView.class);
  private final Log log =
          LogFactory.getLog(getClass());
  
  /**
   * Column spec, then row spec. Columns 1 and 4 are margins, and the separators span all four
   * columns. The odd rows are gaps, and populate places content on even rows 2 to 18, so the
   * growing rows 10 and 16 hold the MID-sequence list and the read-file list.
   */
  private static final String[] LAYOUT = { 
      "(B*2)RU, fill:pref:grow, fill:pref:grow, BRU",
      "BRU, pref, BRU," +
        " pref, (B*2)RU," +
        " pref, (B*4)RU," +
        " pref, (B*2)RU," +
        " min(30dlu;default):grow," +        
        " (B*2)RU," +
        " pref, (B*4)RU," +
        " pref, (B*2)RU," +
        " min(30dlu;default):grow," +
        " BRU," +
        " pref, fill:default:grow," +
        " BRU"};
    
  private final PresentationModel<Sample> samplePM;
  private final PresentationModel<Project> projectPM;

  /**
   * Maps each ActionInfo to its action. initActions fills it in the constructor, before
   * configureView looks up Configure.
   */
  private final ActionInfoMap actions = new ActionInfoMap( 20);
 
  public  SampleConfigView(  PresentationModel<Project> projectPM, PresentationModel<Sample> samplePM ) {
       super();
      this.projectPM = projectPM;
      this.samplePM = samplePM;
      // Must run before populate, because configureView reads the Configure action from the map.
      initActions();
    }
    
  @Override
  public String[] getLayoutSpecs() {
      return LAYOUT;
  }
    
  @Override
  public PanelBuilder populate(PanelBuilder builder, CellConstraints cc)
            throws BuilderException {
      String title = RESOURCES.getString( "multiplex.sample.title");
      JComponent comp = builder.addSeparator( title, CC.xyw(1,2,4));
      // The separator's first child is its title label only when it is a JLabel, so the icon is
      // attached only in that case.
      Component compInner = comp.getComponent(0);
      if( compInner instanceof JLabel) {
         JLabel compLabel = (JLabel) compInner;
         compLabel.setIcon( RESOURCES.getIcon("sample"));
      }
     
      builder.add( sampleView(), CC.xy(2,4));
      builder.add( statusView(), CC.xy(2,6));
      
     builder.addSeparator(RESOURCES.getString( "multiplex.sample.midsseqs") , CC.xyw(1,8,4));
     // Spans columns 2 and 3, left-aligned, and fills the growing row 10 vertically.
     builder.add( midSeqView(samplePM), CC.xyw(2,10,2, CellConstraints.LEFT, CellConstraints.FILL));
     builder.add( midConfigFileView(), CC.xy(2,12));

      comp = builder.addSeparator( RESOURCES.getString( "multiplex.sample.read.files"), CC.xyw(1,14,4));
      compInner = comp.getComponent(0);
      if( compInner instanceof JLabel) {
         JLabel compLabel = (JLabel) compInner;
         compLabel.setIcon( RESOURCES.getIcon("readdata"));
      }
      // Spans columns 2 and 3 like the MID list, filling the growing row 16.
      builder.add(readFilesView(samplePM), CC.xyw(2,16, 2, CellConstraints.LEFT, CellConstraints.FILL));
     
      builder.add(pairedEndStatusView(), CC.xyw(2,18,2));
  
     return builder;
  }
 
   /**
    * One row holding a prompt label, a 100dlu name field bound to the sample's Name, and the
    * Configure button.
    */
   private Component sampleView( ) {
    String colSpec = "pref, (B/2)RU, 100dlu, BRU, pref";
    String rowSpec = "pref";
    
    PanelBuilder builder = RocheBuilder.create(colSpec,rowSpec);
    
    ValueModel sampleNameVM = samplePM.getModel( Utilities.beanName( Sample.Property.Name)); 
        
    builder.addLabel( UIUtilities.toPrompt( RESOURCES.getString("multiplex.sample.name") ), CC.xy(1,1));
    // The false flag makes JGoodies commit on every typed character rather than on focus loss, so
    // each keystroke updates the sample name.
    final JTextField nameField = BasicComponentFactory.createTextField( sampleNameVM, false);
    builder.add(nameField, CC.xy(3,1));
    builder.add( configureView(), CC.xy(5, 1));
    // Each name change, including each keystroke, pushes the whole sample to the project.
    sampleNameVM.addValueChangeListener( new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
                 projectPM.getBean().setMultiplexSampleUpdate( samplePM.getBean());
		}
    });
    enabledWhenSampleNotExist( nameField);
    
    
    return builder.getPanel();
}
 
 
 private Component statusView() {
     String colSpecs = "pref, (B/2)RU, pref, BRU, fill:pref:grow";
     StringBuilder rows = new StringBuilder();
     String rowSpec = "pref, BRU";
     rows.append( rowSpec);
     // Only the first of the two spec rows is filled; the second is a trailing gap.
     PanelBuilder builder = RocheBuilder.create( colSpecs,  rows.toString());
     ValueModel stateVM  = samplePM.getModel(Utilities.beanName( Sample.Property.State));
     // Maps the State enum to the resource key "multiplex.sample.state.<state>", so a state named
     // Ready reads the key multiplex.sample.state.Ready.
     ValueModel stateInfo= new ReadOnlyAbstractConverter( stateVM) {
            public Object convertFromSubject( Object input) {
                Sample.State state = (Sample.State) input;
               return RESOURCES.getString("multiplex.sample.state" + "." + state);
            }
        };
       
      builder.addLabel(UIUtilities.toPrompt(RESOURCES.getString("multiplex.sample.run.state")), CC.xy(1, 1));
      builder.add( BasicComponentFactory.createLabel(stateInfo), CC.xy(3, 1));
          
      return builder.getPanel();
  }
      
  private Component configureView()
    {
    	// The Action itself is enabled or disabled, and the button built from it follows the
    	// Action's enabled state.
    	Action configAction = actions.get( SampleConfigAction.Configure);
        enabledWhenSampleNotExist( configAction);
        return new JButton( configAction);
    }
    
  /**
   * Negates the sample's Exist model and binds the result to the "enabled" property of the given
   * component or Action. When Exist is true, the target is disabled. connectAndUpdate copies the
   * current value at once, so the target starts in the right state before any change event
   * arrives.
   */
  private void enabledWhenSampleNotExist( Object enablingObject) {
       ValueModel doesNotExistVM =  samplePM.getModel(  Utilities.beanName( Sample.Property.Exist));
       doesNotExistVM = ConverterFactory.createBooleanNegator( doesNotExistVM);
       PropertyConnector.connectAndUpdate(doesNotExistVM, enablingObject, "enabled");
  }
    
  private Component midConfigFileView() {
     ValueModel mcfVM = samplePM.getModel(  Utilities.beanName( Sample.Property.MidConfigFile));
     // A null or undefined file shows "default". Otherwise only the file name is shown, not its path.
     mcfVM = new ReadOnlyAbstractConverter( mcfVM) {
            public Object convertFromSubject( Object input) {
            if( input == null || Sample.UNDEFINED_FILE.equals(input)) {
                return "default";
            } else {
                File file = (File) input;
                return file.getName();
            }
        }
     };
     String colSpec = "pref, (B/2)RU, fill:pref:grow";
     String rowSpec = "pref";
    
    PanelBuilder builder = RocheBuilder.create(colSpec,rowSpec);
       
    builder.addLabel( UIUtilities.toPrompt( RESOURCES.getString("multiplex.sample.mcf") ), CC.xy(1,1));
    builder.add( BasicComponentFactory.createLabel( mcfVM), CC.xy(3,1));
    return builder.getPanel();
 }
  
/**
 * A combo box whose items come from the sample's PairedEndStatusList and whose selection reads and
 * writes the sample's PairedEndStatus.
 */
private Component pairedEndStatusView() {
     ValueModel pairedEndStatusListVM = samplePM.getModel(  Utilities.beanName( Sample.Property.PairedEndStatusList));
     ValueModel pairedEndStatusVM = samplePM.getModel(  Utilities.beanName( Sample.Property.PairedEndStatus));
     String colSpec = "pref, (B/2)RU, pref";
     String rowSpec = "pref";
    
     PanelBuilder builder = RocheBuilder.create(colSpec,rowSpec);
      
     builder.addLabel( UIUtilities.toPrompt( RESOURCES.getString("multiplex.sample.paired.end") ), CC.xy(1,1));
      // construct list with selection
      SelectionInList<PairedEndStatus> sil =  new SelectionInList<PairedEndStatus>(pairedEndStatusListVM, pairedEndStatusVM);
      java.awt.Component pairedEndStatusChooser =  BasicComponentFactory.createComboBox(sil);
      enabledWhenSampleNotExist( pairedEndStatusChooser);
      builder.add( pairedEndStatusChooser, CC.xy(3,1));
    return builder.getPanel();
 }

 
    
    /**
     * Shows the sample's MID sequence strings as a read-only list with the unselectable renderer,
     * inside a borderless scroller.
     */
    private Component midSeqView( PresentationModel<Sample> samplePM ) {
        
    	final ValueModel midSeqVM = samplePM.getModel(  Utilities.beanName( Sample.Property.MidSequences));
    	
        SelectionInList<String> midSeqListVM = new SelectionInList<String>(midSeqVM);

        JList midSeqList = BasicComponentFactory.createList(midSeqListVM, createUnselectableListRenderer());
        return applyScroller(  midSeqList );
    }
        
    private Component readFilesView( PresentationModel<Sample> samplePM ) {
        
    	final ValueModel readFileVM = samplePM.getModel(  Utilities.beanName( Sample.Property.ReadFiles));
        SelectionInList<File> readFileListVM = new SelectionInList<File>(readFileVM);

        JList list = BasicComponentFactory.createList(readFileListVM, createUnselectableListRenderer());
        return applyScroller(  list );
    }
    
    /**
     * The renderer never calls super, so selection and focus colours are never applied, and
     * setOpaque(false) stops it painting a background; selected rows look like the others. A File
     * shows its name, with its absolute path as the tooltip; any other value uses toString for
     * both.
     */
    private DefaultListCellRenderer createUnselectableListRenderer() {
        DefaultListCellRenderer renderer =
            new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                    setOpaque(false);
                   if( value instanceof File) {
                       File file = (File) value;
                       setText( file.getName() );
                       setToolTipText( file.getAbsolutePath() );
                   } else {
                       setText(  value.toString() );
                       setToolTipText(  value.toString() );
                   }
                    return this;
                }
        };
        return renderer;
    }
    
    /**
     * Configure opens the sample wizard over the frame that owns the event's source.
     */
    private void initActions() {
        actions.put(new ActionPerformer(SampleConfigAction.Configure) {
            public void actionPerformed(ActionEvent event) {
                configureSample(UIUtilities.getFrame(event));
            }
        });
    }

    
    /**
     * A single action constant, Configure, with the edit icon, command key "C", the Ctrl+C
     * accelerator and C as mnemonic.
     */
    private enum SampleConfigAction implements ActionInfo {
        Configure("Configure",
            RESOURCES.getString("add.reads.sample.wizard.configure"),
                "edit", "C", KeyStroke.getKeyStroke(KeyEvent.VK_C,
                        InputEvent.CTRL_MASK), KeyEvent.VK_C);
        
        private final Map <String,Object> properties;

        SampleConfigAction(String name, String description,
            String imageRef, String commandKey, KeyStroke accelerator,
            int mnemonic ) {
            // The icon is loaded from this enum's own class resources, and only when an image
            // reference is given.
            Icon icon = imageRef == null ? null : ResourceFactory
                    .get(this.getClass()).getIcon(imageRef);
            
            this.properties = UIUtilities.fillActionProperties(name, description,
                    description, icon, commandKey, accelerator, mnemonic,
                    false);
        }

        public Map <String,Object> getProperties() {
            return properties;
        }
    }
    
    
    
    /**
     * Seeds a fresh wizard model from the sample, shows the wizard, and copies the results back
     * only if the wizard was committed. The isCommitted check right after setVisible relies on
     * setVisible blocking until the wizard closes.
     */
    private void configureSample(Frame frame) {
    	AddReadsSamplesPresenter asp = new AddReadsSamplesPresenter( false, null);
        ReadsAndSamplesModel readsSamples = asp.getModel();
        
        // initialize based on previous state
        readsSamples.setSampleMidsSeqs( samplePM.getBean().getMidSequences());
        readsSamples.setPairedEndStatus( samplePM.getBean().getPairedEndStatus());
        List<File> files = samplePM.getBean().getReadFiles();
        log.info( "sample read files:" + files);
        // Read files are added only when there are some, as an array sized exactly to the list.
        if( !files.isEmpty()) {
            readsSamples.addReadFiles(  files.toArray( new File[ files.size() ]));
        }
        
        File mcf = samplePM.getBean().getMidConfigFile();
        // A null file, or one equal to UNDEFINED_FILE, means no custom file. Any
        // other File selects the Customized choice.
        if( mcf != null && !Sample.UNDEFINED_FILE.equals(mcf)) {
            readsSamples.setCustomFile(mcf );
            readsSamples.setMidChoice( MIDChoice.Customized);
        }
        StandardWizard wizard;
        // If the wizard cannot be built, the error is logged and the sample stays unchanged.
        try {
            wizard = asp.create(frame);
        } catch (BuilderException e) {
          log.error( e.getMessage(), e);
          return;
        }
        wizard.setVisible(true);
        
        if( wizard.isCommitted()) {
            // set data 
            List<MIDOption> options = readsSamples.getMidOptions();
            List<String> midSequences = new ArrayList<String>( options.size());
            
            // Only selected options are kept. A custom option stores its sequence, with "/n"
            // appended when n errors are allowed: ACGT with 2 errors becomes "ACGT/2", and with 0
            // errors it stays "ACGT". A non-custom option stores its name.
            for( MIDOption midOption : options) {
                log.debug( "mid:" + midOption);
                if( midOption.isSelected()) {
                    if( midOption.isCustom()) {
                       String seqStr = midOption.getSequence();
                       if( midOption.getErrorsAllowed() > 0) {
                         seqStr = seqStr + "/" + midOption.getErrorsAllowed();
                       }
                       log.debug( "mid seq str:" + seqStr);
                       midSequences.add( seqStr);
                    } else {
                        midSequences.add( midOption.getName() );
                    }
                }
            }
            samplePM.getBean().setMidSequences(midSequences );
            samplePM.getBean().setReadFiles( readsSamples.getReadFiles());

            samplePM.getBean().setPairedEndStatus( readsSamples.getPairedEndStatus());
            // A non-customized choice stores UNDEFINED_FILE, which midConfigFileView displays as
            // "default".
            if( readsSamples.getMidChoice() == MIDChoice.Customized) {
                File custom = readsSamples.getCustomFile();
                log.error( "custom file:" + custom);
                samplePM.getBean().setMidConfigFile(custom);
            } else {
                samplePM.getBean().setMidConfigFile( Sample.UNDEFINED_FILE);
            }
            // The project is notified only after every sample field has been written.
            projectPM.getBean().setMultiplexSampleUpdate( samplePM.getBean());
               
        }
    }
    
    /**
     * Never shows a horizontal scrollbar, so long entries are clipped. The list is non-opaque and
     * the scroller has an empty border, so it has no visible frame.
     */
    private static JScrollPane applyScroller(  JList midSeqList ) {
    	midSeqList.setOpaque(false);
    	final JScrollPane scroller = new JScrollPane( midSeqList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        
        scroller.setBorder(BorderFactory.createEmptyBorder());
        return scroller;
    }
    
   
    
}
