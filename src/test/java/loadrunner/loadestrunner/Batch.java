/*
 * Builds small USGS-style quality and flow files for the integration tests, starts the batch
 * program as a child process on them and reads back what it writes. A test calls run, which fills
 * exit, log and runDir from the finished process. Only after that do site, output and
 * calibConcentrations have a run directory to read from. The static generators turn a day count or
 * a sample count into tab-separated rows that go under QUAL_HEADER or FLOW_HEADER.
 */
package loadrunner.loadestrunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs the batch program the way the window does, as "java -mx500M -cp loadrunner.jar ..." from
 * the project root, on small USGS files written into a folder of the test's own.
 */
final class Batch {

    /**
     * A comment row, the column names and a column-format row. Generated rows follow directly, so
     * run writes this header in front of them.
     */
    static final String FLOW_HEADER = "# test flows\nagency_cd\tsite_no\tdatetime\t01_00060_00003\t01_00060_00003_cd\n"
            + "5s\t15s\t20d\t14n\t10s\n";
    static final String QUAL_HEADER = "# test samples\nagency_cd\tsite_no\tsample_dt\tsample_tm\tparm_cd\tremark_cd\tresult_va\n"
            + "5s\t15s\t10d\t5d\t5s\t1s\t12s\n";
    /**
     * Day 0 of every generated series. 2001 is not a leap year, so day 264 is September 22 and day
     * 364 is December 31.
     */
    static final LocalDate START = LocalDate.of(2001, 1, 1);

    final Path dir;
    int exit;
    String log = "";
    /**
     * Null until the child prints its "Run directory : " line. Before that, site and output throw
     * NullPointerException.
     */
    Path runDir;

    Batch(Path dir) {
        this.dir = dir;
    }

    /** one daily-flow row per day from START, each flow different */
    static String flows(String site, int days) {
        StringBuilder b = new StringBuilder();
        for (int d = 0; d < days; d++) {
            // For d = 11q + r the flow is 100 + 38r + 11q, which never repeats within a year: d =
            // 0 gives 100, d = 1 gives 138 and d = 11 gives 111.
            b.append(flowRow(site, START.plusDays(d), "" + (100 + 37 * (d % 11) + d)));
        }
        return b.toString();
    }

    static String flowRow(String site, LocalDate day, String flow) {
        return "USGS\t" + site + "\t" + day + "\t" + flow + "\tA\n";
    }

    /** n samples of 00400, every 20 days from January 5th, concentrations 10 to 14 */
    static String samples(String site, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Sample i lands on day 4 + 20i with value 10 + i % 5, so i = 5 gives April 15 with
            // 10.
            b.append(sample(site, START.plusDays(4 + 20 * i), "", "" + (10 + i % 5)));
        }
        return b.toString();
    }

    static String sample(String site, LocalDate day, String remark, String value) {
        return "USGS\t" + site + "\t" + day + "\t10:00\t00400\t" + remark + "\t" + value + "\n";
    }

    Path write(String name, String text) throws IOException {
        // Files.writeString replaces a file of the same name, so runs that share a folder
        // overwrite each other's qual.txt and flow.txt.
        return Files.writeString(dir.resolve(name), text);
    }

    /** writes qual and flow files and runs on them into this folder */
    Batch run(String qual, String flow, String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of("-qual", write("qual.txt", QUAL_HEADER + qual).toString(),
                "-flow", write("flow.txt", FLOW_HEADER + flow).toString(), "-dir", dir.toString()));
        args.addAll(List.of(options));
        return run(line -> { }, args.toArray(new String[0]));
    }

    Batch run(Consumer<String> onLine, String... args) throws Exception {
        // Started from the test's working directory, so loadrunner.jar must be found there.
        List<String> command = new ArrayList<>(List.of("java", "-mx500M", "-cp", "loadrunner.jar",
                "loadrunner.loadestrunner.LoadestRunner"));
        command.addAll(List.of(args));
        // Error output is merged into the one stream read below. The log therefore holds both, and
        // the child cannot stall on an unread error pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder all = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                all.append(line).append('\n');
                // runDir is set before onLine sees the line, so a callback reacting to this line
                // or any later one can already use it. A second such line would replace it.
                if (line.startsWith("Run directory : ")) {
                    runDir = Path.of(line.substring("Run directory : ".length()));
                }
                onLine.accept(line);
            }
        }
        // Reading ends only when the child closes its output, and the wait after that is bounded
        // at 120 seconds.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        exit = p.exitValue();
        log = all.toString();
        return this;
    }

    Path site(String site, String file) {
        return runDir.resolve("loadest").resolve(site).resolve(file);
    }

    Path output(String file) {
        return runDir.resolve("outputs").resolve(file);
    }

    /** the lines of a file that are neither comments nor blank */
    static List<String> rows(Path file) throws IOException {
        List<String> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            // Only a '#' in the first column marks a comment, so text after a '#' later in a row
            // stays in that row.
            if (!line.startsWith("#") && !line.isBlank()) {
                rows.add(line);
            }
        }
        return rows;
    }

    /** the concentration column of a site's calib.inp */
    List<String> calibConcentrations(String site) throws IOException {
        List<String> conc = new ArrayList<>();
        for (String row : rows(site(site, "calib.inp"))) {
            // Text after '#' is cut, and then the fourth whitespace-separated field is kept as
            // written. For example, "20010105    1115      777.00    20.000" gives "20.000". A row
            // with fewer than four fields throws.
            conc.add(row.split("#")[0].trim().split("\\s+")[3]);
        }
        return conc;
    }
}
