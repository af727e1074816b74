package org.renranex.dbeaver.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Static helpers for code that runs on the SWT user-interface thread.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Queues the runnable on the display's event loop; does nothing once the display is disposed.
     */
    public static void asyncExec(Runnable runnable) {
        Display display = Display.getDefault();
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }
}
