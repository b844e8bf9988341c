package courseware.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a URL, a local file or a local directory with the desktop's handler. A relative path
 * resolves against the working directory. java.awt.Desktop is used where it supports the action,
 * otherwise xdg-open.
 */
public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
        boolean isURL = url.matches("^[A-Za-z][A-Za-z0-9+.-]+:.*");
        File file = new File(url).getAbsoluteFile();
        String target = isURL ? url : file.getPath();

        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (isURL && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(URI.create(url));
                return;
            }
            if (!isURL && desktop.isSupported(Desktop.Action.OPEN)) {
                desktop.open(file);
                return;
            }
        }
        new ProcessBuilder("xdg-open", target).inheritIO().start();
    }
}
