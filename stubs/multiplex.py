"""The multiplex part of the stand-ins for the outside project tools: the sample list of a
multiplex project (addSample), MID read counts of a read file (sfffile, fnafile) and the
multiplex run of runProject (compute_multiplex), which builds and runs one sub-project per
sample in P/<sub>/<sample>/ and, for mapping projects, writes the summary reports
P/mapping/.multiplex{All,HC}ReportMetadata and .multiplex{All,HC}SampleVariantFrequencyMetadata.
Standard library only.
"""

import os
import re
import shutil
import subprocess
import sys
import time

import projlib as pl

STUBS = os.path.dirname(os.path.abspath(__file__))

SAMPLE_LIST = '.multiplexingMetadata'
SAMPLE_NAME = re.compile(r'^[^/\t,]+$')
MID_SEQUENCE = re.compile(r'^([ACGTacgt]+)(?:/(\d+))?$')
REPORT_COLUMNS = ['Sample Name', 'Reference Accno', 'Start Pos', 'End Pos', 'Ref Nuc', 'Var Nuc',
                  'Total Depth', 'Var Freq', 'Ref AA', 'Var AA', 'Coding Frame', 'Region Name',
                  "Known SNP's", "Near SNP's", '# Fwd w/ var', '# Rev w/ var', '# Fwd Total',
                  '# Rev Total']


# The sample list

class Sample:
    """One line of a sample list: name, MID entries, read files, paired (True, False or None
    for automatic) and the MID configuration file (None for the default one)."""

    def __init__(self, line, where):
        fields = line.rstrip('\r\n').split('\t')
        self.name = fields[0].strip()
        if len(fields) < 3 or not SAMPLE_NAME.match(self.name) or self.name in ('.', '..'):
            raise pl.ToolError('%s: "%s" is not a sample line (name, MIDs, read files[, options]).'
                               % (where, line.strip()))
        mids = fields[1].strip()
        self.mids = [] if mids in ('', '-') else [m.strip() for m in mids.split(',') if m.strip()]
        self.files = [pl.java_abs(f.strip()) for f in fields[2].split(',') if f.strip()]
        if not self.files:
            raise pl.ToolError('%s: the sample %s has no read file.' % (where, self.name))
        options = fields[3] if len(fields) > 3 else ''
        match = re.search(r'-mcf\s+(.+?)\s*$', options)
        self.mcf = match.group(1) if match else None
        words = options[:match.start()].split() if match else options.split()
        self.paired = True if '-p' in words else False if '-np' in words else None

    def line(self):
        options = {True: ['-p'], False: ['-np'], None: []}[self.paired]
        if self.mcf:
            options += ['-mcf', self.mcf]
        return '\t'.join([self.name, ','.join(self.mids) or '-', ','.join(self.files),
                          ' '.join(options)])


def read_samples(path):
    with open(path, encoding='utf-8', errors='replace') as f:
        return [Sample(line, path) for line in f if line.strip()]


def load_samples(project):
    path = os.path.join(project.dir, SAMPLE_LIST)
    return read_samples(path) if os.path.isfile(path) else []


def write_samples(project, samples):
    path = os.path.join(project.dir, SAMPLE_LIST)
    with open(path + '.tmp', 'w', encoding='utf-8') as out:
        out.write(''.join(s.line() + '\n' for s in samples))
    os.replace(path + '.tmp', path)


# MIDs

def mid_config(mcf):
    """{group: {name: (sequence, errors)}} of a MID configuration file (the default one for None)."""
    mcf = mcf or pl.DEFAULT_MCF
    try:
        groups = pl.mid_groups(mcf)
    except OSError:
        raise pl.ToolError('cannot read the MID configuration file ' + mcf + '.')
    if not groups:
        raise pl.ToolError(mcf + ' holds no MID group.')
    return groups


