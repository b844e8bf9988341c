/*
 * Runs the batch program's jobs end to end, each as a child process on small inputs built through
 * Batch. A test runs the program once or twice and then checks the exit code, the log text and the
 * files under the run directory's inputs, loadest and outputs folders. Where a test passes -dir,
 * the run directory must sit directly inside that folder. Some tests feed several sites in one run
 * and check that a bad site is skipped while the others still produce output.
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

/** The batch program's jobs, each run as a child process on small data of the test's own. */
class BatchRunIT {

    @TempDir
    Path dir;

    @Test
    void runsOneSiteIntoItsRunDirectory() throws Exception {
        Batch b = new Batch(dir).run(Batch.samples("0101", 14), Batch.flows("0101", 365));

        assertEquals(0, b.exit, b.log);
        assertTrue(b.log.contains("Processing site : 0101"), b.log);
        assertTrue(b.log.contains("Run completed"), b.log);
        // The parent is compared with dir's real path, links resolved, rather than with dir as
        // given.
        assertEquals(dir.toRealPath(), b.runDir.getParent());
        // The run keeps both inputs under their own names in its inputs folder.
        assertTrue(Files.exists(b.runDir.resolve("inputs/qual.txt")));
        assertTrue(Files.exists(b.runDir.resolve("inputs/flow.txt")));
        for (String f : List.of("control.inp", "header.inp", "calib.inp", "est.inp", "alk.out", "alk.ind")) {
            assertTrue(Files.exists(b.site("0101", f)), f);
        }
        assertEquals(14, Batch.rows(b.site("0101", "calib.inp")).size());
        // est.inp: a count line, then one day from the first sample (Jan 5) to the last (Sep 22)
        int days = Batch.rows(b.site("0101", "est.inp")).size() - 1;
        // January 5 is day 4 and September 22 is day 264, so 264 - 4 + 1 = 261 days.
        assertEquals(261, days);

        for (String f : List.of("alk_runlog.txt", "0101_alk_calib.txt", "0101_alk_amflux.txt",
                "allsite_alk_calib.txt", "allsite_alk_monthflux.txt", "allsite_alk_model.txt")) {
            assertTrue(Files.exists(b.output(f)), f);
        }
        List<String> flux = Batch.rows(b.output("0101_alk_flux.txt"));
        assertEquals(days + 1, flux.size()); // column line and one row a day
        // Dates in the flux table are written as month/day/year.
        assertTrue(flux.get(1).startsWith("0101\t01/05/2001\t"), flux.get(1));
        assertEquals(2, Batch.rows(b.output("allsite_alk_annualflux.txt")).size()); // columns, 2001
        List<String> model = Batch.rows(b.output("allsite_alk_model.txt"));
        assertTrue(model.get(1).startsWith("0101\t"), model.get(1));
        // The per-site model file names the estimation period, running from the first sample date
        // to the last.
        assertTrue(Files.readString(b.output("0101_alk_model.txt")).contains("Load Estimates for 20010105-20010922"));
    }

    @Test
    void helpPrintsUsageAndExitsZero() throws Exception {
        // Help needs no other argument.
        Batch b = new Batch(dir).run(line -> { }, "-h");

        assertEquals(0, b.exit);
        assertTrue(b.log.contains("-qual filename"), b.log);
        assertTrue(b.log.contains("-splitSite"), b.log);
    }

    @Test
    void missingOrUnreadableInputEndsWithExitOne() throws Exception {
        Path qual = new Batch(dir).write("q.txt", Batch.QUAL_HEADER + Batch.samples("0101", 14));

        // Without -flow the run stops at the argument checks with exit 1.
        Batch b = new Batch(dir).run(line -> { }, "-qual", qual.toString(), "-dir", dir.toString());
        assertEquals(1, b.exit);
        assertTrue(b.log.contains("both -qual <filename> and -flow <filename> are mandatory"), b.log);

        // A -flow file that does not exist gives exit 1 and puts its name in the log.
        b = new Batch(dir).run(line -> { }, "-qual", qual.toString(), "-flow", dir.resolve("nothing").toString());
        assertEquals(1, b.exit);
        assertTrue(b.log.contains("nothing"), b.log);

        // An option value that isn't understood is rejected with exit 1.
        b = new Batch(dir).run(line -> { }, "-qual", qual.toString(), "-flow", qual.toString(), "-fullYear", "yes");
        assertEquals(1, b.exit);
        assertTrue(b.log.contains("-fullYear yes\" not understood"), b.log);
        try (var files = Files.list(dir)) {
            assertEquals(1, files.count()); // no run directory was made
        }
    }

