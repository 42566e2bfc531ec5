// Stand-in for the Konotor feedback chat (com.demach.konotor), which no registry serves: the chat is not
// rebuilt. It keeps what it is given, and the feedback screen is a dialog with the given title and welcome.
package com.demach.konotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class Konotor {
    private static Konotor instance;
    /**
     * These public fields exist only in this stub, so tests can read back what the app configured.
     */
    public String userName, identifier, userEmail, welcomeMessage, gcmProjectId, feedbackScreenTitle;
    public String appId, appKey, gcmRegistrationId;
    public boolean launchMainActivityOnFinish;

    public static Konotor getInstance(Context context) {
        // The context is ignored, and the one shared instance keeps its values from test to test
        // because nothing here resets it.
        if (instance == null) instance = new Konotor();
        return instance;
    }

    public Konotor withUserName(String value) {
        userName = value;
        return this;
    }

    public Konotor withIdentifier(String value) {
        identifier = value;
        return this;
    }

    public Konotor withUserEmail(String value) {
        userEmail = value;
        return this;
    }

    public Konotor withWelcomeMessage(String value) {
        welcomeMessage = value;
        return this;
    }

    public Konotor withGcmProjectId(String value) {
        gcmProjectId = value;
        return this;
    }

    public Konotor withFeedbackScreenTitle(String value) {
        feedbackScreenTitle = value;
        return this;
    }

    public Konotor withLaunchMainActivityOnFinish(boolean value) {
        launchMainActivityOnFinish = value;
        return this;
    }

    public void init(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void updateGcmRegistrationId(String id) {
        gcmRegistrationId = id;
    }

    public void launchFeedbackScreen(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(feedbackScreenTitle).setMessage(welcomeMessage)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
