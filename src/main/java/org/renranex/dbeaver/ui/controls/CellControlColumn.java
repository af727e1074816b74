/*
 * Places a live SWT control inside each visible cell of one tree or table viewer column, and
 * creates controls only for rows that are on screen. attach installs a support object that listens
 * for paint, resize, selection, scroll and (for trees) expand or collapse events. Each burst of
 * events collapses into one queued refresh, which walks the visible items and creates or updates
 * editors keyed by item identity. It then disposes the editors of rows that are no longer visible.
 * Everything is torn down once the tree, table or column is disposed.
 */
package org.renranex.dbeaver.ui.controls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.ui.UIUtils;

/**
 * Static helper with no instances; the private constructor below keeps it that way.
 */
public final class CellControlColumn {

    private CellControlColumn() {
    }

    /**
     * Tree variant. Expanding or collapsing a node changes which rows are on screen without any
     * scrolling, so those events also request a refresh.
     */
    public static <T, C extends Control> void attach(
        @NotNull TreeViewer viewer,
        @NotNull TreeViewerColumn column,
        @NotNull Class<T> elementType,
        @NotNull BiFunction<Composite, T, C> createControl,
        @NotNull BiConsumer<C, T> updateControl,
        @NotNull BooleanSupplier enabled
    ) {
        // The label provider is replaced first so the viewer draws empty text underneath the
        // embedded control.
        createLabelProvider(column);
        Tree tree = viewer.getTree();
        // The column index is read once here, and every later bounds lookup and editor placement
        // uses this fixed index.
        TreeSupport<T, C> support = new TreeSupport<>(tree, column.getColumn(), tree.indexOf(column.getColumn()), elementType, createControl, updateControl, enabled);
        support.install();
        support.listen(column.getColumn(), SWT.Resize, event -> support.scheduleRefresh());
        support.listen(tree, SWT.Expand, event -> support.scheduleRefresh());
        support.listen(tree, SWT.Collapse, event -> support.scheduleRefresh());
    }

    /**
     * Table variant, the same as the tree one except that there is no expand or collapse to
     * follow.
     */
    public static <T, C extends Control> void attach(
        @NotNull TableViewer viewer,
        @NotNull TableViewerColumn column,
        @NotNull Class<T> elementType,
        @NotNull BiFunction<Composite, T, C> createControl,
        @NotNull BiConsumer<C, T> updateControl,
        @NotNull BooleanSupplier enabled
    ) {
        createLabelProvider(column);
        Table table = viewer.getTable();
        TableSupport<T, C> support = new TableSupport<>(table, column.getColumn(), table.indexOf(column.getColumn()), elementType, createControl, updateControl, enabled);
        support.install();
        support.listen(column.getColumn(), SWT.Resize, event -> support.scheduleRefresh());
    }

    /**
     * Callers can use this inside their update callback so a cell control matches the row
     * highlight. An element counts as selected when the viewer's current selection list contains
     * it, as tested by equals.
     */
    public static void updateSelectionColors(
        @NotNull Control cellControl,
        @NotNull StructuredViewer viewer,
        @NotNull Object element
    ) {
        Control list = viewer.getControl();
        boolean selected = viewer.getStructuredSelection().toList().contains(element);
        Color background = selected ? list.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : list.getBackground();
        Color foreground = selected ? list.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : list.getForeground();
        // Colors are assigned only when they differ, so repeated refreshes do not keep resetting
        // identical colors.
        if (!background.equals(cellControl.getBackground())) {
            cellControl.setBackground(background);
        }
        if (!foreground.equals(cellControl.getForeground())) {
            cellControl.setForeground(foreground);
        }
    }

