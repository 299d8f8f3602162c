/*
 * Reads an ACE assembly file line by line and builds several views of it: header counts, contig
 * name lists, a windowed ContigSection, windowed or whole-contig AlignSections made of a reference
 * row plus read rows, and per-contig Contig records. Each parsing method opens the file itself and
 * runs the same loop, which dispatches on each line's prefix. A CO line starts a contig; bare
 * lines after it are consensus until a BQ or BS line. AF lines give read starts, which are stored
 * in that pass and looked up when the read's RD line arrives, and an accepted read's bare lines
 * are buffered until DS, the next RD, the next CO or end of file. The methods share no state, and
 * each catches any exception, logs it and returns whatever it had built so far, which may be null
 * or partial.
 */
package com.melsato.assembly.service.results;

import com.melsato.assembly.service.AlignMeta;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.util.ResultFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class AceParser 
{
	/**
	 * Log entries from this class go under the ResultFile logger category, not under AceParser's.
	 */
	private final static Log LOG = LogFactory.getLog(ResultFile.class); 

	/**
	 * Token positions within an AF line, counting the AF tag as token 0: read name, direction (U
	 * or C in ACE), then padded start position.
	 */
	private static final int AF_READNAME_INDEX = 1;
	private static final int AF_DIRECTION_INDEX = 2;
	private static final int AF_STARTPOS_INDEX = 3;
	
	/**
	 * Token positions within an RD line: read name, then its padded base count.
	 */
	private static final int RD_READNAME_INDEX = 1;
	private static final int RD_PADDEDLEN_INDEX = 2;

	/**
	 * Splits on StringTokenizer's default whitespace, so runs of blanks yield no empty tokens and
	 * a blank line yields an empty list. Callers index into the result directly, and only the CO
	 * name lookups check its size first.
	 */
	public static List<String> tokenize(String line)
	{

		StringTokenizer st = new StringTokenizer(line);
		List<String> tokens = new ArrayList<String>();
		while (st.hasMoreElements())
			tokens.add(st.nextToken());
		return tokens;

	}
	
	/**
	 * Collects, for contig cn, the consensus text overlapping startIndex..stopIndex, the AF
	 * entries whose start falls in that inclusive range, and the names and sequences of reads
	 * whose start is in range. Returns null when no CO line names cn.
	 */
	public static ContigSection processFileAceGetContigSection(File f, String cn, int startIndex, int stopIndex) 
	{
		LOG.debug(" --- process get contig section cn:"+cn);
		ContigSection contigSection = null;

		try (BufferedReader in = new BufferedReader(new FileReader(f)))
		{

			boolean done = false;
			String line;

			// COseq marks bare lines as consensus; COseqIndex counts the consensus characters seen
			// so far, which gives each consensus line its starting column.
			boolean COseq = false;
			int COseqIndex = 0;
			boolean found = false;
			// rdSeq marks bare lines as belonging to the current accepted read; rdSeqStr buffers
			// them until a DS, RD or CO line or end of file flushes them.
			boolean rdSeq = false;
			
			StringBuilder rdSeqStr = new StringBuilder();
			
			while (!done) 
			{

				line = in.readLine();
				
				if (line == null) 
				{
					// Flush a read still open at end of file so its sequence is not lost.
					if (rdSeq)
					{
						contigSection.addRDSeq(rdSeqStr.toString());
						rdSeqStr.setLength(0);
						
					}
					LOG.debug(" --- CS done - no more lines");
					done = true;
				} 
				else if (line.startsWith("AS")) 
				{
				} 
				else if (line.startsWith("CO")) 
				{

					if (!found) 
					{
						// The contig is matched by comparing token 1 of each CO line with cn.
						List<String> coTokens = tokenize(line);
						if (coTokens.size() > 1 && cn.equals(coTokens.get(1))) 
						{
							LOG.debug(" --- CS found cn:"+cn);
							
							found = true;
							
							contigSection = new ContigSection();
							contigSection.setName(cn);
							
							List<String> tokens = tokenize(line);
							
							// CO tokens 2 to 4 are the base count, read count and base-segment
							// count. A CO line with fewer than five tokens throws here; the outer
							// catch logs it, and the section is returned with only its name set.
							contigSection.setNumBases(Integer.parseInt(tokens.get(2)));
							contigSection.setNumReads(Integer.parseInt(tokens.get(3)));
							contigSection.setNumBaseSegs(Integer.parseInt(tokens.get(4)));
							contigSection.setStartIndex(startIndex);
							contigSection.setStopIndex(stopIndex);
							
							COseq = true;
						}
					} 
					else
					{
						// A second CO after the match starts another contig, so flush any open
						// read and stop reading.
						if (rdSeq)
						{
							contigSection.addRDSeq(rdSeqStr.toString());
							rdSeqStr.setLength(0);
							
						}
						LOG.debug(" --- CS done - already found ");
						done = true;
					}
				} 
				else if (line.startsWith("BQ")) 
				{
					// BQ and BS lines end the consensus block, so later bare lines are no longer
					// taken as consensus.
					COseq = false;
				} 
				else if (line.startsWith("AF")) 
				{
					if (found)
					{
						List<String> tokens = tokenize(line);
						// The start is compared as written in the file, without the 1-based to
						// 0-based shift that the align methods apply.
						int val = Integer.valueOf(tokens.get(AF_STARTPOS_INDEX));
						if (val >= startIndex && val <= stopIndex) // CS index compare
							contigSection.addAF(tokens.get(AF_READNAME_INDEX), val); 
					}
				} 
				else if (line.startsWith("BS")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("RD")) 
				{
					if (found)
					{
						// Flush the previous read's buffered lines before handling this RD.
						if (rdSeq)
						{
							contigSection.addRDSeq(rdSeqStr.toString());
							rdSeqStr.setLength(0);
							
						}
						
						List<String> tokens = tokenize(line);
						String rname = tokens.get(RD_READNAME_INDEX);
						int val = contigSection.getReadStartIndex(rname); 
						if (val < 0)
							continue; // read has no AF position in range
						if (val >= startIndex && val <= stopIndex) // CS index compare
						{
							rdSeq = true;
							contigSection.addReadName(rname);
						}
						else 
						{
							// An RD whose recorded start lies outside the window ends the whole
							// scan; reads gathered so far are kept.
							LOG.error("RD done? val:"+val);
							done = true;
						}
					}
				} 
				else if (line.startsWith("DS")) 
				{
					
					// DS follows a read's sequence lines, so it closes the current read.
					if (rdSeq)
					{
						contigSection.addRDSeq(rdSeqStr.toString());
						rdSeqStr.setLength(0);
						rdSeq = false;
					}
				} 
				else if (line.startsWith("QA")) 
				{
					// QA lines are stored verbatim, as the whole line.
					if (found)
						contigSection.addQA(line);
				}
				else if (line.length() > 0)
				{
					if (COseq) 
					{
						int ls = line.length();
						// This line covers columns COseqIndex to COseqIndex+ls-1. It is used if
						// that span reaches past startIndex and begins before stopIndex. Lines
						// starting inside the window are appended whole, so text past stopIndex on
						// the last overlapping line is kept.
						if (COseqIndex + ls > startIndex && COseqIndex < stopIndex) // have some
						{
							// dd is how far into this line the window begins. For example, with
							// 60-character lines and startIndex 130, the line at COseqIndex 120
							// gives dd 10.
							int dd = startIndex - COseqIndex;
							if (dd > 0) // partial
							{
								String ss = line.substring(dd-1);
								contigSection.appendCOseq(ss);
							}
							else
								contigSection.appendCOseq(line);
						}
						// The counter advances for every consensus line, used or not, so later
						// lines get correct columns.
						COseqIndex += ls;
					} 
					else if (rdSeq)
						rdSeqStr.append(line);
				}
			}
			in.close();
		} 
		catch (Exception e) 
		{
			LOG.error(e.getMessage(), e);
		}

		return contigSection;
	}
	
	/**
	 * Builds an AlignSection for contig cn over columns startIndex..stopIndex: a reference row
	 * from the overlapping consensus and one Read row for each read whose span overlaps the
	 * window. Returns null when cn is not found.
	 */
	public static AlignSection processFileAceGetAlignSection(File f, String cn, int startIndex, int stopIndex) 
	{
		LOG.error("JJK --- process ACE get align section cn:"+cn+" "+startIndex+":"+stopIndex);
		AlignSection alignSection = null;

		// Holds only reads whose AF start lies at or before stopIndex. RD records for any other
		// read, or one ending before startIndex, are skipped below.
		Map<String, Integer> afReadPos = new HashMap<String, Integer>();
		// Holds the direction from every AF line of the contig, including reads whose start lies
		// past stopIndex.
		Map<String, String> afDirection = new HashMap<String, String>();

		try (BufferedReader in = new BufferedReader(new FileReader(f)))
		{

			boolean done = false;
			String line;

			boolean COseq = false;
			int COseqIndex = 0;
			boolean found = false;
			boolean rdSeq = false;
			
			// The read row being filled; it is set while rdSeq is true and is added to the section
			// when its sequence is flushed.
			AlignRow readRow = null;
			
			StringBuilder rdSeqStr = new StringBuilder();
			
			while (!done) 
			{

				line = in.readLine();
				
				if (line == null) 
				{
					if (rdSeq)
					{
						readRow.setAlignment(rdSeqStr.toString());
						// The end base is the start plus the number of buffered sequence
						// characters; for example, start 100 with 50 characters gives 150.
						readRow.setReadEndBase(readRow.getReadStartBase()+rdSeqStr.length());
						alignSection.addRead(readRow, true);
						rdSeqStr.setLength(0);
						
					}
					LOG.debug(" --- CS done - no more lines");
					done = true;
				} 
				else if (line.startsWith("AS")) 
				{
				} 
				else if (line.startsWith("CO")) 
				{

					if (!found) 
					{
						List<String> coTokens = tokenize(line);
						if (coTokens.size() > 1 && cn.equals(coTokens.get(1))) 
						{
							LOG.error(" --- CS found cn:"+cn);
							
							found = true;
							
							alignSection = new AlignSection();
							alignSection.setAlignSectionName(cn);
							alignSection.setContigIndex(0);
							// Size and columns come from the arguments, not from the CO counts;
							// for example, a window of 120..200 gives 80 bases.
							alignSection.setNumBases(stopIndex-startIndex);
							alignSection.setStartColumn(startIndex);
							alignSection.setStopColumn(stopIndex);
							// Columns come from the reference row below; bases are counted as columns.
							alignSection.setStartBase(startIndex);
							
							COseq = true;
						}
					} 
					else
					{
						if (rdSeq)
						{
							readRow.setAlignment(rdSeqStr.toString());
							readRow.setReadEndBase(readRow.getReadStartBase()+rdSeqStr.length());
							alignSection.addRead(readRow, true);
							rdSeqStr.setLength(0);
							
						}
						LOG.debug(" --- CS done - already found ");
						done = true;
					}
				} 
				else if (line.startsWith("BQ")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("AF")) 
				{
					if (found)
					{
						List<String> tokens = tokenize(line);
						// AF starts are 1-based; columns are 0-based like the consensus below.
						int val = Integer.valueOf(tokens.get(AF_STARTPOS_INDEX)) - 1;

						afDirection.put(tokens.get(AF_READNAME_INDEX), tokens.get(AF_DIRECTION_INDEX));
						if (val <= stopIndex) // CS index compare
							afReadPos.put(tokens.get(AF_READNAME_INDEX), val); 
					}
				} 
				else if (line.startsWith("BS")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("RD")) 
				{
					if (found)
					{
						// Flush a read still open when a new RD arrives.
						if (rdSeq)
						{
							LOG.error("rdseq:"+rdSeqStr.toString());
							readRow.setAlignment(rdSeqStr.toString());
							alignSection.addRead(readRow, true);
							rdSeqStr.setLength(0);
							
						}
						
						List<String> tokens = tokenize(line);
						String rname = tokens.get(RD_READNAME_INDEX);
						int val = -1;
						
						Integer isi = afReadPos.get(rname);
						if (isi != null)
							val = Integer.valueOf(isi);
						
						// A read with no AF position in the window, or ending before it, is skipped.
						int end = val + Integer.valueOf(tokens.get(RD_PADDEDLEN_INDEX)) - 1;
						// Worked example: AF start 101 gives column 100, and RD padded length 50
						// gives end 149. With window 120..200 the read is kept and spans columns
						// 100..149. With window 150..200 it is skipped.
						if (val < 0 || end < startIndex)
							continue;
						if (val <= stopIndex) // align section index compare
						{
							rdSeq = true;
							readRow = new AlignRow(AlignRow.RowType.Read);
							readRow.setName(rname);
							readRow.setGlobalStartColumn(val);
							readRow.setReadStartBase(val);
							readRow.setGlobalEndColumn(end);
							// In ACE AF lines, U marks an uncomplemented read, so any other
							// direction, or none, makes the row reverse.
							readRow.setForward("U".equals(afDirection.get(rname)));
						}
						else 
						{
							LOG.error("RD done? val:"+val);
							done = true;
						}
					}
				} 
				else if (line.startsWith("DS")) 
				{
					
					if (rdSeq)
					{
						readRow.setAlignment(rdSeqStr.toString());
						readRow.setReadEndBase(readRow.getReadStartBase()+rdSeqStr.length());
						alignSection.addRead(readRow, true);
						rdSeqStr.setLength(0);
						
						rdSeq = false;
					}
				} 
				else if (line.startsWith("QA")) 
				{
					// not saved
				}
				else if (line.length() > 0)
				{
					if (COseq) 
					{
						int ls = line.length();
						// Worked example: with 50-character lines and startIndex 120, the line at
						// column 100 is the first one picked. Its first 20 characters are dropped
						// so the reference starts at column 120, and later lines are appended
						// whole.
						if (COseqIndex + ls > startIndex && COseqIndex < stopIndex) // have some
						{
							int dd = startIndex - COseqIndex;
							if (dd > 0) // need to shave off beginning characters
							{
								String ss = line.substring(dd);
								AlignRow con = alignSection.getReference();
								// The reference row is created on the first overlapping consensus
								// line and spans the requested window. If no consensus line
								// overlaps, this method sets no reference.
								if (con == null)
								{
									con = new AlignRow();
									con.setGlobalStartColumn(startIndex);
									con.setReadStartBase(startIndex);
									con.setReadEndBase(stopIndex);
									con.setGlobalEndColumn(stopIndex);
									con.setName(cn);
									alignSection.setReference(con);
								}
								String cs = con.getAlignment();
								cs += ss;
								con.setAlignment(cs);						
							}
							else
							{
			
								AlignRow con = alignSection.getReference();
								if (con == null)
								{
									con = new AlignRow();
									LOG.error("JJK ace AS new con2 set si:"+startIndex);
									con.setGlobalStartColumn(startIndex);
									con.setReadStartBase(startIndex);
									con.setReadEndBase(stopIndex);
									con.setGlobalEndColumn(stopIndex);
									con.setName(cn);
									alignSection.setReference(con);
								}
								String cs = con.getAlignment();
								cs += line;
								con.setAlignment(cs);
							}
						}
						COseqIndex += ls;
					} 
					else if (rdSeq)
						rdSeqStr.append(line);
				}
			}
			in.close();
		} 
		catch (Exception e) 
		{
			LOG.error(e.getMessage(), e);
		}

		return alignSection;
	}

	/**
	 * Builds an AlignSection for the whole of contig cn: the full consensus as reference and one
	 * row for each read that had an AF line before its RD, each with a 0-based start column.
	 * Returns null when cn is not found.
	 */
	public static AlignSection processFileAceGetFullContigAlignSection(File f, String cn) 
	{
		LOG.debug(" --- process ACE get full contig align section cn:"+cn);
		AlignSection alignSection = null;

		List<String> contigReadNameList = new ArrayList<String>();

		Map<String, Integer> afReadPos = new HashMap<String, Integer>();

		try (BufferedReader in = new BufferedReader(new FileReader(f)))
		{

			boolean done = false;
			String line;

			boolean COseq = false;
			boolean found = false;
			boolean rdSeq = false;
			
			AlignRow readRow = null;
			
			StringBuilder rdSeqStr = new StringBuilder();
			
			while (!done) 
			{

				line = in.readLine();
				
				if (line == null) 
				{
					if (rdSeq)
					{
						readRow.setAlignment(rdSeqStr.toString());
						alignSection.addRead(readRow, true);
						rdSeqStr.setLength(0);
						
					}
					LOG.debug(" --- CS done - no more lines");
					done = true;
				} 
				else if (line.startsWith("AS")) 
				{
					
				} 
				else if (line.startsWith("CO")) 
				{

					if (!found) 
					{
						List<String> coTokens = tokenize(line);
						if (coTokens.size() > 1 && cn.equals(coTokens.get(1))) 
						{
							LOG.debug(" --- CS found cn:"+cn);
							
							found = true;
							
							alignSection = new AlignSection();
							alignSection.setAlignSectionName(cn);
							
							alignSection.setContigIndex(0);

							List<String> tokens = tokenize(line);
							
							int numBases = Integer.parseInt(tokens.get(2));
							alignSection.setNumBases(numBases);
							// The row count is the CO read count, not the number of rows actually
							// added below.
							alignSection.setNumRows(Integer.parseInt(tokens.get(3)));
							
							alignSection.setStartColumn(0);
							// Columns run from 0 to the CO base count.
							alignSection.setStopColumn(numBases);
							
							COseq = true;
						}
					} 
					else
					{
						if (rdSeq)
						{
							readRow.setAlignment(rdSeqStr.toString());
							alignSection.addRead(readRow, true);
							rdSeqStr.setLength(0);
							
						}
						LOG.debug(" --- CS done - already found ");
						done = true;
					}
				} 
				else if (line.startsWith("BQ")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("AF")) 
				{
					if (found)
					{
						List<String> tokens = tokenize(line);
						int val = Integer.valueOf(tokens.get(AF_STARTPOS_INDEX)) - 1;
						afReadPos.put(tokens.get(AF_READNAME_INDEX), val); 
					}
				} 
				else if (line.startsWith("BS")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("RD")) 
				{
					if (found)
					{
						if (rdSeq)
						{
							LOG.error("rdseq:"+rdSeqStr.toString());
							readRow.setAlignment(rdSeqStr.toString());
							alignSection.addRead(readRow, true);
							rdSeqStr.setLength(0);
							
						}
						
						List<String> tokens = tokenize(line);
						String rname = tokens.get(RD_READNAME_INDEX);
						int val = -1;
						Integer isi = afReadPos.get(rname);
						if (isi != null)
							val = Integer.valueOf(isi);

						// Reads with no AF entry get no row.
						if (isi == null)
							continue;

						rdSeq = true;
						contigReadNameList.add(rname);
						
						readRow = new AlignRow();
						readRow.setName(rname);
						readRow.setGlobalStartColumn(val);
					}
				} 
				else if (line.startsWith("DS")) 
				{
					
					if (rdSeq)
					{
						readRow.setAlignment(rdSeqStr.toString());
						alignSection.addRead(readRow, true);
						rdSeqStr.setLength(0);
						
						rdSeq = false;
					}
				} 
				else if (line.startsWith("QA")) 
				{
					// not saved
				}
				else if (line.length() > 0)
				{
					if (COseq) 
					{
						AlignRow con = alignSection.getReference();
						if (con == null)
						{
							con = new AlignRow();
							alignSection.setReference(con);
						}
						String cs = con.getAlignment();
						cs += line;
						// Debug output appears only when the reference length mod 1000 is below
						// 20; for example, 2010 logs and 2500 does not.
						if (cs.length() % 1000 < 20)
						LOG.debug("append CO:"+cs.length());
						con.setAlignment(cs);						
					} 
					else if (rdSeq)
					{
						rdSeqStr.append(line);
					}
					else
					{
						// Bare lines outside both consensus and read sequences are logged at error
						// level and dropped.
						LOG.error("?:"+line);
					}
				}
			}
			in.close();
		} 
		catch (Exception e) 
		{
			LOG.error(e.getMessage(), e);
		}

		return alignSection;
	}

	/**
	 * Returns the name, base count and read count from the CO line of contig cn as soon as it is
	 * found; try-with-resources closes the reader on that early return. Returns null when no CO
	 * line matches.
	 */
	public static AlignMeta processFileAceGetAlignMeta(File f, String cn) 
	{
		LOG.debug(" --- process ACE get full contig align cn:"+cn);
		AlignMeta alignMeta = null;

		try (BufferedReader in = new BufferedReader(new FileReader(f)))
		{

			boolean done = false;
			String line;

			boolean found = false;
			
			while (!done) 
			{

				line = in.readLine();
				
				if (line == null) 
				{
					LOG.debug(" --- done - no more lines");
					done = true;
				} 
				else if (line.startsWith("AS")) 
				{
					LOG.debug("AS line:"+line);
				} 
				
				else if (line.startsWith("CO")) 
				{
					if (!found) 
					{
						List<String> coTokens = tokenize(line);
						if (coTokens.size() > 1 && cn.equals(coTokens.get(1))) 
						{
							LOG.debug(" --- found cn:"+cn);
							
							found = true;
							
							alignMeta = new AlignMeta();
							alignMeta.setName(cn);

							List<String> tokens = tokenize(line);
							
							int numBases = Integer.parseInt(tokens.get(2));
							
							alignMeta.setNumBases(numBases);
							
							int numReads = Integer.parseInt(tokens.get(3));
							alignMeta.setNumReads(numReads);
							
							return alignMeta;
						}
					} 
					else
					{
						LOG.debug(" --- ? done - already found ");
						done = true;
					}
				} 
				else if (line.startsWith("BQ")) 
				{
				} 
				else if (line.startsWith("AF")) 
				{
				} 
				else if (line.startsWith("BS")) 
				{
				} 
				else if (line.startsWith("RD")) 
				{
				} 
				else if (line.startsWith("DS")) 
				{
				} 
				else if (line.startsWith("QA")) 
				{
					// not saved
				}
				else 
				{
					// Every line without a known prefix is logged at error level, including
					// consensus and sequence lines of contigs read before the match.
					LOG.error("?:"+line);
				}
			}
			in.close();
		} 
		catch (Exception e) 
		{
			LOG.error(e.getMessage(), e);
		}

		return alignMeta;
	}

	/**
	 * Parses every contig in file order into Contig objects holding the CO counts, consensus text,
	 * and raw AF and BS lines.
	 */
	public static List<Contig> processFileAce(File f) 
	{
		List<Contig> contigs = new ArrayList<Contig>();
		
		try (BufferedReader in = new BufferedReader(new FileReader(f)))
		{

			boolean done = false;
			String line;

			boolean COseq = false;
			boolean rdSeq = false;
			
			StringBuilder rdSeqStr = new StringBuilder();
			
			Contig contig = null;
			
			while (!done) 
			{

				line = in.readLine();
				
				if (line == null) 
				{
					done = true;
					// The last contig has no following CO line, so it is added here.
					if (contig != null)
						contigs.add(contig);
				} 
				else if (line.startsWith("AS")) 
				{
				} 
				else if (line.startsWith("CO")) 
				{

					// A new CO finishes the previous contig, which is added before the new one
					// starts.
					if (contig != null)
					{
						if (rdSeq)
						{
							contig.addRDSeq(rdSeqStr.toString());
							rdSeqStr.setLength(0);
							
						}
						contigs.add(contig);
					}
					
					contig = new Contig();
					List<String> tokens = tokenize(line);
					contig.setName(tokens.get(1));
					contig.setNumBases(Integer.parseInt(tokens.get(2)));
					contig.setNumReads(Integer.parseInt(tokens.get(3)));
					contig.setNumBaseSegs(Integer.parseInt(tokens.get(4)));

					COseq = true;
					rdSeq = false;
				} 
				else if (line.startsWith("BQ")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("AF")) 
				{
					// An AF or BS line before any CO line throws on the null contig; the catch
					// logs it and the contigs already added are returned.
					contig.addAF(line);
				} 
				else if (line.startsWith("BS")) 
				{
					COseq = false;
					contig.addBS(line);
				} 
				else if (line.startsWith("RD")) 
				{
				} 
				else if (line.startsWith("DS")) 
				{
				} 
				else if (line.startsWith("QA")) 
				{
					// not saved
				}
				else 
				{
					// Every bare line is logged, then appended to the consensus while inside a
					// consensus block, empty lines included.
					LOG.error("extra:"+line);
					if (COseq) 
					{
						contig.appendCOseq(line);
					} 
					else if (rdSeq)
					{
						rdSeqStr.append(line);
						LOG.error("rdseq:"+line);
					}
					else
					{
						LOG.error("?:"+line);
					}
				}
			}
			in.close();
		} 
		catch (Exception e) 
		{
			LOG.error(e.getMessage(), e);
		}

		return contigs;
	}
	
	/**
	 * Lists token 1 of every CO line in file order, keeping duplicates. A CO line with fewer than
	 * two tokens throws, which ends the scan with the names gathered so far.
	 */
	public static List<String> processFileAceGetContigNames(File f) 
	{
		LOG.debug(" ---- process get contig names f:"+f);
		List<String> contigs = new ArrayList<String>();
		
		try (BufferedReader in = new BufferedReader(new FileReader(f)))
		{

			boolean done = false;
			String line;

			boolean COseq = false;
			
			while (!done) 
			{
				line = in.readLine();
				if (line == null) 
				{
					done = true;
				} 
				else if (line.startsWith("AS")) 
				{
				} 
				else if (line.startsWith("CO")) 
				{
					List<String> tokens = tokenize(line);
					
					contigs.add(tokens.get(1));
				} 
				else if (line.startsWith("BQ")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("AF")) 
				{
				} 
				else if (line.startsWith("BS")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("RD")) 
				{
				} 
				else if (line.startsWith("DS")) 
				{
				} 
				else if (line.startsWith("QA")) 
				{
					// not saved
				}
				else 
				{
					if (COseq) 
					{
					} 
				}
			}
			in.close();
		} 
		catch (Exception e) 
		{
			LOG.error(e.getMessage(), e);
		}

		LOG.debug(" ---- process got contig names num:"+contigs.size());

		return contigs;
	}


	/**
	 * Builds one ContigMeta per CO line, holding its name and three counts, in file order.
	 */
	public static List<ContigMeta> processFileAceGetContigMetaList(File f) 
	{
		LOG.debug(" ---- process get contig meta list f:"+f);

		List<ContigMeta> contigs = new ArrayList<ContigMeta>();
		
		try (BufferedReader in = new BufferedReader(new FileReader(f)))
		{

			boolean done = false;
			String line;

			boolean COseq = false;
			
			ContigMeta contig;
			
			while (!done) 
			{
				line = in.readLine();
				if (line == null) 
				{
					done = true;
				} 
				else if (line.startsWith("AS")) 
				{
				} 
				else if (line.startsWith("CO")) 
				{
					List<String> tokens = tokenize(line);
					
					contig = new ContigMeta();
					contig = new ContigMeta();
					contig.setName(tokens.get(1));
					contig.setNumBases(Integer.parseInt(tokens.get(2)));
					contig.setNumReads(Integer.parseInt(tokens.get(3)));
					contig.setNumBaseSegs(Integer.parseInt(tokens.get(4)));
					
					// Each record is added right after its counts parse, so a malformed later CO
					// line still leaves the earlier records in the returned list.
					contigs.add(contig);
					
					COseq = true;
				} 
				else if (line.startsWith("BQ")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("AF")) 
				{
				} 
				else if (line.startsWith("BS")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("RD")) 
				{
				} 
				else if (line.startsWith("DS")) 
				{
				} 
				else if (line.startsWith("QA")) 
				{
					// not saved
				}
				else 
				{
					if (COseq) 
					{
					} 
				}
			}
			in.close();
		} 
		catch (Exception e) 
		{
			LOG.error(e.getMessage(), e);
		}

		LOG.debug(" ---- process got contig list num:"+contigs.size());

		return contigs;
	}

	/**
	 * Returns header counts for the CO line whose name is cn, and stops at the next CO line.
	 * Returns null if nothing matches.
	 */
	public static ContigMeta processFileAceGetContigMeta(File f, String cn) 
	{
		// Stays null unless a matching CO line is found. A short matching CO line throws after the
		// object is created, so a record with only its name set is returned.
		ContigMeta contig = null;
		try (BufferedReader in = new BufferedReader(new FileReader(f)))
		{

			boolean done = false;
			String line;

			boolean COseq = false;
			boolean found = false;
			boolean rdSeq = false;
			
			StringBuilder rdSeqStr = new StringBuilder();
			
			while (!done) 
			{
				line = in.readLine();
				if (line == null) 
				{
					done = true;
				} 
				else if (line.startsWith("AS")) 
				{
				} 
				else if (line.startsWith("CO")) 
				{

					if (!found) 
					{
						List<String> coTokens = tokenize(line);
						if (coTokens.size() > 1 && cn.equals(coTokens.get(1))) 
						{
							LOG.debug(" --- Meta found cn:"+cn);
							
							found = true;

							contig = new ContigMeta();
							contig.setName(cn);
							
							List<String> tokens = tokenize(line);
							
							contig.setNumBases(Integer.parseInt(tokens.get(2)));
							contig.setNumReads(Integer.parseInt(tokens.get(3)));
							contig.setNumBaseSegs(Integer.parseInt(tokens.get(4)));
							
							COseq = true;
						}
					} 
					else
					{
						done = true;
					}
				} 
				else if (line.startsWith("BQ")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("AF")) 
				{
				} 
				else if (line.startsWith("BS")) 
				{
					COseq = false;
				} 
				else if (line.startsWith("RD")) 
				{
				} 
				else if (line.startsWith("DS")) 
				{
				} 
				else if (line.startsWith("QA")) 
				{
					// not saved
				}
			}
			in.close();
		} 
		catch (Exception e) 
		{
			LOG.error(e.getMessage(), e);
		}

		return contig;
	}
	
}
