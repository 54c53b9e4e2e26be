package com.yxt.daemon;

import android.content.Context;

/**
 * Stand-in for the keep-alive "daemon" library's configuration holder (host service that can't
 * be had): a plain value object.
 */
public class DaemonConfigurations {

	public final DaemonConfiguration PERSISTENT_CONFIG;
	public final DaemonConfiguration DAEMON_ASSISTANT_CONFIG;
	public final DaemonListener LISTENER;

	public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
			DaemonListener listener) {
		this.PERSISTENT_CONFIG = persistentConfig;
		this.DAEMON_ASSISTANT_CONFIG = daemonAssistantConfig;
		this.LISTENER = listener;
	}

	public static class DaemonConfiguration {
		public final String PROCESS_NAME;
		public final String SERVICE_NAME;
		public final String RECEIVER_NAME;

		public DaemonConfiguration(String processName, String serviceName, String receiverName) {
			this.PROCESS_NAME = processName;
			this.SERVICE_NAME = serviceName;
			this.RECEIVER_NAME = receiverName;
		}
	}

	public interface DaemonListener {
		void onPersistentStart(Context context);

		void onDaemonAssistantStart(Context context);

		void onWatchDaemonDaed();
	}
}
