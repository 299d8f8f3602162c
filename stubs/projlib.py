"""Shared code of the stand-ins for the outside project tools (createProject, addRun, runProject ...).

The project folder P holds P/454Project.xml (a marker) and P/<sub>/ with <sub> = assembly or
mapping; P/<sub>/ holds the project XML that service/Context.java reads, the progress file that
service/status/RunProgress.java follows and the metrics file that view/projectdata/parser/Parser
reads. Standard library only.
"""

import os
import re
import struct
import sys
import time
import xml.etree.ElementTree as ET

SUBS = {'assembly': '454AssemblyProject.xml', 'mapping': '454MappingProject.xml'}
TYPE_NAMES = {'assembly': 'Assembly', 'mapping': 'Mapping'}
SUITE_XML = '454Project.xml'
PROGRESS = '454NewblerProgress.txt'
METRICS = '454NewblerMetrics.txt'
RUN_LOCK = '.RunLock'
STOP_REQUEST = '.StopRequest'
VERSION = '1.0'
ROOT = 'MelsaToProject'
XML_DECL = '<?xml version="1.0" encoding="UTF-8" standalone="no"?>\n'

# Config defaults (model/ProjectProperty.java) for the settings the tools read.
DEFAULTS = {'minimumreadlength': '20', 'multiplexmode': 'false', 'cdnamode': 'false'}

# Paired-end linkers searched for in SFF reads (one for the older chemistry, two for the newer).
LINKERS = ('GTTGGAACCGAAAGGGTTTGAATTCAAACCCTTTCGGTTCCAAC',
           'TCGTATAACTTCGTATAATGTATGCTATACGAAGTTATTACG',
           'CGTAATAACTTCGTATAGCATACATTATACGAAGTTATACGA')

NUCLEOTIDES = re.compile(r'^[ABCDGHKMNRSTUVWXY*.-]*$', re.IGNORECASE)


class ToolError(Exception):
    """A failure to report to the caller as one "Error: ..." line."""


class Stopped(Exception):
    """Raised inside a run when stopRun asked it to stop."""


def fail(message):
    """Prints the error on stderr only (the callers judge by which stream is ready) and exits."""
    sys.stdout.flush()
    print('Error: ' + message, file=sys.stderr)
    sys.exit(1)


def now():
    return time.strftime('%Y/%m/%d %H:%M:%S')


def java_abs(path):
    """The absolute path as java.io.File.getAbsolutePath gives it: '..' stays, '//' and a trailing
    '/' go. The GUI finds its entries again by comparing such strings."""
    if not path.startswith('/'):
        path = os.getcwd() + '/' + path
    return re.sub('/+', '/', path).rstrip('/') or '/'


def write_xml(top, path):
    """Writes the element tree indented, through a temporary file so readers never see half."""
    for elem in top.iter():
        if elem.text is not None and not elem.text.strip() and len(elem):
            elem.text = None
        if elem.tail is not None and not elem.tail.strip():
            elem.tail = None
    ET.indent(top, '  ')
    tmp = path + '.tmp'
    with open(tmp, 'w', encoding='utf-8') as out:
        out.write(XML_DECL + ET.tostring(top, encoding='unicode') + '\n')
    os.replace(tmp, path)


def sub_element(parent, tag, text=None):
    elem = ET.SubElement(parent, tag)
    if text is not None:
        elem.text = str(text)
    return elem


def is_true(text):
    return (text or '').lower() == 'true'


