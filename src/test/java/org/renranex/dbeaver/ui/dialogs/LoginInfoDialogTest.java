/*
 * Opens LoginInfoDialog without blocking over a shell made for each test. It then walks the
 * dialog's widget tree depth first to collect group titles, label texts or buttons. It checks
 * which groups appear for first logins and different failure counts, that the given values reach
 * the labels, and which labels show missing values.
 */
package org.renranex.dbeaver.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.renranex.dbeaver.model.LoginInfo;
import org.renranex.dbeaver.ui.internal.UIMessages;

class LoginInfoDialogTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets a fresh shell; disposing it
	 * after the test also disposes the dialog's child shell.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	/**
	 * Failure entries are keyed 1 to failures and hold userN, hostN and timeN, so the values of
	 * each entry can be found among the labels.
	 */
	private static LoginInfo loginInfo(boolean firstLogin, int failures) {
		LoginInfo info = new LoginInfo();
		info.setCurrent_userName("alice");
		info.setCurrent_host("127.0.0.1");
		info.setCurrent_login_time("2026-12-18 09:00");
		info.setLast_userName("alice");
		info.setLast_host("127.0.0.2");
		info.setLast_login_time("2026-12-17 18:30");
		info.setPwd_expries("2027-03-01");
		info.setFirstLogin(firstLogin);
		info.setFail_login_num(failures);
		Map<Integer, List<String>> failed = new HashMap<>();
		for (int i = 1; i <= failures; i++) {
			failed.put(i, List.of("user" + i, "host" + i, "time" + i));
		}
		info.setFail_login_info(failed);
		return info;
	}

	/** The dialog's widgets of the given type, depth first, after it has opened. */
	private <W extends Control> List<W> open(LoginInfo info, Class<W> type) {
		LoginInfoDialog dialog = new LoginInfoDialog(shell, info);
		// open then returns at once instead of running its own event loop, so the widgets can be
		// inspected.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<W> found = new ArrayList<>();
		collect(dialog.getShell(), type, found);
		return found;
	}

	/**
	 * Adds each control before its children, which gives the depth-first order that the group list
	 * is compared in.
	 */
	private static <W extends Control> void collect(Control control, Class<W> type, List<W> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				collect(child, type, found);
			}
		}
	}

	/**
	 * Each call opens a new dialog over the same shell.
	 */
	private List<String> groups(LoginInfo info) {
		return open(info, Group.class).stream().map(Group::getText).toList();
	}

	private List<String> labels(LoginInfo info) {
		return open(info, Label.class).stream().map(Label::getText).toList();
	}

	@Test
	void showsTheLoginWithOneOkButton() {
		LoginInfo info = loginInfo(false, 2);
		// With two failures and not a first login, all six groups appear in this order.
		assertEquals(List.of(UIMessages.dialog_current_login_info, UIMessages.dialog_last_login_info,
				UIMessages.dialog_login_fail_info, UIMessages.dialog_login_fail_first,
				UIMessages.dialog_login_fail_second, UIMessages.dialog_login_info_other), groups(info));
		List<String> labels = labels(info);
		for (String value : List.of("127.0.0.1", "2026-12-18 09:00", "127.0.0.2", "2026-12-17 18:30", "2",
				"user1", "host1", "time1", "user2", "host2", "time2", "2027-03-01")) {
			assertTrue(labels.contains(value), value + " in " + labels);
		}
		// A label starting with NLS missing would mean a message key has no text in the bundle.
		assertFalse(labels.stream().anyMatch(label -> label.startsWith("NLS missing")), labels.toString());
		assertEquals(List.of(UIMessages.button_ok), open(info, Button.class).stream().map(Button::getText).toList());
	}

	@Test
	void firstLoginAndFailureCountChooseTheGroups() {
		assertFalse(groups(loginInfo(true, 0)).contains(UIMessages.dialog_last_login_info));
		// Each pair gives a failure count and the expected number of detail groups: 0 gives 0, 1
		// gives 1, 2 gives 2 and 5 gives 2, so at most two detail groups are shown.
		int[][] failuresAndDetailGroups = {{0, 0}, {1, 1}, {2, 2}, {5, 2}};
		for (int[] pair : failuresAndDetailGroups) {
			List<String> groups = groups(loginInfo(false, pair[0]));
			long details = groups.stream().filter(text -> text.equals(UIMessages.dialog_login_fail_first)
					|| text.equals(UIMessages.dialog_login_fail_second)).count();
			assertEquals(pair[1], details, pair[0] + " failures: " + groups);
		}
	}

	@Test
	void missingValuesShowErrorOrNone() {
		LoginInfo info = loginInfo(false, 1);
		info.setCurrent_host(null);
		info.setPwd_expries(null);
		// The count is raised to 2 while the map keeps its single entry, so the second failure has
		// no stored data.
		info.setFail_login_num(2);
		List<String> labels = labels(info);
		assertEquals(2, labels.stream().filter(UIMessages.dialog_login_info_error::equals).count(), labels.toString());
		// The expected result is exactly two error labels and three NONE labels.
		assertEquals(3, labels.stream().filter("NONE"::equals).count(), labels.toString());
	}
}
