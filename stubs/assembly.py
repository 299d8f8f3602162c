"""The assembly step of the stand-in for the outside tool runProject (COMPUTE['assembly']).

compute(run) assembles the project's reads: overlaps of at least overlapMinMatchLength bases and
overlapMinMatchIdentity percent identity on both strands; contained reads set aside, transitive
overlaps dropped, and the unbranched paths of the remaining overlap graph become contigs, each
with a majority consensus and every read's alignment to it. Paired reads are split at the linker
and their halves assembled as reads; pairs whose halves land in two contigs join those contigs
into scaffolds. Written into P/assembly:
  454AllContigs.fna/.qual (contigs of at least allContigThresh bases), 454LargeContigs.fna/.qual
  (at least largeContigThresh bases), 454Scaffolds.fna (with -scaffold), 454ContigGraph.txt and
  .HCDiffsMetadata (read by graph/GraphModel), .EditMetadata (the edit lines the graph view
  shows), .EditIndexMetadata (after -finish or -edit: the edit batches applied so far), the ACE
  file of the aceMode (454Contigs.ace; ace/<contig>.ace for Dir; consed/edit_dir/454Contigs.ace.1
  for the consed modes) and .alignData.json (served by getProjAlignData); it fills
  run.read_results and adds the metrics group consensusResults.
An edit run (-edit file) assembles again and applies the earlier edit batches and then the
file's edit lines (EDIT_HELP) to the contigs, numbered as in the graph each batch was made on.
"""

import json
import os
import shutil

import projlib as pl

K = 14            # seed length
BAND = 8          # band half-width of the alignments
NEG = -10 ** 9
EDIT_HELP = ("# Edit lines, one a line, with contig ids and ends as in 454ContigGraph.txt (# lines are skipped):\n"
             "#   join <id> <5'|3'> <id> <5'|3'>   join two contig ends\n"
             "#   break <id> <base>                split a contig after a base\n"
             "#   remove <id>                      leave a contig out\n")



class Item:
    """A sequence that takes part in the assembly: a read, or one half of a paired read.
    lo/hi: its 0-based window in the read; mate: the other half's index, half: 1 or 2."""

    def __init__(self, read, path, lo, hi, half=0):
        self.read, self.path, self.lo, self.hi, self.half = read, path, lo, hi, half
        self.seq = read.seq[lo:hi].upper()
        self.mate = None


def make_items(run):
    min_length = run.project.config_int('minimumReadLength', 20)
    items = []
    for read_set in run.read_sets:
        path = read_set.entry['file']
        for read in read_set.reads:
            trimmed = read.trimmed()
            cut = -1
            if read_set.entry['paired']:
                for linker in pl.LINKERS:
                    cut = trimmed.find(linker)
                    if cut >= 0:
                        break
            if cut < 0:
                items.append(Item(read, path, read.start, read.end))
                continue
            halves = [Item(read, path, read.start, read.start + cut, 1),
                      Item(read, path, read.start + cut + len(linker), read.end, 2)]
            halves = [h for h in halves if len(h.seq) >= min_length]
            if len(halves) == 2:
                halves[0].mate, halves[1].mate = len(items) + 1, len(items)
            items.extend(halves)
    return items


# Alignment

class Aln:
    """A banded alignment of b against a: a[a0:a1] with b[b0:b1]; rows with '-' for gaps."""
    __slots__ = ('a0', 'a1', 'b0', 'b1', 'arow', 'brow', 'cols', 'matches')


def ungapped(a, b, d):
    """b laid on a at offset d without gaps, where b lies inside a."""
    aln = Aln()
    aln.a0, aln.a1, aln.b0, aln.b1 = d, d + len(b), 0, len(b)
    aln.arow, aln.brow = a[d:d + len(b)], b
    aln.cols = len(b)
    aln.matches = sum(1 for x, y in zip(aln.arow, b) if x == y)
    return aln


