package io.milemex.usercenter.api;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the user centre's DeviceService (another server): keeps device records in memory.
 * A device is registered, and its settings replaced, by settingsReset.
 */
public class DeviceService {

    private final Map<String, DeviceRecord> records = new ConcurrentHashMap<>();

    public DeviceRecord get(DeviceGetByPushTokenRequest request) {
        return records.values().stream()
                .filter(it -> Objects.equals(it.tenantId(), request.tenantId)
                        && Objects.equals(it.pushToken(), request.pushToken))
                .findFirst().orElse(null);
    }

    public void settingsReset(DeviceSettingsResetRequest request) {
        records.put(request.tenantId + "/" + request.clientId + "/" + request.deviceId, new DeviceRecord(request));
    }
}
