/*
 * Opens one window the way the host tool uses this library: a table and a tree whose second
 * column shows a check box in each visible cell, and a button that opens the login dialog.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.renranex.dbeaver.model.LoginInfo;
import org.renranex.dbeaver.ui.controls.CellControlColumn;
import org.renranex.dbeaver.ui.dialogs.LoginInfoDialog;

/**
 * Every row of the table and every node of the tree is a Node, so one label provider and one
 * updater serve both viewers.
 */
public class CellControlExample {

    /**
     * The name fills the Name column, checked sets the cell's check box, and children feeds the
     * tree's content provider; table rows and leaf nodes use an empty list.
     */
    record Node(String name, boolean checked, List<Node> children) {
    }

    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Cell controls");
        // Two equal-width grid columns put the table and tree side by side; the login button, as
        // the third child, wraps to the first cell of the next grid row.
        shell.setLayout(new GridLayout(2, true));

        List<Node> rows = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            // Only multiples of three start checked: rows 3, 6, 9 and so on up to 99, which is 33
            // of the 100 rows.
            rows.add(new Node("Row " + i, i % 3 == 0, List.of()));
        }
        TableViewer table = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
        table.getTable().setHeaderVisible(true);
        table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setContentProvider(ArrayContentProvider.getInstance());
        TableViewerColumn tableName = new TableViewerColumn(table, SWT.NONE);
        tableName.getColumn().setText("Name");
        tableName.getColumn().setWidth(150);
        tableName.setLabelProvider(names());
        TableViewerColumn tableCheck = new TableViewerColumn(table, SWT.NONE);
        tableCheck.getColumn().setText("Enabled");
        tableCheck.getColumn().setWidth(80);
        // The first lambda builds a check box for a cell, the second refreshes it for its node,
        // and the supplier returning true lets controls be made; the tests show that a false
        // supplier leaves the column with no controls.
        CellControlColumn.attach(table, tableCheck, Node.class,
            (parent, node) -> new Button(parent, SWT.CHECK),
            (button, node) -> update(button, table, node), () -> true);
        table.setInput(rows);

        List<Node> tables = new ArrayList<>();
        for (String name : List.of("customers", "orders", "products")) {
            // Each of the three tables gets the same three column nodes, and only id starts
            // checked.
            tables.add(new Node(name, true, List.of(new Node("id", true, List.of()),
                new Node("name", false, List.of()), new Node("created", false, List.of()))));
        }
        TreeViewer tree = new TreeViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
        tree.getTree().setHeaderVisible(true);
        tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // getElements casts the input to a List, so setInput must be given a list.
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return ((Node) parent).children().toArray();
            }

            @Override
            public Object getParent(Object element) {
                // Nodes keep no link to their parent, so every node reports null here.
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                // Only nodes with a non-empty children list get an expand arrow, so the column
                // nodes are leaves.
                return !((Node) element).children().isEmpty();
            }
        });
        TreeViewerColumn treeName = new TreeViewerColumn(tree, SWT.NONE);
        treeName.getColumn().setText("Name");
        treeName.getColumn().setWidth(150);
        treeName.setLabelProvider(names());
        TreeViewerColumn treeCheck = new TreeViewerColumn(tree, SWT.NONE);
        treeCheck.getColumn().setText("Not null");
        treeCheck.getColumn().setWidth(80);
        CellControlColumn.attach(tree, treeCheck, Node.class,
            (parent, node) -> new Button(parent, SWT.CHECK),
            (button, node) -> update(button, tree, node), () -> true);
        tree.setInput(tables);
        // Opens customers one level so its three columns show at start, while orders and products
        // stay collapsed.
        tree.expandToLevel(tables.get(0), 1);

        Button login = new Button(shell, SWT.PUSH);
        login.setText("Login information...");
        // Each click builds a fresh LoginInfo and a new dialog over the main shell.
        login.addListener(SWT.Selection, event -> new LoginInfoDialog(shell, loginInfo()).open());

        shell.setSize(640, 420);
        shell.open();
        // Runs events until the window is closed, sleeping whenever no event is waiting; the
        // display is disposed only after the loop ends.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    /**
     * Both Name columns use this provider; it casts each element to Node, so it fits only viewers
     * whose elements are all Nodes.
     */
    private static ColumnLabelProvider names() {
        return new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Node) element).name();
            }
        };
    }

    /**
     * Both viewers pass this as the updater: it copies the node's checked state into the button,
     * then lets CellControlColumn match the button's colours to the row's selection state.
     */
    private static void update(Button button, StructuredViewer viewer, Node node) {
        button.setSelection(node.checked());
        CellControlColumn.updateSelectionColors(button, viewer, node);
    }

    /**
     * The two failure entries are keyed 1 and 2 and each hold user, host and time in that order,
     * and the failure count is set to 2 to match them; firstLogin is false, so the dialog gets a
     * last login to show.
     */
    private static LoginInfo loginInfo() {
        LoginInfo info = new LoginInfo();
        info.setCurrent_userName("admin");
        info.setCurrent_host("127.0.0.1");
        info.setCurrent_login_time("2026-12-18 09:12:40");
        info.setLast_userName("admin");
        info.setLast_host("127.0.0.1");
        info.setLast_login_time("2026-12-17 17:45:03");
        info.setFirstLogin(false);
        info.setFail_login_num(2);
        info.setFail_login_info(Map.of(
            1, List.of("admin", "127.0.0.1", "2026-12-18 09:10:02"),
            2, List.of("admin", "127.0.0.1", "2026-12-18 09:11:15")));
        info.setPwd_expries("2027-03-18");
        return info;
    }
}