def band_align(a, b, d, dovetail, w=BAND):
    """Aligns b to a with b[0] near a[d], within w of that diagonal. dovetail: the alignment
    starts and ends on either sequence's edge (an overlap); otherwise it is local, leaving out
    the ends of b that do not fit. Scores match 1, mismatch -2, gap -3. Returns an Aln or None."""
    la, lb, width = len(a), len(b), 2 * w + 1
    rows, ptrs, best = [], [], (NEG, 0, 0)
    for i in range(lb + 1):
        row, ptr = [NEG] * width, bytearray(width)
        j0 = i + d - w
        klo, khi = max(0, -j0), min(width - 1, la - j0)
        if i == 0:
            for k in range(klo, khi + 1):
                row[k], ptr[k] = 0, 3
        elif klo <= khi:
            prev, bc = rows[i - 1], b[i - 1]
            for k in range(klo, khi + 1):
                j = j0 + k
                if j == 0:
                    row[k], ptr[k] = 0, 3
                    continue
                v, p = prev[k] + (1 if a[j - 1] == bc else -2), 0
                if k + 1 < width and prev[k + 1] - 3 > v:
                    v, p = prev[k + 1] - 3, 1
                if k > klo and row[k - 1] - 3 > v:
                    v, p = row[k - 1] - 3, 2
                if not dovetail and v < 0:
                    v, p = 0, 3
                row[k], ptr[k] = v, p
                if not dovetail and v > best[0]:
                    best = (v, i, k)
            if dovetail and 0 <= la - j0 < width and row[la - j0] > best[0]:
                best = (row[la - j0], i, la - j0)
        rows.append(row)
        ptrs.append(ptr)
    if lb:
        for k in range(width):
            if rows[lb][k] > best[0]:
                best = (rows[lb][k], lb, k)
    if best[0] <= NEG // 2:
        return None
    _, i, k = best
    aln = Aln()
    aln.b1, aln.a1 = i, i + d - w + k
    arow, brow = [], []
    while i > 0 and ptrs[i][k] != 3:
        j, p = i + d - w + k, ptrs[i][k]
        if p == 0:
            arow.append(a[j - 1]), brow.append(b[i - 1])
            i -= 1
        elif p == 1:
            arow.append('-'), brow.append(b[i - 1])
            i, k = i - 1, k + 1
        else:
            arow.append(a[j - 1]), brow.append('-')
            k -= 1
    aln.b0, aln.a0 = i, i + d - w + k
    aln.arow, aln.brow = ''.join(reversed(arow)), ''.join(reversed(brow))
    aln.cols = len(aln.arow)
    aln.matches = sum(1 for x, y in zip(aln.arow, aln.brow) if x == y)
    return aln


def fit(a, b, d):
    """b aligned to a near offset d: all of it without gaps when that is nearly exact, else as
    much of it as fits (at least 20 bases or all)."""
    if 0 <= d and d + len(b) <= len(a):
        aln = ungapped(a, b, d)
        if aln.cols - aln.matches <= 2:
            return aln
    aln = band_align(a, b, d, False)
    return aln if aln is not None and aln.cols >= min(20, len(b)) else None


# Overlaps and the overlap graph

