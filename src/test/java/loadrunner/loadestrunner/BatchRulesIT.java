/*
 * Checks the batch program's data rules end to end. Each test writes generated quality and flow
 * rows, runs the child process with one option set, and reads the exit code, the log and the
 * calib.inp or est.inp that LOADEST would get. Tests that compare option values make several Batch
 * runs one after another on the same temporary folder. Each of those runs overwrites qual.txt and
 * flow.txt and reads from the run directory that its own log names.
 */
package loadrunner.loadestrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data rules that the batch runs rest on, seen in the LOADEST input files they write. */
class BatchRulesIT {

    @TempDir
    Path dir;

    /**
     * One flow a day for site 0101 through all of 2001, shared by the tests whose flows need no
     * gaps.
     */
    static final String FLOWS = Batch.flows("0101", 365);

    @Test
    void detectLimitOptionDropsHalvesOrPassesNonDetects() throws Exception {
        // The 14 regular samples end on day 264, so the censored one on day 300 sorts last and is
        // index 14 wherever it is kept.
        String qual = Batch.samples("0101", 14) + Batch.sample("0101", Batch.START.plusDays(300), "<", "4.0");

        Batch drop = new Batch(dir).run(qual, FLOWS, "-detectLimitOption", "0");
        assertEquals(0, drop.exit, drop.log);
        assertTrue(drop.log.contains("(detection limit) from qual file"), drop.log);
        // Option 0 drops the censored row, leaving only the 14 uncensored values.
        assertEquals(14, drop.calibConcentrations("0101").size());

        Batch half = new Batch(dir).run(qual, FLOWS, "-detectLimitOption", "1");
        // Option 1 halves the limit, so 4.0 becomes 2.000.
        assertEquals("2.000", half.calibConcentrations("0101").get(14));
        assertTrue(half.log.contains("1 day with half detection limit."), half.log);

        Batch pass = new Batch(dir).run(qual, FLOWS, "-detectLimitOption", "2");
        assertEquals("<4.000", pass.calibConcentrations("0101").get(14));
        // Option 2 keeps the remark, so LOADEST counts that row as censored and only the other 14
        // rows as uncensored.
        assertTrue(Files.readString(pass.site("0101", "alk.out")).contains("Uncensored Observations    : 14"));
    }

    @Test
    void sigmaDropsOutliersIncludingTheEarliestSample() throws Exception {
        // The 100 on January 3 is the first row and lies far above the twelve 1.0 values. Dropping
        // it shows that the sigma check covers the earliest sample too.
        StringBuilder qual = new StringBuilder(Batch.sample("0101", Batch.START.plusDays(2), "", "100"));
        for (int i = 0; i < 12; i++) {
            qual.append(Batch.sample("0101", Batch.START.plusDays(10 + 20 * i), "", "1.0"));
        }

        Batch b = new Batch(dir).run(qual.toString(), FLOWS, "-sigma", "3");
        assertEquals(0, b.exit, b.log);
        assertTrue(b.log.contains("Dropped concentration value which failed 3.0 sigma test : 20010103"), b.log);
        List<String> conc = b.calibConcentrations("0101");
        assertEquals(12, conc.size());
        assertFalse(conc.contains("100.000"));
    }

    @Test
    void multiplierAppliesOnceToHalvedAndAveragedValues() throws Exception {
        // Twelve samples are moved to 00910 on days 4 to 224. They are followed by a censored
        // sample and two samples on the same day in November, which sort after them.
        String qual = Batch.samples("0101", 12).replace("\t00400\t", "\t00910\t")
                + "USGS\t0101\t2001-11-01\t09:00\t00910\t<\t10\n"
                + "USGS\t0101\t2001-11-20\t09:00\t00910\t\t25\n"
                + "USGS\t0101\t2001-11-20\t14:30\t00910\t\t35\n";

        // No -detectLimitOption is given, yet the censored value is halved, as index 12 shows.
        Batch b = new Batch(dir).run(qual, FLOWS, "-elemNum", "00910x0.40");
        assertEquals(0, b.exit, b.log);
        List<String> conc = b.calibConcentrations("0101");
        assertEquals("4.000", conc.get(0)); // 10 x 0.4
        // The multiplier is applied once to the halved value: 10 x 0.4 / 2 = 2. Applying it a
        // second time would give 0.800.
        assertEquals("2.000", conc.get(12)); // <10 halved
        assertEquals("12.000", conc.get(13)); // (25 + 35) / 2 x 0.4, one row for the day
        assertEquals(14, conc.size());
        assertTrue(b.log.contains("1 day with averaged values."), b.log);
        assertTrue(Files.exists(b.output("0101_elem_model.txt")));
    }