def sample_mids(sample):
    """The sample's MIDs as [(name, sequence, errors)]: names of its MID configuration, or
    sequences written SEQ or SEQ/errors."""
    table = {}
    for group in mid_config(sample.mcf).values():
        for name, value in group.items():
            table.setdefault(name, value)
    mids = []
    for mid in sample.mids:
        match = MID_SEQUENCE.match(mid)
        if mid in table:
            mids.append((mid,) + table[mid])
        elif match:
            mids.append((match.group(1).upper(), match.group(1).upper(), int(match.group(2) or 0)))
        else:
            raise pl.ToolError('the MID %s of the sample %s is neither in the MID configuration '
                               'nor a sequence.' % (mid, sample.name))
    return mids


def count_main(args, tool, sff):
    """sfffile/fnafile -si [group] [-mcf file] readFile: prints "name: count reads" for every MID
    of the group (of all groups without one), counting the reads that start with the MID."""
    usage = 'usage: %s -si [midGroup] [-mcf midConfigFile] readFile' % tool
    if len(args) < 2 or args[0] != '-si':
        pl.fail(usage)
    path, args, group, mcf = args[-1], args[1:-1], None, None
    while args:
        arg = args.pop(0)
        if arg == '-mcf' and args:
            mcf = args.pop(0)
        elif group is None and not arg.startswith('-'):
            group = arg
        else:
            pl.fail(usage)
    try:
        kind = pl.sniff(path)
        if (kind == 'SFF') != sff or kind is None:
            raise pl.ToolError('%s is not %s file.' % (path, 'an SFF' if sff else 'a FASTA or FASTQ'))
        groups = mid_config(mcf)
        if group is not None and group not in groups:
            raise pl.ToolError('the MID group %s is not in the MID configuration.' % group)
        mids = [(name,) + value for g, items in groups.items() if group in (None, g)
                for name, value in items.items()]
        counts = dict.fromkeys([mid[0] for mid in mids], 0)
        reads = pl.read_file(path, kind)
        for read in reads:
            mid = pl.match_mid(read.trimmed(), mids)
            if mid is not None:
                counts[mid[0]] += 1
    except (pl.ToolError, OSError) as e:
        pl.fail(str(e))
    for name, count in counts.items():
        print('%s: %d reads' % (name, count))
    print('%d reads, %d with no MID' % (len(reads), len(reads) - sum(counts.values())))


# The multiplex run of runProject

def build_sample_project(run, sample, sample_dir):
    """Creates the sample's project P/<sub>/<name>/ with the settings and references of the
    multiplex project and the sample's read files, selected by its MIDs."""
    project = run.project
    args = ['-cdna'] if project.config_bool('cDNAMode') else []
    tool = subprocess.run([sys.executable, os.path.join(STUBS, 'createProject')] + args +
                          ['-t', {'assembly': 'asm', 'mapping': 'map'}[project.sub], sample_dir],
                          stdout=subprocess.DEVNULL, stderr=subprocess.PIPE, text=True)
    if tool.returncode:
        raise pl.ToolError('cannot create the project of the sample %s: %s'
                           % (sample.name, tool.stderr.strip()))
    sub = pl.Project(sample_dir)
    mids = sample_mids(sample)
    for path in sample.files:
        kind = pl.sniff(path)
        if kind is None:
            raise pl.ToolError('the read file %s of the sample %s is missing or not a read file.'
                               % (path, sample.name))
        paired = sample.paired
        if paired is None:
            reads = [r for r in pl.read_file(path, kind) if not mids or pl.match_mid(r.trimmed(), mids)]
            paired = kind == 'SFF' and bool(reads) and sum(
                1 for r in reads if pl.linker_at(r.trimmed()) >= 0) * 10 >= len(reads)
        sub.add_read_entry(path, kind, paired, '', 'Custom' if mids else '', mids)
    sub.set_references(project.references() if project.sub == 'mapping' else [])
    sub.save()


