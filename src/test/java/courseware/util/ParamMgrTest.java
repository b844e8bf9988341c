package courseware.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
}
