/*
 * Checks CellControlColumn.attach against real SWT table and tree viewers inside a shell that is
 * made before each test and disposed after it. Each test builds a viewer, opens the shell and
 * pumps the event loop so queued refreshes can run. It then reads the Button children of the
 * viewer's control, and each button's data, stored by the updater, tells which element it belongs
 * to. The cases cover rows on screen, enabling, column width, element type, column disposal, tree
 * expansion and selection colours.
 */
package org.renranex.dbeaver.ui.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CellControlColumnTest {

    private Display display;
    private Shell shell;
    /**
     * Counts updater calls made through the table helper; the last test compares it before and
     * after pumping to see that refreshing has stopped.
     */
    private int updates;

    @BeforeEach
    void openShell() {
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(400, 300);
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    /** Runs the event loop until it has been idle for a while, so queued refreshes have run. */
    private void pump() {
        // Sets a hard limit of three seconds, so a loop that never goes idle still returns.
        long end = System.currentTimeMillis() + 3000;
        long idleSince = System.currentTimeMillis();
        // The loop ends once 200 ms pass with no event handled, or when the three seconds run out.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - idleSince < 200) {
            // readAndDispatch returns true only when it handled an event, and that resets the idle
            // timer; the loop spins without sleeping.
            if (display.readAndDispatch()) {
                idleSince = System.currentTimeMillis();
            }
        }
    }

    /** The elements of the live cell controls in the viewer's control, in no set order. */
    private static List<Object> cellElements(Composite list) {
        List<Object> elements = new ArrayList<>();
        for (Control child : list.getChildren()) {
            if (child instanceof Button && !child.isDisposed()) {
                // The updaters store the element in the button, so the data shows which row or
                // node the control belongs to.
                elements.add(child.getData());
            }
        }
        return elements;
    }

    /**
     * Builds a one-column table of the Integers 0 to rows minus 1. elementType selects which
     * elements may get controls, width sets the column width, and enabled is passed through to
     * attach. The updater counts calls, tags each button with its element and applies selection
     * colours. The shell is opened and pumped before the viewer is returned, so the controls
     * already exist.
     */
    private <T> TableViewer table(int rows, Class<T> elementType, int width, BooleanSupplier enabled) {
        TableViewer viewer = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setWidth(width);
        CellControlColumn.attach(viewer, column, elementType,
            (parent, element) -> new Button(parent, SWT.CHECK),
            (button, element) -> {
                updates++;
                button.setData(element);
                CellControlColumn.updateSelectionColors(button, viewer, element);
            }, enabled);
        List<Integer> input = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            input.add(i);
        }
        viewer.setInput(input);
        shell.open();
        pump();
        return viewer;
    }

    @Test
    void tableGetsControlsOnlyForRowsOnScreen() {
        // Two hundred rows cannot fit in a 300-pixel-high shell, so only part of the table is on
        // screen.
        TableViewer viewer = table(200, Integer.class, 100, () -> true);
        List<Object> shown = cellElements(viewer.getTable());
        // Some rows get controls, but fewer than all 200.
        assertTrue(shown.size() > 0 && shown.size() < 200, "controls: " + shown.size());
        assertTrue(shown.contains(0));
        // Item 0's count of dispose listeners is kept as a baseline for the check after scrolling
        // back.
        int disposeListeners = viewer.getTable().getItem(0).getListeners(SWT.Dispose).length;

        viewer.getTable().setTopIndex(150);
        pump();
        List<Object> scrolled = cellElements(viewer.getTable());
        assertTrue(scrolled.contains(150), "controls after scrolling: " + scrolled);
        // After scrolling to row 150, no control may remain for a row below 140, so controls for
        // rows scrolled off the top are gone.
        assertTrue(scrolled.stream().allMatch(element -> (Integer) element >= 140), "controls after scrolling: " + scrolled);

        // Scrolling a row out and back rebuilds its control without piling up item listeners.
        viewer.getTable().setTopIndex(0);
        pump();
        assertTrue(cellElements(viewer.getTable()).contains(0));
        // The listener count must match the baseline, so rebuilding row 0's control adds no
        // dispose listener to the item.
        assertEquals(disposeListeners, viewer.getTable().getItem(0).getListeners(SWT.Dispose).length);
    }

    @Test
    void disabledZeroWidthOrForeignRowsGetNoControl() {
        // The three calls are a supplier that returns false, a column of width 0, and an element
        // type of String while every element is an Integer.
        assertEquals(List.of(), cellElements(table(20, Integer.class, 100, () -> false).getTable()));
        assertEquals(List.of(), cellElements(table(20, Integer.class, 0, () -> true).getTable()));
        assertEquals(List.of(), cellElements(table(20, String.class, 100, () -> true).getTable()));
    }

    @Test
    void disposingTheColumnDisposesEveryControl() {
        TableViewer viewer = table(20, Integer.class, 100, () -> true);
        // Copies the children first, because disposed controls leave getChildren.
        List<Control> controls = List.of(viewer.getTable().getChildren());
        assertTrue(controls.size() > 0);
        // Index 0 is the only column, the one attached.
        viewer.getTable().getColumn(0).dispose();
        pump();
        assertTrue(controls.stream().allMatch(Control::isDisposed));
    }

    @Test
    void treeFollowsExpandAndCollapse() {
        // The roots are a and b. Only one-letter strings report children, so a1, a2 and a3 are
        // leaves.
        TreeViewer viewer = new TreeViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return new Object[] {"a", "b"};
            }

            @Override
            public Object[] getChildren(Object parent) {
                return new Object[] {parent + "1", parent + "2", parent + "3"};
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return ((String) element).length() == 1;
            }
        });
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setWidth(100);
        CellControlColumn.attach(viewer, column, String.class,
            (parent, element) -> new Button(parent, SWT.CHECK),
            (button, element) -> button.setData(element), () -> true);
        viewer.setInput(new Object());
        shell.open();
        pump();
        // While collapsed, only the two roots are visible and get controls.
        assertEquals(List.of("a", "b"), sorted(cellElements(viewer.getTree())));

        viewer.setExpandedState("a", true);
        pump();
        // Expanding a adds controls for its three children.
        assertEquals(List.of("a", "a1", "a2", "a3", "b"), sorted(cellElements(viewer.getTree())));

        viewer.setExpandedState("a", false);
        pump();
        // Collapsing a again removes its children's controls.
        assertEquals(List.of("a", "b"), sorted(cellElements(viewer.getTree())));
    }

    private static List<Object> sorted(List<Object> elements) {
        // Sorts in place in natural order, because getChildren gives the controls in no set order.
        elements.sort(null);
        return elements;
    }

    @Test
    void cellControlTakesSelectionColorsAndRefreshesSettle() {
        // Three rows fit on screen, so each one has a control; row 1 is then selected.
        TableViewer viewer = table(3, Integer.class, 100, () -> true);
        viewer.setSelection(new StructuredSelection(1));
        pump();
        Control[] cells = viewer.getTable().getChildren();
        // Exactly three children means the table holds only the three buttons.
        assertEquals(3, cells.length);
        for (Control cell : cells) {
            boolean selected = cell.getData().equals(1);
            // The selected row expects the system list selection colours; the other rows expect
            // the table's own colours.
            Color background = selected ? display.getSystemColor(SWT.COLOR_LIST_SELECTION) : viewer.getTable().getBackground();
            Color foreground = selected ? display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : viewer.getTable().getForeground();
            assertEquals(background.getRGB(), cell.getBackground().getRGB(), "row " + cell.getData());
            assertEquals(foreground.getRGB(), cell.getForeground().getRGB(), "row " + cell.getData());
        }
        // Setting colours that a cell already has must not start another paint and refresh.
        int settled = updates;
        pump();
        assertEquals(settled, updates);
    }
}
