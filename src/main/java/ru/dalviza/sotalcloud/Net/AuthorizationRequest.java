/*
 * Signs a user in through RxJava chains that post credentials, settle on an operator, get a device
 * token and then a subscriber token, which is saved under "Authorisation token" and set as
 * RequestFunction's access token. login and loginV2 share their first steps: the login response
 * becomes an operator list, and with exactly one operator the chain goes on at once; with more, it
 * waits on the emitter kept in operatorEmitter until the UI calls chooseOperator, and then the
 * login is posted again with that operator's ext id. loginV2NAR runs its own straight chain of
 * three requests. checkAuthorized restores a saved token at startup, and logout removes it. Work
 * after each observeOn(Schedulers.io()) runs on the io scheduler.
 */
package ru.dalviza.sotalcloud.Net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.WindowManager;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import ru.dalviza.sotalcloud.Menu.Assets.Operator;
import ru.dalviza.sotalcloud.Notification.NotificationObservable;
import ru.dalviza.sotalcloud.Utility.Data.CacheService;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.DeviceName;

public class AuthorizationRequest {
	@NonNull
	private final Context context;
	/**
	 * Request functions shared by the login chains. loginRequestFunction is built with
	 * checkError(false), and its callers read the "error" key of the response themselves.
	 */
	private final RequestFunction
			loginRequestFunction = RequestFunction.post(RequestLinkService.Type.ssoKey).checkError(false),
			deviceTokenRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.tokenDevice),
			deviceTokenRequestFunctionNar = RequestFunction.getStandard(RequestLinkService.Type.tokenDeviceV2),
			deviceTokenRequestFunctionV2 = RequestFunction.post(RequestLinkService.Type.ssoKeyV2),
			authorisationRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.subscriberToken),
			authorisationRequestFunctionNar = RequestFunction.getStandard(RequestLinkService.Type.subscriberTokenNar);

	/**
	 * Emitter of the pending operator choice. It is set when the Single from operatorHandlerSource
	 * is subscribed, and completed by chooseOperator. A later subscription overwrites it, so only
	 * the latest choice can be completed.
	 */
	private SingleEmitter<Operator> operatorEmitter;

	public AuthorizationRequest(@NonNull Context context) {
		this.context = context;
	}

	/**
	 * Reads the value stored by setOperatorExtId. It can return null when nothing has been stored,
	 * which checkAuthorized treats as signed out.
	 */
	@Nullable
	public static String getOperatorExtId(@NonNull Context context) {
		return DataManager.loadData(context, "Operator ext id");
	}

	public static void setOperatorExtId(@NonNull Context context, @NonNull String operator) {
		DataManager.saveData(context, "Operator ext id", operator);
	}

	/**
	 * Returns true only when both an operator ext id and a token are stored. In that case it also
	 * sets the token in RequestFunction, so calling it at startup restores the session for later
	 * requests.
	 */
	public boolean checkAuthorized() {
		if (getOperatorExtId(context) == null) return false;
		String token = DataManager.loadData(context, "Authorisation token");
		if (token == null) return false;
		else {
			RequestFunction.setAccessToken(token);
			return true;
		}
	}

	/**
	 * Same as checkAuthorized but without the operator ext id check. The NAR chain never stores an
	 * ext id.
	 */
	public boolean checkAuthorizedNar() {
		String token = DataManager.loadData(context, "Authorisation token");
		if (token == null) return false;
		else {
			RequestFunction.setAccessToken(token);
			return true;
		}
	}

	/**
	 * Clears only the token and the cache. The operator ext id stays stored, but checkAuthorized
	 * still returns false until the next login saves a token.
	 */
	public void logout() {
		DataManager.clearData(context, "Authorisation token");
		CacheService.clear();
	}

	/**
	 * Runs the chain loginSource, then the login post, then operatorRequest (which may wait for
	 * the user), then tokenRequest, then saving the token. The Completable finishes once the token
	 * is saved. Any exception thrown along the way, such as a server error message, reaches the
	 * subscriber as onError.
	 */
	@NonNull
	public Completable login(@NonNull String login, @NonNull String password, @NonNull OperatorHandler handler) {
		return Single.just(loginSource(login, password))
		             .observeOn(Schedulers.io())
		             .map(loginRequestFunction)
		             .flatMap(operatorRequest(login, password, handler))
		             .flatMap(tokenRequest())
		             .flatMapCompletable(new Function<String, CompletableSource>() {
			             // The token is saved so that checkAuthorized can restore it after a
			             // restart. It is also set directly so that requests later in this run use
			             // it.
			             @Override
			             public CompletableSource apply(@NonNull String token) throws Exception {
				             DataManager.saveData(context, "Authorisation token", token);
				             RequestFunction.setAccessToken(token);
				             return Completable.complete();
			             }
		             });
	}

	/**
	 * Same path as login, but the caller supplies the whole request body. The second step is
	 * tokenRequestV2, which posts the credentials again together with a description of the device.
	 */
	@NonNull
	public Completable loginV2(@NonNull OperatorHandler handler, RequestSource params) {
		String login = "", password = "";
		// The credentials are read only so that they can be posted again after an operator is
		// chosen. If reading fails, both stay empty strings and the chain still runs.
		try {
			JSON json = params.convertToRequestParameters();
			login = json.getString("username");
			password = json.getString("password");
		} catch (Exception e) {

		}
		return Single.just(params)
				.observeOn(Schedulers.io())
		            .map(loginRequestFunction)
                    .flatMap(operatorRequest(login, password, handler))
                    .flatMap(tokenRequestV2(params))
		             .flatMapCompletable(new Function<String, CompletableSource>() {
			             @Override
			             public CompletableSource apply(@NonNull String token) throws Exception {
				             DataManager.saveData(context, "Authorisation token", token);
				             RequestFunction.setAccessToken(token);
				             return Completable.complete();
			             }
		             });
	}

	@NonNull
	public Completable loginV2NAR(@NonNull OperatorHandler handler, RequestSource params) {
		String login = "", password = "";
		try {
			JSON json = params.convertToRequestParameters();
			login = json.getString("msisdn");
			password = json.getString("password");
		} catch (Exception e) {

		}
		// Built on each call rather than kept in a field. Because of checkError(false), the next
		// step sees the "error" key itself.
		RequestFunction function = RequestFunction.post("https://discovery-ams.example/nar/v1/login").checkError(false);
		return Single.just(params)
				.observeOn(Schedulers.io())
				.map(function)
				.map(new Function<JSON, RequestSource>() {
					@Override public RequestSource apply(@io.reactivex.annotations.NonNull JSON json) throws Exception {
						// A refused login (e.g. a wrong password) fails with the server's message, which the form shows.
						if (json.has("error")) throw new Exception(json.getJSON("error").getString("message"));
						// The "data" value goes to setAccessTokenNar before the device token
						// request is built. The step after that sends RequestFunction.tokenNAR as
						// sso_key.
						RequestFunction.setAccessTokenNar(json.getString("data"));
						return RequestSource.simple(
								"client_id", "YOUR_CLIENT_ID",
								"timestamp", new Date(),
								"device_id", "1234560"
						);
					}
				})
				.map(deviceTokenRequestFunctionNar)
				.map(new Function<JSON, RequestSource>() {
					// The device token becomes the access token for the subscriber-token request
					// and is also sent inside it as auth_token, with sso_system "nar".
					@Override
					public RequestSource apply(@NonNull JSON json) throws Exception {
						final String authToken = json.getString("token");
						RequestFunction.setAccessToken(authToken);
						return RequestSource.simple(
								"auth_token", authToken,
								"sso_system", "nar",
								"sso_key", RequestFunction.tokenNAR,
								"device_model", "Android"
						);
					}
				})
				.map(authorisationRequestFunctionNar)
				.map(new Function<JSON, String>() {
					// The "token" of the last response is the value that is saved and set as the
					// access token.
					@Override public String apply(@io.reactivex.annotations.NonNull JSON json) throws Exception {
						return json.getString("token");
					}
				})
				.flatMapCompletable(new Function<String, CompletableSource>() {
					@Override
					public CompletableSource apply(@NonNull String token) throws Exception {
						DataManager.saveData(context, "Authorisation token", token);
						RequestFunction.setAccessToken(token);
						return Completable.complete();
					}
				});
	}

	@NonNull
	private RequestSource loginSource(@NonNull String login, @NonNull String password) {
		return loginSource(login, password, null);
	}

	/**
	 * operator_ext_id is added only when an operator is given. That happens on the second post,
	 * after the user picks an operator.
	 */
	@NonNull
	private RequestSource loginSource(@NonNull String login, @NonNull String password, @Nullable Operator operator) {
		return operator == null
		       ? RequestSource.simple(
				       "username", login,
				       "password", password
		       )
		       : RequestSource.simple(
				       "username", login,
				       "password", password,
				       "operator_ext_id", operator.extID
		       );
	}

	/**
	 * Completes the Single that the login chain is waiting on. It needs a prior subscription from
	 * operatorHandlerSource, because operatorEmitter is unset before then.
	 */
	public void chooseOperator(@NonNull Operator operator) {
		operatorEmitter.onSuccess(operator);
	}

	/**
	 * Turns the login response into an OperatorInfo. Operators are read from "candidates" when
	 * that key is present, otherwise from subscriber.operators. Example: with two candidates,
	 * handler.chooseOperator receives both; when the UI calls chooseOperator(op), the login is
	 * posted again with op's ext id and that response's "sso" is paired with op.
	 */
	@NonNull
	private Function<JSON, SingleSource<OperatorInfo>> operatorRequest(@NonNull final String login, @NonNull final String password, @NonNull final OperatorHandler handler) {
		return new Function<JSON, SingleSource<OperatorInfo>>() {
			@Override
			public SingleSource<OperatorInfo> apply(@NonNull JSON json) throws Exception {
				List<Operator> list;
				if (json.has("candidates"))
					list = Operator.parseInfoList(json.getJSON("candidates"));
				else
					list = Operator.parseInfoList(json.getJSON("subscriber").getJSON("operators"));
				// The error is raised only when no operators were parsed. If the response has
				// operators, any "error" key is ignored. A missing message becomes "No operators".
				if ((list == null || list.isEmpty()) && json.has("error")) {
					String message = json.getJSON("error").getString("message");
					throw new Exception(message == null ? "No operators" : message);
				} else if (list.size() == 1) {
					String ssokey = json.getString("sso");
					final OperatorInfo info = new OperatorInfo(list.get(0), ssokey);
					setOperatorExtId(context, info.operator.extID);
					return Single.just(info);
				} else
					return Single.create(operatorHandlerSource(list, handler))
					             .observeOn(Schedulers.io())
					             .flatMap(chooseOperatorFunction(login, password));
			}
		};
	}

	/**
	 * Handles an operator picked by the user. It stores the operator's ext id, posts the login
	 * again with operator_ext_id, and pairs the chosen operator with the "sso" of the new
	 * response.
	 */
	@NonNull
	private Function<Operator, SingleSource<OperatorInfo>> chooseOperatorFunction(@NonNull final String login, @NonNull final String password) {
		return new Function<Operator, SingleSource<OperatorInfo>>() {
			@Override
			public SingleSource<OperatorInfo> apply(@NonNull final Operator operator) throws Exception {
				// The ext id is stored before the second post, so it stays stored even if that
				// post fails.
				setOperatorExtId(context, operator.extID);
				return Single.just(operator)
				             .map(new Function<Operator, RequestSource>() {
					             @Override
					             public RequestSource apply(@NonNull Operator operator) throws Exception {
						             return loginSource(login, password, operator);
					             }
				             })
				             .map(loginRequestFunction)
				             .map(new Function<JSON, OperatorInfo>() {
					             @Override
					             public OperatorInfo apply(@NonNull JSON json) throws Exception {
						             // A refused second post fails with the server's message, or
						             // "No operators" when there is none.
						             if (json.has("error")) {
							             String message = json.getJSON("error").getString("message");
							             throw new Exception(message == null ? "No operators" : message);
						             } else
							             return new OperatorInfo(operator, json.getString("sso"));
					             }
				             });
			}
		};
	}

	/**
	 * The emitter is stored before the handler is called. That way, a handler that calls
	 * chooseOperator right away already finds it set.
	 */
	@NonNull
	private SingleOnSubscribe<Operator> operatorHandlerSource(@NonNull final List<Operator> operatorList, @NonNull final OperatorHandler handler) {
		return new SingleOnSubscribe<Operator>() {
			@Override
			public void subscribe(@NonNull SingleEmitter<Operator> e) throws Exception {
				operatorEmitter = e;
				handler.chooseOperator(operatorList);
			}
		};
	}

	/**
	 * Takes the device id from NotificationObservable.instance and gets a device token with the
	 * operator's client id and the current time. It then trades that device token and the
	 * operator's sso key, under sso_system "cloud.v2", for the subscriber "token".
	 */
	@NonNull
	private Function<OperatorInfo, SingleSource<String>> tokenRequest() {
		return new Function<OperatorInfo, SingleSource<String>>() {
			@Override
			public SingleSource<String> apply(@NonNull final OperatorInfo operatorInfo) throws Exception {
				return NotificationObservable.instance
				                             .map(new Function<String, RequestSource>() {
					                             @Override
					                             public RequestSource apply(@NonNull String deviceID) throws Exception {
						                             return RequestSource.simple(
								                             "client_id", operatorInfo.operator.clientID,
								                             "timestamp", new Date(),
								                             "device_id", deviceID
						                             );
					                             }
				                             })
				                             .map(deviceTokenRequestFunction)
				                             .map(new Function<JSON, RequestSource>() {
					                             @Override
					                             public RequestSource apply(@NonNull JSON json) throws Exception {
						                             final String authToken = json.getString("token");
						                             // The device token is made the access token so that
						                             // the subscriber-token request is sent with it. It
						                             // is replaced by the subscriber token when the chain
						                             // ends.
						                             RequestFunction.setAccessToken(authToken);
						                             return RequestSource.simple(
								                             "auth_token", authToken,
								                             "sso_system", "cloud.v2",
								                             "sso_key", operatorInfo.ssoKey,
								                             "device_model", "Android"
						                             );
					                             }
				                             })
				                             .map(authorisationRequestFunction)
				                             .map(new Function<JSON, String>() {
					                             @Override
					                             public String apply(@NonNull JSON json) throws Exception {
						                             return json.getString("token");
					                             }
				                             });
			}
		};
	}

	/**
	 * Builds a single password-grant post carrying the credentials, the operator's client id and
	 * details of the device and app. The "data" value of the response is returned as the token.
	 */
	@NonNull
	private Function<OperatorInfo, SingleSource<String>> tokenRequestV2(final RequestSource params) {
		return new Function<OperatorInfo, SingleSource<String>>() {
			@Override
			public SingleSource<String> apply(@NonNull final OperatorInfo operatorInfo) throws Exception {
				return NotificationObservable.instance
				                             .map(new Function<String, RequestSource>() {
					                             @Override
					                             public RequestSource apply(@NonNull String deviceID) throws Exception {
						                             // The credentials are read again from params. If
						                             // reading fails, they are sent as empty strings.
						                             String login = "", password = "";
						                             try {
							                             JSON json = params.convertToRequestParameters();
							                             login = json.getString("username");
							                             password = json.getString("password");
						                             } catch (Exception e) {

						                             }

						                             // pInfo stays null if the package lookup fails, and
						                             // then the app name and version are sent as empty
						                             // strings.
						                             PackageInfo pInfo = null;
						                             try {
							                             pInfo = context.getPackageManager()
							                                            .getPackageInfo(context.getPackageName(), 0);
						                             } catch (PackageManager.NameNotFoundException e) {
							                             e.printStackTrace();
						                             }
						                             Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
						                             String android_id = Settings.Secure.getString(context.getContentResolver(),
						                                                                           Settings.Secure.ANDROID_ID);
						                             // This is the user-visible release string, not the
						                             // numeric API level.
						                             String build_sdk = Build.VERSION.RELEASE;

						                             // get device hdmi
						                             int hdmi_status = 0;
						                             // Sent as 1 when the HDMI switch state file holds a
						                             // positive number, otherwise 0.
						                             if (isHdmiSwitchSet())
							                             hdmi_status = 1;
						                             else
							                             hdmi_status = 0;

						                             // get device hdcp
						                             int device_hdcp = 0;
						                             // Sent as 1 when the default display supports
						                             // protected buffers, otherwise 0.
						                             if (haveHDCP(context))
							                             device_hdcp = 1;
						                             else
							                             device_hdcp = 0;

						                             //get android model
							                     String deviceName = DeviceName.getDeviceName();
							                     // The model string is Build.MODEL, with "/" and the
							                     // DeviceName result appended when the two differ.
							                     // Example: MODEL "AB1" and a device name "Maker AB1"
							                     // give "AB1/Maker AB1". An empty MODEL with device
							                     // name "Foo" gives "/Foo".
							                     String model = "";
						                             if (!Build.MODEL.isEmpty()) {
								                         model = Build.MODEL;
						                             }
						                             if (!model.equals(deviceName)) {
								                         model += "/" + deviceName;
						                             }

						                             return RequestSource.simple(
								                             "grant_type", "password",
								                             "username", login,
								                             "password", password,
								                             "device_id", android_id,
								                             "client_id", operatorInfo.operator.clientID,
								                             "device_model", model,
								                             "device_app_name", pInfo != null ? pInfo.packageName : "",
								                             "device_app_version", pInfo != null ? pInfo.versionName : "",
								                             "device_os", "Android",
								                             "device_os_version", build_sdk,
								                             "device_hdmi", hdmi_status,
								                             "device_hdcp", device_hdcp,
								                             "device_stb", (Device.isTV(context) ? 1 : 0)
						                             );
					                             }
				                             })
				                             .map(deviceTokenRequestFunctionV2)
				                             .map(new Function<JSON, String>() {
					                             // A "data" key yields the token. An "error" key that
					                             // has a message throws with that message. A response
					                             // with neither key throws with the whole JSON text.
					                             // An "error" key without a message returns an empty
					                             // string.
					                             @Override public String apply(@io.reactivex.annotations.NonNull JSON json) throws Exception {
							                     if (json.has("data")) {
								                     return json.getString("data");
						                             } else if (json.has("error")) {
							                     JSON error = json.getJSON("error");
							                     if (error.has("message")) {
								                     String errorMessage = error.getString("message");
								                     throw new Exception(errorMessage);
								                     }
						                             } else {
								                     throw new Exception(json.toString());
						                             }
							                     return "";
					                             }
				                             });
			}
		};
	}

	//Hdmi checker
	private boolean isHdmiSwitchSet() {
		// Tries the virtual switch path first and falls back to the class path. It reads the first
		// integer from the file. A missing file, unreadable content or a non-integer value all
		// give false.
		File hdmi = new File("/sys/devices/virtual/switch/hdmi/state");
		if (!hdmi.exists()) {
			hdmi = new File("/sys/class/switch/hdmi/state");
		}
		try {
			Scanner scanner = new Scanner(hdmi);
			int state = scanner.nextInt();
			scanner.close();
			return (state > 0);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Tests the FLAG_SUPPORTS_PROTECTED_BUFFERS bit of the default display's flags.
	 */
	private boolean haveHDCP(Context context) {
		WindowManager window_manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int display_flag = window_manager.getDefaultDisplay().getFlags();
		return ((display_flag & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) == Display.FLAG_SUPPORTS_PROTECTED_BUFFERS);
	}

	/**
	 * Called only when the login response lists more than one operator. The implementation must
	 * eventually call AuthorizationRequest.chooseOperator; otherwise the login Completable never
	 * finishes.
	 */
	public interface OperatorHandler {
		void chooseOperator(@NonNull List<Operator> operators);
	}

	/**
	 * Pairs an operator with the sso key from the login response that settled on it. tokenRequest
	 * needs both.
	 */
	private class OperatorInfo {
		@NonNull
		final Operator operator;
		@NonNull
		final String ssoKey;

		OperatorInfo(@NonNull final Operator operator, @NonNull final String ssoKey) {
			this.operator = operator;
			this.ssoKey = ssoKey;
		}
	}
}
