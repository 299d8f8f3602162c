/*
 * Builds scaffold metadata from a contig list and a scaffold table. On each ContigProperty change
 * it indexes contigs by name, then on the Swing event thread it builds a Scaffold per scaffold id
 * plus a contig-to-scaffold-ids map, wraps them in a ScaffoldMeta and refreshes the per-scaffold
 * contig name lists. It then notifies its own listeners. The scaffold table is read on demand and
 * is not listened to.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.graph.Contig;
import com.melsato.assembly.graph.ContigProperty;
import com.melsato.assembly.graph.Property;
import com.melsato.assembly.graph.PropertyListener;
import com.melsato.assembly.graph.ScaffoldProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Keep a hashmap of contig names so that the scaffolding meta data
 * can be created
 * 
 */
public class ScaffoldContigProperty extends Property implements PropertyListener {

    private final Log	log	= LogFactory.getLog( getClass() );

        private ContigProperty		cp;
        private ScaffoldProperty		sp;

	private HashMap<String, Contig>			cMap	= new HashMap<String, Contig>();  //contig name is the key
	
	//key is the scaffold id values are list of contig names
	private HashMap<Integer, List<String>>	scListMap	= new HashMap<Integer, List<String>>();
	private ScaffoldMeta					scaffoldMeta;
	ScaffoldModel lmx;

	public ScaffoldContigProperty(ContigProperty p, ScaffoldProperty sp) {
		super();
		cp = p;
		this.sp = sp;
		cp.addListener(this);
	}
	
	/**
	 * Groups the non-gap contig names of each scaffold row by scaffold id, keeping row order, so
	 * getContigs returns null for ids with no contigs.
	 */
	private void processScaffolds() {
		log.info( "processScaffolds sp --- size:" +sp.size());
		scListMap.clear();
		for (int i=0; i < sp.size(); i++) {
			String c = sp.getContig( i);
			if (c.startsWith( Scaffold.GAP_NAME_PREFIX)) continue;
			int s = sp.getScaffold(i);
			
			List<String> clist = scListMap.get(s);
			if (clist == null) {
				clist = new ArrayList<String>();
				clist.add(sp.getContig(i));
				scListMap.put(s, clist);
			} else {
				clist.add(sp.getContig(i));
			}
		}
		if (log.isDebugEnabled()) {
			for (int key :scListMap.keySet()) {
				List<String> clist = scListMap.get(key);
				log.debug("sp sc key:"+key+ " contigs:"+clist.size());
			}
		}
	}
	public List<String> getContigs(int sid) {
		return scListMap.get(sid);
	}
	
	public ScaffoldMeta getScaffoldMeta() { return scaffoldMeta ;}
	
	/**
	 * Does nothing while the scaffold table is empty. Otherwise it walks the rows once, appending
	 * each contig or gap to its scaffold and recording the scaffold id under the contig name.
	 */
	private synchronized void createScaffoldMetaData() {
		if (sp.size() == 0) return;
		log.info( "SCPcreateScaffolds --- sp --- size:" +sp.size());
		HashMap<Integer, Scaffold>	sMap	= new HashMap<Integer, Scaffold>();
		HashMap<String, Set<Integer>>	csMap	= new HashMap<String, Set<Integer>>();
		for (int i=0; i < sp.size(); i++) {
			int si = sp.getScaffold(i);
			Scaffold s = sMap.get(si);
			if ( s == null) {
				s = new Scaffold();
				s.setId(sp.getScaffold(i));
			}
			
			String cn = sp.getContig(i);
			float depth = 0.0f;
			if (!cn.startsWith( Scaffold.GAP_NAME_PREFIX)) {
				
				final Contig c = cMap.get(cn);
				if (c != null) {
					String sd = c.getDepth();
					try {
						// Depth is taken from the contig's text value. An unknown contig or an
						// unparseable value leaves it 0 and logs an error.
						depth = Float.parseFloat(sd.trim());
					}
					catch (NumberFormatException ex) {
						log.error( "SCP depth ex:"+ex);
					}
				} else  
					log.error( "SCP cn not in map:"+cn);
			
				Set<Integer> sSet = csMap.get(cn);
				if (sSet == null) {
					sSet = new HashSet<Integer>();
					sSet.add(si);
					csMap.put(cn, sSet);
				} else {
					sSet.add(si);
				}
			}
			s.add(cn, sp.getLength(i), depth);
			sMap.put(si,s);
		}

		//contigs that are in no scaffold get an empty entry in the csMap
		int none = 0;
		// Gives every known contig an entry so that lookups by contig name return an empty set
		// rather than no set.
		for (String cn : cMap.keySet()) {
			Set<Integer> sSet = csMap.get(cn);
			if (sSet == null) {
				none++;
				sSet = new HashSet<Integer>();
				csMap.put(cn, sSet);
			}
		}
		
		scaffoldMeta = new ScaffoldMeta();
		scaffoldMeta.setData(sMap, csMap, cMap);
	}
	


	protected void doUpdate() {
		revalidate();
		super.doUpdate();
	}
	
	public void adjustSize(int increment) {
		doUpdate();
	}
	
    /**
     * The name map is rebuilt immediately, but the metadata build is deferred to the Swing thread.
     * Metadata is built before the name lists and the update, so listeners see both refreshed
     * together. An empty contig list schedules nothing and leaves earlier metadata in place.
     */
    public void propertyChanged(Property p) {
            if (p instanceof ContigProperty) {
                    cMap.clear();
                    for (int i = 0;i < cp.size();i++) {
                            Contig c = cp.get(i);
                            cMap.put(c.getName(), c);
                    }
                    if (cMap.size() > 0) {
                    	SwingUtilities.invokeLater(new Runnable() {
    						public void run() {
                    			createScaffoldMetaData();
                    			processScaffolds();
                    			doUpdate();
    						}
                    	});
                    }
                    
            } else if (p instanceof ViewContig) {
            	doUpdate();
            }
    }

    public void setLMX(ScaffoldModel x) { lmx = x; }
    /**
     * Returns the scaffold of the first row naming this contig, or -1 if none does, even when the
     * contig appears in several scaffolds.
     */
    int getScaffoldNumber(Contig c) {
    	for (int i=0; i < sp.size(); i++) {
    		if (c.getName().equals(sp.getContig(i))) return sp.getScaffold(i);
    	}
    	return -1;
    }
    
    public Contig getContig(String cn) { return cMap.get(cn); }
    
    private void revalidate() {}

}
