/*
 * Stand-in for the HTSmart wristband SDK v2's WristbandManager (vendor AAR, not served). No
 * radio: connect() links to the given device at once when a run has put a band in range with
 * setBandVersion (its version/features), and fails otherwise. Each setter returns a Completable
 * that, on subscribe, fails while no band is linked and otherwise appends a line to getRequestLog(),
 * so a run can see what reached the band; the settings a run reads back are also kept in the band's
 * state (getWristbandConfig() and the getters below). openHealthyRealTimeData() also fails while no
 * band is linked; otherwise it hands on each reading a run gives the band's sensor with
 * giveHealthyReading() until the app closes it (open and close are logged too).
 */
package com.htsmart.wristband2;

import android.bluetooth.BluetoothDevice;

import com.htsmart.wristband2.bean.HealthyDataResult;
import com.htsmart.wristband2.bean.WristbandAlarm;
import com.htsmart.wristband2.bean.WristbandConfig;
import com.htsmart.wristband2.bean.WristbandNotification;
import com.htsmart.wristband2.bean.WristbandVersion;
import com.htsmart.wristband2.bean.config.DrinkWaterConfig;
import com.htsmart.wristband2.bean.config.FunctionConfig;
import com.htsmart.wristband2.bean.config.HealthyConfig;
import com.htsmart.wristband2.bean.config.NotificationConfig;
import com.htsmart.wristband2.bean.config.SedentaryConfig;
import com.htsmart.wristband2.bean.config.TurnWristLightingConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class WristbandManager {
    public static final int HEALTHY_TYPE_HEART_RATE = 1;
    public static final int HEALTHY_TYPE_OXYGEN = 1 << 1;
    public static final int HEALTHY_TYPE_BLOOD_PRESSURE = 1 << 2;

    public enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    private final BehaviorSubject<ConnectionState> connectionState = BehaviorSubject.createDefault(ConnectionState.DISCONNECTED);
    private final List<String> requestLog = new CopyOnWriteArrayList<String>();
    private WristbandVersion bandVersion;
    private WristbandConfig config;
    private BluetoothDevice device;
    private List<WristbandAlarm> alarms = new ArrayList<WristbandAlarm>();
    private final List<WristbandNotification> notifications = new CopyOnWriteArrayList<WristbandNotification>();
    private boolean cameraStatus;
    private Object[] userInfo;
    private final PublishSubject<HealthyDataResult> healthyReadings = PublishSubject.create();

    WristbandManager() {
    }

    /**
     * Puts a band in range: what it reports about itself when it links. Until a run sets it,
     * connect() fails.
     */
    public void setBandVersion(WristbandVersion version) {
        bandVersion = version;
    }

    public void connect(BluetoothDevice device, String userId, boolean bind) {
        if (device == null) {
            return;
        }
        this.device = device;
        connectionState.onNext(ConnectionState.CONNECTING);
        if (bandVersion == null) {
            connectionState.onNext(ConnectionState.DISCONNECTED);
            return;
        }
        config = new WristbandConfig(bandVersion);
        connectionState.onNext(ConnectionState.CONNECTED);
    }

    public void close() {
        if (connectionState.getValue() != ConnectionState.DISCONNECTED) {
            connectionState.onNext(ConnectionState.DISCONNECTED);
        }
    }

    public Observable<ConnectionState> observerConnectionState() {
        return connectionState;
    }

    public boolean isConnected() {
        return connectionState.getValue() == ConnectionState.CONNECTED;
    }

    public BluetoothDevice getConnectedDevice() {
        return isConnected() ? device : null;
    }

    /** The band's settings; null before any band has linked. */
    public WristbandConfig getWristbandConfig() {
        return config;
    }

    public List<String> getRequestLog() {
        return requestLog;
    }

    public List<WristbandAlarm> getAlarmList() {
        return alarms;
    }

    public List<WristbandNotification> getNotifications() {
        return notifications;
    }

    public boolean getCameraStatus() {
        return cameraStatus;
    }

    public Object[] getUserInfo() {
        return userInfo;
    }

    /** The band's sensor gives a reading: it reaches each real-time measurement open now. */
    public void giveHealthyReading(HealthyDataResult reading) {
        healthyReadings.onNext(reading);
    }

    /** A real-time measurement of the kind asked (HEALTHY_TYPE_*), until the subscriber disposes it. */
    public Observable<HealthyDataResult> openHealthyRealTimeData(final int healthyType) {
        return Observable.defer(new Callable<Observable<HealthyDataResult>>() {
            @Override
            public Observable<HealthyDataResult> call() {
                if (!isConnected()) {
                    return Observable.error(new IllegalStateException("band not connected"));
                }
                requestLog.add("openHealthyRealTimeData(" + healthyType + ")");
                return healthyReadings.doOnDispose(new Action() {
                    @Override
                    public void run() {
                        requestLog.add("closeHealthyRealTimeData(" + healthyType + ")");
                    }
                });
            }
        });
    }

    /** A request that only reaches the band's log. */
    private Completable request(String line) {
        return request(line, new Action() {
            @Override
            public void run() {
            }
        });
    }

    private Completable request(final String line, final Action apply) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (!isConnected()) {
                    throw new IllegalStateException("band not connected");
                }
                apply.run();
                requestLog.add(line);
            }
        });
    }

    public Completable setCameraStatus(final boolean enable) {
        return request("setCameraStatus(" + enable + ")", new Action() {
            @Override
            public void run() {
                cameraStatus = enable;
            }
        });
    }

    public Completable setWeather(int now, int low, int high, int code, String city) {
        return request("setWeather(" + now + "," + low + "," + high + "," + code + "," + city + ")");
    }

    public Completable setUserInfo(final boolean male, final int age, final float height, final float weight) {
        return request("setUserInfo(" + male + "," + age + "," + height + "," + weight + ")", new Action() {
            @Override
            public void run() {
                userInfo = new Object[]{male, age, height, weight};
            }
        });
    }

    public Completable findWristband() {
        return request("findWristband()");
    }

    public Completable setLanguage(byte code) {
        return request("setLanguage(" + code + ")");
    }

    public Completable setExerciseTarget(int steps, int distance, int calorie) {
        return request("setExerciseTarget(" + steps + "," + distance + "," + calorie + ")");
    }

    public Completable sendWristbandNotification(final WristbandNotification notification) {
        return request("sendWristbandNotification(" + notification + ")", new Action() {
            @Override
            public void run() {
                notifications.add(notification);
            }
        });
    }

    public Completable setAlarmList(final List<WristbandAlarm> list) {
        return request("setAlarmList(" + list + ")", new Action() {
            @Override
            public void run() {
                alarms = new ArrayList<WristbandAlarm>(list);
            }
        });
    }

    public Completable setDrinkWaterConfig(final DrinkWaterConfig c) {
        return request("setDrinkWaterConfig(" + c + ")", new Action() {
            @Override
            public void run() {
                config.setDrinkWaterConfig(c);
            }
        });
    }

    public Completable setSedentaryConfig(final SedentaryConfig c) {
        return request("setSedentaryConfig(" + c + ")", new Action() {
            @Override
            public void run() {
                config.setSedentaryConfig(c);
            }
        });
    }

    public Completable setHealthyConfig(final HealthyConfig c) {
        return request("setHealthyConfig(" + c + ")", new Action() {
            @Override
            public void run() {
                config.setHealthyConfig(c);
            }
        });
    }

    public Completable setFunctionConfig(final FunctionConfig c) {
        return request("setFunctionConfig(" + c + ")", new Action() {
            @Override
            public void run() {
                config.setFunctionConfig(c);
            }
        });
    }

    public Completable setNotificationConfig(final NotificationConfig c) {
        return request("setNotificationConfig(" + c + ")", new Action() {
            @Override
            public void run() {
                config.setNotificationConfig(c);
            }
        });
    }

    public Completable setTurnWristLightingConfig(final TurnWristLightingConfig c) {
        return request("setTurnWristLightingConfig(" + c + ")", new Action() {
            @Override
            public void run() {
                config.setTurnWristLightingConfig(c);
            }
        });
    }

    /** Clears the band's settings and data back to factory state. */
    public Completable resetWristband() {
        return request("resetWristband()", new Action() {
            @Override
            public void run() {
                config = new WristbandConfig(bandVersion);
                alarms = new ArrayList<WristbandAlarm>();
                notifications.clear();
            }
        });
    }
}