def find_overlaps(items, minlen, minident, run):
    """minlen: (bases, True when a percentage of the shorter read). Returns (edges, contained):
    edges {(i, si): {(j, sj): offset}}, both ways, where j in orientation sj starts offset bases
    after i in orientation si; contained {j: (i, orientation of j in i's frame, offset)}."""
    k = K if minlen[1] else max(8, min(K, int(minlen[0]) // 2))
    index = {}
    for j, item in enumerate(items):
        s = item.seq
        for p in range(len(s) - k + 1):
            index.setdefault(s[p:p + k], []).append((j, p))
    edges, contained = {}, {}
    for i, item in enumerate(items):
        if i % 50 == 0:
            run.step(i, len(items))
        for si, a in ((0, item.seq), (1, pl.revcomp(item.seq))):
            votes = {}
            for p in range(len(a) - k + 1):
                for j, pj in index.get(a[p:p + k], ()):
                    if j > i:
                        votes[(j, p - pj)] = votes.get((j, p - pj), 0) + 1
            best = {}
            for (j, d), n in votes.items():
                if n >= 2 and n > best.get(j, (0, 0))[0]:
                    best[j] = (n, d)
            for j, (n, d) in best.items():
                b = items[j].seq
                aln = overlap(a, b, d)
                need = minlen[0] * min(len(a), len(b)) / 100 if minlen[1] else minlen[0]
                if aln is None or aln.cols < need or aln.matches * 100 < minident * aln.cols:
                    continue
                # b's start and end in a's frame
                start, end = aln.a0 - aln.b0, aln.a1 + len(b) - aln.b1
                if start >= 0 and end <= len(a) and (end - start < len(a) or j > i):
                    # j inside i: its orientation and offset in i's forward frame
                    contained.setdefault(j, (i, si, start if si == 0 else len(a) - end))
                elif start <= 0 and end >= len(a):
                    contained.setdefault(i, (j, si, -start))    # i inside j
                elif start > 0:
                    add_edge(edges, (i, si), (j, 0), start, len(a), len(b))
                else:
                    add_edge(edges, (j, 0), (i, si), -start, len(b), len(a))
    run.step(len(items), len(items))
    return edges, contained


def overlap(a, b, d):
    lo, hi = max(0, d), min(len(a), d + len(b))
    if hi - lo > 0:
        aln = Aln()
        aln.a0, aln.a1, aln.b0, aln.b1 = lo, hi, lo - d, hi - d
        aln.cols = hi - lo
        aln.matches = sum(1 for x in range(lo, hi) if a[x] == b[x - d])
        if aln.cols - aln.matches <= 1:
            return aln
    return band_align(a, b, d, True)


def add_edge(edges, v, w, offset, lv, lw):
    """v -> w with w starting offset after v; also the mirror w' -> v'."""
    edges.setdefault(v, {})[w] = offset
    edges.setdefault((w[0], 1 - w[1]), {})[(v[0], 1 - v[1])] = lw + offset - lv


def reduce_edges(edges, removed, fuzz=10):
    """The edges between reads not in removed, without the transitive ones."""
    out = {v: {w: o for w, o in ws.items() if w[0] not in removed}
           for v, ws in edges.items() if v[0] not in removed}
    reduced = {}
    for v, ws in out.items():
        keep = dict(ws)
        for w, ow in ws.items():
            for x, ox in out.get(w, {}).items():
                if x in keep and x != w and abs(ow + ox - ws[x]) <= fuzz and ow <= ws[x]:
                    del keep[x]
        reduced[v] = keep
    return reduced


def unitigs(items, reduced, removed):
    """The unbranched paths of the reduced graph: lists of (item, strand, position)."""
    def succ(v):
        return reduced.get(v, {})

    def pred(v):
        return [(w[0], 1 - w[1]) for w in reduced.get((v[0], 1 - v[1]), {})]

    used, paths = set(), []
    for r in range(len(items)):
        if r in used or r in removed:
            continue
        v, seen = (r, 0), {r}
        while len(pred(v)) == 1 and len(succ(pred(v)[0])) == 1 and pred(v)[0][0] not in seen | used:
            v = pred(v)[0]
            seen.add(v[0])
        path, pos = [(v[0], v[1], 0)], 0
        used.add(v[0])
        while len(succ(v)) == 1:
            w, offset = next(iter(succ(v).items()))
            if len(pred(w)) != 1 or w[0] in used:
                break
            pos += offset
            path.append((w[0], w[1], pos))
            used.add(w[0])
            v = w
        paths.append(path)
    return paths


def place_contained(items, paths, contained):
    """Adds each contained read to the path of the read that holds it."""
    where = {r: (n, s, p) for n, path in enumerate(paths) for r, s, p in path}
    for r in sorted(contained):
        holder, t, off = contained[r]
        depth = 0
        while holder not in where and holder in contained and depth < 20:
            h2, t2, off2 = contained[holder]        # holder inside h2: compose the frames
            lh = len(items[holder].seq)
            if t2 == 0:
                off, t = off2 + off, t
            else:
                off, t = off2 + lh - off - len(items[r].seq), 1 - t
            holder, depth = h2, depth + 1
        if holder not in where:
            continue
        n, s, p = where[holder]
        if s == 0:
            place = (r, t, p + off)
        else:
            place = (r, 1 - t, p + len(items[holder].seq) - off - len(items[r].seq))
        paths[n].append(place)
        where[r] = (n,) + place[1:]


# Contigs

class Contig:
    """A contig: its placed reads (item, strand, start), consensus, qualities and alignments."""

    def __init__(self, items, placed):
        self.items = items
        self.build(placed)

    def oriented(self, r, s):
        seq = self.items[r].seq
        return seq if s == 0 else pl.revcomp(seq)

    def build(self, placed):
        placed = sorted(placed, key=lambda x: (x[2], x[0]))
        first = placed[0]
        draft = self.oriented(first[0], first[1])
        starts, shift = {first[0]: 0}, -first[2]
        for r, s, pos in placed[1:]:
            seq = self.oriented(r, s)
            e = pos + shift
            if e >= len(draft):
                starts[r] = len(draft)
                draft += seq
                continue
            aln = band_align(draft, seq, e, True)
            if aln is None or aln.cols < min(20, len(seq)):
                continue                # does not fit where its overlaps put it: left out
            starts[r] = aln.a0 - aln.b0
            if aln.a1 == len(draft) and aln.b1 < len(seq):
                draft += seq[aln.b1:]
            shift = starts[r] - pos
        self.cons = draft
        self.align(placed, starts)
        self.majority()
        self.align(placed, self.starts)

    def align(self, placed, starts):
        self.alns = {}
        for r, s, _ in placed:
            aln = fit(self.cons, self.oriented(r, s), starts[r]) if r in starts else None
            if aln is not None:
                self.alns[r] = (s, aln)
        # where each read would start: its left-out first bases count too
        self.placed = [(r, s, aln.a0 - aln.b0) for r, (s, aln) in self.alns.items()]

    def majority(self):
        """The consensus from the votes of the aligned reads, base by base and for the insertions
        between bases; self.starts maps each read's start to the new consensus."""
        n = len(self.cons)
        votes = [{} for _ in range(n)]
        ins = [{} for _ in range(n + 1)]
        for s, aln in self.alns.values():
            j, pending, first = aln.a0, '', True
            for ca, cb in zip(aln.arow, aln.brow):
                if ca == '-':
                    pending += cb
                    continue
                if not first:
                    ins[j][pending] = ins[j].get(pending, 0) + 1
                votes[j][cb] = votes[j].get(cb, 0) + 1
                j, pending, first = j + 1, '', False
        cons, newpos, qual = [], [], []
        for j in range(n + 1):
            if ins[j]:
                word = max(sorted(ins[j]), key=lambda x: ins[j][x])
                for c in word:
                    cons.append(c)
                    qual.append(min(64, 60 * ins[j][word] // sum(ins[j].values())))
            newpos.append(len(cons))
            if j == n:
                break
            if votes[j]:
                base = max(sorted(votes[j]), key=lambda x: votes[j][x])
                total = sum(votes[j].values())
                if base != '-':
                    cons.append(base)
                    qual.append(min(64, 60 * votes[j][base] // total + (4 if total > 2 else 0)))
            else:
                cons.append(self.cons[j])
                qual.append(10)
        self.starts = {r: newpos[aln.a0] - aln.b0 for r, (s, aln) in self.alns.items()}
        self.cons, self.qual = ''.join(cons), qual

    def depth(self):
        return sum(aln.cols - aln.brow.count('-') for s, aln in self.alns.values()) / max(1, len(self.cons))

    def flipped(self):
        n = len(self.cons)
        return [(r, 1 - s, n - aln.a1 - len(self.items[r].seq) + aln.b1) for r, (s, aln) in self.alns.items()]

    def read_side(self, r, pos):
        s, aln = self.alns[r]
        return (aln.a0 + aln.a1) / 2 < pos


def assemble(items, minlen, minident, min_size, run):
    run.phase('Setting up overlap detection...')
    edges, contained = find_overlaps(items, minlen, minident, run)
    run.phase('Computing alignments...')
    reduced = reduce_edges(edges, contained)
    run.phase('Detangling alignments...')
    paths = unitigs(items, reduced, contained)
    place_contained(items, paths, contained)
    run.phase('Computing signals...')
    contigs = []
    for n, path in enumerate(paths):
        run.check_stop()
        if len(path) >= 2:
            contig = Contig(items, path)
            if len(contig.cons) >= min_size and len(contig.alns) >= 2:
                contigs.append(contig)
        run.step(n + 1, len(paths))
    return order(contigs), edges, reduced


def order(contigs):
    return sorted(contigs, key=lambda c: (-len(c.cons), c.cons))


# Edits

def parse_edits(text, where):
    ops = []
    for n, line in enumerate(text.splitlines(), 1):
        words = line.split()
        if not words or words[0].startswith('#'):
            continue
        op = words[0].lower()
        shape = {'join': 5, 'break': 3, 'remove': 2}.get(op)
        try:
            if len(words) != shape:
                raise ValueError
            ids = [int(w) for w in (words[1:2] + words[3:4] if op == 'join' else words[1:2])]
            if op == 'join':
                ends = [{"5'": 0, "3'": 1}[w] for w in (words[2], words[4])]
                ops.append(('join', ids[0], ends[0], ids[1], ends[1]))
            elif op == 'break':
                ops.append(('break', ids[0], int(words[2])))
            else:
                ops.append(('remove', ids[0]))
        except (ValueError, KeyError, TypeError):
            raise pl.ToolError('%s line %d is not an edit line: %s' % (where, n, line.strip()))
        for cid in ids:
            if cid < 1:
                raise pl.ToolError('%s line %d: no contig %d.' % (where, n, cid))
    return ops


def apply_edits(items, contigs, ops, where):
    """Applies one batch of edit lines; ids are those of the contigs as numbered before it. A
    contig joined or broken earlier in the batch is found under its old id, with its ends and
    bases turned when it lies reversed in its new contig."""
    by_id = {n + 1: (c, False) for n, c in enumerate(contigs)}
    extra = []

    def get(cid):
        if by_id.get(cid) is None:
            raise pl.ToolError('%s: there is no contig %d (any more).' % (where, cid))
        return by_id[cid]

    for op in ops:
        if op[0] == 'remove':
            get(op[1])
            by_id[op[1]] = None
        elif op[0] == 'break':
            c, flip = get(op[1])
            base = len(c.cons) - op[2] if flip else op[2]
            if not 0 < base < len(c.cons):
                raise pl.ToolError('%s: contig %d has no base %d to break after.' % (where, op[1], op[2]))
            left = [p for p in c.placed if c.read_side(p[0], base)]
            right = [p for p in c.placed if not c.read_side(p[0], base)]
            parts = [Contig(items, part) for part in (left, right) if part]
            by_id[op[1]] = (parts[0], flip)
            extra.extend(parts[1:])
        else:
            (a, fa), (b, fb) = get(op[1]), get(op[3])
            if a is b:
                raise pl.ToolError('%s: cannot join contig %d to itself.' % (where, op[1]))
            ea, eb = op[2] ^ fa, op[4] ^ fb
            pa = a.placed if ea == 1 else a.flipped()
            pb = b.placed if eb == 0 else b.flipped()
            ca = a.cons if ea == 1 else pl.revcomp(a.cons)
            cb = b.cons if eb == 0 else pl.revcomp(b.cons)
            shift = join_offset(ca, cb)
            joined = Contig(items, pa + [(r, s, p + shift) for r, s, p in pb])
            for cid, entry in by_id.items():
                if entry is not None and entry[0] is a:
                    by_id[cid] = (joined, entry[1] ^ (ea == 0))
                elif entry is not None and entry[0] is b:
                    by_id[cid] = (joined, entry[1] ^ (eb == 1))
    kept = []
    for c in [entry[0] for entry in by_id.values() if entry is not None] + extra:
        if all(c is not k for k in kept):
            kept.append(c)
    return order(kept)


def join_offset(a, b):
    """Where b starts in a's frame when b's start overlaps a's end (len(a) when it does not)."""
    k, votes = 12, {}
    tail = len(a) - min(len(a), len(b))
    index = {}
    for p in range(tail, len(a) - k + 1):
        index.setdefault(a[p:p + k], []).append(p)
    for q in range(len(b) - k + 1):
        for p in index.get(b[q:q + k], ()):
            votes[p - q] = votes.get(p - q, 0) + 1
    ahead = [d for d in votes if d > 0 and votes[d] >= 3]
    return max(ahead, key=lambda d: (votes[d], -d)) if ahead else len(a)


# The graph

def contig_links(contigs, edges, reduced):
    """C edges {((id1, end1), (id2, end2)): depth} where overlapping reads join two contigs."""
    where = {}
    for n, c in enumerate(contigs):
        for r, (s, aln) in c.alns.items():
            where[r] = (n + 1, s)

    def key(v, w):
        (c1, t1), (c2, t2) = where[v[0]], where[w[0]]
        if c1 == c2:
            return None
        e1, o2 = (1, w[1]) if v[1] == t1 else (0, 1 - w[1])
        e2 = (0 if e1 == 1 else 1) if o2 == t2 else (1 if e1 == 1 else 0)
        return tuple(sorted(((c1, e1), (c2, e2))))

    found = set()
    for v, ws in reduced.items():
        for w in ws:
            if v[0] in where and w[0] in where and key(v, w):
                found.add(key(v, w))
    sides = {}
    for v, ws in edges.items():
        for w in ws:
            k = key(v, w) if v[0] in where and w[0] in where else None
            if k in found:
                sides.setdefault(k, (set(), set()))
                for r in (v[0], w[0]):
                    sides[k][where[r][0] != k[0][0]].add(r)
    # the depth: the reads on the fewer side of the join
    return {k: min(len(a), len(b)) for k, (a, b) in sides.items()}


def pair_links(items, contigs):
    """Pairs whose halves lie in two contigs: {((id1, end1), (id2, end2)): [gap estimates]}."""
    pos, inserts, found = {}, [], []
    for n, c in enumerate(contigs):
        for r, (s, aln) in c.alns.items():
            pos[r] = (n + 1, s, aln.a0, aln.a1, len(c.cons))
    for r, item in enumerate(items):
        if item.half != 1 or item.mate not in pos or r not in pos:
            continue
        (ca, sa, a0, a1, la), (cb, sb, b0, b1, lb) = pos[r], pos[item.mate]
        if ca == cb and sa == sb:
            inserts.append(b1 - a0 if sa == 0 else a1 - b0)
        elif ca != cb:
            ea, da = (1, la - a0) if sa == 0 else (0, a1)
            eb, db = (0, b1) if sb == 0 else (1, lb - b0)
            found.append((tuple(sorted(((ca, ea), (cb, eb)))), da + db))
    inserts.sort()
    insert = inserts[len(inserts) // 2] if inserts else 3000
    links = {}
    for key, span in found:
        links.setdefault(key, []).append(insert - span)
    return links


def scaffolds(contigs, clinks, plinks):
    """Chains of contigs joined by at least two pairs, one partner at each contig end; repeats
    (contigs joined to two or more contigs at both ends) are left out."""
    ends = {}
    for x, y in clinks:
        ends[x] = ends.get(x, 0) + 1
        ends[y] = ends.get(y, 0) + 1
    repeat = {n for n in range(1, len(contigs) + 1) if ends.get((n, 0), 0) > 1 and ends.get((n, 1), 0) > 1}
    partners = {}
    for (x, y), gaps in plinks.items():
        if len(gaps) >= 2 and x[0] not in repeat and y[0] not in repeat:
            partners.setdefault(x, []).append((y, gaps))
            partners.setdefault(y, []).append((x, gaps))
    nxt = {x: ps[0] for x, ps in partners.items()
           if len(ps) == 1 and len(partners.get(ps[0][0], ())) == 1}
    chains, seen = [], set()
    for n in range(1, len(contigs) + 1):
        for start_end in ((n, 0), (n, 1)):
            if n in seen or start_end in nxt:
                continue
            # start_end is free: walk out of the other end
            chain, cur = [(n, '+' if start_end[1] == 0 else '-')], (n, 1 - start_end[1])
            seen.add(n)
            while cur in nxt and nxt[cur][0][0] not in seen:
                (m, end), gaps = nxt[cur]
                gaps = sorted(gaps)
                chain.append(('gap', max(1, gaps[len(gaps) // 2])))
                chain.append((m, '+' if end == 0 else '-'))
                seen.add(m)
                cur = (m, 1 - end)
            if len(chain) > 1:
                chains.append(chain)
    return sorted(chains, key=lambda ch: -sum(len(contigs[i - 1].cons) if i != 'gap' else d
                                                for i, d in ch))


def write_graph(path, contigs, clinks, plinks, chains):
    lines = ['%d\tcontig%05d\t%d\t%.1f' % (n + 1, n + 1, len(c.cons), c.depth())
             for n, c in enumerate(contigs)]
    for ((c1, e1), (c2, e2)), depth in sorted(clinks.items()):
        lines.append("C\t%d\t%s\t%d\t%s\t%d" % (c1, "3'" if e1 else "5'", c2, "3'" if e2 else "5'", depth))
    for n, chain in enumerate(chains):
        length = sum(len(contigs[i - 1].cons) if i != 'gap' else d for i, d in chain)
        parts = ['gap:%d' % d if i == 'gap' else '%d:%s' % (i, d) for i, d in chain]
        lines.append('S\t%d\t%d\t%s' % (n + 1, length, ';'.join(parts)))
    for n, c in enumerate(contigs):
        lines.append('I\t%d\t%s' % (n + 1, c.cons))
    for kind, links in (('F', clinks), ('P', {k: len(v) for k, v in plinks.items()})):
        if not links:
            continue
        for n in range(1, len(contigs) + 1):
            flows = ([], [])
            for (x, y), count in sorted(links.items()):
                for mine, other in ((x, y), (y, x)):
                    if mine[0] == n:
                        flows[mine[1]].append('%d/%d' % (other[0], count))
            lines.append('%s\t%d\t%s\t%s' % (kind, n, ';'.join(flows[0]) or '-', ';'.join(flows[1]) or '-'))
    write(path, '\n'.join(lines) + '\n')


def hc_diffs(contigs):
    """Positions where at least 3 reads of both strands, and a fifth of all, agree on another base."""
    rows = ['Reference Accno\tStart Pos\tEnd Pos\tRef Nuc\tVar Nuc\tTotal Depth\t# Fwd w/ Var\t# Rev w/ Var']
    for n, c in enumerate(contigs):
        counts = [{} for _ in c.cons]
        for s, aln in c.alns.values():
            j = aln.a0
            for ca, cb in zip(aln.arow, aln.brow):
                if ca == '-':
                    continue
                counts[j][cb, s] = counts[j].get((cb, s), 0) + 1
                j += 1
        for j, cnt in enumerate(counts):
            depth = sum(cnt.values())
            for base in 'ACGT-':
                fwd, rev = cnt.get((base, 0), 0), cnt.get((base, 1), 0)
                if base != c.cons[j] and fwd and rev and fwd + rev >= 3 and 5 * (fwd + rev) >= depth:
                    rows.append('contig%05d\t%d\t%d\t%s\t%s\t%d\t%d\t%d' % (n + 1, j + 1, j + 1, c.cons[j],
                                                                          base, depth, fwd, rev))
    return '\n'.join(rows) + '\n'


# The output files

def write(path, text):
    with open(path + '.tmp', 'w', encoding='utf-8') as out:
        out.write(text)
    os.replace(path + '.tmp', path)


def fasta(contigs, names, min_size):
    out, qual = [], []
    for name, c in zip(names, contigs):
        if len(c.cons) >= min_size:
            head = '>%s  length=%d   numreads=%d' % (name, len(c.cons), len(c.alns))
            out.append(head + '\n' + wrap(c.cons, 60))
            qual.append(head + '\n' + '\n'.join(' '.join(str(q) for q in c.qual[i:i + 20])
                                                for i in range(0, len(c.qual), 20)) + '\n')
    return ''.join(out), ''.join(qual)


def wrap(seq, width):
    return ''.join(seq[i:i + width] + '\n' for i in range(0, len(seq), width))


def read_label(item):
    return item.read.name + {0: '', 1: '_left', 2: '_right'}[item.half]


def ace_contig(name, cons, qual, reads):
    """The ACE records of one contig: the consensus and reads padded with '*' where any read has
    an insertion. reads: (label, 1 if reverse, a0: its first consensus base, arow: the consensus,
    '-' where the read has an insertion, brow: the read, '-' for a deletion); reads starting at
    one base keep their order."""
    n = len(cons)
    pads = [0] * (n + 1)
    layout = []
    for label, s, a0, arow, brow in reads:
        slots, j, pending = {}, a0, ''
        for ca, cb in zip(arow, brow):
            if ca == '-':
                pending += cb
                continue
            slots[j] = pending
            pads[j] = max(pads[j], len(pending))
            j, pending = j + 1, ''
        slots[j] = pending
        pads[j] = max(pads[j], len(pending))
        layout.append((label, s, a0, arow, brow, slots))
    col, total = [], 0
    for j in range(n + 1):
        total += pads[j]
        col.append(total + j)             # padded column of base j
    padded = ''.join('*' * pads[j] + cons[j] for j in range(n))
    reads, afs = [], []
    for label, s, a0, arow, brow, slots in sorted(layout, key=lambda x: x[2]):
        parts, j = [], a0
        first = slots[a0]
        start = col[a0] - pads[a0] if first else col[a0]
        if first:
            parts.append(first + '*' * (pads[a0] - len(first)))
        for ca, cb in zip(arow, brow):
            if ca == '-':
                continue
            if j != a0:
                ins = slots[j]
                parts.append(ins + '*' * (pads[j] - len(ins)))
            parts.append('*' if cb == '-' else cb)
            j += 1
        if slots.get(j):
            parts.append(slots[j])
        seq = ''.join(parts)
        afs.append('AF %s %s %d' % (label, 'C' if s else 'U', start + 1))
        reads.append((label, start, seq))
    segments, last = [], 0
    for label, start, seq in reads:
        end = start + len(seq)
        if end > last:
            segments.append('BS %d %d %s' % (max(last, start) + 1, end, label))
            last = end
    out = ['CO %s %d %d %d U' % (name, len(padded), len(reads), len(segments)), wrap(padded, 60),
           'BQ', '\n'.join(' '.join(str(q) for q in qual[i:i + 20]) for i in range(0, n, 20)), '']
    out += afs + segments + ['']
    for label, start, seq in reads:
        out += ['RD %s %d 0 0' % (label, len(seq)), wrap(seq, 60), 'QA 1 %d 1 %d' % (len(seq), len(seq)),
                'DS ', '']
    return '\n'.join(out) + '\n'


def write_ace(project_dir, mode, contigs):
    """Writes the ACE file(s) of the aceMode; contigs: (name, consensus, qualities, reads as in
    ace_contig)."""
    for old in ('ace', 'consed'):
        shutil.rmtree(os.path.join(project_dir, old), ignore_errors=True)
    single = os.path.join(project_dir, '454Contigs.ace')
    if os.path.exists(single):
        os.remove(single)
    mode = (mode or 'auto').lower()
    if mode == 'none':
        return
    records = [(name, ace_contig(name, cons, qual, reads), len(reads)) for name, cons, qual, reads in contigs]
    if mode == 'dir':
        os.makedirs(os.path.join(project_dir, 'ace'))
        for name, text, count in records:
            write(os.path.join(project_dir, 'ace', name + '.ace'), 'AS 1 %d\n\n%s' % (count, text))
        return
    if mode.startswith('consed'):
        os.makedirs(os.path.join(project_dir, 'consed', 'edit_dir'))
        single = os.path.join(project_dir, 'consed', 'edit_dir', '454Contigs.ace.1')
    write(single, 'AS %d %d\n\n%s' % (len(records), sum(r[2] for r in records),
                                      ''.join(text for _, text, _ in records)))


def align_data(contigs, names, items):
    sequences = []
    for name, c in zip(names, contigs):
        reads = []
        for r, (s, aln) in sorted(c.alns.items(), key=lambda x: (x[1][1].a0, x[0])):
            item = items[r]
            first = item.lo - item.read.start       # 1-based in the trimmed read, own orientation
            if s == 0:
                lo, hi = first + aln.b0 + 1, first + aln.b1
            else:
                lo, hi = first + len(item.seq) - aln.b1 + 1, first + len(item.seq) - aln.b0
            reads.append({'name': item.read.name, 'file': item.path, 'reverse': bool(s), 'refStart': aln.a0,
                          'refRow': aln.arow, 'readRow': aln.brow, 'readStart': lo, 'readEnd': hi,
                          'unique': True})
        sequences.append({'name': name, 'bases': c.cons, 'reads': reads})
    return {'type': 'assembly', 'sequences': sequences}


def metrics(run, items, contigs, all_size, large_size):
    """Fills run.read_results and adds the consensusResults group."""
    placed = {r: aln for c in contigs for r, (s, aln) in c.alns.items()}
    assembled = set()
    for r, aln in placed.items():
        result = run.read_results[items[r].path]
        if id(items[r].read) not in assembled:
            assembled.add(id(items[r].read))
            result['reads'] += 1
        result['bases'] += aln.cols - aln.brow.count('-')
        result['errors'] += aln.cols - aln.matches
    for r, item in enumerate(items):
        if item.half == 1 and item.mate is not None:
            result = run.read_results[item.path]
            both = (r in placed) + (item.mate in placed)
            result['both_unmapped'] -= 1
            result[('both_unmapped', 'one_unmapped', 'both_mapped')[both]] += 1
    num_reads = sum(s.num_reads for s in run.read_sets)
    large = sorted((len(c.cons) for c in contigs if len(c.cons) >= large_size), reverse=True)
    every = [len(c.cons) for c in contigs if len(c.cons) >= all_size]
    n50, acc = 0, 0
    for length in large:
        acc += length
        if 2 * acc >= sum(large):
            n50 = length
            break
    run.metrics.append(('consensusResults', [
        ('readStatus', [('numberAssembled', len(assembled)), ('numberUnassembled', num_reads - len(assembled))]),
        ('largeContigMetrics', [('numberOfContigs', len(large)), ('numberOfBases', sum(large)),
                                ('avgContigSize', sum(large) // len(large) if large else 0),
                                ('N50ContigSize', n50), ('largestContigSize', large[0] if large else 0)]),
        ('allContigMetrics', [('numberOfContigs', len(every)), ('numberOfBases', sum(every))])]))


def compute(run):
    project = run.project
    text = (project.config('overlapMinMatchLength') or '40').strip()
    try:
        minlen = (float(text.rstrip('%')), text.endswith('%'))
    except ValueError:
        minlen = (40, False)
    minident = project.config_int('overlapMinMatchIdentity', 90)
    all_size = project.config_int('allContigThresh', 100)
    large_size = project.config_int('largeContigThresh', 500)
    out = project.dir
    history_file = os.path.join(out, '.EditIndexMetadata')
    batches = []
    if '-edit' in run.opts:
        if os.path.exists(history_file):
            with open(history_file, encoding='utf-8') as f:
                batches = [b for b in f.read().split('--\n') if b.strip()]
        try:
            with open(run.opts['-edit'], encoding='utf-8') as f:
                batches.append(f.read())
        except (OSError, TypeError):
            raise pl.ToolError('cannot read the edit file %s.' % run.opts['-edit'])
    ops = [parse_edits(batch, 'edit batch %d' % (n + 1)) for n, batch in enumerate(batches)]
    items = make_items(run)
    contigs, edges, reduced = assemble(items, minlen, minident, all_size, run)
    for n, batch in enumerate(ops):
        contigs = apply_edits(items, contigs, batch, 'edit batch %d' % (n + 1))
    names = ['contig%05d' % (n + 1) for n in range(len(contigs))]
    clinks = contig_links(contigs, edges, reduced)
    plinks = pair_links(items, contigs)
    chains = scaffolds(contigs, clinks, plinks)
    for name in ('AllContigs', 'LargeContigs'):
        seqs, quals = fasta(contigs, names, all_size if name == 'AllContigs' else large_size)
        write(os.path.join(out, '454%s.fna' % name), seqs)
        write(os.path.join(out, '454%s.qual' % name), quals)
    if '-scaffold' in run.opts:
        text = ''
        for n, chain in enumerate(chains):
            seq = ''.join('N' * d if i == 'gap' else (contigs[i - 1].cons if d == '+' else pl.revcomp(contigs[i - 1].cons))
                          for i, d in chain)
            text += '>scaffold%05d  length=%d\n%s' % (n + 1, len(seq), wrap(seq, 60))
        write(os.path.join(out, '454Scaffolds.fna'), text)
    elif os.path.exists(os.path.join(out, '454Scaffolds.fna')):
        os.remove(os.path.join(out, '454Scaffolds.fna'))
    write_graph(os.path.join(out, '454ContigGraph.txt'), contigs, clinks, plinks, chains)
    write(os.path.join(out, '.HCDiffsMetadata'), hc_diffs(contigs))
    write(os.path.join(out, '.EditMetadata'), EDIT_HELP)
    if '-finish' in run.opts or '-edit' in run.opts:
        write(history_file, '--\n'.join(b if b.endswith('\n') else b + '\n' for b in batches))
    elif os.path.exists(history_file):
        os.remove(history_file)
    write_ace(out, project.config('aceMode'), [
        (name, c.cons, c.qual, [(read_label(items[r]), s, aln.a0, aln.arow, aln.brow)
                               for r, (s, aln) in sorted(c.alns.items())])
        for name, c in zip(names, contigs)])
    with open(os.path.join(out, '.alignData.json.tmp'), 'w', encoding='utf-8') as f:
        json.dump(align_data(contigs, names, items), f)
    os.replace(os.path.join(out, '.alignData.json.tmp'), os.path.join(out, '.alignData.json'))
    metrics(run, items, contigs, all_size, large_size)
