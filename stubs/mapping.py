"""The mapping step of the stand-in runProject (COMPUTE['mapping']): maps each read (both strands)
to the references: seeds of overlapSeedLength bases every overlapSeedStep bases, then a banded
local alignment around the seed hits, kept when it meets overlapMinMatchIdentity and
overlapMinMatchLength (bases, or a percentage of the read). A read whose best hit has a near-equal
one over the same part is not unique; a read with a second hit over another part is split (a
structural variant). Paired-end reads are mapped as their two halves around the linker. Fills
run.read_results (the readMappingResults and pairedReadResults groups) and writes what the
stand-in getProjAlignData serves, and the ACE file(s) of the aceMode as the assembly step writes
them (P/mapping/454Contigs.ace, ...): one contig per reference with mapped reads, named after it,
holding each read's best unique placement.

Alignment file P/<sub>/.alignData.json, shared with the assembly step:
  {"type": "mapping"|"assembly",
   "sequences": [{"name", "bases": ungapped reference or contig,
                  "reads": [{"name", "file": absolute read file, "reverse": bool,
                             "refStart": 0-based start in bases, "refRow": the reference over the
                             aligned span, '-' where the read has an insertion, "readRow": the read
                             over the same columns, '-' where it has a deletion, "readStart",
                             "readEnd": 1-based in the trimmed read in its own orientation,
                             "unique": bool}]}]}
  The mapping step adds the mapping-only tables, each a list of tab-separated lines, header first:
  "hcDiffs", "refStatus", "geneStatus" (cDNA projects), "structVars" and "rearrangements".
"""

import json
import os

import projlib as pl
from assembly import write_ace

ALIGN_FILE = '.alignData.json'
MATCH, MISMATCH, GAP_OPEN, GAP_EXTEND = 1, -3, -5, -2
BAND = 10          # diagonals searched on each side of the seed hits
SPAN = 5           # bases a read must reach past a point to count as spanning it
SV_MIN = 10        # smallest difference between read and reference distance taken as a variant
POINT_SLACK = 5    # variants whose points lie this close are one rearrangement



def settings(project):
    """(seed length, seed step, minimum identity %, minimum length: (number, is percent))."""
    length = (project.config('overlapMinMatchLength') or '40').strip()
    percent = length.endswith('%')
    try:
        min_len = float(length.rstrip('%'))
    except ValueError:
        min_len, percent = 40, False
    return (max(4, project.config_int('overlapSeedLength', 16)),
            max(1, project.config_int('overlapSeedStep', 12)),
            project.config_int('overlapMinMatchIdentity', 90), (min_len, percent))


def descriptions(path):
    """{name: header text after the name} of a FASTA file."""
    found = {}
    with open(path, encoding='ascii', errors='replace') as f:
        for line in f:
            if line.startswith('>'):
                parts = line[1:].strip().split(None, 1)
                if parts:
                    found[parts[0]] = parts[1] if len(parts) > 1 else ''
    return found


def local_align(q, r, dlo, dhi):
    """Banded local alignment of q against r on diagonals j - i in [dlo, dhi], with affine gap
    costs, so that consecutive gap columns are one indel; gaps go to their leftmost place.
    Returns (score, qs, qe, rs, re, refRow, readRow) or None."""
    width, n = dhi - dlo + 1, len(r)
    prev, prev_ins, rows, best = [0] * (width + 1), [0] * (width + 1), [], (0, 0, 0)
    for i in range(1, len(q) + 1):
        cur, ins, trace, qc, first = [0] * (width + 1), [0] * (width + 1), bytearray(width), q[i - 1], i + dlo
        dele = 0
        for k in range(max(0, 1 - first), min(width, n - first + 1)):
            # trace: bits 0-1 where the score comes from (1 match, 2 insertion, 3 deletion), bit 2
            # a deletion and bit 3 an insertion that goes on from the cell before it
            s, t = prev[k] + (MATCH if qc == r[first + k - 1] else MISMATCH), 1
            u, bits = prev[k + 1] + GAP_OPEN, 0
            if prev_ins[k + 1] + GAP_EXTEND > u:
                u, bits = prev_ins[k + 1] + GAP_EXTEND, 8
            v = cur[k - 1] + GAP_OPEN if k else 0
            if dele + GAP_EXTEND > v:
                v, bits = dele + GAP_EXTEND, bits | 4
            if u > s:
                s, t = u, 2
            if v > s:
                s, t = v, 3
            ins[k], dele = max(u, 0), max(v, 0)
            if s > 0:
                cur[k], trace[k] = s, t | bits
                if s > best[0]:
                    best = (s, i, k)
        prev, prev_ins = cur, ins
        rows.append(trace)
    score, i, k = best
    if not score:
        return None
    qe, re_ = i, i + dlo + k
    ref_row, read_row, state = [], [], 0
    while i > 0 and rows[i - 1][k]:
        cell, j = rows[i - 1][k], i + dlo + k
        t = state or cell & 3
        if t == 1:
            ref_row.append(r[j - 1]), read_row.append(q[i - 1])
            i, state = i - 1, 0
        elif t == 2:
            ref_row.append('-'), read_row.append(q[i - 1])
            i, k, state = i - 1, k + 1, 2 if cell & 8 else 0
        else:
            ref_row.append(r[j - 1]), read_row.append('-')
            k, state = k - 1, 3 if cell & 4 else 0
    return score, i, qe, i + dlo + k, re_, ''.join(reversed(ref_row)), ''.join(reversed(read_row))