    @Test
    void siteWithTooFewPointsIsSkipped() throws Exception {
        // 0303's flows lie between its two samples, so no sample falls in the overlap
        Batch b = new Batch(dir).run(Batch.samples("0101", 8) + Batch.samples("0202", 14)
                + Batch.sample("0303", Batch.START.minusDays(10), "", "12")
                + Batch.sample("0303", Batch.START.plusDays(400), "", "12"),
                Batch.flows("0101", 365) + Batch.flows("0202", 365) + Batch.flows("0303", 365));

        assertEquals(0, b.exit, b.log);
        // Site 0101 has 8 samples, fewer than the 12 required, so no loadest/0101 folder is made.
        assertTrue(b.log.contains("LOADEST requires 12 calibration points, have 8."), b.log);
        assertFalse(Files.exists(b.runDir.resolve("loadest/0101")));
        assertTrue(Files.exists(b.site("0202", "alk.ind")));
        // 0303's samples, on December 22, 2000 and February 5, 2002, both lie outside its 2001
        // flows.
        assertTrue(b.log.contains("There is no quality data in the date overlap - cannot proceed with site 0303."),
                b.log);
        // Skipped sites don't end the run.
        assertTrue(b.log.contains("Run completed"), b.log);
        // Only 0202 reaches the model summary, as one row after the column line.
        assertEquals(1, Batch.rows(b.output("allsite_alk_model.txt")).size() - 1);
    }

    @Test
    void runDirectoryIsMadeWithItsMissingParents() throws Exception {
        Path qual = new Batch(dir).write("q.txt", Batch.QUAL_HEADER + Batch.samples("0101", 14));
        Path flow = new Batch(dir).write("f.txt", Batch.FLOW_HEADER + Batch.flows("0101", 365));

        // dir/new/runs does not exist before the run, so the missing parents have to be created.
        Batch b = new Batch(dir).run(line -> { }, "-qual", qual.toString(), "-flow", flow.toString(),
                "-dir", dir.resolve("new/runs").toString());

        assertEquals(0, b.exit, b.log);
        assertEquals(dir.resolve("new/runs").toRealPath(), b.runDir.getParent());
        assertTrue(Files.exists(b.output("0101_alk_flux.txt")));
    }

    @Test
    void calibrationTableWritesLargeConcentrationsWithoutGrouping() throws Exception {
        Batch b = new Batch(dir).run(
                Batch.samples("0101", 13) + Batch.sample("0101", Batch.START.plusDays(300), "", "1250.5"),
                Batch.flows("0101", 365));

        assertEquals(0, b.exit, b.log);
        List<String> calib = Batch.rows(b.output("0101_alk_calib.txt"));
        // Day 300 is October 28, and the sample time 10:00 is written as 1000.
        assertTrue(calib.get(calib.size() - 1).startsWith("0101\t10/28/2001\t1000\t"), calib.toString());
        // The fifth field keeps 1250.5 as given, with no thousands separator.
        assertEquals("1250.5", calib.get(calib.size() - 1).split("\t")[4]);
    }

    @Test
    void splitSiteRunsEachSiteOrMergesThem() throws Exception {
        String qual = Batch.samples("0101", 14) + Batch.samples("0202", 13);
        String flow = Batch.flows("0101", 365) + Batch.flows("0202", 365);

        // With -splitSite 1, each site gets its own calib.inp, flux file and summary row, holding
        // 14 and 13 samples.
        Batch split = new Batch(dir).run(qual, flow, "-splitSite", "1");
        assertEquals(0, split.exit, split.log);
        assertEquals(14, Batch.rows(split.site("0101", "calib.inp")).size());
        assertEquals(13, Batch.rows(split.site("0202", "calib.inp")).size());
        assertTrue(Files.exists(split.output("0202_alk_flux.txt")));
        List<String> summary = Batch.rows(split.output("allsite_alk_model.txt"));
        assertEquals(3, summary.size());
        assertTrue(summary.get(2).startsWith("0202\t"), summary.get(2));

        // With -splitSite 0, the sites are run as one: there is no per-site folder, one summary
        // row names both sites, and the flux file has no site prefix.
        Batch merged = new Batch(dir).run(qual, flow, "-splitSite", "0");
        assertEquals(0, merged.exit, merged.log);
        assertFalse(Files.exists(merged.runDir.resolve("loadest/0101")));
        summary = Batch.rows(merged.output("allsite_alk_model.txt"));
        assertEquals(2, summary.size());
        assertTrue(summary.get(1).startsWith("0101, 0202\t"), summary.get(1));
        assertTrue(Files.exists(merged.output("alk_flux.txt")));
    }
}
