/*
 * Checks the file names that OutputFileSetters builds from a run directory, an element prefix and
 * a site prefix, and which buttons it enables. A numbered site gets files named after the site and
 * the element, and its annual button is disabled. "allsite" names the merged files and enables the
 * annual button. An empty site prefix leaves only the element in the name, and DIRECTORY returns
 * the run directory itself.
 */
package loadrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.compiere.swing.CPanel;
import org.junit.jupiter.api.Test;

/** The output file names that the Output panel's buttons open, per site and for all sites. */
class OutputFileSettersTest {

    @Test
    void namesTheFilesOfASiteOfAllSitesAndOfAMergedRun() {
        OutputFileSetters out = new OutputFileSetters(new CPanel(), 0);

        out.setPrefix("alk", "0101");
        // The run log is named after the element alone, even when a site is set.
        assertEquals("run/outputs/alk_runlog.txt", out.getFileName("run", OutputFileSetters.RUNLOG));
        assertEquals("run/outputs/0101_alk_model.txt", out.getFileName("run", OutputFileSetters.MODEL));
        assertEquals("run/outputs/0101_alk_flux.txt", out.getFileName("run", OutputFileSetters.DAYFLUX));
        assertEquals("run/outputs/0101_alk_amflux.txt", out.getFileName("run", OutputFileSetters.MONTHFLUX));
        assertFalse(out.getButton(OutputFileSetters.ANNUALFLUX).isEnabled(), "no annual file per site");

        out.setPrefix("alk", "allsite");
        // For allsite the monthly file is named monthflux, while a single site's monthly file is
        // named amflux.
        assertEquals("run/outputs/allsite_alk_monthflux.txt", out.getFileName("run", OutputFileSetters.MONTHFLUX));
        assertEquals("run/outputs/allsite_alk_annualflux.txt", out.getFileName("run", OutputFileSetters.ANNUALFLUX));
        assertTrue(out.getButton(OutputFileSetters.ANNUALFLUX).isEnabled());

        out.setPrefix("ca", "");
        assertEquals("run/outputs/ca_calib.txt", out.getFileName("run", OutputFileSetters.CALIB));
        assertEquals("run", out.getFileName("run", OutputFileSetters.DIRECTORY));
    }
}
