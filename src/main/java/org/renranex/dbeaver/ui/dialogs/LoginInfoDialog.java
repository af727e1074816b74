/*
 * Builds a resizable JFace dialog that shows the login details held in a LoginInfo object, grouped
 * as current login, last login, failed logins and password expiry. createDialogArea calls four
 * section builders in a fixed order, and each one adds a titled Group of caption/value label pairs
 * to a one-column grid, so the sections stack from top to bottom. The LoginInfo passed to the
 * constructor is the only state the builders share, and they only read it. String values that are
 * null are shown as a localized error text instead of being left blank. The button bar holds a
 * single centered OK button that starts with focus.
 */
package org.renranex.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.renranex.dbeaver.model.LoginInfo;
import org.renranex.dbeaver.ui.internal.UIMessages;

/**
 * Dialog whose content is fixed when its area is built: the labels copy values out of loginInfo
 * once and are never refreshed.
 */
public class LoginInfoDialog extends Dialog{
	
	/**
	 * Gap in pixels between the caption column and the value column in every section grid.
	 */
	private static final int HORIZONTALSPACING=20;
	/**
	 * Gap in pixels between rows inside each section, and between the sections themselves in the
	 * outer grid.
	 */
	private static final int VERTICALSPACING=10;
	
	/**
	 * Source of every displayed value; all section builders dereference it, so it must be non-null
	 * by the time the dialog area is created.
	 */
	private LoginInfo loginInfo;
	
	/**
	 * Only stores the data; no widgets exist until JFace calls createDialogArea while opening the
	 * dialog.
	 */
	public LoginInfoDialog(Shell parentShell,LoginInfo loginInfo) {
		super(parentShell);
		this.loginInfo=loginInfo;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Centers the shell on the default display using the bounds the shell has at this point,
		// with integer division; for example, a 1920x1080 client area and a 400x300 shell give the
		// location (760, 390).
		Rectangle screenSize=Display.getDefault().getClientArea();
		Rectangle frameSize=newShell.getBounds();
		newShell.setLocation((screenSize.width-frameSize.width)/2,(screenSize.height-frameSize.height)/2);
		newShell.setText(UIMessages.dialog_login_info_title);
	}

	/**
	 * Allowing resize works with the FILL/grab layout data below, so the section groups stretch as
	 * the user resizes the dialog.
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// One-column container, so each section Group created below sits on its own row in call
		// order.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		GridLayout gd_composite = new GridLayout(1, false);
		gd_composite.verticalSpacing = VERTICALSPACING;
		composite.setLayout(gd_composite);
		
		// This call order sets the top-to-bottom order of the sections on screen.
		createCurrentLoginInfo(composite);
		createLastLoginInfo(composite);
		createFailedLoginInfo(composite);
		createOtherInfo(composite);
		
		return parent;
		
	}
	
	/**
	 * Two-column grid: a right-aligned caption on the left and a value on the right that fills the
	 * remaining width; each null getter result is replaced by dialog_login_info_error.
	 */
	private void createCurrentLoginInfo(Composite composite) {
		Group login_group = new Group(composite, SWT.NONE);
		login_group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		GridLayout gd_login_group = new GridLayout(2, false);
		gd_login_group.horizontalSpacing = HORIZONTALSPACING;
		gd_login_group.verticalSpacing = VERTICALSPACING;
		login_group.setLayout(gd_login_group);
		
		login_group.setText(UIMessages.dialog_current_login_info);
		
		Label login_username_lb = new Label(login_group, SWT.NONE);
		login_username_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		login_username_lb.setText(UIMessages.dialog_connection_auth_label_username);
		
		Label login_username = new Label(login_group, SWT.NONE);
		login_username.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		login_username.setText(loginInfo.getCurrent_userName() == null ? UIMessages.dialog_login_info_error : loginInfo.getCurrent_userName());
		
		Label login_host_lb = new Label(login_group, SWT.NONE);
		login_host_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		login_host_lb.setText(UIMessages.dialog_login_info_ip);
		
		Label login_host = new Label(login_group, SWT.NONE);
		login_host.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		login_host.setText(loginInfo.getCurrent_host() == null ? UIMessages.dialog_login_info_error : loginInfo.getCurrent_host());
		
		Label login_time_lb = new Label(login_group, SWT.NONE);
		login_time_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		login_time_lb.setText(UIMessages.dialog_login_time);
		
		Label login_time = new Label(login_group, SWT.NONE);
		login_time.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		login_time.setText(loginInfo.getCurrent_login_time() == null ? UIMessages.dialog_login_info_error : loginInfo.getCurrent_login_time());
		
	}
	
