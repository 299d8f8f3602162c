/*
 * Builds a Swing panel that shows one service project: a status header, a tree of the project's
 * contents on the left, a text area for the selected leaf in the centre, and a button row above a
 * message log at the bottom. setProject picks a tree-model builder from the project's interface
 * and stores the project, which every button except the TEST ones then needs. actionPerformed
 * routes each button's label to its handler. Selecting a leaf writes its text, stamped with the
 * current time, into the centre area. TEST1 starts an external process and keeps it in a field so
 * that TEST2 can later drain its error output and wait for it to exit.
 */
package com.melsato.assembly.service.util;

import com.melsato.assembly.service.FileToService;
import com.melsato.assembly.service.IService;
import com.melsato.assembly.service.IServiceAssembly;
import com.melsato.assembly.service.IServiceMapping;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataToService;
import com.melsato.assembly.service.stateMachine.ProjectState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class ServiceViewerPanel extends JPanel
	implements TreeSelectionListener, ActionListener {

	/**
	 * Logger is named after the runtime class, so a subclass logs under its own name.
	 */
	private final Log log = LogFactory.getLog(getClass());

	StatusPanel statusP;
	JTree resultsTree=null;
	JTextArea fileData = null;
	/**
	 * Current project; it stays null until setProject gets a mapping or assembly service, and most
	 * buttons do nothing while it is null.
	 */
	IService project; 
	JTextArea msgData = null;
	/**
	 * Process started by test1 and read by test2; each run of test1 replaces it.
	 */
	Process process = null;

	public ServiceViewerPanel() {
	  super();
		init();
	}

	/**
	 * Lays the panel out with BorderLayout: status at NORTH, tree at WEST, file text at CENTER,
	 * and the controls plus message log at SOUTH. The tree starts with one placeholder root until
	 * a project is set.
	 */
	private void init() {

		this.setLayout(new BorderLayout());

		statusP = new StatusPanel();
		this.add(statusP,BorderLayout.NORTH);

		resultsTree = new JTree();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		root.setUserObject(" ----- no project ----- ");
		DefaultTreeModel dtm = new DefaultTreeModel(root);
		resultsTree.setModel(dtm);
		resultsTree.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
		// The panel listens to its own tree, so each selection change reaches valueChanged.
		resultsTree.addTreeSelectionListener(this);
		JScrollPane  jsp = new JScrollPane(resultsTree);
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		this.add(jsp, BorderLayout.WEST);

		fileData = new JTextArea();
		Font mf = new Font(Font.MONOSPACED, Font.PLAIN,12);
		fileData.setFont(mf);
		fileData.setForeground(java.awt.Color.BLUE);
		JScrollPane jsp2 = new JScrollPane (fileData);
		jsp2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		this.add(jsp2, BorderLayout.CENTER);

		JPanel controls = createControls();
		msgData =  new JTextArea();
		JScrollPane jsp3 = new JScrollPane (msgData);
		jsp3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		JPanel south = new JPanel(new BorderLayout());
		// The fixed preferred height of 100 keeps the button row and log from taking space from
		// the tree and text area.
		south.setPreferredSize(new Dimension(600,100));
		south.add(controls, BorderLayout.NORTH);
		south.add(jsp3, BorderLayout.CENTER);
		this.add(south, BorderLayout.SOUTH);

	}
	
	/**
	 * Adds eight buttons to a one-row grid sized for nine columns. Each button's label is its
	 * action command, which actionPerformed compares against, so renaming a label changes which
	 * branch it reaches.
	 */
	JPanel createControls() {
		JPanel jp = new JPanel();
		int cols = 9;
		jp.setLayout(new GridLayout(1,cols));
		JButton jbt1 = new JButton("TEST1");
		jp.add(jbt1);
		jbt1.addActionListener(this);
		JButton jbt2 = new JButton("TEST2");
		jp.add(jbt2);
		jbt2.addActionListener(this);
		JButton jb2 = new JButton("RUN");
		jp.add(jb2);
		jb2.addActionListener(this);
		JButton jb2a = new JButton("STOPRUN");
		jp.add(jb2a);
		jb2a.addActionListener(this);
		JButton jb3 = new JButton("ADDRUN");
		jp.add(jb3);
		jb3.addActionListener(this);
		JButton jb3a = new JButton("ADDRUNREG");
		jp.add(jb3a);
		jb3a.addActionListener(this);
		JButton jb3b = new JButton("RMRUN");
		jp.add(jb3b);
		jb3b.addActionListener(this);
		JButton jb4 = new JButton("SETREF");
		jp.add(jb4);
		jb4.addActionListener(this);
		return jp;
	}

	/**
	 * Only a mapping or assembly service replaces the tree and the stored project; any other type
	 * leaves both as they were, while updateStatus still runs for whatever project was already
	 * set. proj must not be null, since its class name is read first.
	 */
	public void setProject(IService proj) {

		log.debug(" -- setProject:"+proj.getClass().getName());

		if (proj instanceof IServiceMapping ) {
			
			MappingServiceViewerModel fvm = new MappingServiceViewerModel ((IServiceMapping)proj);
			TreeModel tm = fvm.createTreeModel();
			resultsTree.setModel(tm);
			project = proj;
		} else if (proj instanceof IServiceAssembly ) {
			AssemblyServiceViewerModel fvm = new AssemblyServiceViewerModel ((IServiceAssembly)proj);
			TreeModel tm = fvm.createTreeModel();
			resultsTree.setModel(tm);
			project = proj;
		}

		updateStatus();
	}

	/**
	 * Rebuilds the tree model from the stored project, treating anything that is not an assembly
	 * as a mapping. The file text is cleared only when a model was produced.
	 */
	public void refreshProject() {

		if (project == null) {
			log.debug("SVP project null");
			return;
		}

		TreeModel tm=null;
			
		if (project instanceof IServiceAssembly ) {
			AssemblyServiceViewerModel fvm = new AssemblyServiceViewerModel ((IServiceAssembly)project);
			tm = fvm.createTreeModel();
		} else {
			MappingServiceViewerModel fvm = new MappingServiceViewerModel ((IServiceMapping)project);
			tm = fvm.createTreeModel();
		}


		if (tm  == null) {
			log.debug("SVP tm null");
		} else {
			resultsTree.setModel(tm);
			log.debug("SVP post results tree");
			fileData.setText("");
			validate();
		}
	}

	/**
	 * Copies the project's location path and name joined by '-', its type and its state into the
	 * status panel; it does nothing before a project is set. For a project named a at location /p,
	 * the name label reads /p-a.
	 */
	protected void updateStatus() {
		
		if (project == null) {
			return;
		}
		log.debug(" updateStatus");
		String pName = project.getProjectName();
		File pLoc = project.getProjectLocation();
		statusP.setProjectName(pLoc.getPath()+'-'+pName);
		ProjectType pType = project.getProjectType();
		statusP.setProjectType(pType.toString());
		ProjectState pState = project.getState();
		statusP.setProjectStatus(pState.toString());
	
	
	}

	/**
	 * Appends a timestamped line to the message log and moves the caret to the last character so
	 * the log scrolls to the newest entry. The appended text always starts with a newline, so
	 * pos-1 is never negative.
	 */
	public void setStatus(String msg) {
		Date d = new Date(System.currentTimeMillis());
		msgData.append("\n"+d.toString()+":"+msg);
		int pos = msgData.getText().length();
		msgData.setCaretPosition(pos-1);
		repaint();
	}

	@Override
	public void valueChanged(TreeSelectionEvent ev) {

		// Single selection mode makes the last selected component the whole selection; it is null
		// when the selection is cleared.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)resultsTree.getLastSelectedPathComponent();

		if (node == null) return;

		Object nodeInfo = node.getUserObject();

		log.debug(" nodeInof:"+nodeInfo);
		// Only leaves show text, so selecting an inner node leaves the centre area unchanged. An
		// IResultFile shows its name on the first line and its text below.
		if (node.isLeaf()) {
			if (nodeInfo instanceof IResultFile) {
				IResultFile ri = (IResultFile)nodeInfo;
				String txt = ri.getName()+"\n"+ri.getText();
				processSelection(txt);
			} else {
				processSelection(nodeInfo.toString());	
			}
		}

	}

	protected void processSelection(String selv) {

		// The current time follows " data:", so each shown selection carries when it was made.
		String data = selv+" data:"+new Date(System.currentTimeMillis());

		fileData.setText(data);
		// The caret goes back to the start so long text shows from its top.
		fileData.setCaretPosition(0);
	  
	}

	/**
	 * Starts the fixed command as a separate process without waiting for it and stores it for
	 * test2. A failure to start is only logged.
	 */
	protected void test1() {

		String cmd = "/home/builder/INSTALL/offInstrumentApps_head1.1/rig/bin/runProject -r /data/assmap/offass4";
		try {
			log.error("\n --- exec:"+cmd);
			Process p = Runtime.getRuntime().exec(cmd);
			process = p;
			log.error("\n --- process:"+p);
		} catch (Exception ex) {
			log.error(ex);
		}

	}
	/**
	 * Closes the process's standard output, reads its error stream line by line into the debug log
	 * until end of stream, then blocks until the process exits and logs the exit code. It runs on
	 * the calling thread, which is the event thread when reached from the button.
	 */
	public void test2() {
		if (process != null) {
			try {
				log.error(" close stdout:"+new Date(System.currentTimeMillis()));
				InputStream pis = process.getInputStream();
				pis.close();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
				String line;
				boolean done = false;
				while (!done) {
					line = in.readLine();
					if (line == null) {
						log.debug("no more input");
						done = true;
					} else {
						log.debug(line);
						int pos = line.indexOf("JK");
						int pos2 = line.indexOf(" of ");
						if (pos2 >= 0) {
							log.debug("found of");
						}
					}
				}
				}
				//wait for exit 
				process.waitFor();
				log.error(" done waitng:"+new Date(System.currentTimeMillis()));
				int ex = process.exitValue();
				log.error(" exit:"+ex);
			} catch (Exception ex) {
				log.error(ex);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {

		// With no project set, only the TEST buttons go through; every other command is logged and
		// dropped.
		if (project == null && !ae.getActionCommand().startsWith("TEST")) {
			log.debug("SVP no project for ae:"+ae.getActionCommand());
			return;
		}
		if (ae.getActionCommand().equals("RUN")) {
			// As Project.analyze: follow the progress file, and run off the event thread so
			// STOPRUN stays usable.
			project.listenForProgressEvents(true);
			new Thread(project::runProject).start();
		} else  if (ae.getActionCommand().equals("STOPRUN")) {
			project.stopRun();
		} else if (ae.getActionCommand().equals("TEST1")) {
			test1();
		} else if (ae.getActionCommand().equals("TEST2")) {
			test2();
		} else if (ae.getActionCommand().equals("ADDRUN")) {
			addRun();
		} else if (ae.getActionCommand().equals("ADDRUNREG")) {
			addRunRegion();
		} else if (ae.getActionCommand().equals("RMRUN")) {
			rmRun();
		} else if (ae.getActionCommand().equals("SETREF")) {
			// SETREF acts only for mapping services, since setRef casts the project to
			// IServiceMapping.
			if (project instanceof IServiceMapping ) {
			  setRef();
			}
		} else {
			log.debug("SVP skip ae:"+ae.getActionCommand());
		}
	
	}

	/**
	 * Lets the user pick one file and sets it as the mapping project's only reference. Cancelling
	 * changes nothing.
	 */
	public void setRef() {
		JFileChooser f = new JFileChooser("/data");
		f.setDialogTitle("select ref file");
		f.setFileSelectionMode(JFileChooser.FILES_ONLY );
		int retval = f.showDialog(null,"OK");
		if (retval == JFileChooser.APPROVE_OPTION) {
			File selFile = f.getSelectedFile();
			IServiceMapping ismap = (IServiceMapping)project;
			List<FileToService> lstr = new ArrayList<FileToService> (1);
			lstr.add(new FileToService(selFile));
			ismap.setReferences(lstr);
		}
	}
	/**
	 * Adds one chosen file as read data with an empty region string. Cancelling changes nothing.
	 */
	public void addRun() {
		JFileChooser f = new JFileChooser("/data");
		f.setDialogTitle("Add Run file");
		f.setFileSelectionMode(JFileChooser.FILES_ONLY );
		int retval = f.showDialog(null,"OK");
		if (retval == JFileChooser.APPROVE_OPTION) {
			File selFile = f.getSelectedFile();
			List<ReadDataToService> lstr = new ArrayList<ReadDataToService> (1);
			lstr.add(new ReadDataToService(selFile,""));
			project.addReadData(lstr);
		}

	}
	/**
	 * After a directory is picked, a dialog collects region names. Each name is cut at its first
	 * '.', and the parts are joined with commas, so regions chr1.fa and chr2.fa give chr1,chr2.
	 * The read data is added against the parent of the chosen directory, and only when that string
	 * is not empty.
	 */
	public void addRunRegion() {
		JFileChooser f = new JFileChooser("/data");
		f.setDialogTitle("Add Run file");
		f.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY );
		int retval = f.showDialog(null,"OK");
		if (retval == JFileChooser.APPROVE_OPTION) {
			File selFile = f.getSelectedFile();
			AddRunRegionDialog jd = new AddRunRegionDialog (null);
			jd.setDirectory(selFile);
			jd.setLocation(200,200);
			jd.setSize(300,300);
			jd.setVisible(true);
			log.debug(" ----here------");	
			List<String> regions = jd.getInput();
			if (regions.size() == 0) return;
			String rStr = "";
			for (String region : regions) {
				int index = region.indexOf(".");
				// index > 0 drops names without a '.' and also names that start with one.
				if (index > 0) {
					String s =  region.substring(0,index);
					log.debug(region+":"+s);
					if (rStr.length() > 0) {
						rStr = rStr +",";
					}
					rStr = rStr + s;
				}
			}
			log.debug("AddRunReg :"+rStr+":");

			if (rStr.length() > 0) {
				List<ReadDataToService> lstr = new ArrayList<ReadDataToService> (1);
				lstr.add(new ReadDataToService(selFile.getParentFile(),rStr));
				project.addReadData(lstr);
			}
		}

	}
	public void rmRun() {
	}

}
