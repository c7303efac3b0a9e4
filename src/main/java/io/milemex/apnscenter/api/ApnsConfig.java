/*
 * Loads a configuration from a classpath resource once, at construction, and gives typed getters
 * for the APNS certificate, the push connection settings and the alert text templates. Each getter
 * reads the configuration on every call, so nothing is cached here. The alert methods read a
 * MessageFormat pattern by key and fill {0} with the display name and, where given, {1} with the
 * content or file name.
 */
package io.milemex.apnscenter.api;

import java.text.MessageFormat;

import org.dayatang.configuration.Configuration;
import org.dayatang.configuration.ConfigurationFactory;

public class ApnsConfig {
	/** 证书路径 */
	public static final String APNS_CERT_PATH = "cert.path";

	/** 证书密码 */
	public static final String APNS_CERT_PASSWORD = "cert.password";

	/** 是否沙盒证书 */
	public static final String APNS_CERT_SANDBOX = "cert.sandbox";

	/** 是否排队推送 */
	public static final String PUSH_QUEUED = "push.queued";

	/** 并发连接数 */
	public static final String PUSH_CONNECTIONS = "push.connections";

	/** 默认消息 */
	public static final String MSG_DEFAULT = "msg.default";

	/** 文本提示 */
	public static final String MSG_TEXT = "msg.text";

	/** 图片提示 */
	public static final String MSG_IMAGE = "msg.image";

	/** 语音提示 */
	public static final String MSG_VOICE = "msg.voice";

	/** 视频提示 */
	public static final String MSG_VIDEO = "msg.video";

	/** 文件提示 */
	public static final String MSG_FILE = "msg.file";

	/** 文章提示 */
	public static final String MSG_ARTICLE = "msg.article";

	/**
	 * Set only in the constructor and read by every getter below.
	 */
	private Configuration configuration;

	public ApnsConfig(String confPath) {
		// confPath is resolved on the classpath through the library's shared factory instance.
		configuration = ConfigurationFactory.singleton().fromClasspath(confPath);
	}

	public String certPath() {
		return configuration.getString(APNS_CERT_PATH);
	}

	public String certPassword() {
		return configuration.getString(APNS_CERT_PASSWORD);
	}

	public boolean isSandbox() {
		// Falls back to false when the key has no value.
		return configuration.getBoolean(APNS_CERT_SANDBOX, false);
	}

	public int pushConnections() {
		// Falls back to 32 connections.
		return configuration.getInt(PUSH_CONNECTIONS, 32);
	}

	public boolean isPushQueued() {
		// Falls back to true, so pushes are queued unless the setting turns this off.
		return configuration.getBoolean(PUSH_QUEUED, true);
	}

	public String defaultAlertMessage() {
		return configuration.getString(MSG_DEFAULT);
	}

	public String textAlertMessage(String displayName, String content) {
		String format = configuration.getString(MSG_TEXT);
		// Example: the pattern "{0}: {1}" with "user1" and "hi" gives "user1: hi". MessageFormat
		// treats single quotes as quoting, so a literal apostrophe in the pattern must be written
		// twice.
		return MessageFormat.format(format, displayName, content);
	}

	public String imageAlertMessage(String displayName) {
		String format = configuration.getString(MSG_IMAGE);
		return MessageFormat.format(format, displayName);
	}

	public String voiceAlertMessage(String displayName) {
		String format = configuration.getString(MSG_VOICE);
		return MessageFormat.format(format, displayName);
	}

	public String videoAlertMessage(String displayName) {
		String format = configuration.getString(MSG_VIDEO);
		return MessageFormat.format(format, displayName);
	}

	public String fileAlertMessage(String displayName, String fileName) {
		String format = configuration.getString(MSG_FILE);
		// The file name fills {1}, after the display name in {0}.
		return MessageFormat.format(format, displayName, fileName);
	}

	public String articleAlertMessage(String displayName) {
		String format = configuration.getString(MSG_ARTICLE);
		return MessageFormat.format(format, displayName);
	}
}