    @Test
    void readsTheMultiParameterQualityLayout() throws Exception {
        // the last remark column is empty, so split drops it from every row
        StringBuilder qual = new StringBuilder(
                "agency_cd\tsite_no\tsample_dt\tsample_tm\tr00400\tp00400\tp00061\tr00061\n");
        qual.append("5s\t15s\t10d\t5d\t1s\t12s\t12s\t1s\n");
        for (int i = 0; i < 13; i++) {
            // Each row has remark, value, p00061 and r00061 columns. Only row 3 is censored, and
            // only row 0 has a p00061 value, which calib.inp then shows as that day's flow.
            qual.append("USGS\t0101\t" + Batch.START.plusDays(4 + 20 * i) + "\t11:15\t" + (i == 3 ? "<" : "")
                    + "\t" + (20 + i) + "\t" + (i == 0 ? "777" : "") + "\t\n");
        }
        Path q = new Batch(dir).write("multi.txt", qual.toString());
        Path f = new Batch(dir).write("flow.txt", Batch.FLOW_HEADER + FLOWS);

        // The file is passed as it is, so no QUAL_HEADER is put in front of it.
        Batch b = new Batch(dir).run(line -> { }, "-qual", q.toString(), "-flow", f.toString(), "-dir", dir.toString());
        assertEquals(0, b.exit, b.log);
        List<String> rows = Batch.rows(b.site("0101", "calib.inp"));
        assertEquals(13, rows.size());
        // Row 0 takes 777 from the quality file rather than the daily flow. The other 12 rows take
        // their flows from the flow file, as the log line checked below counts.
        assertTrue(rows.get(0).startsWith("20010105    1115      777.00    20.000"), rows.get(0));
        // Row 3 is "<" with 23, which is halved to 11.500.
        assertEquals("11.500", b.calibConcentrations("0101").get(3));
        assertTrue(b.log.contains("12 days used flow data from flow (not qual) input."), b.log);
    }

    @Test
    void flowGapsAreFilledUpToTheInterpolationGap() throws Exception {
        StringBuilder flow = new StringBuilder();
        for (int d = 0; d < 365; d++) {
            // Days 21 and 22 (January 22 and 23) form a 2-day gap, days 100 to 109 form a 10-day
            // gap, and day 363 (December 30) is a 1-day gap. Day 23 has a flow of 400 and every
            // other day has 100.
            boolean missing = d == 21 || d == 22 || (d >= 100 && d < 110) || d == 363;
            if (!missing) {
                flow.append(Batch.flowRow("0101", Batch.START.plusDays(d), d == 20 ? "100" : d == 23 ? "400" : "100"));
            }
        }
        // The sample on day 364 stretches the estimation period to December 31, so the December 30
        // gap lies inside it.
        String qual = Batch.samples("0101", 13) + Batch.sample("0101", Batch.START.plusDays(364), "", "12");

        Batch b = new Batch(dir).run(qual, flow.toString(), "-flowInterpGap", "7");
        assertEquals(0, b.exit, b.log);
        List<String> est = Batch.rows(b.site("0101", "est.inp"));
        // Linear fill between 100 on January 21 and 400 on January 24 gives 200 and 300, each
        // marked I.
        assertTrue(est.contains("20010122    1200  200.  I"), String.join("\n", est));
        assertTrue(est.contains("20010123    1200  300.  I"));
        assertFalse(est.stream().anyMatch(r -> r.startsWith("20010415")), "a gap of 10 days is left out");
        assertTrue(est.contains("20011230    1200  100.  I"), "the day before the last is filled from both sides");
        assertTrue(b.log.contains("10 days skipped (had no USGS data, and gap > flowInterpGap)."), b.log);
    }

