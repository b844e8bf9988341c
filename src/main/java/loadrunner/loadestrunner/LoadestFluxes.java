/*
 * Turns one site's daily load table, read from a text stream, into tab-separated daily rows plus
 * annual and monthly average rows. These go to per-site files and to summary files shared by all
 * sites. The constructor runs in a fixed order: writeHeaders, then readWriteDays, which tags each
 * day with a caveat from the matching flow entry and groups days into month and year buckets, then
 * avgWriteAM, which averages and prints those buckets. The static firstSite flag puts the
 * summary-file preamble and column headers only at the top; later sites add just a divider and
 * their own site comment.
 */
package loadrunner.loadestrunner;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;


public class LoadestFluxes {
	public static final String hash = "# ";
	public static final String tab = "\t";
	public static final String divider = hash + "------------------------------------------------------------";
	/**
	 * Nine tab-separated columns; the annual and monthly sections share this layout, and dayHeader
	 * adds a tenth Caveat column for daily rows.
	 */
	public static final String yearHeader =
		"Site" + tab + "Date" + tab + "Flow" + tab + "AMLE Load" + tab
			+ "MLE Load" + tab + "LAD Load" + tab
			+ "AMLE Conc" + tab + "MLE Conc" + tab + "LAD Conc";
	public static final String monthHeader = yearHeader;

	public static final String dayHeader = 
		"Site" + tab + "Date" + tab + "Flow" + tab + "AMLE Load"
			+ tab + "MLE Load" + tab + "LAD Load"
			+ tab+ "AMLE Conc" + tab + "MLE Conc" + tab + "LAD Conc" + tab + "Caveat";
	public static final String calibCols = "Site" + tab + "Date" + tab + "Time" + tab + "Flow" + tab + "Conc" + tab + "ElemNum" + tab + "Caveat";

	private boolean ladFlag;
	private LoadestRunner driver;
	private LoadestSetup loadestSetup;
	private BufferedReader leIndFile;
	private PrintWriter lrDailyFluxFile;
	private PrintWriter lrAMFluxFile;
	private PrintWriter lrDailySumFile;
	private PrintWriter lrAnnualSumFile;
	private PrintWriter lrMonthSumFile;

	/**
	 * Shared by every instance: true until the first constructor finishes, and nothing in this
	 * class sets it back to true, so summary-file headers are written only once.
	 */
	public static boolean firstSite = true;

	
	/**
	 * Must be sorted by date under dateComparator, because readWriteDays falls back to
	 * Collections.binarySearch on it.
	 */
	private ArrayList flowEntry;

	/**
	 * Month and year buckets in the order they are first met; curMonth and curYear point at the
	 * bucket the latest day went into.
	 */
	private ArrayList monthList;
	private FluxEntry curMonth;
	private ArrayList yearList;
	private FluxEntry curYear;

	private DateComparator dateComparator = new DateComparator();

	public LoadestFluxes(LoadestRunner driver, LoadestSetup    loadestSetup,
	                     BufferedReader      leIndFile,      ArrayList        flowEntry,
	                     PrintWriter          lrDailyFluxFile, PrintWriter       lrAMFluxFile,
	                     PrintWriter          lrDailySumFile,  PrintWriter       lrMonthSumFile,
	                     PrintWriter          lrAnnualSumFile ) {

		this.driver = driver;
		this.leIndFile = leIndFile;
		this.flowEntry = flowEntry;
		this.lrDailyFluxFile = lrDailyFluxFile;
		this.lrAMFluxFile = lrAMFluxFile;
		this.lrDailySumFile = lrDailySumFile;
		this.lrMonthSumFile = lrMonthSumFile;
		this.lrAnnualSumFile = lrAnnualSumFile;
		this.loadestSetup = loadestSetup;

		writeHeaders();
		// Annual and monthly sections are written only when a daily table was found.
		if (readWriteDays()) {
			avgWriteAM();
		}
		// Cleared after the first site, so later sites append to the summary files without
		// repeating their headers.
		firstSite = false;
	}

    
	/**
	 * Buckets are averaged in place before any printing; annual rows go first, then the month
	 * separator and monthly rows, each into both the per-site file and the matching summary file.
	 */
	private void avgWriteAM() {
		setAverageList(yearList);
		setAverageList(monthList);

		writeList(lrAMFluxFile, yearList);
		writeList(lrAnnualSumFile, yearList);
		
		writeMonthSeparator();
		writeList(lrAMFluxFile, monthList);
		writeList(lrMonthSumFile, monthList);
		// Only the per-site annual/monthly file is closed; the three summary writers stay open for
		// the next site's rows.
		lrAMFluxFile.flush();
		lrAMFluxFile.close();

	}

