/*
 * Condenses one site's model output text into a readable model report and appends one
 * tab-separated row to a model summary file shared by all sites. The constructor reads the single
 * forward-only stream in a fixed order: observation stats, the echoed model with its AMLE
 * coefficients, R-squared and standard deviations, the model number, then the load estimates. The
 * order matters because each step uses skimAhead to consume text up to its marker, and a marker
 * already passed cannot be found again. Values gathered along the way fill sumEntries, which is
 * written as the summary row before the load estimate section.
 */
package loadrunner.loadestrunner;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;


public class LoadestModelReport {
	private LoadestRunner driver;
	private LoadestSetup loadestSetup;
	private BufferedReader leOutFile;
	private PrintWriter lrModelFile;
	private PrintWriter lrModelSumFile;

	/**
	 * Static: only the first report writes the summary file's preamble and column header, and
	 * nothing here sets it back to true.
	 */
	public static boolean firstTime = true;
	public static final String modelSumHeader =
		"Site" + LoadestFluxes.tab + "Model" + LoadestFluxes.tab + "#Observations" + LoadestFluxes.tab + "#Uncensored" + LoadestFluxes.tab
			+ "Center D.Time" + LoadestFluxes.tab + "Center Ln(Q)" + LoadestFluxes.tab + "Year Begin" + LoadestFluxes.tab + "Year End"
			+ LoadestFluxes.tab + "R-squared"
			+ LoadestFluxes.tab + "a0 value" + LoadestFluxes.tab + "a0 stddev"
			+ LoadestFluxes.tab + "a1 value" + LoadestFluxes.tab + "a1 stddev"
			+ LoadestFluxes.tab + "a2 value" + LoadestFluxes.tab + "a2 stddev"
			+ LoadestFluxes.tab + "a3 value" + LoadestFluxes.tab + "a3 stddev"
			+ LoadestFluxes.tab + "a4 value" + LoadestFluxes.tab + "a4 stddev"
			+ LoadestFluxes.tab + "a5 value" + LoadestFluxes.tab + "a5 stddev"
			+ LoadestFluxes.tab + "a6 value" + LoadestFluxes.tab + "a6 stddev";
	/**
	 * 23 slots: site, model and seven statistics, then value and standard deviation pairs for a0
	 * through a6 starting at index 9, matching the columns of modelSumHeader.
	 */
	private static final int numSumEntries = 23;
	private String[] sumEntries;
	private static final int LMR_SITE = 0;
	private static final int LMR_MODEL = 1;
	private static final int LMR_NUMOBS = 2;
	private static final int LMR_NUMUNCENSORED = 3;
	private static final int LMR_CDTIME = 4;
	private static final int LMR_CLNQ = 5;
	private static final int LMR_YEARBEGIN = 6;
	private static final int LMR_YEAREND = 7;
	private static final int LMR_RSQUARED = 8;
	private static final int LMR_A0VALUE = 9;
	private static final int LMR_A0STDDEV = 10;






	public LoadestModelReport(LoadestRunner driver, LoadestSetup loadestSetup,
			BufferedReader leOutFile, PrintWriter lrModelFile, PrintWriter lrModelSumFile) {

		this.driver = driver;
		this.loadestSetup = loadestSetup;

		this.leOutFile = leOutFile; 
		this.lrModelFile = lrModelFile;
		this.lrModelSumFile = lrModelSumFile;
		initSumEntries();

		writeHeader();



	 	findFirstStats();
		writeSuperSection("Model and Data Issues");

		echoModel();
		// R-squared, the standard deviations and the later model marker all follow the text
		// echoModel stops at, so these two calls must come after it.
		findSecondStats();
		findThirdStats();

		// Written after every field has been gathered; a field never found stays null and prints
		// as an empty column.
		writeSumLine();
		writeDataIssues();
		findLoadEstimates();
		echoLoadEstimates();

		lrModelFile.flush();
		lrModelFile.close();
	}

	/**
	 * Returns the trimmed text after the first colon; with no colon, indexOf gives -1 and the
	 * whole trimmed line is returned.
	 */
	private String extractStat(String line) {
		int index = line.indexOf(":");
		return line.substring(index+1).trim();
	}

	private void findFirstStats() {
		String line;
		String parseTo = "Number of Observations";
		String[] years;
		String years2;

		try { line = LoadestFluxes.skimAhead(leOutFile, parseTo); 
			if (line == null) { return; }

			// Fills slots 2 to 5 from four consecutive lines starting at the matched one; the last
			// readLine leaves line at the fifth line, which holds the year range.
			for (int i=LMR_NUMOBS; i<LMR_YEARBEGIN; i++) {
				sumEntries[i] = extractStat(line);
				line = leOutFile.readLine();
			}

			years2 = extractStat(line);
			// For example a value of 1990-2000 gives begin 1990 and end 2000; without a dash only
			// the begin year is set.
			years = years2.split("-");
			sumEntries[LMR_YEARBEGIN] = years[0]; 
			if (years.length > 1) { sumEntries[LMR_YEAREND] = years[1]; }
		} catch (Exception except) {
			LoadestRunner.logPrintln("findFirstStats error finding stats : " + except);
		}
		return;
	}