def same_inputs(run, sample, sample_dir):
    """True when the sample project holds the sample's read files, MIDs and references."""
    try:
        sub = pl.Project(sample_dir)
        entries = sub.read_entries()
        mids = sample_mids(sample)
    except pl.ToolError:
        return False
    refs = run.project.references() if run.project.sub == 'mapping' else []
    return sorted(e['path'] for e in entries) == sorted(sample.files) and all(
        e['mids'] == mids for e in entries) and sub.references() == refs


def copy_settings(run, sample_dir):
    """Gives the sample project the settings of the multiplex project (multiplex mode off)."""
    sub = pl.Project(sample_dir)
    config = sub.top.find('Config')
    for elem in list(config):
        config.remove(elem)
    for section in run.project.top.findall('Config'):
        for elem in section:
            if elem.tag.lower() != 'multiplexmode':
                pl.sub_element(config, elem.tag, elem.text or '')
    pl.sub_element(config, 'multiplexMode', 'false')
    sub.save()


def run_samples(run, todo, batch):
    """Runs runProject on the sample projects, batch at a time; returns {name: error or None}."""
    outcome, running, waiting = {}, {}, list(todo)
    try:
        while waiting or running:
            run.check_stop()
            while waiting and len(running) < batch:
                sample, sample_dir = waiting.pop(0)
                run.line('Running sample %s' % sample.name)
                running[sample.name] = (sample_dir, subprocess.Popen(
                    [sys.executable, os.path.join(STUBS, 'runProject'), sample_dir],
                    stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL))
            time.sleep(0.2)
            for name, (sample_dir, proc) in list(running.items()):
                if proc.poll() is None:
                    continue
                del running[name]
                sub = pl.Project(sample_dir)
                state = sub.run_state()
                if state == 'completed':
                    outcome[name] = None
                    run.line('Finished sample %s' % name)
                else:
                    with open(sub.progress_file, encoding='utf-8', errors='replace') as f:
                        lines = f.read().split('computation starting at')[-1].splitlines()
                    errors = [l for l in lines if 'Error:' in l] or ['the run ended early']
                    outcome[name] = errors[-1].split('Error:', 1)[-1].strip()
                    run.line('Error in sample %s: %s' % (name, outcome[name]))
    except pl.Stopped:
        for sample_dir, proc in running.values():
            open(os.path.join(pl.Project(sample_dir).dir, pl.STOP_REQUEST), 'w').close()
        for sample_dir, proc in running.values():
            proc.wait()
        raise
    return outcome


def compute_multiplex(run):
    """Builds the sample projects, runs them and writes the summary reports.
    Incremental (no -r): runs every sample, rebuilding those whose inputs changed; -r: rebuilds
    and runs every sample; -mrerun a,b: rebuilds and runs the samples named; -mrerun report:
    only writes the summary reports again. Settings come from the multiplex project."""
    project = run.project
    samples = load_samples(project)
    if not samples:
        raise pl.ToolError('the multiplex project has no samples.')
    rerun = run.opts.get('-mrerun')
    names = [n for n in (rerun or '').split(',') if n] if rerun not in (None, True, 'report') else None
    unknown = set(names or ()) - set(s.name for s in samples)
    if unknown:
        raise pl.ToolError('the project has no sample ' + ', '.join(sorted(unknown)) + '.')
    todo = []
    for sample in samples:
        if rerun == 'report' or (names is not None and sample.name not in names):
            continue
        sample_dir = os.path.join(project.dir, sample.name)
        if os.path.isdir(sample_dir) and (run.restart or names or not same_inputs(run, sample, sample_dir)):
            shutil.rmtree(sample_dir)
        if not os.path.isdir(sample_dir):
            build_sample_project(run, sample, sample_dir)
            run.line('Created sample project %s' % sample.name)
        copy_settings(run, sample_dir)
        todo.append((sample, sample_dir))
    try:
        batch = max(1, int(run.opts.get('-batchsize', 1)))
    except ValueError:
        raise pl.ToolError('the batch size must be a number.')
    outcome = run_samples(run, todo, batch)
    if project.sub == 'mapping':
        run.line('Writing the summary reports')
        write_reports(project, samples)
    failed = sorted(name for name, error in outcome.items() if error)
    if failed:
        raise pl.ToolError('%d of %d samples failed: %s' % (len(failed), len(outcome), ', '.join(failed)))
    run.line('All samples completed.')


