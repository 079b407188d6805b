package com.cysanix.launcher.batteryheadset;

/**
 * What a battery usage entry stands for.
 */
public class PowerUsageDetail {

    public enum UsageType {
        APP
    }
}
