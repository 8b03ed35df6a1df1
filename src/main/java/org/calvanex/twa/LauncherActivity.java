/*
 * Starts the app as a trusted web activity and asks Google Play for an in-app review. Creation
 * sets the orientation and requests review info asynchronously; the callback stores the result in
 * a field and launches the review flow, which needs both the manager and that info to be set
 * first.
 */
package org.calvanex.twa;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

/**
 * The main entry point of the App.
 */
public class LauncherActivity extends com.google.androidbrowserhelper.trusted.LauncherActivity {
    /**
     * Stays null until a review request succeeds.
     */
    ReviewInfo reviewInfo = null;
    ReviewManager reviewManager;

    private void requestReviewInfo() {
        reviewManager = ReviewManagerFactory.create(getApplicationContext());

        // The result arrives later in onReviewInfoRequested, not when this call returns.
        reviewManager.requestReviewFlow().addOnCompleteListener(this::onReviewInfoRequested);
    }

    private void onReviewInfoRequested(Task<ReviewInfo> request) {

        if (request.isSuccessful()) {
            reviewInfo = request.getResult();
            Log.d("Review", "Review flow completed");
            launchInAppReview();
        } else {
            // On failure only the error code is logged, and no review is shown.
            Log.d(
                    "Review",
                    "In App ReviewFlow failed to start" + ((ReviewException) request.getException()).getErrorCode());
        }
    }

    @Override
    protected Uri getLaunchingUrl() {
        return super.getLaunchingUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only request a portrait orientation on SDK versions above Oreo (26).
        setRequestedOrientation(Build.VERSION.SDK_INT > Build.VERSION_CODES.O ?
                ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Runs on every creation of this activity, after the orientation is set.
        requestReviewInfo();
    }

    public void launchInAppReview() {
        // Null means no successful request has finished yet, so only a log line is written.
        if (reviewInfo != null) {
            reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(task -> {
                Log.d("Review", "In App Rating complete");
            });
        } else {
            Log.d("Review", "In App Rating failed");
        }
    }
}