	private void writeList(PrintWriter writer, ArrayList list) {
		for (int i=0; i<list.size(); i++) {
			FluxEntry fe = (FluxEntry) list.get(i);
			writer.println(fe.toString());
		}
	}

	private void setAverageList(ArrayList list) {
		for (int i=0; i<list.size(); i++) {
			FluxEntry fe = (FluxEntry) list.get(i);
			fe.setAverage();
		}
	}

	/**
	 * Returns false only when no dashed separator follows; then the annual/monthly file is closed
	 * here too. Either way the daily file is closed.
	 */
	private boolean readWriteDays( ) {
		String tableHeaderLine;
	    String line;

		String date;
		String junk;
		String flow;
		String amle;
		String mle;
		String lad;
		monthList = new ArrayList();
		yearList = new ArrayList();

		// skimAhead consumes lines up to the table header; a LAD column there means each data row
		// carries a sixth token. If no header is found the stream is at its end, so the
		// dashed-line search below also fails and false is returned.
		tableHeaderLine = skimAhead(leIndFile, "AMLE");
		if (tableHeaderLine != null) {
			ladFlag = tableHeaderLine.indexOf("LAD") >= 0;
		}


		line = skimAhead(leIndFile, "-------");
		if (line == null) { lrDailyFluxFile.close(); lrAMFluxFile.close(); return false;}

		// flowIndex walks flowEntry in step with the table rows, expecting one flow entry per day
		// in the same order; the binary search below resyncs it when a date does not match.
		int flowIndex = 0;
		try {
			while((line = leIndFile.readLine()) != null) {
				if (line.trim().length() == 0 || line.charAt(0) == '#') { continue; }

				// Tokens are read outside the inner try, so a row with too few fields throws to
				// the outer catch and ends the loop, while a failure after this point drops only
				// that one row. The second token is not used.
				StringTokenizer stok = new StringTokenizer(line);
				date = stok.nextToken();
				junk = stok.nextToken();
				flow = stok.nextToken();
				amle = stok.nextToken();
				mle = stok.nextToken();
				if (ladFlag) {
					lad = stok.nextToken();
				} else {
					// Without a LAD column -1 is stored, which the legend line describes as not
					// available.
					lad = "-1";
				}

				try {
					FluxEntry entry = 
					    new FluxEntry(FluxEntry.FE_DAY, date, flow, amle, mle, lad, loadestSetup.getSiteNum());


					// If flowIndex has run past the end of flowEntry, get throws and the inner
					// catch drops the row after logging it.
					FlowEntry flowE = (FlowEntry) flowEntry.get(flowIndex);


					// On a date mismatch the list is searched: a hit moves flowIndex there, a miss
					// leaves the row without a caveat. Example: rows for days 1, 2, 4 with flow
					// entries for days 1, 2, 3, 4; at day 4 the index points at day 3, the search
					// finds day 4, and matching goes on from there.
					if (dateComparator.compare(flowE, entry.date) != 0) {
						int index = Collections.binarySearch(flowEntry, entry.date, dateComparator);
						if (index >= 0) { flowIndex = index; flowE = (FlowEntry) flowEntry.get(flowIndex);}
						else {
							flowE = null;
						}
					}
					if (flowE != null) {
						entry.setCaveat(flowE);
					}
					flowE = null;
					flowIndex ++;


					lrDailyFluxFile.println(entry.toString());
					lrDailySumFile.println(entry.toString());
					
					// Buckets break only on a change from the current bucket, so days must arrive
					// in date order; for example 30 Jan, 31 Jan and 1 Feb give one January bucket
					// holding both January days and a new February bucket.
					FluxEntry month = getMonthFor(entry);
					FluxEntry year = getYearFor(entry);

					// A new bucket is built from this entry, so addDay is called only for later
					// days that land in an existing bucket.
					if (month != curMonth) {
						curMonth = month;
					} else {
						curMonth.addDay(entry);
					}

					if (year != curYear) {
						curYear = year;
					} else {
						curYear.addDay(entry);
					}
				} catch (Exception e) {
					LoadestRunner.logPrintln("Had some trouble writing flux line " + line);
				}
			}
		} catch (Exception f) {
			LoadestRunner.logPrintln("Stopped reading flux lines, the output is incomplete, at line "
				+ line + " : " + f);
		}
		lrDailyFluxFile.flush();
		lrDailyFluxFile.close();
		return true;
	}