class Project:
    """A project folder and its XML, read the way service/Context.java reads it."""

    def __init__(self, path):
        self.root = java_abs(path)
        for sub, name in SUBS.items():
            xml = os.path.join(self.root, sub, name)
            if os.path.isfile(xml):
                break
        else:
            raise ToolError(path + ' is not a project folder (no assembly or mapping project file).')
        self.sub = sub
        self.kind = TYPE_NAMES[sub]
        self.dir = os.path.join(self.root, sub)
        self.xml = xml
        self.progress_file = os.path.join(self.dir, PROGRESS)
        try:
            tree = ET.parse(xml)
        except (ET.ParseError, OSError) as e:
            raise ToolError('cannot read the project file ' + xml + ': ' + str(e))
        self.top = tree.getroot()
        if self.top.tag != ROOT:
            self.top = self.top.find('.//' + ROOT)
            if self.top is None:
                raise ToolError('the project file ' + xml + ' has no ' + ROOT + ' element.')

    # Settings

    def config(self, key):
        """The text of a Config setting (names compared ignoring case, the last one wins)."""
        value = DEFAULTS.get(key.lower())
        for section in self.top.findall('Config'):
            for elem in section:
                if elem.tag.lower() == key.lower():
                    value = elem.text or ''
        return value

    def config_int(self, key, default=0):
        try:
            return int((self.config(key) or '').strip())
        except ValueError:
            return default

    def config_bool(self, key):
        return is_true(self.config(key))

    # The file sections

    def section(self, tag):
        """The last ReadFiles or ReferenceFiles section (Context keeps the last), made if missing."""
        found = self.top.findall(tag)
        if found:
            return found[-1]
        return sub_element(self.top, tag)

    def read_entries(self):
        """The ReadFiles/File entries as dicts: path, name, type (SFF, Fasta, Fastq), region,
        paired, scheme, mids [(name, seq, errors)], elem, and file: the read file, which for a run
        with regions is path/sff/<read file name> (the name of path for FASTA and FASTQ)."""
        entries = []
        for elem in self.section('ReadFiles').findall('File'):
            entry = {'path': elem.findtext('Path', ''), 'name': elem.findtext('SFFDirFilename', ''),
                     'region': elem.findtext('Region', ''), 'paired': is_true(elem.findtext('IsPairedEnd')),
                     'scheme': elem.findtext('Multiplex/Scheme', ''), 'mids': [], 'elem': elem}
            kind = elem.findtext('Type', '').lower()
            entry['type'] = {'sff': 'SFF', 'fasta': 'Fasta', 'fastq': 'Fastq'}.get(kind) or (
                'SFF' if entry['name'] else 'Fasta')
            entry['file'] = os.path.join(entry['path'], 'sff', entry['name'] or os.path.basename(
                entry['path'])) if entry['region'] else entry['path']
            for mid in elem.findall('Multiplex/MID'):
                errors = (mid.findtext('Error') or '').strip()
                entry['mids'].append((mid.findtext('Name', ''), mid.findtext('Seq', ''),
                                      int(errors) if errors.isdigit() else 0))
            entries.append(entry)
        return entries

    def add_read_entry(self, path, kind, paired, region='', scheme='', mids=(), name=None):
        """Appends a ReadFiles/File entry; path is the absolute read file path, or for a run with
        regions the folder whose sff/ holds the read file, an SFF file then being named by name."""
        elem = sub_element(self.section('ReadFiles'), 'File')
        sub_element(elem, 'Path', path)
        sub_element(elem, 'SFFDirFilename', (name or os.path.basename(path)) if kind == 'SFF' else '')
        sub_element(elem, 'Type', kind)
        sub_element(elem, 'Region', region)
        sub_element(elem, 'removeFlag', 'false')
        sub_element(elem, 'IsPairedEnd', 'true' if paired else 'false')
        if mids:
            multiplex = sub_element(elem, 'Multiplex')
            sub_element(multiplex, 'Changed', 'false')
            sub_element(multiplex, 'Scheme', scheme)
            for name, seq, errors in mids:
                mid = sub_element(multiplex, 'MID')
                sub_element(mid, 'Name', name)
                sub_element(mid, 'Seq', seq)
                sub_element(mid, 'Error', errors)

    def remove_read_entry(self, entry):
        self.section('ReadFiles').remove(entry['elem'])

    def references(self):
        return [elem.findtext('Path', '') for elem in self.section('ReferenceFiles').findall('File')]

    def set_references(self, paths):
        section = self.section('ReferenceFiles')
        for elem in section.findall('File'):
            section.remove(elem)
        for path in paths:
            sub_element(sub_element(section, 'File'), 'Path', path)

    def save(self):
        """Updates the counts and dateModified and writes the XML back."""
        for tag, count_tag in (('ReadFiles', 'SetReadCount'), ('ReferenceFiles', 'SetRefCount')):
            section = self.section(tag)
            count = section.find(count_tag)
            if count is None:
                count = ET.Element(count_tag)
                section.insert(0, count)
            count.text = str(len(section.findall('File')))
        modified = self.top.find('ProjectInformation/dateModified')
        if modified is not None:
            modified.text = now()
        write_xml(self.top, self.xml)

    # Progress

    def progress(self, line):
        with open(self.progress_file, 'a', encoding='utf-8') as out:
            out.write(line + '\n')

    def run_state(self):
        """What RunProgress.determineState decides: None (no progress file), 'running',
        'completed', 'error' or 'stopped', from the last marker after the last start line."""
        try:
            with open(self.progress_file, encoding='utf-8', errors='replace') as f:
                lines = f.read().splitlines()
        except OSError:
            return None
        for line in reversed(lines):
            low = line.lower()
            if 'computation succeeded' in low or 'all samples completed' in low:
                return 'completed'
            if 'Error:' in line:
                return 'error'
            if 'stopRun called' in line:
                return 'stopped'
            if 'computation starting at' in line and ('Assembly' in line or 'Mapping' in line):
                break
        return 'running'

    def running_pid(self):
        """The process id in the run lock if that process is alive, else None."""
        try:
            with open(os.path.join(self.dir, RUN_LOCK)) as f:
                pid = int(f.read().split()[0])
            os.kill(pid, 0)
            return pid
        except (OSError, ValueError, IndexError):
            return None