def report_row(f):
    """A report row ({column: value}) of an HC differences line (the columns getProjAlignData
    serves for getHcDiffsStats: accession, start, end, ref, var, ref AA, var AA, frame, depth,
    region, known SNPs, fwd/rev with var, fwd/rev total ...)."""
    var, total = int(f[11]) + int(f[12]), int(f[13]) + int(f[14])
    return dict(zip(REPORT_COLUMNS[1:], [str(v) for v in f[0:5]] + [
        str(f[8]), '%.2f%%' % (100.0 * var / total if total else 0), f[5], f[6], f[7], f[9], f[10],
        'NA'] + [str(v) for v in f[11:15]]))


def sample_variants(sample_dir):
    """(all, HC) differences of a mapped sample project as report rows: the HC differences of the
    mapping step, and every difference shown by at least 2 uniquely placed reads."""
    import json
    import mapping
    path = os.path.join(pl.Project(sample_dir).dir, mapping.ALIGN_FILE)
    if not os.path.isfile(path):
        return [], []
    with open(path, encoding='utf-8') as f:
        data = json.load(f)
    hc = [report_row(line.split('\t')) for line in data.get('hcDiffs', [])[1:]]
    found = []
    for seq in data.get('sequences', []):
        hits, seen = [], {}
        for read in seq['reads']:
            if read.get('unique'):
                hit = Hit(rs=read['refStart'], ref_row=read['refRow'], read_row=read['readRow'],
                          reverse=read['reverse'])
                hit.re = hit.rs + len(hit.ref_row.replace('-', ''))
                hits.append(hit)
                for event in mapping.read_events(hit):
                    seen.setdefault(event, [0, 0])[hit.reverse] += 1
        for event in sorted(seen):
            if sum(seen[event]) >= 2:
                total = [0, 0]
                for hit in hits:
                    if mapping.covers(hit, event[0], event[1], event[2] == '-'):
                        total[hit.reverse] += 1
                found.append(report_row([seq['name']] + list(event) + [
                    '', '', '', sum(total), '', ''] + seen[event] + total))
    return found, hc


class Hit:
    def __init__(self, **fields):
        self.__dict__.update(fields)


def write_reports(project, samples):
    """Writes the summary reports of the samples whose last run completed: every variant of each
    sample, and the frequency of each variant in each sample."""
    found = []
    for sample in samples:
        sample_dir = os.path.join(project.dir, sample.name)
        if os.path.isdir(sample_dir) and pl.Project(sample_dir).run_state() == 'completed':
            found.append((sample.name, sample_variants(sample_dir)))
    for kind, index in (('All', 0), ('HC', 1)):
        keys = sorted({key(row) for _, rows in found for row in rows[index]})
        lines = ['\t'.join(REPORT_COLUMNS)] + [
            '\t'.join([name] + [row[c] for c in REPORT_COLUMNS[1:]]) for name, rows in found
            for row in rows[index]]
        write_lines(os.path.join(project.dir, '.multiplex%sReportMetadata' % kind), lines)
        lines = ['\t'.join(['Sample'] + keys)]
        for name, rows in found:
            freq = {key(row): row['Var Freq'] for row in rows[index]}
            lines.append('\t'.join([name] + [freq.get(k, '0.00%') for k in keys]))
        write_lines(os.path.join(project.dir, '.multiplex%sSampleVariantFrequencyMetadata' % kind),
                    lines)


def key(row):
    return '%s:%s:%s>%s' % (row['Reference Accno'], row['Start Pos'], row['Ref Nuc'], row['Var Nuc'])


def write_lines(path, lines):
    with open(path + '.tmp', 'w', encoding='utf-8') as out:
        out.write('\n'.join(lines) + '\n')
    os.replace(path + '.tmp', path)