	/**
	 * Returns curMonth when the entry's month equals it; otherwise it makes a month bucket from
	 * the entry and appends it to monthList. The caller tells the two cases apart by comparing the
	 * result with curMonth.
	 */
	private FluxEntry getMonthFor(FluxEntry entry) {
		boolean makeNew = false;
		FluxEntry theMonth = curMonth;
		
		if (theMonth == null) { makeNew = true;
		} else {
			makeNew = !theMonth.month.equals(entry.month);
		}

		if (makeNew) {
			theMonth = new FluxEntry(FluxEntry.FE_MONTH, entry);
			monthList.add(theMonth);
		}

		return theMonth;
	}


	private FluxEntry getYearFor(FluxEntry entry) {
		boolean makeNew = false;

		FluxEntry theYear = curYear;

		if (theYear == null) {  
			makeNew = true;
		} else {
			// Years are compared with != while months are compared with equals.
			makeNew = (theYear.year != entry.year);
		}

		if (makeNew) {
			theYear = new FluxEntry(FluxEntry.FE_YEAR, entry);
			yearList.add(theYear);
		}
		return theYear;
	}


	/**
	 * Reads forward until a line contains lookFor and returns that line, leaving the reader just
	 * past it. Returns null at end of stream, and also when reading fails, since the exception is
	 * swallowed. Each search consumes lines, so callers must search for markers in the order they
	 * appear.
	 */
	public static String skimAhead(BufferedReader reader, String lookFor) {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.indexOf(lookFor) >= 0){ 
					return line;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static String getFirstLineHeader(LoadestRunner driver) {
		String line = hash + LoadestRunner.APP_NAME + " " + 
		              LoadestRunner.APP_VERSION + ", " +
		              driver.getRunDate() + " (LOADEST results)";

		return line;
	}



	/**
	 * Static, so the calibration header can be written without a LoadestFluxes instance; its
	 * caveat legend (E, A, F) differs from the daily one, and calibCols is its last line.
	 */
	public static void writeCalibFileHeader(LoadestSetup loadestSetup, LoadestRunner driver, PrintWriter lrCalibFile) {
		String hash = "# ";
		String line;

		line = getFirstLineHeader(driver);
			lrCalibFile.println(line);
			lrCalibFile.println(hash);
			line = hash + "Calibration Flow / Concentration Data";
			lrCalibFile.println(line);
			lrCalibFile.println(hash);

			loadestSetup.writeSiteComment(lrCalibFile, driver, hash);

			lrCalibFile.println(hash);
			lrCalibFile.println("# Flow = cubic feet/sec");
			lrCalibFile.println("# Conc = concentration in mg/liter (or units as per USGS)");
			lrCalibFile.println("# Caveat codes:");
			lrCalibFile.println("# E - estimated concentration value from USGS");
			lrCalibFile.println("# A - averaged multiple concentration or flow values for day");
			lrCalibFile.println("# F - flow data came from flow, not quality, file");
			lrCalibFile.println("# ------------------------------------------------------------");
			lrCalibFile.println(calibCols);
	}

		
	/**
	 * Per-site files always get the full header. Summary files get the title, legend and column
	 * headers only for the first site; every later site adds a divider (printBoth with
	 * incNotFirst) and its own site comment.
	 */
	private void writeHeaders( ) {
		String concat = "# Concatenated, all sites.";
		
		String line = getFirstLineHeader(driver);
		printBoth(line, false);
		printBoth(hash, false);

		if (!firstSite) {
			printBoth(divider, true);
		}
		line = "# Daily Load Estimates (kg/day) (g/day if input in micrograms)";
		lrDailyFluxFile.println(line);
		if (firstSite) {
			lrDailySumFile.println(line);
		}
		line = "# Annual and Monthly Load Averages (kg/day) (g/day if input in micrograms)";
		lrAMFluxFile.println(line);
		if (firstSite) {
			lrMonthSumFile.println("# Monthly Load Averages (kg/day) (g/day if input in micrograms)");
			lrAnnualSumFile.println("# Annual Load Averages (kg/day) (g/day if input in micrograms)");
		}

		printBoth(hash, false); 
		loadestSetup.writeSiteComment(lrDailyFluxFile, driver, "#  ");
		loadestSetup.writeSiteComment(lrAMFluxFile, driver, "#  ");
		if (firstSite) {
			lrDailySumFile.println(concat);
			lrMonthSumFile.println(concat);
			lrAnnualSumFile.println(concat);
		}
		loadestSetup.writeSiteComment(lrDailySumFile, driver, "#  ");
		loadestSetup.writeSiteComment(lrMonthSumFile, driver, "#  ");
		loadestSetup.writeSiteComment(lrAnnualSumFile, driver, "#  ");

		printBoth("#", false);
		printBoth("# Flow = cubic feet/sec",false);
		printBoth("# Load = kg/day (g/day if input in micrograms)", false);
		printBoth("# MLE = maximimum likelihood estimation, AMLE = adjusted MLE", false);
		printBoth("# LAD = least absolute deviation (-1 if not available)", false);
		printBoth("# Conc = concentration in mg/liter (or micrograms/liter) (= unitConversion x load / flow)", false);
		line = "# Caveat codes:";
		lrDailyFluxFile.println(line);
		if (firstSite) {
			lrDailySumFile.println(line);
		}
		
		line = "# I - interpolated flow data for that day (no data)";
		lrDailyFluxFile.println(line);
		if (firstSite) {
			lrDailySumFile.println(line);
		}

		line = "# E - estimated flow value from USGS";
		lrDailyFluxFile.println(line);
		if (firstSite) {
			lrDailySumFile.println(line);
		}

		line = "# A - averaged multiple flow values for day";
		lrDailyFluxFile.println(line);
		if (firstSite) {
			lrDailySumFile.println(line);
		}

		line = "# M - interpolated flow data substituted for value < minimum (1) for day";
		lrDailyFluxFile.println(line);
		if (firstSite) {
			lrDailySumFile.println(line);
		}
		
		// incNotFirst is true, so for later sites this divider, together with the earlier one,
		// brackets the site comment in the summary files.
		printBoth(divider, true);

		lrAMFluxFile.println("# Annual Averages");
		lrAMFluxFile.println(divider);

		lrDailyFluxFile.println(dayHeader);
		    
		lrAMFluxFile.println(yearHeader);
		if (firstSite) {
			lrDailySumFile.println(dayHeader);
			lrMonthSumFile.println(yearHeader);
			lrAnnualSumFile.println(yearHeader);
		}

	}

	private void writeMonthSeparator( ) {
		lrAMFluxFile.println("# ------------------------------------------------------------");
		lrAMFluxFile.println("# Monthly Averages");
		lrAMFluxFile.println("# ------------------------------------------------------------");
		lrAMFluxFile.println(yearHeader);
	}

	/**
	 * Per-site files always receive the line; summary files receive it on the first site, or for
	 * any site when incNotFirst is true.
	 */
	private void printBoth(String line, boolean incNotFirst) {
		lrDailyFluxFile.println(line);
		lrAMFluxFile.println(line);
		if (firstSite || incNotFirst) {
			lrDailySumFile.println(line);
			lrMonthSumFile.println(line);
			lrAnnualSumFile.println(line);
		}
	}

}
