/*
 * Sends push notifications to Apple's push service through the Pushy library's PushManager,
 * configured from a properties resource. start builds the manager from the certificate and
 * ApnsConfig, then registers two listeners. push picks an AlertTranslator, builds a payload and
 * puts a WorkPlusApnsPushNotification tagged with the request's tenant id on the manager's queue.
 * When APNS rejects a notification, the rejection listener drops it, requeues it or, for an
 * invalid token, uses the tenant id and token to switch push off for the matching device through
 * DeviceService. start must run before push or stop, since both use pushManager.
 */
package io.milemex.apnscenter.engine;

import com.google.common.collect.ImmutableList;
import com.google.common.io.Closeables;
import com.relayrides.pushy.apns.ApnsEnvironment;
import com.relayrides.pushy.apns.FailedConnectionListener;
import com.relayrides.pushy.apns.PushManager;
import com.relayrides.pushy.apns.PushManagerConfiguration;
import com.relayrides.pushy.apns.RejectedNotificationListener;
import com.relayrides.pushy.apns.RejectedNotificationReason;
import com.relayrides.pushy.apns.util.ApnsPayloadBuilder;
import com.relayrides.pushy.apns.util.MalformedTokenStringException;
import com.relayrides.pushy.apns.util.SSLContextUtil;
import com.relayrides.pushy.apns.util.TokenUtil;

import io.atworkcommons.logging.Loggers;
import io.milemex.apnscenter.api.ApnsConfig;
import io.milemex.apnscenter.api.ApnsException;
import io.milemex.apnscenter.api.ApnsRequest;
import io.milemex.apnscenter.api.ApnsService;
import io.milemex.apnscenter.spi.AlertTranslator;
import io.milemex.apnscenter.spi.builtins.DefaultAlertTranslator;
import io.milemex.apnscenter.spi.builtins.FileAlertTranslator;
import io.milemex.apnscenter.spi.builtins.ImageAlertTranslator;
import io.milemex.apnscenter.spi.builtins.ServeNoAlertTranslator;
import io.milemex.apnscenter.spi.builtins.TextAlertTranslator;
import io.milemex.apnscenter.spi.builtins.VideoAlertTranslator;
import io.milemex.apnscenter.spi.builtins.VoiceAlertTranslator;
import io.milemex.usercenter.api.DeviceGetByPushTokenRequest;
import io.milemex.usercenter.api.DeviceRecord;
import io.milemex.usercenter.api.DeviceService;
import io.milemex.usercenter.api.DeviceSettingsResetRequest;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.dayatang.utils.Assert;

public class PushyApnsService implements ApnsService {

	public static final String DEFAULT_CONF_PATH = "/apns.properties";

	/**
	 * Created in start; null until then.
	 */
	private PushManager pushManager;

	/**
	 * Used only by disablePush, to find and update the device whose token APNS reported as
	 * invalid.
	 */
	private DeviceService deviceService;

	private ApnsConfig apnsConfig;

	/**
	 * Checked in list order; the first translator whose accept returns true builds the alert text.
	 */
	private List<AlertTranslator> alertTranslators = ImmutableList.of(new ServeNoAlertTranslator(),
			new TextAlertTranslator(), new ImageAlertTranslator(), new VoiceAlertTranslator(),
			new VideoAlertTranslator(), new FileAlertTranslator(), new DefaultAlertTranslator());

	public PushyApnsService(DeviceService deviceService) {
		this(deviceService, DEFAULT_CONF_PATH);
	}

	/**
	 * Both arguments are checked here, so a missing DeviceService fails at construction rather
	 * than at the first invalid-token rejection.
	 */
	public PushyApnsService(DeviceService deviceService, String configPath) {
		Assert.notNull(deviceService, "deviceService must not be null or be empty.");
		Assert.notBlank(configPath, "confPath must not be null or be empty.");
		apnsConfig = new ApnsConfig(configPath);
		this.deviceService = deviceService;
	}