    @Test
    void gapYearsAreSkippedAndALoneClumpBeforeAGapIsDropped() throws Exception {
        // One sample in February 2001, then 13 samples every 25 days from January 10, 2004. This
        // leaves 2002 and 2003 without calibration points.
        StringBuilder qual = new StringBuilder(Batch.sample("0101", Batch.START.plusDays(40), "", "12"));
        for (int i = 0; i < 13; i++) {
            qual.append(Batch.sample("0101", java.time.LocalDate.of(2004, 1, 10).plusDays(25 * i), "", "" + (9 + i % 4)));
        }
        // 1461 days cover 2001 to 2004, since 2004 is a leap year.
        String flows = Batch.flows("0101", 4 * 365 + 1);

        Batch gaps = new Batch(dir).run(qual.toString(), flows, "-gapYearPercent", "20", "-fullYear", "1");
        assertEquals(0, gaps.exit, gaps.log);
        assertTrue(gaps.log.contains("Skipped gap years 2002 - 2003 for lack of calibration points (max gap=1)"), gaps.log);
        List<String> est = Batch.rows(gaps.site("0101", "est.inp"));
        // Index 0 is the count line. With -fullYear 1 the estimates start on January 1, although
        // the first sample is on February 10.
        assertTrue(est.get(1).startsWith("20010101 "), est.get(1));
        assertTrue(est.get(est.size() - 1).startsWith("20041231 "));
        assertFalse(est.stream().anyMatch(r -> r.startsWith("2002") || r.startsWith("2003")));
        // Only 2001 and 2004 remain, which is 365 + 366 days.
        assertEquals(365 + 366, est.size() - 1);

        // Without -fullYear, the single 2001 point is fewer than preGapMin, so it is dropped and
        // the estimates begin at the first 2004 sample.
        Batch clump = new Batch(dir).run(qual.toString(), flows, "-gapYearPercent", "20", "-preGapMin", "2");
        assertEquals(0, clump.exit, clump.log);
        assertTrue(clump.log.contains("Omitting 1 calibration points due to preGapMin=2"), clump.log);
        assertEquals(13, clump.calibConcentrations("0101").size());
        assertTrue(Batch.rows(clump.site("0101", "est.inp")).get(1).startsWith("20040110 "));
    }

    @Test
    void modelNumberIsPassedOnAndAnUnsupportedOneEndsTheRun() throws Exception {
        Batch given = new Batch(dir).run(Batch.samples("0101", 14), FLOWS, "-model", "3");
        assertEquals(0, given.exit, given.log);
        // Row 1 is the site's row after the column line, and its second field is the model number
        // that was given.
        assertTrue(Batch.rows(given.output("allsite_alk_model.txt")).get(1).startsWith("0101\t3\t14\t14\t"));

        Batch unsupported = new Batch(dir).run(Batch.samples("0101", 14), FLOWS, "-model", "11");
        // An unsupported model number ends the run with exit 1, and the log shows the step that
        // opens the LOADEST output.
        assertEquals(1, unsupported.exit, unsupported.log);
        assertTrue(unsupported.log.contains("Opening LOADEST output"), unsupported.log);
    }

    @Test
    void killFlagStopsTheRun() throws Exception {
        String qual = Batch.samples("0101", 14) + Batch.samples("0202", 14);
        String flow = FLOWS + Batch.flows("0202", 365);
        Batch b = new Batch(dir);
        Path q = b.write("qual.txt", Batch.QUAL_HEADER + qual);
        Path f = b.write("flow.txt", Batch.FLOW_HEADER + flow);

        // The callback runs while the child is still working. It relies on runDir having been read
        // from an earlier line of output.
        b.run(line -> {
            if (line.startsWith("Processing site : ")) {
                try {
                    // createFile fails if the file already exists, so a second site line would
                    // throw here and end the run call.
                    Files.createFile(b.runDir.resolve("loadest/" + LoadestSetup.killFilePath));
                } catch (java.io.IOException e) {
                    // Consumer cannot throw a checked exception, so the IOException is wrapped.
                    throw new IllegalStateException(e);
                }
            }
        }, "-qual", q.toString(), "-flow", f.toString(), "-dir", dir.toString());

        // A killed run still exits with 0.
        assertEquals(0, b.exit, b.log);
        assertTrue(b.log.contains("Run killed"), b.log);
        assertFalse(b.log.contains("Processing site : 0202"), b.log);
        assertFalse(Files.exists(b.output("0202_alk_flux.txt")));
    }
}
