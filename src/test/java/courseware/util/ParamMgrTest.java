/*
 * Feeds ParamMgr small .cw files written to a temporary folder. A file whose SCENARIO lacks
 * parentheses must be refused with a message naming the fault and its line. A file using NEW,
 * CALL, assignments and INSERTFILE must yield its own scenario followed by the inserted file's.
 */
package courseware.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import courseware.jfcdep.CourseWareAdapter;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parameter-file parser that CourseWareApplet reads its .cw file with. */
class ParamMgrTest {

    @Test
    void malformedParameterFileIsRefused(@TempDir Path dir) throws Exception {
        Path cw = Files.writeString(dir.resolve("bad.cw"), "GLOBALS { }\nSCENARIO \"Broken\" { }\n");

        ParameterFileFormatException e = assertThrows(ParameterFileFormatException.class,
                () -> new ParamMgr(cw.toUri().toURL(), null));
        assertTrue(e.getMessage().startsWith("Malformed Scenario"), e.getMessage());
        assertTrue(e.getMessage().contains("line 2"), e.getMessage());
    }

    @Test
    void methodCallAssignmentAndInsertFileAfterBlocksParse(@TempDir Path dir) throws Exception {
        // more.cw is written first and into the same folder, because the INSERTFILE line in
        // main.cw names it by a bare file name.
        Files.writeString(dir.resolve("more.cw"), "SCENARIO(\"Inserted\") { JavaParam(\"colour\", \"blue\"); }\n");
        Path cw = Files.writeString(dir.resolve("main.cw"), "GLOBALS {\n"
                + "    java.awt.Color base = NEW java.awt.Color(40, 80, 120);\n"
                + "    java.awt.Color dark = CALL base.darker();\n"
                + "}\n"
                + "SCENARIO(\"Here\") { JavaParam(\"colour\", \"red\"); }\n"
                + "INSERTFILE(\"more.cw\");\n");

        ParamMgr pm = new ParamMgr(cw.toUri().toURL(), new CourseWareAdapter());

        // The scenario from the inserted file comes after the one defined in main.cw itself.
        assertArrayEquals(new String[] {"Here", "Inserted"}, pm.makeScenarioList());
    }
}
