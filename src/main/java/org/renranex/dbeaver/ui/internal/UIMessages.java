/*
 * Holds the localized texts as public static String fields that Eclipse NLS fills by name from a
 * properties bundle when the class is first loaded. Each field name must match a key in that
 * bundle.
 */
package org.renranex.dbeaver.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the ui package, loaded from UIMessages.properties beside this class.
 */
public class UIMessages extends NLS {

	/**
	 * Base name used to find UIMessages.properties on the class path beside this class.
	 */
	private static final String BUNDLE_NAME = "org.renranex.dbeaver.ui.internal.UIMessages"; //$NON-NLS-1$

	public static String dialog_login_info_title;
	public static String dialog_current_login_info;
	public static String dialog_connection_auth_label_username;
	public static String dialog_login_info_error;
	public static String dialog_login_info_ip;
	public static String dialog_login_time;
	public static String dialog_last_login_info;
	public static String dialog_login_fail_info;
	public static String dialog_login_fail_number;
	public static String dialog_login_fail_first;
	public static String dialog_login_fail_second;
	public static String dialog_login_info_other;
	public static String dialog_login_pwd_expries_time;
	public static String button_ok;

	static {
		// Runs once, on the first use of the class, and assigns each static field from the bundle
		// key of the same name.
		NLS.initializeMessages(BUNDLE_NAME, UIMessages.class);
	}

	/**
	 * The texts are static fields only, so no instance is ever needed.
	 */
	private UIMessages() {
	}
}
