package io.milemex.usercenter.api;

/**
 * Stand-in for the user centre's device record: the settings last stored for one device.
 */
public class DeviceRecord {

    private final DeviceSettingsResetRequest settings;

    DeviceRecord(DeviceSettingsResetRequest settings) {
        this.settings = settings;
    }

    public String tenantId() {
        return settings.tenantId;
    }

    public String clientId() {
        return settings.clientId;
    }

    public String deviceId() {
        return settings.deviceId;
    }

    public String compressType() {
        return settings.compressType;
    }

    public String digestType() {
        return settings.digestType;
    }

    public String encryptType() {
        return settings.encryptType;
    }

    public String pushToken() {
        return settings.pushToken;
    }

    public String pushSound() {
        return settings.pushSound;
    }

    public boolean pushDetails() {
        return settings.pushDetails;
    }

    public boolean pushEnabled() {
        return settings.pushEnabled;
    }
}
