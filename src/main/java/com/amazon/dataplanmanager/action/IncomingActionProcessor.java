package com.amazon.dataplanmanager.action;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dataplanmanager.action.vodafonegroup.VodafoneGroupActionHandler;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.service.DPMActionService;
import com.amazon.dataplanmanager.utils.DPMNotificationHelper;
import com.amazon.dataplanmanager.web.CustomerDeviceInformationProvider;
import com.amazon.dataplanmanager.web.PostRequestHelper;
import com.amazon.dcp.settings.SettingInteger;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;

/**
 * Used to process an instance of {@code com.amazon.dataplanmanager.action.IncomingActionRequest} that is received in the
 * response of a getNextAction call. If another action processor is already processing an action, IncomingActionProcessor will
 * ignore the incoming action.
 */
public class IncomingActionProcessor {
	private static final String TAG = "DataPlanManager.IncomingActionProcessor";

	/**
	 * The duration of time to wait in seconds before the next poll request if none is specified in the action request.
	 */
	private static final SettingInteger DEFAULT_POLL_ONCE_WAIT_TIME_IN_SECONDS = new SettingInteger("poll_once_default_wait_time_seconds", 10);

	/**
	 * A flag to determine whether to immediately request the next action when DPM finishes performing an action.
	 */
	private boolean shouldCallGetNextActionAfterAction = false;

	/**
	 * These handlers are static and created on first use, so all processor instances share one of
	 * each.
	 */
	private static DefaultActionHandler defaultHandler;

	private static VodafoneGroupActionHandler vodafoneHandler;

	private final CustomerDeviceInformationProvider customerDeviceInformationProvider;

	/**
	 * The header name for headers added to the HttpPost send to the server for actions received on events that can have
	 * multiple corresponding notifications.
	 */
	private static final String NOTIFICATION_HTTP_HEADER_KEY = "notificationId";

	private final DPMNotificationHelper notificationHelper;

	private final PostRequestHelper postHelper;

	private final Context mContext;

	private final Executor executor;