class Hit:
    """One local alignment of a read (part) on a reference."""

    def __init__(self, ref, reverse, length, found):
        self.ref, self.reverse = ref, reverse
        self.score, qs, qe, self.rs, self.re, self.ref_row, self.read_row = found
        # 1-based span in the trimmed read, in its own orientation
        self.start, self.end = (length - qe + 1, length - qs) if reverse else (qs + 1, qe)
        self.matches = sum(a == b for a, b in zip(self.ref_row, self.read_row))

    def overlap(self, other):
        return max(0, min(self.end, other.end) - max(self.start, other.start) + 1)


class Mapper:
    def __init__(self, refs, seed, step, min_ident, min_len):
        self.refs, self.seed, self.step = refs, seed, step
        self.min_ident, self.min_len = min_ident, min_len
        self.index = {}
        for ri, (_, seq) in enumerate(refs):
            for p in range(len(seq) - seed + 1):
                self.index.setdefault(seq[p:p + seed], []).append((ri, p))

    def hits(self, seq):
        """The alignments of the read that pass the minimum identity and length, best first."""
        length, found = len(seq), []
        min_len = self.min_len[0] * length / 100.0 if self.min_len[1] else self.min_len[0]
        for reverse in (False, True):
            q = pl.revcomp(seq) if reverse else seq
            diags = sorted((ri, p - i) for i in range(0, length - self.seed + 1, self.step)
                           for ri, p in self.index.get(q[i:i + self.seed], ()))
            clusters = []
            for ri, d in diags:
                if clusters and clusters[-1][0] == ri and d - clusters[-1][2] <= 2 * BAND:
                    clusters[-1][2] = d
                else:
                    clusters.append([ri, d, d])
            for ri, dlo, dhi in clusters:
                got = local_align(q, self.refs[ri][1], dlo - BAND, dhi + BAND)
                if got is None:
                    continue
                hit = Hit(ri, reverse, length, got)
                cols = len(hit.ref_row)
                if hit.end - hit.start + 1 >= min_len and 100.0 * hit.matches >= self.min_ident * cols:
                    if not any(h.ref == ri and h.reverse == reverse and h.rs < hit.re and hit.rs < h.re
                               and h.score >= hit.score for h in found):
                        found = [h for h in found if not (h.ref == ri and h.reverse == reverse and
                                                          hit.rs < h.re and h.rs < hit.re)]
                        found.append(hit)
        return sorted(found, key=lambda h: -h.score)


def place(hits):
    """(placements, unique, split): the best hit with the near-equal ones over the same read part
    (a repeat: not unique), or the best hit and the best one over another part of the read."""
    best = hits[0]
    same = [h for h in hits[1:] if h.overlap(best) >= 0.8 * min(h.end - h.start, best.end - best.start)
            and h.score >= 0.95 * best.score]
    if same:
        return [best] + same, False, None
    for h in hits[1:]:
        if h.overlap(best) <= 0.2 * (h.end - h.start + 1):
            return [best, h], True, tuple(sorted((best, h), key=lambda x: x.start))
    return [best], True, None


def read_events(hit):
    """The differences of a placement: (start, end, refBases, varBases) with 1-based reference
    positions; an insertion sits at the base before it."""
    events, p, i = [], hit.rs, 0
    ref_row, read_row = hit.ref_row, hit.read_row
    while i < len(ref_row):
        a, b = read_row[i], ref_row[i]
        if b == '-':
            j = i
            while j < len(ref_row) and ref_row[j] == '-':
                j += 1
            events.append((p, p, '-', read_row[i:j]))
            i = j
        elif a == '-':
            j = i
            while j < len(ref_row) and read_row[j] == '-':
                j += 1
            events.append((p + 1, p + j - i, ref_row[i:j], '-'))
            p, i = p + j - i, j
        else:
            if a != b:
                events.append((p + 1, p + 1, b, a))
            p, i = p + 1, i + 1
    return events