	private void findSecondStats() {
		String parseTo = "R-Squared";
		String parseA0 = "a0";
		String line, token;
		StringTokenizer stok;
		int index;

		try { line = LoadestFluxes.skimAhead(leOutFile, parseTo); 
			if (line == null) { return; }

			sumEntries[LMR_RSQUARED] = extractStat(line);

			// In each row from the a0 line on, the second token goes to slots 10, 12, 14 and so
			// on, and a blank line ends the table. Example: rows "a0 0.05" and "a1 0.02" set slot
			// 10 to 0.05 and slot 12 to 0.02.
			line = LoadestFluxes.skimAhead(leOutFile, parseA0);

			stok = new StringTokenizer(line);
			index = LMR_A0STDDEV;
			// nextToken throws rather than returning null, so the loop ends only at a blank line
			// or through the catch, for instance at end of stream where readLine returns null.
			while((token = stok.nextToken()) != null) {
				sumEntries[index] = stok.nextToken();
				index++;
				index++;
				line = leOutFile.readLine();
				if (line.trim().length() == 0) {
					return;
				}
				stok = new StringTokenizer(line);
			}
		} catch (Exception except) {
			LoadestRunner.logPrintln("findSecondStats error finding stats : " + except);
		}
	}

	private void findThirdStats() {
		String line;
		String parseTo = "Constituent Output File Part Ib";
		String parseModel = "Model #";
		String[] splat;
		int index;

		try { line = LoadestFluxes.skimAhead(leOutFile, parseTo); 
			if (line == null) { return; }

			// The model number is the first space-separated word after '#', so "Model # 9
			// selected" gives 9.
			line = LoadestFluxes.skimAhead(leOutFile, parseModel);
			index = line.indexOf("#");
			splat = line.substring(index+1).trim().split(" ");
			if (splat.length > 0) {
				sumEntries[LMR_MODEL] = splat[0];
			}
		} catch (Exception except) {
			LoadestRunner.logPrintln("findSecondStats error finding stats : " + except);
		}
	}


	/**
	 * Each field is followed by a tab, so the row ends with a trailing tab; the writer is flushed
	 * but left open because later sites append to it.
	 */
	private void writeSumLine() { 
		for (int i=0; i<sumEntries.length; i++) {
			if (sumEntries[i] == null) {
				lrModelSumFile.print("\t");
			} else {
				lrModelSumFile.print(sumEntries[i] + "\t");
			}
		}
		lrModelSumFile.println("");
		lrModelSumFile.flush();
	}

	/**
	 * Copies the first "Model #" line and the lines after it, up to but not including the line
	 * containing endln, with (Q) renamed in each copied line after the first.
	 */
	private void echoModel() {
		String firstPart = "Model #";
		String endln = "AMLE Regression Statistics";

		String line;
		StringBuffer restate;
		int index;

		line = LoadestFluxes.skimAhead(leOutFile, firstPart);
		if (line == null) { return; }

		lrModelFile.println(line);
		try {
			String token;
			StringTokenizer stok;
			while ((line = leOutFile.readLine()) != null) {
				if (line.indexOf(endln) >= 0) { return; }

				// Tokens other than AMLE go to the value slots 9, 11, 13 and so on, so a row "
				// AMLE 1.2 0.3" sets the a0 value to 1.2 and the a1 value to 0.3. A row with more
				// than seven values runs past the array and ends the echo through the catch.
				if (line.startsWith(" AMLE")) {
					stok = new StringTokenizer(line);
					index = LMR_A0VALUE;
					while (stok.hasMoreTokens() && (token = stok.nextToken()) != null) {
						if (!token.equals("AMLE")) {
							sumEntries[index] = token;
							index++;
							index++;
						}
					}
				}
				restate = new StringBuffer(line);
				replaceQ(restate);
				lrModelFile.println(restate);
			}
		} catch (Exception e) {
			LoadestRunner.logPrintln("echoModel error echoing model, the report is incomplete : " + e);
		}
	}

	/**
	 * Rescans from the start after each replacement; this ends because the replacement text
	 * contains no (Q). The 3 is the length of "(Q)".
	 */
	private void replaceQ(StringBuffer buf) {
		String Qparens = "(Q)";
		String replacement = "(streamflow)";

		int index;

		while ((index = buf.toString().indexOf(Qparens)) >= 0) {
			buf.replace(index, index+3, replacement);
		}
	}