	@Override
	public void start() {
		InputStream stream = null;
		try {
			stream = this.getClass().getResourceAsStream(apnsConfig.certPath());
			// Production is the default environment; the sandbox one replaces it only when the
			// config flag is set.
			ApnsEnvironment apnsEnvironment = ApnsEnvironment.getProductionEnvironment();
			if (apnsConfig.isSandbox()) {
				apnsEnvironment = ApnsEnvironment.getSandboxEnvironment();
			}

			PushManagerConfiguration configuration = new PushManagerConfiguration();
			// The number of parallel connections the manager opens comes from the config's
			// pushConnections value.
			configuration.setConcurrentConnectionCount(apnsConfig.pushConnections());

			// The SSL context is built from the certificate stream and the configured password, so
			// a wrong password or an unreadable certificate fails here with one of the checked
			// exceptions caught below.
			pushManager = new PushManager(apnsEnvironment,
					SSLContextUtil.createDefaultSSLContext(stream, apnsConfig.certPassword()), null, null, null,
					configuration, "WorkPlusPushManager");

			pushManager.start();

			// Both listeners are inner classes, so they can reach this service's pushManager and
			// deviceService.
			pushManager.registerFailedConnectionListener(new PushyFailedConnectionListener());
			pushManager.registerRejectedNotificationListener(new PushyRejectedNotificationListener());
		} catch (KeyStoreException e) {
			throw new ApnsException("start pushy manager occur a error.", e);
		} catch (NoSuchAlgorithmException e) {
			throw new ApnsException("start pushy manager occur a error.", e);
		} catch (CertificateException e) {
			throw new ApnsException("start pushy manager occur a error.", e);
		} catch (UnrecoverableKeyException e) {
			throw new ApnsException("start pushy manager occur a error.", e);
		} catch (KeyManagementException e) {
			throw new ApnsException("start pushy manager occur a error.", e);
		} catch (IOException e) {
			throw new ApnsException("start pushy manager occur a error.", e);
		} finally {
			// Closes the certificate stream on every path; closeQuietly accepts the null that
			// getResourceAsStream returns for a missing resource.
			Closeables.closeQuietly(stream);
		}
	}

	@Override
	public void push(ApnsRequest request) {
		Assert.notNull(request, "request must not be null.");

		// A request no translator accepts is logged and dropped, and nothing is queued.
		Optional<AlertTranslator> translatorOpt = alertTranslators.stream().filter(it -> it.accept(request)).findFirst();
		if (!translatorOpt.isPresent()) {
			Loggers.me().warn(this.getClass(), "Not found AlertTranslator, ignore push request.");
			return;
		}
		String alertBody = translatorOpt.get().translate(apnsConfig, request);

		ApnsPayloadBuilder payloadBuilder = new ApnsPayloadBuilder().setAlertBody(alertBody)
				.setBadgeNumber(request.badge());

		if (request.pushSoundEnabled()) {
			payloadBuilder.setSoundFileName(request.pushSound());
		}
		// Serialises alert, badge and optional sound into the JSON payload, keeping it within the
		// library's default maximum length.
		String payload = payloadBuilder.buildWithDefaultMaximumLength();

		try {
			Loggers.me().info(this.getClass(),
					"Apns message from [{}({})] to [{}] with pushToken [{}] ,Payload is [{}], Message DeliverTime is [{}]. ",
					request.displayName(), request.message().from(), request.message().to(), request.pushToken(),
					payload, new Date(request.message().deliveryTime()));
			// The hex push-token string is converted to bytes here; a malformed token raises
			// MalformedTokenStringException, caught below, so the notification is never queued.
			WorkPlusApnsPushNotification notification = new WorkPlusApnsPushNotification(
					TokenUtil.tokenStringToByteArray(request.pushToken()), payload);
			// The tenant id travels with the notification so the rejection listener can later look
			// up the device by tenant and token.
			notification.tenantId(request.tenantId());
			// put is a blocking call; if the thread is interrupted while waiting, the catch below
			// logs it and the notification is dropped.
			pushManager.getQueue().put(notification);
		} catch (InterruptedException e) {
			Loggers.me().error(PushyApnsService.class, "push apns playload occur a error.", e);
		} catch (MalformedTokenStringException e) {
			Loggers.me().error(PushyApnsService.class, "shut apns playload occur a error.", e);
		}
	}