# Read files

class Read:
    """One read: the full bases and qualities, the window [start, end) left after clipping and
    MID trimming, and for SFF reads the flowgram (flows, per-base flow index increments)."""
    __slots__ = ('name', 'seq', 'qual', 'start', 'end', 'flows', 'index', 'mid')

    def __init__(self, name, seq, qual=None, start=0, end=None, flows=None, index=None):
        self.name, self.seq, self.qual = name, seq, qual
        self.start, self.end = start, len(seq) if end is None else end
        self.flows, self.index, self.mid = flows, index, None

    def trimmed(self):
        return self.seq[self.start:self.end]


COMPLEMENT = str.maketrans('ACGTNacgtn', 'TGCANtgcan')


def revcomp(seq):
    """The reverse complement of a base sequence."""
    return seq.translate(COMPLEMENT)[::-1]


def sniff(path):
    """'SFF', 'Fasta', 'Fastq' from the file's content, or None."""
    try:
        with open(path, 'rb') as f:
            head = f.read(4096)
    except OSError:
        return None
    if head.startswith(b'.sff'):
        return 'SFF'
    text = head.lstrip()
    if text.startswith(b'>'):
        return 'Fasta'
    if text.startswith(b'@'):
        return 'Fastq'
    return None


def read_sff(path):
    """Reads an SFF file: returns (flow_chars, key_sequence, reads). The read window follows the
    quality and adapter clip points (1-based, 0 = not set)."""
    with open(path, 'rb') as f:
        data = f.read()
    if len(data) < 31 or data[:4] != b'.sff':
        raise ToolError(path + ' is not an SFF file.')
    (_, _, index_offset, index_length, count, header_length, key_length, num_flows,
     _) = struct.unpack('>I4sQIIHHHB', data[:31])
    flow_chars = data[31:31 + num_flows].decode('ascii', 'replace')
    key = data[31 + num_flows:31 + num_flows + key_length].decode('ascii', 'replace')
    pos, reads = header_length, []
    try:
        for _ in range(count):
            if index_length and pos == index_offset:
                pos += (index_length + 7) // 8 * 8
            (read_header_length, name_length, num_bases, qual_left, qual_right, adapter_left,
             adapter_right) = struct.unpack_from('>HHIHHHH', data, pos)
            name = data[pos + 16:pos + 16 + name_length].decode('ascii', 'replace')
            pos += read_header_length
            flows = struct.unpack_from('>%dH' % num_flows, data, pos)
            base = pos + 2 * num_flows
            index = data[base:base + num_bases]
            seq = data[base + num_bases:base + 2 * num_bases].decode('ascii', 'replace')
            qual = list(data[base + 2 * num_bases:base + 3 * num_bases])
            if len(qual) != num_bases:
                raise struct.error('short read data')
            pos += (2 * num_flows + 3 * num_bases + 7) // 8 * 8
            start = max(1, qual_left, adapter_left) - 1
            end = min(qual_right or num_bases, adapter_right or num_bases)
            reads.append(Read(name, seq, qual, start, max(start, end), flows, index))
    except struct.error:
        raise ToolError(path + ' is a truncated SFF file.')
    return flow_chars, key, reads


