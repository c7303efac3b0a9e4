/*
 * Sends push notifications to Apple's push service through the notnoop APNS library, configured
 * from a properties resource. start builds the library service from the certificate and options in
 * ApnsConfig. push then picks an AlertTranslator, turns the request into an alert payload and
 * hands it to that service, and stop shuts the service down. The inner delegate logs library
 * events and, for some delivery errors, pushes the failed notification again through the same
 * shared service. start must therefore run before any push.
 */
package io.milemex.apnscenter.engine;

import com.google.common.collect.ImmutableList;
import com.google.common.io.Closeables;
import com.notnoop.apns.APNS;
import com.notnoop.apns.ApnsNotification;
import com.notnoop.apns.ApnsServiceBuilder;
import com.notnoop.apns.DeliveryError;
import com.notnoop.apns.PayloadBuilder;
import com.notnoop.apns.StartSendingApnsDelegate;
import com.notnoop.exceptions.ApnsDeliveryErrorException;

import io.atworkcommons.logging.Loggers;
import io.milemex.apnscenter.api.ApnsConfig;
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

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.dayatang.utils.Assert;

public class NotnoopApnsService implements ApnsService {

	/**
	 * Classpath resource path used by the no-argument constructor.
	 */
	public static final String DEFAULT_CONF_PATH = "/apns.properties";

	private ApnsConfig apnsConfig;

	private com.notnoop.apns.ApnsService apnsService;

	/**
	 * Translators are tried in list order and the first one whose accept returns true wins, so a
	 * narrower translator must come before a broader one; ServeNoAlertTranslator is checked before
	 * all the others here.
	 */
	private List<AlertTranslator> alertTranslators = ImmutableList.of(new ServeNoAlertTranslator(),
			new TextAlertTranslator(), new ImageAlertTranslator(), new VoiceAlertTranslator(),
			new VideoAlertTranslator(), new FileAlertTranslator(), new DefaultAlertTranslator());

	public NotnoopApnsService() {
		this(DEFAULT_CONF_PATH);
	}

	/**
	 * Only loads the config; no connection is made until start runs.
	 */
	public NotnoopApnsService(String configPath) {
		Assert.notBlank(configPath, "confPath must not be null or be empty.");
		apnsConfig = new ApnsConfig(configPath);
	}

	@Override
	public void start() {
		// Declared outside the try so the finally block can close it whether or not building the
		// service throws.
		InputStream stream = null;
		try {
			stream = this.getClass().getResourceAsStream(apnsConfig.certPath());
			// The production destination is set first; the sandbox check below replaces it when
			// the config asks for the sandbox.
			ApnsServiceBuilder builder = APNS.newService().withProductionDestination()
					.withCert(stream, apnsConfig.certPassword()).withDelegate(new ApnsLogDelegate())
					.asPool(apnsConfig.pushConnections());

			if (apnsConfig.isPushQueued()) {
				builder.asQueued();
			}
			if (apnsConfig.isSandbox()) {
				builder.withSandboxDestination();
			}

			apnsService = builder.build();
		} finally {
			// Runs on success and on failure; closeQuietly also accepts the null that
			// getResourceAsStream returns when the cert path names no resource.
			Closeables.closeQuietly(stream);
		}
	}

	@Override
	public void push(ApnsRequest request) {
		Assert.notNull(request, "request must not be null.");

		// If no translator accepts the request, it is dropped with a warning rather than sent with
		// an empty alert.
		Optional<AlertTranslator> translatorOpt = alertTranslators.stream().filter(it -> it.accept(request)).findFirst();
		if (!translatorOpt.isPresent()) {
			Loggers.me().warn(this.getClass(), "Not found AlertTranslator, ignore push request.");
			return;
		}
		String alertBody = translatorOpt.get().translate(apnsConfig, request);

		// Example: a request with badge 3 and sound enabled gives a payload with badge 3, the
		// translated alert text and the request's sound name; with sound disabled, no sound is
		// set.
		PayloadBuilder payloadBuilder = APNS.newPayload().badge(request.badge()).alertBody(alertBody);

		if (request.pushSoundEnabled()) {
			payloadBuilder.sound(request.pushSound());
		}
		String payload = payloadBuilder.build();

		Loggers.me().info(this.getClass(),
				"Apns message from [{}({})] to [{}] with pushToken [{}] ,Payload is [{}], Message DeliverTime is [{}]. ",
				request.displayName(), request.message().from(), request.message().to(), request.pushToken(), payload,
				new Date(request.message().deliveryTime()));
		// Uses the service built by start; before start has run, apnsService is still null.
		apnsService.push(request.pushToken(), payload);
	}

	@Override
	public void stop() {
		// The null check lets stop be called before start, or after start threw, without error.
		if (null != apnsService) {
			apnsService.stop();
		}
	}

	@Override
	public void setAlertTranslators(List<AlertTranslator> alertTranslators) {
		Assert.notNull(alertTranslators, "alertTranslators must not be null.");
		// Replaces the built-in list; the order of the given list decides which translator handles
		// each request.
		this.alertTranslators = alertTranslators;
	}

	/**
	 * Non-static inner class, so its resend path can reach the outer apnsService field that start
	 * assigns right after creating this delegate.
	 */
	class ApnsLogDelegate implements StartSendingApnsDelegate {

		@Override
		public void messageSent(ApnsNotification apnsNotification, boolean resent) {
			Loggers.me().info(this.getClass(), "apns msg sent [{}].", apnsNotification.toString());
		}

		@Override
		public void messageSendFailed(ApnsNotification apnsNotification, Throwable throwable) {
			// A null notification is logged as an empty string and then skipped, since there is
			// nothing to resend.
			Loggers.me().error(this.getClass(), "apns msg send failed [{}],with error[{}].",
					apnsNotification == null ? "" : apnsNotification.toString(), throwable.getMessage());

			if (apnsNotification == null) {
				return;
			}

			if (!(throwable instanceof ApnsDeliveryErrorException)) {
				// can not re-send.
				return;
			}

			// A delivery error outside MISSING_DEVICE_TOKEN .. INVALID_TOKEN resends the same token and
			// payload through the shared service. If that push fails again, this callback runs again.
			int code = ((ApnsDeliveryErrorException) throwable).getDeliveryError().code();
			if (code >= DeliveryError.MISSING_DEVICE_TOKEN.code() && code <= DeliveryError.INVALID_TOKEN.code()) {
				// invalid token or another fault in the notification, do not re-send.
				return;
			}

			// can re-send.
			apnsService.push(apnsNotification.getDeviceToken(), apnsNotification.getPayload());
		}

		@Override
		public void connectionClosed(DeliveryError deliveryError, int messageId) {
			Loggers.me().warn(this.getClass(), "connectionClosed [{}{}]", deliveryError.toString(), messageId);
		}

		@Override
		public void cacheLengthExceeded(int newCacheLength) {
			Loggers.me().warn(this.getClass(), "cacheLengthExceeded[{}]", newCacheLength);
		}

		@Override
		public void notificationsResent(int resendCount) {
			Loggers.me().warn(this.getClass(), "notificationsResent[{}]", resendCount);
		}

		@Override
		public void startSending(ApnsNotification message, boolean resent) {
			Loggers.me().info(this.getClass(), "apns startSending msg [{}].", message.toString());
		}
	}
}