def covers(hit, start, end, insertion):
    """Whether a placement covers the 1-based reference span of a difference (an insertion needs
    the bases on both sides)."""
    return hit.rs <= start - 1 and end + (1 if insertion else 0) <= hit.re


def pct(num, den):
    return '%.2f' % (100.0 * num / den) if den else '0.00'


def hc_diffs(refs, ref_hits, seq_ids):
    """The differences shown by at least 3 reads, on both strands, that are at least half of the
    reads covering them. Returns (rows, the set of their keys)."""
    header = ['Reference Accno', 'Start Pos', 'End Pos', 'Ref Nuc', 'Var Nuc', 'Ref AA', 'Var AA',
              'Coding Frame', 'Total Depth', 'Region Name', 'Known SNP Info', '# Fwd w/ Var',
              '# Rev w/ Var', '# Fwd Total', '# Rev Total', 'Ref Seqid', 'Hidden Pos']
    rows, keys = ['\t'.join(header)], set()
    for ri, hits in enumerate(ref_hits):
        seen = {}
        for hit in hits:
            for event in hit.events:
                seen.setdefault(event, [0, 0])[hit.reverse] += 1
        for event in sorted(seen):
            start, end, ref_bases, var_bases = event
            fwd, rev = seen[event]
            total = [0, 0]
            for hit in hits:
                if covers(hit, start, end, ref_bases == '-'):
                    total[hit.reverse] += 1
            depth = total[0] + total[1]
            if fwd + rev >= 3 and fwd and rev and 2 * (fwd + rev) >= depth:
                keys.add((ri, event))
                rows.append('\t'.join(str(v) for v in (
                    refs[ri][0], start, end, ref_bases, var_bases, '', '', '', depth, '', '',
                    fwd, rev, total[0], total[1], seq_ids[ri], start)))
    return rows, keys


def point(hit, at_end):
    """The 0-based reference base where a read part leaves (at_end) or joins the reference, in
    read order, and the side of it where the read goes on elsewhere."""
    if at_end != hit.reverse:
        return hit.re - 1, 'right'
    return hit.rs, 'left'


