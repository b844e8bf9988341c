package courseware.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a URL, a local file or a local directory with the desktop's handler. A relative path
 * resolves against the working directory. java.awt.Desktop is used where it supports the action,
 * otherwise, or when it fails, xdg-open.
 */
public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
        boolean isURL = url.matches("^[A-Za-z][A-Za-z0-9+.-]+:.*");
        File file = new File(url).getAbsoluteFile();
        String target = isURL ? url : file.getPath();

        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                if (isURL && desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(URI.create(url));
                    return;
                }
                if (!isURL && desktop.isSupported(Desktop.Action.OPEN)) {
                    desktop.open(file);
                    return;
                }
            } catch (IOException e) {
                // a desktop that claims the action but has no handler for it: try xdg-open
            }
        }
        // the handler is left on its own, with none of this program's streams
        new ProcessBuilder("xdg-open", target).redirectInput(new File("/dev/null"))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }
}
