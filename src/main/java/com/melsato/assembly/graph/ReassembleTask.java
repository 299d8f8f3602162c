/*
 * Runs a reassembly on a thread started by the constructor. It empties the edit metadata file,
 * writes the edits to a file, runs runProject through the shell and streams the combined output to
 * a status area. Output is added to a shared list by the worker and drained by progress on the
 * Swing event thread. On completion or failure, done runs on that thread, rereads the graph and
 * enables the close button.
 */
package com.melsato.assembly.graph;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReassembleTask implements Runnable
{
	private static final Log LOG = LogFactory.getLog(ReassembleTask.class);
	Thread		thread;
	String		edits;
	GraphModel	model;
	JTextArea	statusText;
	JButton		closeButton;
	boolean		quickOutputMode;
    Vector<String> lines;
    /**
     * Number of entries in lines already shown; only progress, on the event thread, advances it.
     */
    int evtIndex;

	public ReassembleTask(String e, GraphModel m, JTextArea s, JButton c, boolean q)
	{
		edits = e;
		model = m;
		statusText = s;
		closeButton = c;
		quickOutputMode = q;
        lines = new Vector<String>();
        evtIndex = 0;

		thread = new Thread(this);
		thread.start();
	}

	public void run()
	{
		try
		{
			String dir = model.getProjectDirectory();
            LOG.info(" run dir:" + dir);
			// clear metadata
			String metaFilename = dir + ".EditMetadata";
			// Opening and closing a FileWriter truncates the metadata file to empty.
			FileWriter metafp = new FileWriter(metaFilename);
			metafp.close();

			// create edit file
			String editFilename = dir + "edits";
			if (edits.length() > 0 && !edits.endsWith("\n"))
			{
				edits = edits + "\n";
			}
			BufferedWriter fp = new BufferedWriter(new FileWriter(editFilename));
			if (edits.length() > 0)
			{
				fp.write(edits, 0, edits.length());
			}
			fp.close();

            String rootdir = dir;
            String suffix = "assembly/";
            // Strips a trailing assembly/ segment, so /p/assembly/ becomes /p/.
            if( rootdir.endsWith(suffix) )
                    rootdir = rootdir.substring(0, rootdir.length() - suffix.length());

			// run reassemble command; paths are passed as positional parameters, not spliced into the script
			final String[] cmd =
			{ "/bin/sh", "-c","runProject -edit \"$1\"" + (quickOutputMode?" -qo ":" ") + "\"$2\" 2>&1", "sh", editFilename, rootdir };
            LOG.info("re-assemble cmd:");
            for(int i=0; i < cmd.length; i++)
                LOG.info(":"+cmd[i]);
			// The edit file and root directory arrive as $1 and $2, with sh as $0, and 2>&1 merges
			// error output into the stream read below.
			Process p = Runtime.getRuntime().exec(cmd);
			InputStreamReader reader = new InputStreamReader(p.getInputStream());
			int theCh;
			String s = "";
			// Blocks for the first character, then keeps consuming while the reader is ready.
			// Pending text is published when a carriage return arrives and flushed when input
			// pauses, so chunks need not be whole lines.
			while ((theCh = reader.read()) != -1)
			{
				for (;;)
				{
					char ch = (char) theCh;
					if (ch == '\r')
					{
						if (s.length() > 0)
						{
							publish(s);
							s = "";
						}
						s = s + ch;
						publish(s);
						s = "";
					}
					else
					{
						s = s + ch;
					}
					if (!reader.ready())
					{
						break;
					}
					theCh = reader.read();
					if (theCh == -1)
					{
						if (s.length() > 0)
						{
							publish(s);
							s = "";
						}
					}
				}
				if (s.length() > 0)
				{
					publish(s);
					s = "";
				}
			}
			reader.close();
		}
		catch (Exception e)
		{
			// Any failure is shown in the status area, and finally still schedules done.
			publish("Error:  Exception occurred during reassembly:  " + e.toString());
		}
		finally
		{
			doFinished();
		}
	}

    // come from thread line output, cache because GUI can perform only in
    // dispatch thread
    private void publish(final String s) 
    { 
        LOG.info("RT publist:"+s+":");
        lines.add(s);
        SwingUtilities.invokeLater(     // queue event
                        new Runnable() {
                                public void run() {
                                    progress();
                                }
                        }
        );
    }

	/**
	 * Shows every entry added since evtIndex. A lone carriage return instead cuts the text after
	 * the last newline and appends the return, so text ending in a newline then 'step 5%' keeps
	 * everything up to that newline. Without any newline, the whole text is cleared.
	 */
	public void progress()
	{
        int curIndex = lines.size();
        for(int i=evtIndex; i<curIndex; i++) {
            String s = lines.get(i);

            if( s.equals("\r") == false)  // partial line
            {
                LOG.info("progress app:"+s+":");
                statusText.append(s);
            } else        // full line
            {
                String text = statusText.getText();
                int index = text.lastIndexOf('\n');
                text = text.substring(0,index+1);    // remove lastLine
                text += s;                       // replace old last line with new "completed good" line

                LOG.info("progress set:"+s+":"+text);

                statusText.setText(text);
            }
        }
        evtIndex = curIndex;
    }

	private void doFinished()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				done();
			}
		});
	}

	public void done()
	{
        progress();
		try
		{
			model.rereadGraph();
		}
		catch (Exception ex) { LOG.error("rereadGraph ex:"+ex); }
		closeButton.setEnabled(true);
	}
}
