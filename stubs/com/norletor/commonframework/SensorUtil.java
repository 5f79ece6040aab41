/*
 * Stand-in for the board framework library's SensorUtil: the environmental sensor is a capability
 * of the hardware JSON, sensors.environmental.
 */
package com.norletor.commonframework;

import com.norletor.commonframework.hardware.Hardware;

public class SensorUtil {
    public static boolean hasEnvironmentalSensor() {
        return Hardware.boolValue("sensors.environmental");
    }
}