    // The cell content is shown by the embedded control, so the column renders no text
    private static void createLabelProvider(@NotNull ViewerColumn column) {
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return "";
            }
        });
    }

    private static abstract class Support<T, I extends Item, C extends Control> {

        protected final Scrollable control;
        private final Item column;
        protected final int columnIndex;
        private final Class<T> elementType;
        private final BiFunction<Composite, T, C> createControl;
        private final BiConsumer<C, T> updateControl;
        private final BooleanSupplier enabled;
        /**
         * Keyed by item identity, so each SWT item owns at most one editor.
         */
        private final Map<I, CellControlEditor<T, C>> editors = new IdentityHashMap<>();
        /**
         * One undo action for every listener added through listen, run once on dispose.
         */
        private final List<Runnable> removers = new ArrayList<>();
        /**
         * While true, a refresh is already queued and further events add nothing.
         */
        private boolean refreshScheduled;
        private boolean disposed;

        protected Support(
            @NotNull Scrollable control,
            @NotNull Item column,
            int columnIndex,
            @NotNull Class<T> elementType,
            @NotNull BiFunction<Composite, T, C> createControl,
            @NotNull BiConsumer<C, T> updateControl,
            @NotNull BooleanSupplier enabled
        ) {
            this.control = control;
            this.column = column;
            this.columnIndex = columnIndex;
            this.elementType = elementType;
            this.createControl = createControl;
            this.updateControl = updateControl;
            this.enabled = enabled;
        }

        /**
         * Must run once, after construction. Paint events fire often, but the refreshScheduled
         * flag keeps them to one queued refresh. The final call fills the initially visible rows.
         */
        protected void install() {
            listen(control, SWT.Paint, event -> scheduleRefresh());
            listen(control, SWT.Resize, event -> scheduleRefresh());
            listen(control, SWT.Selection, event -> scheduleRefresh());
            addScrollListener(control.getVerticalBar());
            addScrollListener(control.getHorizontalBar());
            control.addDisposeListener(event -> dispose());
            column.addDisposeListener(event -> dispose());
            scheduleRefresh();
        }

        /**
         * Removal is skipped for widgets that are already disposed, because SWT rejects calls on
         * disposed widgets.
         */
        protected void listen(@NotNull Widget widget, int eventType, @NotNull Listener listener) {
            widget.addListener(eventType, listener);
            removers.add(() -> {
                if (!widget.isDisposed()) {
                    widget.removeListener(eventType, listener);
                }
            });
        }

        /**
         * A scrollable has no scroll bar for an axis its style does not provide, so null is
         * expected here.
         */
        private void addScrollListener(@Nullable ScrollBar bar) {
            if (bar != null) {
                listen(bar, SWT.Selection, event -> scheduleRefresh());
            }
        }

        /**
         * Returns early when a refresh is pending or anything is disposed. The queued runnable
         * checks disposal again, since widgets can be disposed between queuing and running.
         */
        protected void scheduleRefresh() {
            if (refreshScheduled || disposed || control.isDisposed() || column.isDisposed()) {
                return;
            }
            refreshScheduled = true;
            UIUtils.asyncExec(() -> {
                // The flag is cleared before refreshing, so events raised during the refresh
                // itself can queue one more run instead of being dropped.
                refreshScheduled = false;
                if (!disposed && !control.isDisposed() && !column.isDisposed()) {
                    refreshControls();
                }
            });
        }

        /**
         * Idempotent, because the dispose listeners of both the control and the column lead here.
         * The editor loop iterates over a copy, so the map is never changed during iteration.
         */
        private void dispose() {
            if (disposed) {
                return;
            }
            disposed = true;
            for (Runnable remove : removers) {
                remove.run();
            }
            removers.clear();
            for (CellControlEditor<T, C> editor : new ArrayList<>(editors.values())) {
                editor.dispose();
            }
            editors.clear();
        }

        /**
         * When the column is disabled or zero width, nothing is marked visible, so the cleanup
         * loop disposes every editor. The viewport excludes the header strip; for example, a
         * client area at y 0 with height 300 and a 25 pixel header becomes y 25 with height 275.
         * Math.max keeps the height at zero or above when the header is taller than the area.
         */
        private void refreshControls() {
            Set<I> visible = Collections.newSetFromMap(new IdentityHashMap<>());
            if (enabled.getAsBoolean() && getColumnWidth() > 0) {
                Rectangle viewport = control.getClientArea();
                viewport.y += getHeaderHeight();
                viewport.height = Math.max(0, viewport.height - getHeaderHeight());
                visitVisibleItems(viewport, item -> {
                    Object data = item.getData();
                    // Items whose data is null or of another type are skipped and left out of the
                    // visible set, so any editor they had is removed below.
                    if (!elementType.isInstance(data)) {
                        return;
                    }
                    T element = elementType.cast(data);
                    visible.add(item);
                    CellControlEditor<T, C> editor = editors.get(item);
                    // An editor is rebuilt when its control was disposed elsewhere or the item now
                    // holds a different element object. Otherwise the control is updated in place
                    // and relaid out to follow scrolling and resizing.
                    if (editor == null || editor.control().isDisposed() || editor.element() != element) {
                        removeEditor(item);
                        createEditor(item, element);
                    } else {
                        updateControl.accept(editor.control(), element);
                        editor.editor().layout();
                    }
                });
            }
            // Drop editors of items that are no longer visible
            for (I item : new ArrayList<>(editors.keySet())) {
                if (!visible.contains(item)) {
                    removeEditor(item);
                }
            }
        }

        /**
         * The tree or table itself becomes the parent of the control. The control is updated once
         * before it is placed, so it first appears with current values. The item's dispose
         * listener drops the editor when the row goes away; it is removed with the editor.
         */
        private void createEditor(@NotNull I item, @NotNull T element) {
            C cellControl = createControl.apply((Composite) control, element);
            updateControl.accept(cellControl, element);
            ControlEditor editor = createCellEditor(item, cellControl);
            DisposeListener itemListener = event -> removeEditor(item);
            editors.put(item, new CellControlEditor<>(editor, cellControl, element, item, itemListener));
            item.addDisposeListener(itemListener);
        }

        /**
         * Does nothing when the item has no editor.
         */
        private void removeEditor(@NotNull I item) {
            CellControlEditor<T, C> editor = editors.remove(item);
            if (editor != null) {
                editor.dispose();
            }
        }

        protected abstract int getHeaderHeight();

        protected abstract int getColumnWidth();

        protected abstract void visitVisibleItems(@NotNull Rectangle viewport, @NotNull Consumer<I> consumer);

        protected abstract ControlEditor createCellEditor(@NotNull I item, @NotNull C cellControl);

        /**
         * Pairs the SWT editor with its control, the element it was built for and the dispose
         * listener on its item; the element is compared by identity on each refresh.
         */
        private record CellControlEditor<T, C extends Control>(
            @NotNull ControlEditor editor,
            @NotNull C control,
            @NotNull T element,
            @NotNull Item item,
            @NotNull DisposeListener itemListener
        ) {
            /**
             * SWT's ControlEditor.dispose does not dispose the editor control, so the control is
             * disposed here first.
             */
            private void dispose() {
                if (!item.isDisposed()) {
                    item.removeDisposeListener(itemListener);
                }
                if (!control.isDisposed()) {
                    control.dispose();
                }
                editor.dispose();
            }
        }
    }

    private static final class TreeSupport<T, C extends Control> extends Support<T, TreeItem, C> {

        private final Tree tree;

        private TreeSupport(
            @NotNull Tree tree,
            @NotNull Item column,
            int columnIndex,
            @NotNull Class<T> elementType,
            @NotNull BiFunction<Composite, T, C> createControl,
            @NotNull BiConsumer<C, T> updateControl,
            @NotNull BooleanSupplier enabled
        ) {
            super(tree, column, columnIndex, elementType, createControl, updateControl, enabled);
            this.tree = tree;
        }

        @Override
        protected int getHeaderHeight() {
            return tree.getHeaderHeight();
        }

        @Override
        protected int getColumnWidth() {
            return tree.getColumn(columnIndex).getWidth();
        }

        @Override
        protected void visitVisibleItems(@NotNull Rectangle viewport, @NotNull Consumer<TreeItem> consumer) {
            visitItems(tree.getItems(), viewport, consumer);
        }

        /**
         * Recurses only into expanded nodes, so rows under collapsed nodes are never visited.
         * Every top-level and expanded row is still tested against the viewport.
         */
        private void visitItems(@NotNull TreeItem[] items, @NotNull Rectangle viewport, @NotNull Consumer<TreeItem> consumer) {
            for (TreeItem item : items) {
                if (item.getBounds(columnIndex).intersects(viewport)) {
                    consumer.accept(item);
                }
                if (item.getExpanded()) {
                    visitItems(item.getItems(), viewport, consumer);
                }
            }
        }

        @Override
        protected ControlEditor createCellEditor(@NotNull TreeItem item, @NotNull C cellControl) {
            TreeEditor editor = new TreeEditor(tree);
            CellControlColumn.configureEditor(editor, tree.getItemHeight(), cellControl);
            editor.setEditor(cellControl, item, columnIndex);
            return editor;
        }
    }

    private static final class TableSupport<T, C extends Control> extends Support<T, TableItem, C> {

        private final Table table;

        private TableSupport(
            @NotNull Table table,
            @NotNull Item column,
            int columnIndex,
            @NotNull Class<T> elementType,
            @NotNull BiFunction<Composite, T, C> createControl,
            @NotNull BiConsumer<C, T> updateControl,
            @NotNull BooleanSupplier enabled
        ) {
            super(table, column, columnIndex, elementType, createControl, updateControl, enabled);
            this.table = table;
        }

        @Override
        protected int getHeaderHeight() {
            return table.getHeaderHeight();
        }

        @Override
        protected int getColumnWidth() {
            return table.getColumn(columnIndex).getWidth();
        }

        @Override
        protected void visitVisibleItems(@NotNull Rectangle viewport, @NotNull Consumer<TableItem> consumer) {
            // Starts at the top visible row. For example, a height of 275 with 20 pixel rows gives
            // 13 + 2 = 15 candidate rows, capped at the item count. Math.max avoids division by
            // zero when the row height is reported as 0.
            int first = table.getTopIndex();
            // Extra rows cover partially visible items at the edges
            int last = Math.min(table.getItemCount(), first + viewport.height / Math.max(1, table.getItemHeight()) + 2);
            for (int index = first; index < last; index++) {
                TableItem item = table.getItem(index);
                if (item.getBounds(columnIndex).intersects(viewport)) {
                    consumer.accept(item);
                }
            }
        }

        @Override
        protected ControlEditor createCellEditor(@NotNull TableItem item, @NotNull C cellControl) {
            TableEditor editor = new TableEditor(table);
            CellControlColumn.configureEditor(editor, table.getItemHeight(), cellControl);
            editor.setEditor(cellControl, item, columnIndex);
            return editor;
        }
    }

    /**
     * The control is centered and not stretched vertically. Its minimum width is the larger of the
     * row height and its preferred width; for example, a row height of 22 with a preferred width
     * of 16 gives 22. Its minimum height is the row height.
     */
    private static void configureEditor(@NotNull ControlEditor editor, int itemHeight, @NotNull Control cellControl) {
        editor.horizontalAlignment = SWT.CENTER;
        editor.verticalAlignment = SWT.CENTER;
        editor.grabVertical = false;
        editor.minimumWidth = Math.max(itemHeight, cellControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        editor.minimumHeight = itemHeight;
    }
}