def struct_vars(splits, ref_hits, seq_ids):
    """The structural variants, from the reads whose two parts map to different references, or
    to one in another order, orientation or distance: one variant for each pair of points such
    reads show. A rearrangement groups the variants at the same pair of points (a few bases
    apart). Returns (variant rows, rearrangement rows)."""
    found = {}
    for a, b in splits:
        (pa, sa), (pb, sb) = point(a, True), point(b, False)
        read_gap = b.start - a.end - 1
        if a.ref != b.ref:
            kind, length = 'TRANSLOCATION', 0
        elif a.reverse != b.reverse:
            kind, length = 'INVERSION', abs(pb - pa)
        else:
            ref_gap = (pa - pb - 1) if a.reverse else (pb - pa - 1)
            if ref_gap < -SV_MIN:
                kind, length = 'DUPLICATION', -ref_gap
            elif ref_gap - read_gap > SV_MIN:
                kind, length = 'DELETION', ref_gap - read_gap
            elif read_gap - ref_gap > SV_MIN:
                kind, length = 'INSERTION', read_gap - ref_gap
            else:
                continue
        sides = sorted([(a.ref, pa, sa, a), (b.ref, pb, sb, b)], key=lambda side: side[:2])
        key = (kind, tuple(side[:3] for side in sides))
        found.setdefault(key, [length, []])[1].append((sides[0][3], sides[1][3]))
    keys = ['Reference Accno1', 'Ref Pos1', 'Var Side1', 'Region Name1', 'Reference Accno2',
            'Ref Pos2', 'Var Side2', 'Region Name2', 'Var Freq', 'Total Depth', 'Deviation Length',
            'Type', 'dummy1a', 'dummy1b', 'dummy1c', '# fwd with var1', '# rev with var1',
            '# total fwd1', '# total rev1', 'dummy2a', 'dummy2b', 'dummy2c', '# fwd with var2',
            '# rev with var2', '# total fwd2', '# total rev2', '# fwd w/ var expanded1',
            '# rev w/ var expanded1', '# total fwd expanded1', '# total rev expanded1',
            '# fwd w/ var expanded2', '# rev w/ var expanded2', '# total fwd expanded2',
            '# total rev expanded2', 'High Frequency Side', 'VarID']
    sv_rows, groups = ['\t'.join(keys)], []
    for var_id, ((kind, sides), (length, parts)) in enumerate(sorted(found.items()), 1):
        counts, spans = [], []
        for s, (ref, pos, _) in enumerate(sides):
            var = [sum(1 for p in parts if p[s].reverse == r) for r in (False, True)]
            span = [sum(1 for h in ref_hits[ref] if h.reverse == r and h.rs + SPAN <= pos < h.re - SPAN)
                    for r in (False, True)]
            total = [var[0] + span[0], var[1] + span[1]]
            counts.append([pct(len(parts), sum(total)), pct(var[0], total[0]), pct(var[1], total[1]),
                           var[0], var[1], total[0], total[1]])
            spans.append(span[0] + span[1])
        depth = counts[0][5] + counts[0][6]
        high = 1 if counts[0][5] + counts[0][6] <= counts[1][5] + counts[1][6] else 2
        row = [seq_ids[sides[0][0]], sides[0][1] + 1, sides[0][2], '',
               seq_ids[sides[1][0]], sides[1][1] + 1, sides[1][2], '',
               pct(len(parts), depth), depth, length, kind] + counts[0] + counts[1] \
            + counts[0][3:] + counts[1][3:] + [high, 'var%dx' % var_id]
        sv_rows.append('\t'.join(str(v) for v in row))
        for g in groups:
            if g['kind'] == kind and all(s[0] == t[0] and abs(s[1] - t[1]) <= POINT_SLACK
                                         for s, t in zip(sides, g['sides'])):
                g['ids'].append(var_id)
                g['reads'] += len(parts)
                break
        else:
            groups.append({'kind': kind, 'sides': sides, 'ids': [var_id], 'reads': len(parts),
                           'spans': spans, 'length': length})
    rr_keys = ['Type', 'RefId1', 'RefPos1', 'RegionName1', 'SupportingShotgunReads1',
               'NonSupportingShotgunReads1', 'RefId2', 'RefPos2', 'RegionName2',
               'SupportingShotgunReads2', 'NonSupportingShotgunReads2', 'RefId3', 'RefPos3',
               'RegionName3', 'SupportingShotgunReads3', 'NonSupportingShotgunReads3', 'Length', 'VarIDs']
    rr_rows = ['\t'.join(rr_keys)]
    for g in groups:
        row = [g['kind']]
        for s in range(2):
            row += [seq_ids[g['sides'][s][0]], g['sides'][s][1] + 1, '', g['reads'], g['spans'][s]]
        # a rearrangement here has two points: the third is empty
        row += ['', '', '', '', '', g['length'] if g['kind'] != 'TRANSLOCATION' else '',
                ','.join(map(str, g['ids']))]
        rr_rows.append('\t'.join(str(v) for v in row))
    return sv_rows, rr_rows


