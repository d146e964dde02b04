package fr.eldedex.corancomplet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {

	// Utility class to contain and build the "About" dialog
	static AlertDialog createAboutDialog(Context context) {
		String aboutString = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		// Build dialog with the about dialog style
		ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
    	// The same themed wrapper is passed to AlertDialog.Builder below, so the inflated content
    	// and the dialog frame share one style; with a null parent the view is not attached until
    	// setView.
    	View view = View.inflate(wrapper, R.layout.about_dialog, null);
    	TextView appVersion = (TextView) view.findViewById(R.id.app_version);
    	// Every lookup in this method is null-checked, so a layout that lacks any of these ids
    	// still produces a dialog, just without that part.
    	if (appVersion != null)
    		appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
		TextView developer = (TextView) view.findViewById(R.id.app_developer);
		if (developer != null) {
			// Html.fromHtml turns the bold tags in the argument into styled text; the view is made
			// visible here rather than relying on the layout's default.
			developer.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Apps</b>")));
			developer.setVisibility(View.VISIBLE);
		}
		TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
		if (buildVersion != null)
			buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.1/334"));
		TextView copyright = (TextView) view.findViewById(R.id.copyright);
		if (copyright != null)
			copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
		View separator = view.findViewById(R.id.about_separator);
		if (separator != null)
			separator.setVisibility(View.VISIBLE);
		View aboutAndromo = view.findViewById(R.id.about_andromo);
		if (aboutAndromo != null)
			aboutAndromo.setVisibility(View.GONE);
		View andromoLogo = view.findViewById(R.id.andromo_logo);
		if (andromoLogo != null)
			andromoLogo.setVisibility(View.GONE);
		View andromoBanner = view.findViewById(R.id.andromo_banner);
		if (andromoBanner != null)
			andromoBanner.setVisibility(View.GONE);
		TextView customText = (TextView) view.findViewById(R.id.custom_text);
		if (customText != null)
			customText.setVisibility(View.GONE);
		AnalyticsConfig.isEnabled();
		// Hide analytics notice
		View analyticsNotice = view.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null)
			analyticsNotice.setVisibility(View.GONE);
    	// Return created dialog
    	return new AlertDialog.Builder(wrapper)
			.setTitle(aboutString)
			.setView(view)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon)
    		.create();
	}

    	// Retrieve the app's version name from the package manager
    	private static String getVersionName(Context context) {
    		// Starts empty, so a NameNotFoundException leaves the version line with an empty value
    		// instead of failing.
    		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
    	}
}