	/**
	 * On a first login there is no previous session to show, so no group is created and the
	 * failed-login section follows the current-login section directly.
	 */
	private void createLastLoginInfo(Composite composite) {
		if(loginInfo.isFirstLogin()) {
			return;
		}
		
		Group login_group = new Group(composite, SWT.NONE);
		login_group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		GridLayout gd_login_group = new GridLayout(2, false);
		gd_login_group.horizontalSpacing = HORIZONTALSPACING;
		gd_login_group.verticalSpacing = VERTICALSPACING;
		login_group.setLayout(gd_login_group);
		
		login_group.setText(UIMessages.dialog_last_login_info);
		
		Label login_username_lb = new Label(login_group, SWT.NONE);
		login_username_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		login_username_lb.setText(UIMessages.dialog_connection_auth_label_username);
		
		Label login_username = new Label(login_group, SWT.NONE);
		login_username.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		login_username.setText(loginInfo.getLast_userName() == null ? 
				UIMessages.dialog_login_info_error : loginInfo.getLast_userName());
		
		Label login_host_lb = new Label(login_group, SWT.NONE);
		login_host_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		login_host_lb.setText(UIMessages.dialog_login_info_ip);
		
		Label login_host = new Label(login_group, SWT.NONE);
		login_host.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		login_host.setText(loginInfo.getLast_host() == null ? UIMessages.dialog_login_info_error : loginInfo.getLast_host());
		
		Label login_time_lb = new Label(login_group, SWT.NONE);
		login_time_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		login_time_lb.setText(UIMessages.dialog_login_time);
		
		Label login_time = new Label(login_group, SWT.NONE);
		login_time.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		login_time.setText(loginInfo.getLast_login_time() == null ? UIMessages.dialog_login_info_error : loginInfo.getLast_login_time());
	}
	