def read_fasta(path):
    reads, name, parts = [], None, []
    with open(path, encoding='ascii', errors='replace') as f:
        for line in f:
            line = line.strip()
            if line.startswith('>'):
                if name is not None:
                    reads.append(Read(name, ''.join(parts)))
                name, parts = (line[1:].split() or [''])[0], []
            elif line:
                if name is None or not NUCLEOTIDES.match(line):
                    raise ToolError(path + ' is not a FASTA file of nucleotide sequences.')
                parts.append(line)
    if name is None:
        raise ToolError(path + ' is not a FASTA file.')
    reads.append(Read(name, ''.join(parts)))
    return reads


def read_fastq(path):
    reads = []
    with open(path, encoding='ascii', errors='replace') as f:
        lines = [line.rstrip('\r\n') for line in f if line.strip()]
    if not lines or len(lines) % 4:
        raise ToolError(path + ' is not a FASTQ file.')
    for i in range(0, len(lines), 4):
        head, seq, plus, qual = lines[i:i + 4]
        if not head.startswith('@') or not plus.startswith('+') or len(seq) != len(qual) \
                or not NUCLEOTIDES.match(seq):
            raise ToolError(path + ' is not a FASTQ file (record %d).' % (i // 4 + 1))
        reads.append(Read((head[1:].split() or [''])[0], seq, [ord(c) - 33 for c in qual]))
    return reads


def read_file(path, kind=None):
    """The reads of an SFF, FASTA or FASTQ file (kind from the content when not given)."""
    kind = kind or sniff(path)
    if not os.path.isfile(path) or not os.access(path, os.R_OK):
        raise ToolError('cannot read the file ' + path + '.')
    if kind == 'SFF':
        return read_sff(path)[2]
    if kind == 'Fasta':
        return read_fasta(path)
    if kind == 'Fastq':
        return read_fastq(path)
    raise ToolError(path + ' is not an SFF, FASTA or FASTQ file.')


def linker_at(seq):
    """The position of a paired-end linker in seq, or -1."""
    for linker in LINKERS:
        pos = seq.find(linker)
        if pos >= 0:
            return pos
    return -1


# MIDs

def parse_braces(path):
    """Reads a brace-nested parse file (the MID configuration format) into
    {block name: [(key, [values])]}, one level deep."""
    blocks, name, inside = {}, None, False
    with open(path, encoding='ascii', errors='replace') as f:
        text = re.sub(r'/\*.*?\*/', '', f.read(), flags=re.S)
    for line in text.splitlines():
        line = line.strip()
        if not line:
            continue
        if line == '{':
            inside = True
        elif line == '}':
            inside = False
        elif inside and '=' in line:
            key, values = line.split('=', 1)
            values = [v.strip().strip('"') for v in values.strip().rstrip(';').split(',')]
            blocks.setdefault(name, []).append((key.strip(), values))
        elif not inside:
            name = line
    return blocks


# The MID configuration used where a tool is given no -mcf file: the program's default one.
DEFAULT_MCF = os.path.normpath(os.path.join(
    os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'com', 'melsato',
    'assembly', 'view', 'multiplex', 'mids', 'MIDConfig.parse'))


def mid_groups(path):
    """{group: {mid name: (sequence, errors)}} from a MID configuration file."""
    groups = {}
    for group, items in parse_braces(path).items():
        for key, values in items:
            if key == 'mid' and len(values) >= 3 and values[2].isdigit():
                groups.setdefault(group, {})[values[0]] = (values[1].upper(), int(values[2]))
    return groups


def match_mid(seq, mids):
    """The first (name, seq, errors) MID that starts seq with at most errors mismatches."""
    for mid in mids:
        tag = mid[1].upper()
        if tag and len(seq) >= len(tag):
            if sum(a != b for a, b in zip(seq[:len(tag)].upper(), tag)) <= mid[2]:
                return mid
    return None


# Metrics file

def quote(text):
    return '"' + text + '"'


def percent(part, whole):
    return '%.2f%%' % (100.0 * part / whole if whole else 0)


def metrics_text(header, groups):
    """The brace-nested text Parser reads. header: comment lines; groups: [(name, items)], items
    [(key, value)] where a list value is a nested block and any other value is written as
    'key = value;'. Keys come before nested blocks (Parser makes a node per run of keys)."""
    out = ['/*'] + ['**  ' + line for line in header] + ['*/', '']

    def block(name, items, indent):
        out.append(indent + name)
        out.append(indent + '{')
        for key, value in sorted(items, key=lambda item: isinstance(item[1], list)):
            if isinstance(value, list):
                block(key, value, indent + '    ')
            else:
                out.append('%s    %s = %s;' % (indent, key, value))
        out.append(indent + '}')
        if not indent:
            out.append('')

    for name, items in groups:
        block(name, items, '')
    return '\n'.join(out) + '\n'


# A run of runProject

class ReadSet:
    """The reads of one ReadFiles entry: those the entry's MIDs select (all when it has none),
    with counts before and after the minimum read length; reads keeps the usable ones."""

    def __init__(self, entry, min_length):
        self.entry = entry
        mids = [mid for mid in entry['mids'] if mid[1]]
        selected = []
        for read in read_file(entry['file'], entry['type']):
            if mids:
                mid = match_mid(read.trimmed(), mids)
                if mid is None:
                    continue
                read.mid = mid[0]
                read.start = min(read.end, read.start + len(mid[1]))
            selected.append(read)
        self.reads = [read for read in selected if read.end - read.start >= min_length]
        self.num_reads = len(selected)
        self.num_bases = sum(read.end - read.start for read in selected)
        self.num_used_bases = sum(read.end - read.start for read in self.reads)
        self.num_paired = sum(1 for read in self.reads if linker_at(read.trimmed()) >= 0) \
            if entry['paired'] else 0


class Run:
    """One run of runProject on a project: its options, inputs, progress lines and metrics.
    The computation steps read read_sets and references and add groups to metrics."""

    PACE = 0.5  # seconds after each phase line, so the GUI's one-second tail polls see each phase

    def __init__(self, project, opts):
        self.project = project
        self.opts = opts
        self.restart = '-r' in opts
        self.multiplex = project.config_bool('multiplexMode')
        self.read_sets = []
        self.references = []  # (path, reads)
        self.metrics = []     # (group name, items), see metrics_text
        # Per read file path: what the computation made of its reads, filled in by COMPUTE
        # (reads, bases: mapped/assembled; errors: inferred read errors; for paired-end files
        # the pair counts). Written as the read results groups the read tables look up.
        self.read_results = {}
        self.stop_file = os.path.join(project.dir, STOP_REQUEST)

    def line(self, text):
        self.project.progress(text)

    def phase(self, text):
        """Writes a phase line (one of the phase texts the GUI knows, e.g. "Indexing reads...")."""
        self.check_stop()
        self.line(text)
        time.sleep(self.PACE)

    def step(self, done, total):
        self.check_stop()
        self.line('  -> %d of %d' % (done, total))

    def check_stop(self):
        if os.path.exists(self.stop_file):
            raise Stopped()

    def load_inputs(self):
        """Indexing: reads every read file and, for mapping, every reference file."""
        project = self.project
        entries = project.read_entries()
        refs = project.references() if project.sub == 'mapping' else []
        if project.sub == 'mapping' and not refs:
            raise ToolError('the project has no reference sequences.')
        if not entries and not self.multiplex:
            raise ToolError('the project has no read files.')
        self.phase('Indexing reads...')
        min_length = project.config_int('minimumReadLength', 20)
        for i, entry in enumerate(entries):
            read_set = ReadSet(entry, min_length)
            self.read_sets.append(read_set)
            self.read_results.setdefault(entry['file'], {
                'reads': 0, 'bases': 0, 'errors': 0, 'both_mapped': 0, 'one_unmapped': 0,
                'multiply_mapped': 0, 'both_unmapped': read_set.num_paired})
            self.step(i + 1, len(entries))
        for path in refs:
            self.references.append((path, read_file(path, 'Fasta')))

    def input_metrics(self):
        """Adds the read and reference statistics groups."""
        run_metrics = [('totalNumberOfReads', sum(s.num_reads for s in self.read_sets)),
                       ('totalNumberOfBases', sum(s.num_bases for s in self.read_sets))]
        self.metrics.append(('runMetrics', run_metrics))
        if self.project.sub == 'mapping':
            run_metrics += [('numberOfReferenceSequences', sum(len(r) for _, r in self.references)),
                            ('totalReferenceNumberOfBases',
                             sum(len(read.seq) for _, reads in self.references for read in reads))]
            self.metrics.append(('referenceSequenceData', [
                ('file', [('path', quote(path)), ('numberOfReads', len(reads)),
                          ('numberOfBases', sum(len(read.seq) for read in reads))])
                for path, reads in self.references]))
        self.metrics.append(('runData', [
            ('file', [('path', quote(s.entry['file'])),
                      ('numberOfReads', '%d, %d' % (s.num_reads, len(s.reads))),
                      ('numberOfBases', '%d, %d' % (s.num_bases, s.num_used_bases))]
             + ([('numWithPairedRead', s.num_paired)] if s.entry['paired'] else []))
            for s in self.read_sets]))
        paired = [s for s in self.read_sets if s.entry['paired']]
        if paired:
            self.metrics.append(('pairedReadData', [
                ('file', [('path', quote(s.entry['file'])), ('numberOfReads', len(s.reads)),
                          ('numberOfBases', s.num_used_bases), ('numWithPairedRead', s.num_paired)])
                for s in paired]))

    def result_metrics(self):
        """Adds the read results groups from read_results: a paired-end file under
        pairedReadResults, any other under readMappingResults or readAlignmentResults."""
        what = 'Mapped' if self.project.sub == 'mapping' else 'Aligned'
        files, paired = [], []
        for path, result in self.read_results.items():
            sets = [s for s in self.read_sets if s.entry['file'] == path]
            used = sum(len(s.reads) for s in sets)
            total = sum(s.num_reads for s in sets)
            bases = sum(s.num_used_bases for s in sets)
            items = [('path', quote(path)),
                     ('num%sReads' % what, '%d, %s, %s' % (
                         result['reads'], percent(result['reads'], used),
                         percent(result['reads'], total))),
                     ('num%sBases' % what, '%d, %s' % (result['bases'],
                                                     percent(result['bases'], bases))),
                     ('inferredReadError', '%s, %d' % (percent(result['errors'], result['bases']),
                                                       result['errors']))]
            if any(s.entry['paired'] for s in sets):
                paired.append(('file', items + [
                    ('numberWithBothMapped', result['both_mapped']),
                    ('numWithOneUnmapped', result['one_unmapped']),
                    ('numWithMultiplyMapped', result['multiply_mapped']),
                    ('numWithBothUnmapped', result['both_unmapped'])]))
            else:
                files.append(('file', items))
        if files:
            self.metrics.append(('read%sResults' % ('Mapping' if what == 'Mapped' else 'Alignment'),
                                 files))
        if paired:
            self.metrics.append(('pairedReadResults', paired))

    def write_metrics(self, date):
        header = [self.project.kind + ' metrics',
                  'Date of %s: %s' % (self.project.kind, date),
                  'Software Release: ' + VERSION]
        path = os.path.join(self.project.dir, METRICS)
        with open(path + '.tmp', 'w', encoding='utf-8') as out:
            out.write(metrics_text(header, self.metrics))
        os.replace(path + '.tmp', path)
