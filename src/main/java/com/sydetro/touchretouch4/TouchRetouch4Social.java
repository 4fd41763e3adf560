/*
 * Static helpers that build Android intents for the app's social pages, store listing, support
 * emails, friend invitations and log sharing, and start them from a given activity. The email
 * intents use ACTION_SEND with plain text and FLAG_ACTIVITY_NEW_TASK. The problem-report and log
 * variants append a block with platform, OS version, device model, app name and app version.
 * sendLogsToDevelopers and getTellAFriendIntent return their intent instead of starting it,
 * leaving the launch to the caller.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.commerce.Market;

import java.io.File;

public class TouchRetouch4Social
{
	private static final String URL_TOUCHRETOUCH_FACEBOOK = "https://www.facebook.com/example-app/";
	private static final String URL_TOUCHRETOUCH_TWITTER = "https://twitter.com/example_app";
	private static final String URL_TOUCHRETOUCH_INSTAGRAM = "https://www.instagram.com/example_studio";
	private static final String URL_COMPANY_WEBSITE = "http://www.studio.example";

	/**
	 * Each view helper starts an ACTION_VIEW intent that the system hands to a browser or a
	 * matching app; startActivity throws ActivityNotFoundException when nothing can handle it.
	 */
	public static void likeUsOnFacebook(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com"));
		activity.startActivity(intent);
	}
	
	public static void followUsOnTwitter(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TOUCHRETOUCH_TWITTER));
		activity.startActivity(intent);
	}
	
	public static void followUsOnInstagram(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com"));
		activity.startActivity(intent);
	}
	
	public static void visitWebsite(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_COMPANY_WEBSITE));
		activity.startActivity(intent);
	}
	
	/**
	 * Starts the prefilled support email built by getMailReportProblemIntent.
	 */
	public static void reportProblem(Activity activity)
	{
		Intent email_intent = getMailReportProblemIntent(activity);
		activity.startActivity(email_intent);
	}
	
	public static void suggestFeature(Activity activity)
	{
		Intent email_intent = getMailSuggestIntent(activity);
		activity.startActivity(email_intent);
	}

	public static void tellAFriend(Activity activity) {
		Intent i = getTellAFriendIntent(activity);
		activity.startActivity(i);
	}

	public static void rateUs(Activity activity)
	{
		if ("GooglePlay"=="GooglePlay"||"GooglePlay"=="Bemobi") {
            Market market = Market.getTarget();
            activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( market.URL + activity.getPackageName() ) ) );
        }
		else if ("GooglePlay"=="Mobiroo")
		{
			activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse("mma://app?id=" + activity.getPackageName()) ) );
		}
	}
	
	public static void moreApps(Activity activity)
	{
		Market market = Market.getTarget();
		
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://search?q=pub:Example+Studio" ) );
		activity.startActivity( intent );
	}

    /**
     * The body starts with three blank lines so the user can type above the device-information
     * block, which is framed by rows of equals signs.
     */
    private static Intent getMailReportProblemIntent(Activity activity)
    {
        final Intent email_intent = new Intent(android.content.Intent.ACTION_SEND);
        email_intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        email_intent.setType("text/plain");
        String[] recipients = {"support@studio.example"};
        email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        String message = "\n\n\n";
        String device_info = "";
        device_info += "=========================";
        device_info += "\nDevice platform: " + "Android";
        device_info += "\nSystem version: " + Build.VERSION.RELEASE;
        device_info += "\nDevice model: " + SystemOperations.getDeviceName();
        device_info += "\nApplication: " + SystemOperations.getAppName(activity);
        device_info += "\nApplication version: " + SystemOperations.getAppVersion(activity);
        device_info += "\n" + "=========================";
        email_intent.putExtra(android.content.Intent.EXTRA_TEXT, message + device_info);
        email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TouchRetouch Android support");
        return email_intent;
    }

	private static Intent getMailSuggestIntent(Activity activity)
	{
		final Intent email_intent = new Intent(android.content.Intent.ACTION_SEND);
        email_intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		email_intent.setType("text/plain");
		String[] recipients = { "support@studio.example" };
	    email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
	    email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Suggest a feature for ToolRetouch");
	    return email_intent;
	}

	/**
	 * The template's first %@ becomes "Android" via replaceFirst, and every remaining %@ becomes
	 * the store link. E.g. "A %@ app: %@" turns into "A Android app: " followed by the Market HTTP
	 * prefix and the package name.
	 */
	public static Intent getTellAFriendIntent(Activity activity) {
		final Intent email_intent = new Intent(android.content.Intent.ACTION_SEND);
		email_intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		email_intent.setType("text/plain");
		String text_to_friend = "";
		text_to_friend = activity.getString(R.string.ios_hi_touchretouch_is_a_2f6134f).replaceFirst("%@", "Android");
		if ("GooglePlay"=="GooglePlay"||"GooglePlay"=="Bemobi") {
			text_to_friend = text_to_friend.replace("%@", Market.getTarget().HTTP + activity.getPackageName());
		}
		else if ("GooglePlay"=="Mobiroo") {
			text_to_friend = text_to_friend.replace("%@", "mma://app?id=" + activity.getPackageName());
		}
		// Logs the final text through SystemOperations.d before it is attached.
		SystemOperations.d("text to friend = "+text_to_friend);
		email_intent.putExtra(android.content.Intent.EXTRA_TEXT, text_to_friend);
		return email_intent;
	}

    /**
     * Returns null when SystemOperations provides no log file, so callers must check before
     * starting it, as MainMenu does.
     */
    public static Intent sendLogsToDevelopers(Activity activity){
        File log_file = SystemOperations.getLogFile(activity);

        if (log_file == null) {
            return null;
        }

        Uri logs_uri = Uri.fromFile(log_file);

        String[] recipients = new String[] {"support@studio.example"};
        Intent email_intent = new Intent(android.content.Intent.ACTION_SEND);
        email_intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        email_intent.setType("text/plain");
        email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TouchRetouch logs");

        String message = "Hello to developers\n\n";
        String device_info = "";
        device_info += "=========================";
        device_info += "\nDevice platform: " + "Android";
        device_info += "\nSystem version: " + Build.VERSION.RELEASE;
        device_info += "\nDevice model: " + SystemOperations.getDeviceName();
        device_info += "\nApplication: " + SystemOperations.getAppName(activity);
        device_info += "\nApplication version: " + SystemOperations.getAppVersion(activity);
        device_info += "\n" + "=========================";
        email_intent.putExtra(android.content.Intent.EXTRA_TEXT, message + device_info);

        email_intent.putExtra(android.content.Intent.EXTRA_STREAM, logs_uri);

        // Wrapped in a chooser titled with the send_logs string, so the user picks the app that
        // sends it.
        return Intent.createChooser(email_intent, activity.getString(R.string.send_logs));
    }

}