	/**
	 * The failure count row is always shown, even when it is 0. Up to two detail groups follow:
	 * the first is shown when the count is at least 1 and the second when it is at least 2. A
	 * count of 5, for example, still shows only two detail groups.
	 */
	private void createFailedLoginInfo(Composite composite) {
		Group login_group = new Group(composite, SWT.NONE);
		login_group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		login_group.setText(UIMessages.dialog_login_fail_info);
		
		GridLayout gd_login_group = new GridLayout(2, false);
		gd_login_group.horizontalSpacing = HORIZONTALSPACING;
		gd_login_group.verticalSpacing = VERTICALSPACING;
		login_group.setLayout(gd_login_group);
		
		Label login_fail_num_lb = new Label(login_group, SWT.NONE);
		// Unlike the other sections, this caption is left-aligned and its value does not stretch
		// to fill the cell.
		login_fail_num_lb.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		login_fail_num_lb.setText(UIMessages.dialog_login_fail_number);
		
		Label login_fail_num = new Label(login_group, SWT.NONE);
		login_fail_num.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		// The count is converted with String.valueOf, so it needs no null fallback; zero appears
		// as "0".
		login_fail_num.setText(String.valueOf(loginInfo.getFail_login_num()));
		
		// Each failed login entry holds user name, host and time at indexes 0, 1 and 2
		if(loginInfo.getFail_login_num() > 0) {
			// Parented to the outer composite rather than to login_group, so this group appears as
			// its own row below the count group instead of nested inside it.
			Group login_first_fail_group = new Group(composite, SWT.NONE);
			login_first_fail_group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			login_first_fail_group.setText(UIMessages.dialog_login_fail_first);
			
			GridLayout gd_login_fail_first_group = new GridLayout(2, false);
			gd_login_fail_first_group.horizontalSpacing = HORIZONTALSPACING;
			gd_login_fail_first_group.verticalSpacing = VERTICALSPACING;
			login_first_fail_group.setLayout(gd_login_fail_first_group);
			
			Label login_username_lb = new Label(login_first_fail_group, SWT.NONE);
			login_username_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
			login_username_lb.setText(UIMessages.dialog_connection_auth_label_username);
			
			Label login_username = new Label(login_first_fail_group, SWT.NONE);
			login_username.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			// The first failure is read from getFail_login_info().get(1); a null entry shows the
			// literal "NONE" rather than the localized error text used elsewhere.
			login_username.setText(loginInfo.getFail_login_info().get(1) == null ? 
					"NONE" : loginInfo.getFail_login_info().get(1).get(0));
			
			Label login_host_lb = new Label(login_first_fail_group, SWT.NONE);
			login_host_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
			login_host_lb.setText(UIMessages.dialog_login_info_ip);
			
			Label login_host = new Label(login_first_fail_group, SWT.NONE);
			login_host.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			login_host.setText(loginInfo.getFail_login_info().get(1) == null ? 
					"NONE" : loginInfo.getFail_login_info().get(1).get(1));
			
			Label login_time_lb = new Label(login_first_fail_group, SWT.NONE);
			login_time_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
			login_time_lb.setText(UIMessages.dialog_login_time);
			
			Label login_time = new Label(login_first_fail_group, SWT.NONE);
			login_time.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			login_time.setText(loginInfo.getFail_login_info().get(1) == null ? 
					"NONE" : loginInfo.getFail_login_info().get(1).get(2));
		}
		
		// The second failure group is built the same way as the first, but reads its entry from
		// getFail_login_info().get(2).
		if(loginInfo.getFail_login_num() > 1) {
			Group login_second_fail_group = new Group(composite, SWT.NONE);
			login_second_fail_group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			login_second_fail_group.setText(UIMessages.dialog_login_fail_second);
			
			GridLayout gd_login_fail_second_group = new GridLayout(2, false);
			gd_login_fail_second_group.horizontalSpacing = HORIZONTALSPACING;
			gd_login_fail_second_group.verticalSpacing = VERTICALSPACING;
			login_second_fail_group.setLayout(gd_login_fail_second_group);
			
			Label login_username_lb = new Label(login_second_fail_group, SWT.NONE);
			login_username_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
			login_username_lb.setText(UIMessages.dialog_connection_auth_label_username);
			
			Label login_username = new Label(login_second_fail_group, SWT.NONE);
			login_username.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			login_username.setText(loginInfo.getFail_login_info().get(2) == null ? 
					"NONE" : loginInfo.getFail_login_info().get(2).get(0));
			
			Label login_host_lb = new Label(login_second_fail_group, SWT.NONE);
			login_host_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
			login_host_lb.setText(UIMessages.dialog_login_info_ip);
			
			Label login_host = new Label(login_second_fail_group, SWT.NONE);
			login_host.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			login_host.setText(loginInfo.getFail_login_info().get(2) == null ? 
					"NONE" : loginInfo.getFail_login_info().get(2).get(1));
			
			Label login_time_lb = new Label(login_second_fail_group, SWT.NONE);
			login_time_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
			login_time_lb.setText(UIMessages.dialog_login_time);
			
			Label login_time = new Label(login_second_fail_group, SWT.NONE);
			login_time.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
			login_time.setText(loginInfo.getFail_login_info().get(2) == null ? 
					"NONE" : loginInfo.getFail_login_info().get(2).get(2));
		}
	}
	
	/**
	 * Single caption/value row for password expiry, with the same null fallback to
	 * dialog_login_info_error as the login sections.
	 */
	private void createOtherInfo(Composite composite) {
		Group login_group = new Group(composite, SWT.NONE);
		login_group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		login_group.setText(UIMessages.dialog_login_info_other);
		
		GridLayout gd_login_group = new GridLayout(2, false);
		gd_login_group.horizontalSpacing = HORIZONTALSPACING;
		gd_login_group.verticalSpacing = VERTICALSPACING;
		login_group.setLayout(gd_login_group);
		
		Label pwd_expries_lb = new Label(login_group, SWT.NONE);
		pwd_expries_lb.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		pwd_expries_lb.setText(UIMessages.dialog_login_pwd_expries_time);
		
		Label pwd_expries = new Label(login_group, SWT.NONE);
		pwd_expries.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		pwd_expries.setText(loginInfo.getPwd_expries() == null ? UIMessages.dialog_login_info_error : loginInfo.getPwd_expries());
	}

	/**
	 * Overrides the default OK/Cancel pair: the replacement layout data centers the button bar
	 * horizontally, and only OK is added.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.CENTER;
		parent.setLayoutData(gd);
		// Passing true makes OK the shell's default button, so pressing Enter activates it; the
		// explicit setFocus also puts keyboard focus on it when the dialog opens.
		Button button=createButton(parent, IDialogConstants.OK_ID, UIMessages.button_ok, true);
		button.setFocus();
	}

}