	/**
	 * Instantiates the IncomingActionProcessor using the specified application context.
	 */
	public IncomingActionProcessor(Context context) {
		mContext = context;
		notificationHelper = new DPMNotificationHelper(mContext);
		postHelper = new PostRequestHelper(mContext);
		customerDeviceInformationProvider = new CustomerDeviceInformationProvider(mContext);

		// A single thread with a SynchronousQueue means only one action runs
		// at a time; any action submitted meanwhile is rejected with a
		// RejectedExecutionException, which is caught and logged.
		executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
				new ThreadPoolExecutor.AbortPolicy());
	}

	/**
	 * Processes the provide device action string. Calls {@code executeAction} in a background thread.
	 */
	public void processAction(final String jsonString) {
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Parsing runs on the worker thread. A malformed action therefore still
						// takes the single slot briefly, and it is only logged.
						executeAction(new IncomingActionRequest(jsonString));
					} catch (InvalidActionRequestException ex) {
						Log.w(TAG, String.format("Received action <%s> could not be parsed. Skipping execution.", jsonString));
					}

					// Only requestNotification sets this flag. It is cleared before the service is
					// started, so the next action starts out false.
					if (shouldCallGetNextActionAfterAction) {
						// we are ok to get new action immediately after
						// action is completed.
						shouldCallGetNextActionAfterAction = false;

						// use the getNextAction service intent to call it
						// safely.
						mContext.startService(new Intent(mContext, DPMActionService.class));
					}
				}

			});
		} catch (RejectedExecutionException ex) {
			Log.i(TAG, String.format("Already processing another action. Skipping execution of %s.", jsonString));
		}

	}

	/**
	 * Executes the action matching the type of the provided request.
	 */
	private void executeAction(final IncomingActionRequest request) {
		// The default branch is reached only if a type is added to IncomingActionType without a
		// case here.
		switch (request.getActionType()) {
		case VODAFONE_GROUP_SIM_TRANSFORM:
			vodafoneGroupSimTransform(request.getArgs());
			break;
		case VERIFY_WAN_CONNECTIVITY:
			verifyWanConnectivity(request.getArgs());
			break;
		case POLL_ONCE:
			pollOnce(request.getArgs());
			break;
		case NOTIFY:
			requestNotification(request.getArgs());
			break;
		case VODAFONE_GROUP_SIM_ELIGIBILITY:
			vodafoneGroupSimEligibility(request.getArgs());
			break;
		case NOOP:
			Log.i(TAG, "No-op action.");
			// NOOP cancels the pending getNextAction retry alarm. An unknown function name also
			// becomes NOOP, so it cancels the alarm too.
			removeGetNextActionRetryAlarm();
			break;
		default:
			break;
		}

	}

	private void removeGetNextActionRetryAlarm() {
		GetNextActionAlarmManager alarmManager = new GetNextActionAlarmManager(mContext);
		alarmManager.removeAlarm();
	}

	/**
	 * Determines whether there is WAN connectivity. Sends result to server specified by the returnUrl argument in the action
	 * request.
	 */
	private void verifyWanConnectivity(final Map<String, String> args) {
		if (defaultHandler == null) {
			defaultHandler = new DefaultActionHandler(mContext);
		}
		defaultHandler.verifyWanConnectivity(args.get(IncomingActionArgumentName.VERIFY_WAN_CONNECTIVITY_RETURN_URL));
	}

	/**
	 * Schedules a poll to occur in the amount of time specified by the waitTimeInSeconds argument in the action request,
	 * defaulting to the value specified in dcp_settings if none is specified.
	 */
	private void pollOnce(final Map<String, String> args) {
		long waitTimeInSeconds;
		waitTimeInSeconds = DEFAULT_POLL_ONCE_WAIT_TIME_IN_SECONDS.getValue();
		// IncomingActionRequest rejects a POLL_ONCE request that lacks this key. The null branch
		// therefore matters only for maps built some other way.
		String waitTimeInSecondsString = args.get(IncomingActionArgumentName.POLL_ONCE_WAIT_TIME_IN_SECONDS);
		if (waitTimeInSecondsString != null) {
			try {
				// For example, "30" schedules the alarm 30000 ms ahead. A value that is not a
				// number keeps the setting's value, which defaults to 10 seconds. A negative value
				// gives a trigger time already in the past.
				waitTimeInSeconds = Long.valueOf(waitTimeInSecondsString);
			} catch (NumberFormatException ex) {
				Log.w(TAG, String.format(Locale.getDefault(),
						"Bad argument for waitTimeInSeconds: '%s'. Falling back to default of %d seconds.", waitTimeInSecondsString,
						waitTimeInSeconds));
			}
		}

		GetNextActionAlarmManager getNextActionAlarmMgr = new GetNextActionAlarmManager(mContext);
		// This resets the retry count to 0 and replaces any pending retry alarm.
		getNextActionAlarmMgr.setupAlarmAndResetRetryNumber(TimeUnit.SECONDS.toMillis(waitTimeInSeconds));
	}

	/**
	 * Posts an DPM Notification to the customer with the specified title, message and carrier.
	 */
	private void requestNotification(Map<String, String> args) {
		String title = args.get(IncomingActionArgumentName.NOTIFY_TITLE);
		String message = args.get(IncomingActionArgumentName.NOTIFY_MESSAGE);
		String carrier = args.get(IncomingActionArgumentName.NOTIFY_CARRIER);
		String returnUrl = args.get(IncomingActionArgumentName.NOTIFY_RETURN_URL);
		final String notificationName = args.get(IncomingActionArgumentName.NOTIFY_ID);

		// If the title, message or carrier is blank, no notification is shown. The server is still
		// told the notification was posted.
		if (StringUtils.isBlank(title) || StringUtils.isBlank(message) || StringUtils.isBlank(carrier)) {
			// verify if title message and carrier is specified if they are not
			// available then just report the notificaiton
			// to appropriate end point.
		} else {

			notificationHelper.createDPMServerNotification(title, message,
					Carrier.getCarrierFromServerNotificationCarrierName(carrier));
		}
		reportNotificationPosted(returnUrl, notificationName);

		// Only the notify action asks for an immediate getNextAction once it finishes.
		shouldCallGetNextActionAfterAction = true;
	}

	/**
	 * Reports that the notification was posted to the provided url, attaching the provided notificationId as the POST request
	 * header as specified by <code>NOTIFICATION_HTTP_HEADER_KEY</code>.
	 */
	private void reportNotificationPosted(final String reportNotificationPostUrl, final String notificationId) {
		// NOTIFY lists both returnUrl and notificationName as required, so neither is null when
		// the request came through IncomingActionRequest.
		HttpPost httpPost = postHelper.newAuthenticatedPost(reportNotificationPostUrl);
		httpPost = customerDeviceInformationProvider.setPayload(httpPost, null);

		httpPost.addHeader(NOTIFICATION_HTTP_HEADER_KEY, notificationId);
		// A failed report is logged and not retried.
		try {
			postHelper.getHttpResponse(httpPost);
		} catch (IOException ex) {
			Log.w(TAG, "Could not report notification posted.");
		}
	}

	/**
	 * Retrieves the return URL from the action request arguments and executes the Vodafone Group sim eligibility check,
	 * reporting to that URL.
	 */
	private void vodafoneGroupSimEligibility(Map<String, String> args) {
		String vodafoneGroupSimEligibilityReportUrl = args.get(IncomingActionArgumentName.VODAFONE_GROUP_SIM_ELIGIBILITY_RETURN_URL);
		if (vodafoneHandler == null) {
			vodafoneHandler = new VodafoneGroupActionHandler(mContext);
		}
		vodafoneHandler.checkEligibility(vodafoneGroupSimEligibilityReportUrl);

	}

	/**
	 * Transforms the device to a Vodafone Group sim using the data specified in the arguments.
	 */
	private void vodafoneGroupSimTransform(Map<String, String> args) {
		if (vodafoneHandler == null) {
			vodafoneHandler = new VodafoneGroupActionHandler(mContext);
		}
		// The arguments must stay in transform's parameter order: return URL, ICCID, MCC, MNC.
		vodafoneHandler.transform(args.get(IncomingActionArgumentName.VODAFONE_GROUP_SIM_TRANSFORMATION_RETURN_URL),
				args.get(IncomingActionArgumentName.VODAFONE_GROUP_SIM_TRANSFORMATION_LOCAL_SIM_ICCID),
				args.get(IncomingActionArgumentName.VODAFONE_GROUP_SIM_TRANSFORMATION_LOCAL_SIM_MCC),
				args.get(IncomingActionArgumentName.VODAFONE_GROUP_SIM_TRANSFORMATION_LOCAL_SIM_MNC));
	}

}
