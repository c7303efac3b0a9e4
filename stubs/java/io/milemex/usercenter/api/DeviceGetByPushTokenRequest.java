package io.milemex.usercenter.api;

/**
 * Stand-in for the user centre's request that finds a device by tenant and push token.
 */
public class DeviceGetByPushTokenRequest {

    String tenantId;
    String pushToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final DeviceGetByPushTokenRequest request = new DeviceGetByPushTokenRequest();

        public Builder tenantId(String tenantId) {
            request.tenantId = tenantId;
            return this;
        }

        public Builder pushToken(String pushToken) {
            request.pushToken = pushToken;
            return this;
        }

        public DeviceGetByPushTokenRequest build() {
            return request;
        }
    }
}
