/*
 * Checks connectivity in two stages: isConnect asks ConnectivityManager about the active network,
 * then the ping methods confirm reachability with one run of the system ping command.
 * isConnectingNetSyc blocks its caller; isConnectingNetAsy moves the ping onto the shared thread
 * pool.
 */
package com.weltaria.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;

public class NetworkManager {

	private static NetworkManager mInstance = null;

	private static Object lock = new Object();

	/**
	 * Lazily builds the shared instance; the second null check inside the lock stops two first
	 * callers from each creating one.
	 */
	public static NetworkManager getInstance() {
		if (mInstance == null) {
			synchronized (lock) {
				if (mInstance == null) {
					mInstance = new NetworkManager();
				}
			}
		}
		return mInstance;
	}

	public boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null service falls through to the final return false.
			if (connectivity == null) {
			} else {
				// 获取网络连接管理的对象
				// 判断当前网络是否已经连接
				if (Build.VERSION.SDK_INT >= 23) {
					Network network = connectivity.getActiveNetwork();
					NetworkCapabilities networkCapabilities = connectivity.getNetworkCapabilities(network);
					if (networkCapabilities != null) {
						// Counts a network as connected only when it uses one of these four
						// transports; any other transport, such as ethernet, gives false.
						if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
								networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
								networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
								networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					NetworkInfo info = connectivity.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception ex) {

		}
		return false;
	}

	public boolean isConnectingNet(Context context) {
		return isConnect(context);
	}

	public void isConnectingNetAsy(Context context, String ping, NetConnectCallback callBack) {
		if (callBack == null) {
			return;
		}
		if (isConnectingNet(context)) {
			// The ping can block for about two seconds, so it runs on the pool and onResult is
			// called from a pool thread.
			UserAppHelper.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					boolean success = isPingConnecting(ping);
					callBack.onResult(success);
				}
			});
		} else {
			// Without a network the callback fires at once on the calling thread.
			callBack.onResult(false);
		}
	}

	public boolean isConnectingNetSyc(Context context, String ping) {
		if (isConnectingNet(context)) {
			return isPingConnecting(ping);
		} else {
			return false;
		}
	}

	public boolean isPingConnecting(String ping) {
		// A null or empty target is replaced: the configured server host when set, otherwise a
		// fixed address chosen by AppLocation, where 1 selects the foreign one.
		if (ping == null || ping.length() <= 0) {
			int appLocation = ConstantReader.getAdsContantValueInt("AppLocation", 0);
			boolean isForeign = false;
			if (appLocation == 1) {
				isForeign = true;
			}
			// DBT_SERVER_HOST 指向本机的替身服务器时，连通检测也 ping 它
			String serverHost = NetUtil.getServerHost(UserAppHelper.curApp());
			if (!serverHost.isEmpty()) {
				ping = Uri.parse(serverHost).getHost();
			} else if (isForeign) {
				ping = "8.8.8.8";
			} else {
				ping = "223.5.5.5";
			}
		}
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			// one packet, 2-second deadline
			process = runtime.exec(new String[] {"ping", "-c", "1", "-w", "2", ping.trim()});
			// Exit status 0 means a reply arrived; any other status or an exception yields false.
			int status = process.waitFor();
			if (status == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
			runtime.gc();
		}
		return false;
	}
}
