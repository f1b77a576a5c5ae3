/*
 * Watches connectivity through one dynamically registered CONNECTIVITY_ACTION receiver and passes
 * each change to listeners that are held only weakly. The singleton is also held weakly, so it can
 * be collected when no caller keeps it, and getInstance then builds a new one with an empty
 * listener list. The receiver is registered on the first startListen call. checkAliveListeners,
 * run on every broadcast and on stopListen, unregisters it once no live listener remains.
 */
package com.torbetia.alexandrov.library.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkManager {

	// NetworkManager singleton
	private static volatile WeakReference<NetworkManager> m_instance = new WeakReference<>(null);
	/**
	 * Double-checked creation on a volatile field; the second get() inside the lock stops two
	 * threads from each creating an instance.
	 */
	public static NetworkManager getInstance()
	{
		NetworkManager result = m_instance.get();
		if(result == null) {
			synchronized(NetworkManager.class) {
				result = m_instance.get();
				if(result == null) {
					result = new NetworkManager();
					m_instance = new WeakReference<>(result);
				}
			}
		}
		return result;
	}

	private BroadcastReceiver m_networkReceiver = null;
	private List<WeakReference<INetworkListener>> m_listeners = new ArrayList();

	public interface INetworkListener
	{
		void onNetworkStateChanged(NetworkInfo.DetailedState detailedState);
	}

	/**
	 * Returns false when the service lookup throws or when there is no active network.
	 */
	public boolean isNetworkConnected(Context context)
	{
		NetworkInfo networkInfo = null;
		try {
			ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivityManager.getActiveNetworkInfo();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Only the first call while no receiver exists registers it, using that call's context; later
	 * calls just add the listener.
	 */
	public boolean startListen(Context context, INetworkListener listener)
	{
		if(m_networkReceiver == null) {
			m_networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, Intent intent)
				{
					ConnectivityManager connectivityManager =
						(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
					// Listeners receive null when there is no active network.
					NetworkInfo.DetailedState detailedState = activeNetwork != null ? activeNetwork.getDetailedState() : null;

					// Pruning runs before notifying, and it may unregister the receiver if every
					// listener has been collected.
					checkAliveListeners(context);
					final NetworkInfo.DetailedState state = detailedState;
					enumerateListeners(context, new IListenerEnumerator() {
						@Override
						public void enumerate(INetworkListener listener)
						{
							listener.onNetworkStateChanged(state);
						}
					});
				}
			};
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(m_networkReceiver, filter);
		}
		addListener(listener);
		return m_networkReceiver != null;
	}

	public void stopListen(Context context, INetworkListener listener)
	{
		removeListener(listener);
		checkAliveListeners(context);
	}

	/**
	 * Duplicates are detected by identity, so adding the same listener twice keeps a single entry.
	 */
	private void addListener(INetworkListener listener)
	{
		for(WeakReference<INetworkListener> ref : m_listeners)
			if(ref.get() == listener)
				return;
		m_listeners.add(new WeakReference<>(listener));
	}

	private void removeListener(INetworkListener listener)
	{
		for(WeakReference<INetworkListener> ref : m_listeners)
			if(ref.get() == listener) {
				ref.clear();
				m_listeners.remove(ref);
				break;
			}
	}

	/**
	 * The index is stepped back after each removal so the element that shifts into the slot is not
	 * skipped. Unregistering uses the passed context, which Android expects to be the one the
	 * receiver was registered with.
	 */
	private void checkAliveListeners(Context context)
	{
		for(int i = 0; i < m_listeners.size(); ++i) {
			WeakReference<INetworkListener> ref = m_listeners.get(i);
			if(ref.get() == null) {
				m_listeners.remove(ref);
				--i;
			}
		}
		if(m_listeners.size() == 0 && m_networkReceiver != null) {
			context.unregisterReceiver(m_networkReceiver);
			m_networkReceiver = null;
		}
	}

	interface IListenerEnumerator
	{
		void enumerate(INetworkListener listener);
	}

	/**
	 * Iterates over a copy, so a listener may call stopListen from inside its callback without
	 * disturbing the loop.
	 */
	protected void enumerateListeners(final Context context, IListenerEnumerator enumerator)
	{
		for (WeakReference<INetworkListener> ref : new ArrayList<WeakReference<INetworkListener>>(m_listeners)) {
			final INetworkListener networkListener = ref.get();
			if (networkListener != null)
				enumerator.enumerate(networkListener);
		}
	}
}