	@Override
	public void stop() {
		try {
			// shutdown can throw InterruptedException, which is only logged here.
			pushManager.shutdown();
		} catch (InterruptedException e) {
			Loggers.me().error(PushyApnsService.class, "shut down pushy manager occur a error.", e);
		}
	}

	@Override
	public void setAlertTranslators(List<AlertTranslator> alertTranslators) {
		Assert.notNull(alertTranslators, "alertTranslators must not be null.");
		this.alertTranslators = alertTranslators;
	}

	/**
	 * Chooses, per rejection reason, whether to drop the notification, requeue it or disable push
	 * for its device.
	 */
	private class PushyRejectedNotificationListener
			implements RejectedNotificationListener<WorkPlusApnsPushNotification> {

		@Override
		public void handleRejectedNotification(PushManager<? extends WorkPlusApnsPushNotification> pushManager,
				WorkPlusApnsPushNotification rejected, RejectedNotificationReason rejectionReason) {
			Loggers.me().warn(PushyApnsService.class,
					String.format("%s with push token [%s] was rejected with rejection reason %s\n", rejected,
							TokenUtil.tokenBytesToString(rejected.getToken()), rejectionReason));
			// A fault in the notification itself (MISSING_TOKEN .. INVALID_PAYLOAD_SIZE) would be
			// rejected again, so it is not retried.
			if (rejectionReason.getErrorCode() >= RejectedNotificationReason.MISSING_TOKEN.getErrorCode()
					&& rejectionReason.getErrorCode() <= RejectedNotificationReason.INVALID_PAYLOAD_SIZE.getErrorCode()) {
				return;
			}
			// Any other reason puts the rejected notification back on the queue for another
			// attempt. An interruption while requeueing drops it with a log entry.
			if (rejectionReason != RejectedNotificationReason.INVALID_TOKEN) {
				try {
					// Requeues the same object, so its tenant id is kept for any later rejection.
					PushyApnsService.this.pushManager.getQueue().put(rejected);
				} catch (InterruptedException e) {
					Loggers.me().error(PushyApnsService.class, "requeue rejected apns notification occur a error.", e);
					// Restores the interrupt flag that catching InterruptedException cleared, so
					// callers further up can still see it.
					Thread.currentThread().interrupt();
				}
				return;
			}
			// Reached only for INVALID_TOKEN. The tenant id set in push and the token, converted
			// back to a hex string, identify the device whose push is switched off.
			disablePush(rejected.tenantId, TokenUtil.tokenBytesToString(rejected.getToken()));
		}
	}

	/**
	 * Only logs the cause; no retry or device change happens on a failed connection.
	 */
	private class PushyFailedConnectionListener implements FailedConnectionListener<WorkPlusApnsPushNotification> {
		public void handleFailedConnection(PushManager<? extends WorkPlusApnsPushNotification> pushManager,
				final Throwable cause) {
			Loggers.me().warn(PushyApnsService.class, "Connect apns service occur a error.", cause);
		}
	}

	/**
	 * Looks the device up by tenant and token; if no record matches, nothing is changed. Otherwise
	 * it sends a settings reset that carries the record's own values for the other listed settings
	 * and sets pushEnabled to false.
	 */
	private void disablePush(String tenantId, String pushToken) {
		DeviceRecord deviceRecord = deviceService.get(
				DeviceGetByPushTokenRequest.newBuilder().tenantId(tenantId).pushToken(pushToken).build());
		if (deviceRecord != null) {
			deviceService.settingsReset(
					DeviceSettingsResetRequest.newBuilder().tenantId(deviceRecord.tenantId())
							.clientId(deviceRecord.clientId()).deviceId(deviceRecord.deviceId())
							.compressType(deviceRecord.compressType()).digestType(deviceRecord.digestType())
							.encryptType(deviceRecord.encryptType()).pushToken(deviceRecord.pushToken())
							.pushSound(deviceRecord.pushSound()).pushDetails(deviceRecord.pushDetails())
							.pushEnabled(false).build());
		}
	}
}
