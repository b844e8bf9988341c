/*
 * Builds a column of seven rows on a panel, one per run output: six output files plus the run
 * directory, each a button with a label naming the file. The three arrays below are parallel and
 * indexed by the constants RUNLOG through DIRECTORY. setPrefix rewrites the labels for a given
 * prefix and site. getFileName turns a label back into a path under the run's outputs folder.
 */
package loadrunner;

import javax.swing.JButton;

import org.compiere.swing.CPanel;

public class OutputFileSetters {
    public final static int RUNLOG=0;
    public final static int MODEL=1;
    public final static int CALIB=2;
    public final static int DAYFLUX=3;
    public final static int MONTHFLUX=4;
    public final static int ANNUALFLUX=5;
    public final static int DIRECTORY=6;

    public final static int NUM_BUTTONS=7;

    private CPanel panel;

    private String prefix="alk";
    
    /**
     * File-name suffixes by index; the last entry is used as the whole label for the directory
     * row, not as a suffix.
     */
    private final static String nameEnd[]={
        "_runlog.txt", "_model.txt", "_calib.txt", "_flux.txt", "_amflux.txt",
        "_annualflux.txt","directory"
    };

    /**
     * Used instead of the MONTHFLUX suffix when the site is "allsite".
     */
    private final static String altMonthNameEnd="_monthflux.txt";

    private final static String hint[]={
        "Read run log - program run problems",
        "Read model/data summary report",
        "Open calibration data .txt file",
        "Open daily load spreadsheet .txt file",
        "Open annual/monthly load spreadsheet .txt file",
        "Open annual load spreadsheet .txt file",
        "Open whole run directory for browsing"
    };

    private final static String icon[]={
        LoadRunnerWidgets.fileIconPath,
        LoadRunnerWidgets.fileIconPath,
        LoadRunnerWidgets.tsvFileIconPath,
        LoadRunnerWidgets.tsvFileIconPath,
        LoadRunnerWidgets.tsvFileIconPath,
        LoadRunnerWidgets.tsvFileIconPath,
        LoadRunnerWidgets.directoryIconPath
    };

    private FileSetterTuple readers[];

    /**
     * Rows are placed one after another on consecutive grid rows starting at row; the directory
     * row gets no prefix, so its label reads just "directory".
     */
    public OutputFileSetters ( CPanel panel, int row) {
        String label;
        
        this.panel=panel;
        readers=new FileSetterTuple[NUM_BUTTONS];
        for ( int i=0; i<NUM_BUTTONS; i++) {
            label = (i<NUM_BUTTONS-1 ? prefix+nameEnd[i] : nameEnd[i]);
            readers[i]=LoadRunnerWidgets.makeFileSetter ( panel, row, icon[i], hint[i], label,"");
            row++;
        }
    }
    
    public JButton getButton ( int which) {
        return readers[which].button;
    }

    /**
     * File rows resolve to runDir/outputs/<label text>, e.g. "run1/outputs/alk_model.txt"; the
     * directory row returns runDir itself.
     */
    public String getFileName ( String runDir, int which) {
        if ( which< DIRECTORY)
            return runDir+"/outputs/"+readers[which].label.getText();

        return runDir;
    }

    /**
     * First resets the six file labels to prefix+suffix. With a non-empty siteNum, MODEL through
     * ANNUALFLUX then gain a siteNum_ prefix while the run log keeps the plain name; e.g. prefix
     * "alk" and site "05" give "05_alk_model.txt", and site "allsite" makes the monthly row
     * "allsite_alk_monthflux.txt".
     */
    public void setPrefix ( String prefix, String siteNum) {
        this.prefix=prefix;
        for ( int i=0; i<DIRECTORY; i++)
            readers[i].label.setText(prefix+nameEnd[i]);

        if ( !siteNum.equals("")) {
            for (int i=MODEL; i<=ANNUALFLUX; i++) {
                if ( i==MONTHFLUX && siteNum.equals("allsite"))
                    readers[i].label.setText( siteNum+"_"+prefix+altMonthNameEnd);
                else
                    readers[i].label.setText( siteNum+"_"+prefix+nameEnd[i]);
            }

            // The annual-flux button is enabled only for "allsite"; with an empty siteNum its
            // enabled state is left untouched.
            if ( !siteNum.equals("allsite"))
                getButton(ANNUALFLUX).setEnabled(false);
            else
                getButton(ANNUALFLUX).setEnabled(true);
        }
    }
    public void setAvailable ( int which, boolean available) {
        readers[which].button.setEnabled(available);
    }
}
