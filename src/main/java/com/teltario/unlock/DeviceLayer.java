/*
 * Contract for per-device identifiers, signature writing, reboot and screen orientation.
 */
package com.teltario.unlock;

public interface DeviceLayer {
    public String getSN();
    public String getID();
    public String getKey();
    public boolean writeSign(String Sign);
    public void reboot();
    public int getOrientation();
}