def ace_quals(seq, reads):
    """The qualities of a reference as a contig: 60 times the share of its reads that agree with
    the base, 4 more at a depth over 2, 0 where no read lies."""
    agree, depth = [0] * len(seq), [0] * len(seq)
    for _, _, p, ref_row, read_row in reads:
        for a, b in zip(ref_row, read_row):
            if a != '-':
                depth[p] += 1
                agree[p] += a == b
                p += 1
    return [min(64, 60 * g // d + (4 if d > 2 else 0)) if d else 0 for g, d in zip(agree, depth)]


def compute(run):
    project = run.project
    seed, step, min_ident, min_len = settings(project)
    refs, descs = [], {}
    for path, records in run.references:
        descs.update(descriptions(path))
        refs.extend((r.name, r.seq.upper()) for r in records)
    run.phase('Mapping reads...')
    mapper = Mapper(refs, seed, step, min_ident, min_len)
    ref_hits = [[] for _ in refs]
    placed, splits, file_stats, ace_reads = [], [], [], [[] for _ in refs]
    total_reads = sum(len(s.reads) for s in run.read_sets)
    done = 0
    for read_set in run.read_sets:
        path = read_set.entry['file']
        stats = {'reads': 0, 'bases': 0, 'unique': 0, 'hits': []}
        for read in read_set.reads:
            done += 1
            if done % 50 == 0:
                run.step(done, total_reads)
            seq = read.trimmed().upper()
            # a paired-end read: its two halves around the linker are mapped apart
            pos = pl.linker_at(seq) if read_set.entry['paired'] else -1
            if pos >= 0:
                end = pos + next(len(k) for k in pl.LINKERS if seq.startswith(k, pos))
                pieces = [(0, seq[:pos]), (end, seq[end:])]
            else:
                pieces = [(0, seq)]
            found, counted = [], False
            for half, (offset, piece) in enumerate(pieces):
                hits = mapper.hits(piece)
                if not hits:
                    found.append(None)
                    continue
                placements, unique, split = place(hits)
                found.append(unique)
                for h in placements:
                    h.start, h.end = h.start + offset, h.end + offset
                stats['bases'] += len({p for h in placements[:2 if split else 1]
                                       for p in range(h.start, h.end + 1)})
                if unique:
                    stats['hits'].extend(placements)
                if split:
                    splits.append(split)
                for k, h in enumerate(placements):
                    h.events, h.primary = read_events(h), k == 0 and unique and not counted
                    h.unique = unique
                    placed.append((path, read.name, h))
                    if unique:
                        ref_hits[h.ref].append(h)
                    if unique and k == 0:
                        label = read.name + ('_left', '_right')[half] if pos >= 0 else read.name
                        ace_reads[h.ref].append((label, int(h.reverse), h.rs, h.ref_row, h.read_row))
                counted = counted or unique
            if any(f is not None for f in found):
                stats['reads'] += 1
            stats['unique'] += counted
            if pos >= 0:
                pair = run.read_results[path]
                if None not in found:
                    pair['both_unmapped'] -= 1
                    pair['both_mapped' if all(found) else 'multiply_mapped'] += 1
                elif found != [None, None]:
                    pair['both_unmapped'] -= 1
                    pair['one_unmapped'] += 1
            run.check_stop()
        file_stats.append((read_set, stats))
    run.step(total_reads, total_reads)

    run.phase('Computing signals...')
    seq_ids = [i + 1 for i in range(len(refs))]
    diff_rows, hc_keys = hc_diffs(refs, ref_hits, seq_ids)
    sv_rows, rr_rows = struct_vars(splits, ref_hits, seq_ids)
    unique_total = sum(s['unique'] for _, s in file_stats)
    status = ['\t'.join(['Reference Accession', 'Num Unique Matching Reads', 'Pct of All Unique Matches',
                         'Pct of All Reads', 'Pct Coverageof Reference', 'Description'])]
    genes = ['\t'.join(['Gene Name', 'Num Unique Matching Reads', 'Pct of All Unique Matches',
                        'Pct of All Reads', 'Gene Description'])]
    for ri, (name, seq) in enumerate(refs):
        count = sum(1 for h in ref_hits[ri] if h.primary)
        covered = set()
        for h in ref_hits[ri]:
            covered.update(range(h.rs, h.re))
        row = [name, count, pct(count, unique_total), pct(count, total_reads)]
        status.append('\t'.join(str(v) for v in row + [pct(len(covered), len(seq)), descs.get(name, '')]))
        genes.append('\t'.join(str(v) for v in row + [descs.get(name, '')]))

    sequences = [{'name': name, 'bases': seq, 'reads': []} for name, seq in refs]
    for path, name, h in sorted(placed, key=lambda p: p[2].rs):
        sequences[h.ref]['reads'].append({
            'name': name, 'file': path, 'reverse': h.reverse, 'refStart': h.rs, 'refRow': h.ref_row,
            'readRow': h.read_row, 'readStart': h.start, 'readEnd': h.end, 'unique': h.unique})
    data = {'type': 'mapping', 'sequences': sequences, 'hcDiffs': diff_rows, 'refStatus': status,
            'structVars': sv_rows, 'rearrangements': rr_rows}
    if project.config_bool('cDNAMode'):
        data['geneStatus'] = genes
    out = os.path.join(project.dir, ALIGN_FILE)
    with open(out + '.tmp', 'w', encoding='utf-8') as f:
        json.dump(data, f)
    os.replace(out + '.tmp', out)
    write_ace(project.dir, project.config('aceMode'), [(name, seq, ace_quals(seq, ace_reads[ri]), ace_reads[ri])
                                                       for ri, (name, seq) in enumerate(refs) if ace_reads[ri]])

    for read_set, stats in file_stats:
        result = run.read_results[read_set.entry['file']]
        result['reads'] += stats['reads']
        result['bases'] += stats['bases']
        result['errors'] += sum(len(e[3]) if e[2] == '-' else len(e[2]) for h in stats['hits']
                                for e in h.events if (h.ref, e) not in hc_keys)
