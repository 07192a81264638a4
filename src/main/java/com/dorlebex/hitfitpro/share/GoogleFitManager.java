/*
 * Reads one sport record from the database and inserts it into Google Fit through the Sessions API
 * of the last signed-in Google account. uploadSport builds a session from the record's type and
 * start and end times, and attaches three single-point totals made by total(). When the insert
 * completes, it reports success or failure to the callback set at that moment. The callback is a
 * single field of the singleton, so setting it replaces the previous listener.
 */
package com.dorlebex.hitfitpro.share;

import android.app.Activity;
import android.content.Context;

import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

/**
 * Uploads a sport to Google Fit as a session (its type, start and end) with its distance, steps
 * and calories. Google Fit answers on the main thread, so the callback set right after the call
 * gets the result.
 */
public class GoogleFitManager {

    // Google Fit activities by sport type code 0-12 (SportType); other codes are OTHER.
    private static final String[] ACTIVITIES = {FitnessActivities.WALKING, FitnessActivities.RUNNING,
            FitnessActivities.BIKING, FitnessActivities.HIKING, FitnessActivities.RUNNING_TREADMILL,
            FitnessActivities.RUNNING, FitnessActivities.BASKETBALL, FitnessActivities.BADMINTON,
            FitnessActivities.FOOTBALL_SOCCER, FitnessActivities.TENNIS, FitnessActivities.YOGA,
            FitnessActivities.ELLIPTICAL, FitnessActivities.OTHER};

    private static GoogleFitManager instance;

    /**
     * Read only when the insert completes, not when the upload starts.
     */
    private GoogleFitCallback callback;

    public static GoogleFitManager getInstance() {
        if (instance == null) {
            instance = new GoogleFitManager();
        }
        return instance;
    }

    /**
     * Passing null means results are no longer reported.
     */
    public void setCallback(GoogleFitCallback callback) {
        this.callback = callback;
    }

    /**
     * activity creates the Sessions client; context supplies the signed-in account and the data
     * sources' package name.
     */
    public void uploadSport(Activity activity, Context context, Long sportId) {
        // The record is used without a null check, so sportId must exist in the database.
        SportRecord record = HealthDbManager.getInstance().loadSport(sportId);
        int type = record.getSportType();
        // Type codes outside the table, negatives included, become OTHER; for example, type 4 maps
        // to RUNNING_TREADMILL. Record times are whole seconds, hence TimeUnit.SECONDS.
        Session session = new Session.Builder()
                .setActivity(type >= 0 && type < ACTIVITIES.length ? ACTIVITIES[type] : FitnessActivities.OTHER)
                .setStartTime(record.getStartTime(), TimeUnit.SECONDS)
                .setEndTime(record.getEndTime(), TimeUnit.SECONDS)
                .build();
        // Each data set holds one point spanning the whole session, so Fit receives totals rather
        // than samples.
        SessionInsertRequest request = new SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(total(context, record, DataType.TYPE_DISTANCE_DELTA, record.getTotalDistance()))
                .addDataSet(total(context, record, DataType.TYPE_STEP_COUNT_DELTA, record.getTotalSteps()))
                .addDataSet(total(context, record, DataType.TYPE_CALORIES_EXPENDED, record.getTotalCalorie()))
                .build();
        // The insert runs asynchronously, so uploadSport returns before the result is known.
        Fitness.getSessionsClient(activity, GoogleSignIn.getLastSignedInAccount(context))
                .insertSession(request)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // A failed task reports false; nothing is retried.
                        if (callback != null) {
                            callback.onResult(task.isSuccessful());
                        }
                    }
                });
    }

    /** The value over the whole sport, as a one-point data set of the type (steps are whole numbers). */
    private static DataSet total(Context context, SportRecord record, DataType type, Number value) {
        // A raw data source under this app's package, created anew for each type.
        DataSet set = DataSet.create(new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(type)
                .setType(DataSource.TYPE_RAW)
                .build());
        // The point spans the sport's full start-to-end interval.
        DataPoint point = set.createDataPoint().setTimeInterval(record.getStartTime(), record.getEndTime(), TimeUnit.SECONDS);
        // An Integer argument is stored as an int value; any other Number, such as a Float or a
        // Double, is narrowed to a float.
        if (value instanceof Integer) {
            point.setIntValues(value.intValue());
        } else {
            point.setFloatValues(value.floatValue());
        }
        set.add(point);
        return set;
    }
}
