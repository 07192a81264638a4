/*
 * Stand-in for the HTSmart wristband SDK v2: the band's settings as last read from or written to
 * it, and its version/features.
 */
package com.htsmart.wristband2.bean;

import com.htsmart.wristband2.bean.config.DrinkWaterConfig;
import com.htsmart.wristband2.bean.config.FunctionConfig;
import com.htsmart.wristband2.bean.config.HealthyConfig;
import com.htsmart.wristband2.bean.config.NotificationConfig;
import com.htsmart.wristband2.bean.config.SedentaryConfig;
import com.htsmart.wristband2.bean.config.TurnWristLightingConfig;

import java.io.Serializable;

public class WristbandConfig implements Serializable {
    private final WristbandVersion wristbandVersion;
    private SedentaryConfig sedentaryConfig = new SedentaryConfig();
    private DrinkWaterConfig drinkWaterConfig = new DrinkWaterConfig();
    private HealthyConfig healthyConfig = new HealthyConfig();
    private FunctionConfig functionConfig = new FunctionConfig();
    private NotificationConfig notificationConfig = new NotificationConfig();
    private TurnWristLightingConfig turnWristLightingConfig = new TurnWristLightingConfig();

    public WristbandConfig(WristbandVersion version) {
        this.wristbandVersion = version;
    }

    public WristbandVersion getWristbandVersion() {
        return wristbandVersion;
    }

    public SedentaryConfig getSedentaryConfig() {
        return sedentaryConfig;
    }

    public DrinkWaterConfig getDrinkWaterConfig() {
        return drinkWaterConfig;
    }

    public HealthyConfig getHealthyConfig() {
        return healthyConfig;
    }

    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public NotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public TurnWristLightingConfig getTurnWristLightingConfig() {
        return turnWristLightingConfig;
    }

    public void setSedentaryConfig(SedentaryConfig c) {
        sedentaryConfig = c;
    }

    public void setDrinkWaterConfig(DrinkWaterConfig c) {
        drinkWaterConfig = c;
    }

    public void setHealthyConfig(HealthyConfig c) {
        healthyConfig = c;
    }

    public void setFunctionConfig(FunctionConfig c) {
        functionConfig = c;
    }

    public void setNotificationConfig(NotificationConfig c) {
        notificationConfig = c;
    }

    public void setTurnWristLightingConfig(TurnWristLightingConfig c) {
        turnWristLightingConfig = c;
    }
}