	private void findLoadEstimates() {
		String line;
		int unitPosn;
		String units;
		ArrayList flowEntries;
		FlowEntry end;
		FlowEntry begin;

		line = LoadestFluxes.skimAhead(leOutFile, "Load Estimates [");
		if (line == null) { return; }

		// units keeps everything from '[' to the end of the line, brackets included.
		unitPosn = line.indexOf('[');
		units = line.substring(unitPosn);
		// The heading's period comes from the first and last flow entries, so the list must be
		// non-empty and in date order; an empty list makes get throw out of the constructor, since
		// nothing here catches it.
		flowEntries = loadestSetup.getFlowEntries();

		begin = (FlowEntry) flowEntries.get(0);
		end = (FlowEntry) flowEntries.get(flowEntries.size() - 1);
		writeSuperSection( "Load Estimates for " + FlowEntry.dateOutFmt.format(begin.date) + "-" + FlowEntry.dateOutFmt.format(end.date) + " " + units);
		return;
	}
	
	private void echoLoadEstimates() {
		String endln = "Summary Statistics - Estimated Concentrations";


		String line;
		int count = 0;


		try {
			while ((line = leOutFile.readLine()) != null) {
				// The three lines right after the load-estimates marker are skipped without being
				// copied or checked against endln.
				if (count < 3) { 
					count++;
					continue;
				}
				if (line.indexOf(endln) >= 0) { return; }

				lrModelFile.println(line);
			}
		} catch (Exception e) {
			LoadestRunner.logPrintln("echoLoadEstimates error copying load estimates, the report is incomplete : "
				+ e);
		}
	}



	private void initSumEntries() {
		sumEntries = new String[numSumEntries];
		// Only the site slot is known up front; the rest are filled while reading the stream.
		sumEntries[LMR_SITE] = loadestSetup.getSiteNum();
	}

	private void writeHeader() {
		String line;
		int i;
		String[] elemNums;

		line = LoadestRunner.APP_NAME + " " + LoadestRunner.APP_VERSION + ", " + driver.getRunDate() + " (LOADEST results)";
		lrModelFile.println(line);
		lrModelFile.println("");

		if (firstTime) {
			lrModelSumFile.println("# " +line);
			lrModelSumFile.println("#");
			lrModelSumFile.println("# Model Summary Sheet");
			lrModelSumFile.println("#");
		}

		if (driver.isRealSiteName()) {
			lrModelFile.print("Site          ");
		} else {
			lrModelFile.print("Run           ");
		}

		lrModelFile.print(driver.getSiteName() + " (USGS site ");
		lrModelFile.println(loadestSetup.getSiteNum() + ")");


		if (firstTime) {
			lrModelSumFile.println("# Run           " + driver.getSiteName());
		}

		line = "Constituent   " + driver.getElem() + " (USGS ";
		elemNums = driver.getElemNums();
		// Element numbers are joined with ", ", with no separator after the last one.
		for (i=0; i<elemNums.length;i++) {
			line =line + elemNums[i];
			if (i<elemNums.length-1) line = line + ", ";
		}
		line = line + ")";
		lrModelFile.println(line);

		lrModelFile.println("");

		if (firstTime) {
			lrModelSumFile.println("# " +line);
			lrModelSumFile.println("# ");
			lrModelSumFile.println(modelSumHeader);
		}
		firstTime = false;
	}

	private void writeSuperSection(String s) {
		int i;
		int width = 70;

		StringBuffer line = new StringBuffer();
		for (i=0; i<width; i++) {
			line.append('-');
		}
		lrModelFile.println(line);

		// Centers the title: "Model and Data Issues" has 21 characters, so (70 - 21) / 2 = 24
		// leading spaces; a title longer than 70 gives a negative count and no padding.
		int blanks = (width - s.length())/2;
		for (i=0; i<blanks; i++) 
			lrModelFile.print(' ');
		lrModelFile.println(s);

		lrModelFile.println(line);
		lrModelFile.println("");
	}

	/**
	 * Underlines the title with as many dashes as it has characters.
	 */
	private void writeSection(String s) {
		int i;
		lrModelFile.println(s);

		for (i=0; i<s.length(); i++) {
			lrModelFile.print('-');
		}
		lrModelFile.println("");
	}

	private void writeDataIssues( ) {
		writeSection("Data Issues");

		LoadestSetup.writeCalibDataIssues(lrModelFile);
		LoadestSetup.writeEstDataIssues(lrModelFile);

		lrModelFile.println("");
	}



}
