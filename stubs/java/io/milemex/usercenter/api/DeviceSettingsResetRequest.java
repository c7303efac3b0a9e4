package io.milemex.usercenter.api;

/**
 * Stand-in for the user centre's request that replaces all settings of one device, named by
 * tenant, client and device id.
 */
public class DeviceSettingsResetRequest {

    String tenantId;
    String clientId;
    String deviceId;
    String compressType;
    String digestType;
    String encryptType;
    String pushToken;
    String pushSound;
    boolean pushDetails;
    boolean pushEnabled;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final DeviceSettingsResetRequest request = new DeviceSettingsResetRequest();

        public Builder tenantId(String tenantId) {
            request.tenantId = tenantId;
            return this;
        }

        public Builder clientId(String clientId) {
            request.clientId = clientId;
            return this;
        }

        public Builder deviceId(String deviceId) {
            request.deviceId = deviceId;
            return this;
        }

        public Builder compressType(String compressType) {
            request.compressType = compressType;
            return this;
        }

        public Builder digestType(String digestType) {
            request.digestType = digestType;
            return this;
        }

        public Builder encryptType(String encryptType) {
            request.encryptType = encryptType;
            return this;
        }

        public Builder pushToken(String pushToken) {
            request.pushToken = pushToken;
            return this;
        }

        public Builder pushSound(String pushSound) {
            request.pushSound = pushSound;
            return this;
        }

        public Builder pushDetails(boolean pushDetails) {
            request.pushDetails = pushDetails;
            return this;
        }

        public Builder pushEnabled(boolean pushEnabled) {
            request.pushEnabled = pushEnabled;
            return this;
        }

        public DeviceSettingsResetRequest build() {
            return request;
        }
    }
}
